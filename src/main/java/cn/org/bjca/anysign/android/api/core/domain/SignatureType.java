/*
 * Written into the request by name, and passed to listeners with each cancel and dismiss.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/** Which kind of object a dialog belongs to. */
public enum SignatureType {
	TYPE_SIGNATURE,
	TYPE_COMMENT
}
