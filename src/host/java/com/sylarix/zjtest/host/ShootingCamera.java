/*
 * Shadows Camera.takePicture so a test decides what is shot. The static picture field names a file
 * to decode; if it is null, a solid red 160x120 frame is made. The result is compressed to JPEG
 * and passed straight to the jpeg callback within the same call, and the shutter and raw callbacks
 * are never called.
 */
package com.sylarix.zjtest.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera, whose shot is a JPEG of what is in front of its lens instead of an empty one: the picture
 * file the person names (camera IMAGE), or a red 160x120 one (src/test/resources/robolectric.properties).
 */
@Implements(Camera.class)
public class ShootingCamera extends ShadowCamera {

    /** The picture file in front of the lens, or null. */
    public static String picture;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The field is read at the moment of the shot, so a test sets it before takePicture.
        Bitmap shot = picture != null ? BitmapFactory.decodeFile(picture) : Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        if (picture == null) {
            // An ARGB_8888 bitmap starts fully transparent, so erasing it to red gives the shot
            // visible content.
            shot.eraseColor(Color.RED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The Camera argument of onPictureTaken is passed as null.
        jpeg.onPictureTaken(out.toByteArray(), null);
    }
}
