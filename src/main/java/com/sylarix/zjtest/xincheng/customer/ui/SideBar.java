/*
 * Draws the letters A–Z evenly down the view and maps a touch's vertical position to a letter.
 * onTouchEvent reports a letter to the listener only when the touched index changes and stores it
 * in chosen, which onDraw paints red. Lifting the finger clears chosen, so touching the same
 * letter again reports it again.
 */
package com.sylarix.zjtest.xincheng.customer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A–Z index down the side of the customer list. Touching or sliding over a letter reports it
 * once to the listener; index i of abc is section i of the list's alphabet.
 */
public class SideBar extends View {
	public static String[] abc = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted letter, or -1 for none.
	 */
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slice of the height; e.g. a 520 px view gives 20 px slices, so
		// "B" is drawn with its baseline at 35.
		float cell = getHeight() / (float) abc.length;
		for (int i = 0; i < abc.length; i++) {
			paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
			canvas.drawText(abc[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same slicing as onDraw: y = 30 in a 520 px view gives 1.5, which truncates to
		// 1, "B".
		int i = (int) (event.getY() / getHeight() * abc.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			i = -1;
		} else if (i >= 0 && i < abc.length && i != chosen && listener != null) {
			listener.onTouchingLetterChanged(abc[i]);
		}
		// Stored even when not reported, so sliding back onto a letter after leaving the bar
		// reports it again.
		chosen = i;
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
