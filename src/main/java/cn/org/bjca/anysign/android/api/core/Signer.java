/*
 * Holder, set only by its constructor, that SignatureAPI reads for the panel's signer label and
 * for the request's signer entry. A null value is left out of the request.
 */
package cn.org.bjca.anysign.android.api.core;

/** The person who signs: name and ID number, shown in the dialog and written into the request. */
public class Signer {
	final String name;
	final String idNumber;

	public Signer(String name, String idNumber) {
		this.name = name;
		this.idNumber = idNumber;
	}
}
