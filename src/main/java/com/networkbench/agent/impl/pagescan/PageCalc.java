/*
 * checkCoverage gets two lists of view rects and the root's width and height, and answers whether
 * the page counts as filled.
 */
package com.networkbench.agent.impl.pagescan;

import android.graphics.Rect;

import java.util.List;

/**
 * Decides from the rects of content views whether a page has filled.
 */
public interface PageCalc {

    boolean checkCoverage(List<Rect> validRects, List<Rect> disabledRects, int rootWidth, int rootHeight);

    int getCoveragePercent();
}
