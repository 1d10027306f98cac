/*
 * Counts faces in a bitmap with the platform FaceDetector, working on a converted copy so the
 * caller's bitmap is untouched.
 */
package cn.org.bjca.anysign.android.api.plugin.face;

import android.graphics.Bitmap;
import android.media.FaceDetector;

/**
 * 照片中的人脸检测
 */
public class AnySignFaceDetector {

    private static final int MAX_FACES = 5;

    /**
     * @return 照片中检测到的人脸数
     */
    public static int doFaceDetect(Bitmap bitmap) {
        // FaceDetector needs an RGB_565 bitmap of even width.
        int width = bitmap.getWidth() & ~1;
        // For example, a photo 101 pixels wide is analysed as 100 pixels, so its last column is
        // dropped.
        Bitmap rgb565 = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight())
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector detector = new FaceDetector(width, rgb565.getHeight(), MAX_FACES);
        // At most MAX_FACES faces are reported, so a photo with more than five faces still returns
        // 5.
        int faces = detector.findFaces(rgb565, new FaceDetector.Face[MAX_FACES]);
        rgb565.recycle();
        return faces;
    }
}
