/*
 * Comment input whose pad and image size follow the text to be copied. The width is words per line
 * times word width; the height is the line count times word height. The dialog fills the screen
 * width and wraps its height around the pad.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * One handwritten comment: the signer copies the commitment text by hand onto a pad of
 * mass_words_in_single_line words of mass_word_width × mass_word_height px per line.
 */
public class CommentObj extends AbsInputObj {
	/**
	 * Must not be null, because imageHeight reads its length.
	 */
	public String commitment = "";
	public CommentInputType mass_dlg_type = CommentInputType.Normal;
	public int mass_words_in_single_line = 10;
	public int mass_word_height = 50;
	public int mass_word_width = 50;
	public Signer Signer;

	public CommentObj(int index, SignRule rule, Signer signer) {
		super(index, rule);
		this.Signer = signer;
	}

	@Override
	SignatureType type() {
		return SignatureType.TYPE_COMMENT;
	}

	@Override
	Signer signer() {
		return Signer;
	}

	@Override
	CharSequence text() {
		return commitment;
	}

	@Override
	int penColor() {
		return Color.BLACK;
	}

	@Override
	int padHeight() {
		// The pad is exactly as tall as the image, so confirm scales the drawing only in width,
		// from the pad's on-screen width to imageWidth.
		return imageHeight();
	}

	@Override
	int dialogWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	int dialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	int imageWidth() {
		return mass_words_in_single_line * mass_word_width;
	}

	@Override
	int imageHeight() {
		// Ceiling division: 23 characters at 10 per line gives (23+9)/10 = 3 lines, which is 150
		// px at a word height of 50. An empty commitment still gets one line.
		int lines = (commitment.length() + mass_words_in_single_line - 1) / mass_words_in_single_line;
		return Math.max(1, lines) * mass_word_height;
	}
}
