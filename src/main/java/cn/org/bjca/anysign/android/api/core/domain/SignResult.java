/*
 * Mutable holder that confirm fills completely before passing it to onSignResult.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/** A confirmed signature or comment: the drawn image and the index of its SignatureObj or CommentObj. */
public class SignResult {
	public Bitmap signature;
	public int signIndex;
}
