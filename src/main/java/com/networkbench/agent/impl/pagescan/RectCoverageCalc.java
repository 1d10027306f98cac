/*
 * Decides whether visible content rectangles cover enough of a root area by projecting them onto
 * the horizontal and vertical axes. checkCoverage marks each valid rect's column range and row
 * range in two BitSets, then clears the ranges of disabled rects, so disabled views win where they
 * overlap. The set-bit counts become covered width and height, checkThresholds turns them into
 * ratios against the root size and stores a percent that getCoveragePercent reports later.
 */
package com.networkbench.agent.impl.pagescan;

import android.graphics.Rect;

import com.networkbench.agent.impl.util.AgentContext;

import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RectCoverageCalc implements PageCalc {
    private static final String TAG = "AxisShadowCalc";
    /**
     * A page passes only when at least 80% of columns and 60% of rows are covered.
     */
    private static final float MIN_WIDTH_RATIO = 0.8f;
    private static final float MIN_HEIGHT_RATIO = 0.6f;

    private int screenWidth;
    private int screenHeight;
    /**
     * Written by checkThresholds; a call rejected for a non-positive root size leaves the previous
     * value, and it starts at 0.
     */
    private int coveragePercent;

    @Override
    public boolean checkCoverage(List<Rect> validRects, List<Rect> disabledRects, int rootWidth, int rootHeight) {
        if (rootWidth <= 0 || rootHeight <= 0) {
            return false;
        }
        screenWidth = rootWidth;
        screenHeight = rootHeight;

        // BitSet ranges are half-open, so a rect with left 0 and right 100 marks 100 columns;
        // ranges past the root size still count, so a ratio can exceed 1.
        BitSet horizontalCoverage = new BitSet(screenWidth);
        BitSet verticalCoverage = new BitSet(screenHeight);

        for (Rect rect : validRects) {
            horizontalCoverage.set(rect.left, rect.right, true);
            verticalCoverage.set(rect.top, rect.bottom, true);
        }

        // Clearing runs after all setting, so a disabled rect removes its columns and rows even
        // when the valid rect sharing them sits elsewhere on the other axis.
        for (Rect rect : disabledRects) {
            horizontalCoverage.set(rect.left, rect.right, false);
            verticalCoverage.set(rect.top, rect.bottom, false);
        }

        int coveredWidth = horizontalCoverage.cardinality();
        int coveredHeight = verticalCoverage.cardinality();

        return checkThresholds(coveredWidth > 0 ? coveredWidth : 0, coveredHeight > 0 ? coveredHeight : 0);
    }

    @Override
    public int getCoveragePercent() {
        return coveragePercent;
    }

    /**
     * 测量覆盖的宽度和高度
     */
    private int[] measureCoveredSize(List<Rect> rects) {
        int[] coveredSize = new int[]{0, 0};
        if (rects.size() == 0) {
            return coveredSize;
        }

        // 计算宽度覆盖
        Collections.sort(rects, new Comparator<Rect>() {
            @Override
            public int compare(Rect rect1, Rect rect2) {
                return rect1.left - rect2.left;
            }
        });
        int coveredWidth = 0;
        int previousRight = 0;
        // Example: lefts and rights 0-50, 30-80, 100-120 add 50, then 30 (80 minus 50), then 20,
        // for a covered width of 100.
        for (Rect rect : rects) {
            if (rect.left >= previousRight) {
                coveredWidth += rect.right - rect.left;
                previousRight = rect.right;
            } else if (rect.right > previousRight) {
                coveredWidth += rect.right - previousRight;
                previousRight = rect.right;
            }
        }

        // 计算高度覆盖
        Collections.sort(rects, new Comparator<Rect>() {
            @Override
            public int compare(Rect rect1, Rect rect2) {
                return rect1.top - rect2.top;
            }
        });
        int coveredHeight = 0;
        int previousBottom = 0;
        for (Rect rect : rects) {
            if (rect.top >= previousBottom) {
                coveredHeight += rect.bottom - rect.top;
                previousBottom = rect.bottom;
            } else if (rect.bottom > previousBottom) {
                coveredHeight += rect.bottom - previousBottom;
                previousBottom = rect.bottom;
            }
        }

        coveredSize[0] = coveredWidth;
        coveredSize[1] = coveredHeight;
        return coveredSize;
    }

    private boolean checkThresholds(int coveredWidth, int coveredHeight) {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return false;
        }
        // Example: 900 of 1080 columns gives 0.833 and 1200 of 1920 rows gives 0.625; the percent
        // is 52 and both thresholds pass, so the result is true.
        float widthRatio = (float) coveredWidth / screenWidth;
        float heightRatio = (float) coveredHeight / screenHeight;
        coveragePercent = (int) (widthRatio * heightRatio * 100);
        return widthRatio >= MIN_WIDTH_RATIO && heightRatio >= MIN_HEIGHT_RATIO;
    }

    /**
     * Reads the display width in pixels from the agent's context resources.
     */
    private int getScreenWidth() {
        return AgentContext.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return AgentContext.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
