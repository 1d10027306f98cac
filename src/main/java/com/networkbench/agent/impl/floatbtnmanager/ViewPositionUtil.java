/*
 * Formats a view's on-screen position as a comma-separated string.
 */
package com.networkbench.agent.impl.floatbtnmanager;

import android.view.View;

public class ViewPositionUtil {

    /**
     * The view's top-left corner on the screen, as "x,y".
     */
    public static String getViewPosition(View view) {
        int[] location = new int[2];
        // For example, a view whose top-left corner is drawn at x 20, y 150 on the screen gives
        // "20,150".
        view.getLocationOnScreen(location);
        return location[0] + "," + location[1];
    }
}
