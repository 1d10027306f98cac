/*
 * Holder of the signed document, whose fields are set only by the constructor. SignatureAPI
 * Base64-encodes content and writes all four values under originalContent. The array is kept by
 * reference, so changes to it before genSignRequest show in the request.
 */
package cn.org.bjca.anysign.android.api.core;

/** The document that is signed, as given by the app; written into the request. */
public class OriginalContent {
	final int contentType;
	final byte[] content;
	final String businessId;
	final String contentId;

	public OriginalContent(int contentType, byte[] content, String businessId, String contentId) {
		this.contentType = contentType;
		this.content = content;
		this.businessId = businessId;
		this.contentId = contentId;
	}
}
