/*
 * The window is a constant; getSampleWindowMillis always returns 1000, with no run-time override.
 */
package com.networkbench.agent.impl.util;

public class ConfigUtil {
    /**
     * Length of the main-thread stack sample window.
     */
    private static final int SAMPLE_WINDOW_MILLIS = 1000;

    public static int getSampleWindowMillis() {
        return SAMPLE_WINDOW_MILLIS;
    }
}
