/*
 * Normal is the only value and is CommentObj's default mass_dlg_type.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/** How a comment is written: Normal is one pad the whole text is copied onto. */
public enum CommentInputType {
	Normal
}
