/*
 * Signature input whose dialog and image sizes the app sets in pixels. Its pad always fills the
 * dialog's remaining height, since padHeight is 0. The title becomes the panel text, with an
 * optional red span.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/** One handwritten signature: its dialog (title, sizes, pen) and who signs it. */
public class SignatureObj extends AbsInputObj {
	private final Signer signer;

	/** Size of the dialog, px. */
	public int single_dialog_width;
	public int single_dialog_height;

	/** Size of the signature image, px. */
	public int single_width;
	public int single_height;

	public String title;

	/** The part of the title from titleSpanFromOffset to titleSpanToOffset is marked in red. */
	public int titleSpanFromOffset;
	public int titleSpanToOffset;

	/**
	 * Read when the object's panel is first made; later changes do not reach an existing pad.
	 */
	public int penColor = Color.BLACK;

	public SignatureObj(int index, SignRule rule, Signer signer) {
		super(index, rule);
		this.signer = signer;
	}

	@Override
	SignatureType type() {
		return SignatureType.TYPE_SIGNATURE;
	}

	@Override
	Signer signer() {
		return signer;
	}

	@Override
	CharSequence text() {
		// A null title becomes an empty string, so no span can apply to it.
		SpannableString text = new SpannableString(title == null ? "" : title);
		// The span is set only for a non-empty range that lies inside the text. For a title of
		// length 10, offsets 2 to 5 colour characters 2 to 4, while 5 to 5 or 8 to 12 leave the
		// title plain.
		if (titleSpanFromOffset >= 0 && titleSpanFromOffset < titleSpanToOffset && titleSpanToOffset <= text.length()) {
			text.setSpan(new ForegroundColorSpan(Color.RED), titleSpanFromOffset, titleSpanToOffset,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	@Override
	int penColor() {
		return penColor;
	}

	@Override
	int padHeight() {
		return 0;
	}

	@Override
	int dialogWidth() {
		// Passed, with the height, to the dialog window's setLayout as pixel sizes.
		return single_dialog_width;
	}

	@Override
	int dialogHeight() {
		return single_dialog_height;
	}

	@Override
	int imageWidth() {
		// The confirmed bitmap is scaled to single_width × single_height, whatever the pad's size
		// on screen.
		return single_width;
	}

	@Override
	int imageHeight() {
		return single_height;
	}
}
