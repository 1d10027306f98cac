/*
 * Checks CommonUtils helpers under Robolectric, which supplies working Bitmap, BitmapFactory and
 * Base64 classes on the JVM. The helpers covered are numeric comparison of dotted version strings,
 * extraction of a zip into a folder with and without replacing files, and a bitmap's round trip
 * through bytes and Base64 plus its scaling. Each test builds its own inputs, and files live in a
 * folder made fresh before and removed after every test.
 */
package com.sylarix.zjtest.xincheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * JUnit applies the rule only to a public field. It gives every test an empty root, so an
     * index.html left by one run can't affect the replace checks of the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void versionIsNewerByNumberPerDottedPart() {
        // Parts are expected to compare as numbers, so 10 beats 9 although "1.10" sorts before
        // "1.9" as text. A missing part counts as older, and "1.0" is not newer than "1.0.0".
        assertTrue(CommonUtils.CompareStringVersion("1.10", "1.9"));
        assertTrue(CommonUtils.CompareStringVersion("1.0.1", "1.0"));
        assertTrue(CommonUtils.CompareStringVersion("1.0.0", ""));
        assertFalse(CommonUtils.CompareStringVersion("1.0", "1.0.0"));
        assertFalse(CommonUtils.CompareStringVersion("1.9", "1.10"));
    }

    @Test
    public void unzipWritesTheEntriesAndReplacesOnlyWhenAskedTo() throws Exception {
        File zip = folder.newFile("www.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("new".getBytes(StandardCharsets.UTF_8));
        }
        File dest = folder.newFolder("files");
        File index = new File(dest, "www/index.html");

        // The destination ends in a separator and the entry name is appended to it; the www folder
        // does not exist yet, so the extraction has to create it before index.html can be read
        // back.
        assertTrue(CommonUtils.Unzip(zip.getPath(), dest + File.separator, true));
        assertEquals("new", Files.readString(index.toPath()));

        Files.writeString(index.toPath(), "old");
        // With replace false the edited file must keep "old"; the call with true that follows must
        // overwrite it again.
        CommonUtils.Unzip(zip.getPath(), dest + File.separator, false);
        assertEquals("old", Files.readString(index.toPath()));
        CommonUtils.Unzip(zip.getPath(), dest + File.separator, true);
        assertEquals("new", Files.readString(index.toPath()));

        // A missing archive is expected to give false rather than throw.
        assertFalse(CommonUtils.Unzip(new File(dest, "missing.zip").getPath(), dest.getPath(), true));
    }

    @Test
    public void bitmapSurvivesBase64AndIsScaledToItsBounds() {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(3, 4, Color.RED);

        // Bytes go out as a Base64 string and come back through Android's decoder. The red pixel
        // must survive exactly, so the byte encoding may not alter colours.
        String base64 = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bitmap));
        Bitmap back = CommonUtils.getBitmapFromBytes(Base64.decode(base64, Base64.DEFAULT));
        assertEquals(1600, back.getWidth());
        assertEquals(Color.RED, back.getPixel(3, 4));

        // 1600x1000 is expected to come out as 800x500: both sides are halved, so the ratio is
        // kept.
        Bitmap big = CommonUtils.compressScale(bitmap);
        assertEquals(800, big.getWidth());
        assertEquals(500, big.getHeight());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = 1600;
        options.outHeight = 1700;
        // For 1600x1700 within 800x800 the expected sample size is 2, even though 1700 / 2 = 850
        // still exceeds 800. The options must also come back ready for a real decode.
        options = CommonUtils.calculateInSampleSize(options, 800, 800);
        assertEquals(2, options.inSampleSize);
        assertFalse(options.inJustDecodeBounds);
    }
}
