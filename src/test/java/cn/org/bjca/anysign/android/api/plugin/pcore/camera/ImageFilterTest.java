/*
 * Exercises ImageFilter on tiny grey bitmaps built from level lists and checks exact pixel values.
 * The cases cover point filters, 3x3 neighbourhood filters, binarisation, the Otsu threshold and
 * band detection. An ImageFilter keeps its latest result: each filter works on the output of the
 * previous one and recycles the bitmap it replaced, including the source passed in.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    /** A 3x3 grey image with the given levels, row by row. */
    private static Bitmap grey(int... levels) {
        int[] colors = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            // Multiplying by 0x010101 copies the level into red, green and blue, so 100 becomes
            // 0xFF646464.
            colors[i] = 0xFF000000 | levels[i] * 0x010101;
        }
        // The width is fixed at 3, so the number of levels must be a multiple of three.
        return Bitmap.createBitmap(colors, 3, levels.length / 3, Bitmap.Config.ARGB_8888);
    }

    private static int level(Bitmap bitmap, int x, int y) {
        // Reads only the blue byte, which equals the grey level for these images.
        return bitmap.getPixel(x, y) & 0xFF;
    }

    @Test
    public void pointFiltersChainOnTheLastResult() {
        Bitmap source = grey(0, 100, 210);
        ImageFilter filter = new ImageFilter(source);

        // Levels 0, 100 and 210 come out as 30, 140 and 255, the last held at the top of the
        // range.
        Bitmap brighter = filter.lineGrey();
        assertTrue(source.isRecycled());
        assertEquals(30, level(brighter, 0, 0));
        assertEquals(140, level(brighter, 1, 0));
        assertEquals(255, level(brighter, 2, 0));

        // Inverting works on the brightened bitmap, not the original source: 255 − 30 = 225 and
        // 255 − 255 = 0.
        Bitmap inverted = filter.revert();
        assertTrue(brighter.isRecycled());
        assertEquals(225, level(inverted, 0, 0));
        assertEquals(0, level(inverted, 2, 0));
    }

    @Test
    public void neighbourFiltersChangeOnlyInnerPixels() {
        Bitmap median = new ImageFilter(grey(0, 0, 0, 10, 50, 30, 0, 0, 0)).median();
        // The centre becomes 30, the middle value of its row 10, 50, 30, while the border pixel at
        // (0,1) keeps its 10.
        assertEquals(30, level(median, 1, 1));
        assertEquals(10, level(median, 0, 1));

        // Difference to the right neighbour plus difference to the one below.
        Bitmap sharp = new ImageFilter(grey(0, 0, 0, 0, 100, 180, 0, 60, 0)).sharp();
        // The centre 100 against the right 180 and the lower 60 gives 80 + 40 = 120; the border
        // pixel keeps 180.
        assertEquals(120, level(sharp, 1, 1));
        assertEquals(180, level(sharp, 2, 1));
    }

    @Test
    public void changeGreySplitsDarkFromBright() {
        Bitmap binary = new ImageFilter(grey(20, 20, 30, 220, 230, 230)).changeGrey();

        // Level 30 falls on the dark side and becomes opaque black; level 220 falls on the bright
        // side and becomes opaque white.
        assertEquals(0xFF000000, binary.getPixel(2, 0));
        assertEquals(0xFFFFFFFF, binary.getPixel(0, 1));
    }

    @Test
    public void otsuSplitsALargeImage() {
        // 400x400, a tenth of it at level 20 and the rest at 200.
        int[] levels = new int[400 * 400];
        java.util.Arrays.fill(levels, 200);
        java.util.Arrays.fill(levels, 0, 16000, 20);
        // With 16000 pixels at level 20 and the rest at 200, the expected threshold of 21 sits
        // just above the dark level.
        assertEquals(21, new ImageFilter(grey(0, 0, 0)).Otsu(levels, 400, 400, 400));
    }

    @Test
    public void bandStartingInTheSecondRowIsCut() {
        // The image is 3 wide and 5 high, with a single bright pixel in the second row.
        Bitmap image = grey(0, 0, 0, 0, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // A band that begins below the first row is still found, as exactly one piece.
        assertEquals(1, new ImageFilter(image).findPieces().size());
    }
}
