/*
 * Checks BitmapUtil's PNG and JPEG encoders and its byte-size arithmetic on a 30x20 bitmap.
 */
package cn.org.bjca.anysign.android.api.plugin.putils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void encodesAndSizesBitmaps() {
        Bitmap bmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);

        byte[] png = BitmapUtil.getByteBmp(bmp);
        // PNG is lossless, so decoding the bytes gives back the exact colour.
        assertEquals(0xFF336699, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(5, 5));
        byte[] jpg = BitmapUtil.getByteJpg(50, bmp);
        // A JPEG stream starts with FF D8, so the second byte identifies the format. A null bitmap
        // yields null rather than an exception.
        assertEquals((byte) 0xD8, jpg[1]);
        assertNull(BitmapUtil.getByteJpg(50, null));

        // Sizes are width × height × bytes per pixel: 30 × 20 × 4 = 2400 for ARGB_8888 and 30 × 20
        // × 2 = 1200 for RGB_565.
        assertEquals(2400, BitmapUtil.getBitmapSize(bmp));
        assertEquals(1200, BitmapUtil.getBitmapSize(30, 20, Bitmap.Config.RGB_565));
    }
}
