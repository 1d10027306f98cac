/*
 * Base of SignatureObj and CommentObj. The app fills the public fields, SignatureAPI sets api when
 * the object is added, the first panel made for it sets input, and confirm stores image. The
 * abstract methods supply everything type-specific to the panel and the request, so the shared
 * code never checks which subclass it has.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * What SignatureObj and CommentObj share: the index the app shows them by, the rule, the input
 * panel that is shown for them and the image confirmed there.
 */
abstract class AbsInputObj {
	final int index;
	final SignRule rule;

	/** The request may not be generated (isReadyToGen) and the pad not confirmed empty while true. */
	public boolean nessesary;

	/** Whether the server is to time-stamp this signature; written into the request. */
	public boolean IsTSS;

	SignatureAPI api;
	AbsSingleInputApi input;
	/**
	 * Stays null until a confirm, which is how isReadyToGen counts a required object as missing. A
	 * cancel leaves an earlier image in place.
	 */
	Bitmap image;

	AbsInputObj(int index, SignRule rule) {
		this.index = index;
		this.rule = rule;
	}

	abstract SignatureType type();

	abstract Signer signer();

	/** The text above the pad: the title, or the commitment to copy. */
	abstract CharSequence text();

	abstract int penColor();

	/** Height of the pad in the dialog, 0 to fill the dialog. */
	abstract int padHeight();

	abstract int dialogWidth();

	abstract int dialogHeight();

	abstract int imageWidth();

	abstract int imageHeight();
}
