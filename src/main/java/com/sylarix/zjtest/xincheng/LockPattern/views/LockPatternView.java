/*
 * Draws a 3×3 grid of dots in the view's bounds and turns a touch gesture into an ordered list of
 * dots. onTouchEvent starts a new pattern on finger down, adds each dot the finger passes over
 * (each dot at most once) and, on finger up, reports the list through OnPatternListener. onDraw
 * paints the path, then a line to the finger while drawing, then the dots. pattern, displayMode
 * and the finger position are the state both methods share. The owner calls setDisplayMode,
 * clearPattern and disableInput or enableInput in response to the listener.
 */
package com.sylarix.zjtest.xincheng.LockPattern.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 gesture pattern view. A finger drawn over the dots selects them in order; lifting it
 * reports the pattern through OnPatternListener. The pattern stays shown (red in Wrong mode)
 * until clearPattern().
 */
public class LockPatternView extends View {

    /**
     * A dot given by row and column, each from 0 to 2.
     */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The chosen dots in the order they were reached; the listener gets this live list, not a
     * copy.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    /**
     * Last touch position, used for the trailing line while a gesture is in progress.
     */
    private float fingerX, fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lines are 8 dp wide, converted to pixels with the display density.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void disableInput() {
        // While input is disabled, onTouchEvent returns false, so touches are ignored and the
        // pattern on screen stays.
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void clearPattern() {
        pattern.clear();
        // Also resets the mode to Correct, so a red pattern is not carried into the next attempt.
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * The dots in order as the digits 1–9 (row by row), e.g. "1235789" for a Z. Never "null",
     * the value that means no lock is set.
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Adds one to the cell index row*3+column; e.g. row 1, column 2 gives 6.
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    private float centerX(int column) {
        // Dots sit at 1/6, 3/6 and 5/6 of the width; in a view 300 px wide that is 50, 150 and
        // 250.
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    /** The dot under (x, y) that is not chosen yet, or null. */
    private Cell hit(float x, float y) {
        // A touch counts if it is within min(width, height)/9 of a dot's centre, e.g. 33.3 px in a
        // 300×300 view, where dots are 100 px apart, so no two touch areas overlap.
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
                    continue;
                }
                // A dot that is already chosen yields null, so a dot can appear in the pattern
                // only once.
                for (Cell cell : pattern) {
                    if (cell.row == row && cell.column == column) {
                        return null;
                    }
                }
                return new Cell(row, column);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the event go to other views.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always discards the previous pattern and its Wrong colour.
                pattern.clear();
                displayMode = DisplayMode.Correct;
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // falls through: the finger may already be on the first dot
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless this view saw the ACTION_DOWN that started the gesture.
                Cell cell = inProgress ? hit(fingerX, fingerY) : null;
                if (cell != null) {
                    pattern.add(cell);
                    if (listener != null) {
                        listener.onPatternCellAdded(pattern);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with no dot chosen ends the gesture silently: onPatternStart was
                // called, but neither onPatternDetected nor onPatternCleared follows.
                inProgress = false;
                if (pattern.isEmpty()) {
                    break;
                }
                if (listener != null) {
                    listener.onPatternDetected(pattern);
                }
                break;
        }
        // Redraws on every event so that the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Chosen dots and lines are blue, or red in Wrong mode.
        int chosenColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x21, 0x96, 0xF3);
        // Dots are drawn at half the touch radius, e.g. 16.7 px in a 300×300 view.
        float radius = Math.min(getWidth(), getHeight()) / 18f;
        paint.setColor(chosenColor);
        // Lines are drawn first so that the dots painted afterwards cover their ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // The trailing line is drawn only while the finger is down.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // A dot is grey unless it is in the pattern.
                paint.setColor(Color.LTGRAY);
                for (Cell cell : pattern) {
                    if (cell.row == row && cell.column == column) {
                        paint.setColor(chosenColor);
                    }
                }
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        }
    }
}
