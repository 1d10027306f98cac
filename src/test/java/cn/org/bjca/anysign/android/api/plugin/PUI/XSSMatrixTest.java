/*
 * Checks XSSMatrix's scale and translation bookkeeping by mapping points through its Matrix and
 * comparing them with worked numbers.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XSSMatrixTest {

    private static float[] map(XSSMatrix m, float x, float y) {
        float[] point = {x, y};
        m.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void tracksScaleAndTranslationAndResetsToTheInitialValues() {
        XSSMatrix m = new XSSMatrix(new Matrix());
        m.setInitVal(10, 20, 2);
        // A second setInitVal multiplies the scale (2 × 1.5 = 3) while x stays 10, so (10,0) maps
        // to 10 × 3 + 10 = 40.
        m.setInitVal(10, 20, 1.5f);
        assertEquals(3, m.getScaleFactor(), 0.001);
        assertEquals(40, map(m, 10, 0)[0], 0.001);

        m.setTranslate(25, 20);
        m.applyScale(6, 0, 0);
        // 6 over the initial scale of 3 gives the relative factor 2.
        assertEquals(2, m.getRelativeScaleFactor(), 0.001);
        // (10,0) scaled by 3 and moved to x 25, then doubled about the origin.
        assertEquals(110, map(m, 10, 0)[0], 0.001);
        // For y: 0 × 3 + 20 = 20, doubled to 40.
        assertEquals(40, map(m, 10, 0)[1], 0.001);

        // reset restores the initial x of 10 and scale of 3, so (10,0) maps to 40 again.
        m.reset();
        assertEquals(10, m.getX(), 0.001);
        assertEquals(3, m.getScaleFactor(), 0.001);
        assertEquals(40, map(m, 10, 0)[0], 0.001);
    }
}
