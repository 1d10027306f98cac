package com.sylarix.zjtest.host;

import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone's parts that Robolectric lays out otherwise or leaves out, set up as a phone has them. */
public final class Phone {

    private Phone() {
    }

    /**
     * The public directories (Pictures, ...) lie in external storage, the FileProvider's "external" root; there is
     * a back camera.
     */
    public static void setUp() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }
}
