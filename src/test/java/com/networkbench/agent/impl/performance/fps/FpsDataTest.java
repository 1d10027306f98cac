/*
 * Checks the figures FpsData derives from a frame histogram, built by histogram() from alternating
 * key and count arguments. The same figures must hold under a German default locale, where
 * decimals are written with a comma. An empty histogram must read as 60 fps with no dropped
 * frames.
 */
package com.networkbench.agent.impl.performance.fps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FpsDataTest {

    @Test
    public void fpsAndDropFrameComeFromTheHistogram() {
        FpsData data = new FpsData("A", histogram(0, 50, 2, 10), 1000);
        data.computeFps();
        data.computeDropFrame();
        // 60 frames over 80 intervals; levels 1 × 2 × 2 × 10 over 80 intervals.
        assertEquals(45.0, data.getFps(), 0.0);
        assertEquals(0.5, data.getDropFrame(), 0.0);

        assertEquals(45.72, new FpsData("A", null, 0).calculateDropFrame(histogram(1, 3, 2, 10, 20, 5)), 0.01);
    }

    @Test
    public void aCommaDecimalLocaleGivesTheSameFigures() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Reruns the histogram assertions under a comma-decimal locale. The finally block puts
            // the old default back so later tests are unaffected.
            fpsAndDropFrameComeFromTheHistogram();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anEmptyHistogramIsSmooth() {
        FpsData data = new FpsData("A", new HashMap<>(), 0);
        data.computeFps();
        data.computeDropFrame();
        assertEquals(60.0, data.getFps(), 0.0);
        assertEquals(0.0, data.getDropFrame(), 0.0);
    }

    static HashMap<Integer, Integer> histogram(int... spanAndCount) {
        HashMap<Integer, Integer> frames = new HashMap<>();
        // Arguments come as key, count pairs; an odd number of arguments throws when reading index
        // i + 1.
        for (int i = 0; i < spanAndCount.length; i += 2) {
            frames.put(spanAndCount[i], spanAndCount[i + 1]);
        }
        return frames;
    }
}
