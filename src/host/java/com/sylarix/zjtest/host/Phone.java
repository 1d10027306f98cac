/*
 * Sets shared Robolectric state so host tests find external storage, a camera and an image-capture
 * app the way a device offers them. setUp must run before the code under test looks up the public
 * directory, the camera list or a handler for ACTION_IMAGE_CAPTURE, because each lookup reads this
 * state.
 */
package com.sylarix.zjtest.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone's parts that Robolectric lays out otherwise or leaves out, set up as a phone has them. */
public final class Phone {

    private Phone() {
    }

    /**
     * The public directories (Pictures, ...) lie in external storage, the FileProvider's "external" root; there is
     * a back camera, and a camera app that takes pictures.
     */
    public static void setUp() {
        // Uses the external storage directory itself as the public-directory base, so paths from
        // getExternalStoragePublicDirectory fall under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the back-facing info as camera id 0.
        ShadowCamera.addCameraInfo(0, back);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera2";
        cameraApp.activityInfo.name = "com.android.camera.CaptureActivity";
        // Registers the entry for an Intent equal to a plain ACTION_IMAGE_CAPTURE one, so
        // resolving such an Intent returns this entry instead of nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }
}
