/*
 * Drives a BaseCameraAgent subclass against a Robolectric shadow camera to check the take-picture
 * sequence. A request first asks the camera to autofocus, and the focus callback takes the shot
 * and hands the bytes to the given PictureCallback. The preview is running again afterwards. A
 * second request made while the first still waits on focus is dropped, and a request made after
 * the shot completes goes through.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseCameraAgentTest {

    /** An app's own camera agent, the way the class comment suggests. */
    static class ShutterAgent extends BaseCameraAgent {
        ShutterAgent(Preview preview) {
            super(preview);
        }
    }

    @Test
    public void focusesThenShootsRestartsThePreviewAndDropsTapsInBetween() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects an autofocus request before the shot, so the device must report
        // autofocus support.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // One registered camera gives the Preview a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ConfigManager.getInstance(activity);
        Preview preview = new Preview(activity, 640, 480, false, 90);
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(preview, new RelativeLayout.LayoutParams(-2, -2));
        activity.setContentView(parent);
        final List<byte[]> shots = new ArrayList<>();
        Camera.PictureCallback onShot = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                shots.add(data);
            }
        };
        ShutterAgent agent = new ShutterAgent(preview);

        agent.takePicture(new PhotoObj(), onShot);
        // This second call comes before focus completes; the single shot counted later shows that
        // it was ignored.
        agent.takePicture(new PhotoObj(), onShot);
        ShadowCamera camera = shadowOf(preview.getCameraInstance());
        assertTrue(camera.hasRequestedAutoFocus());
        // Stopping the preview here lets the later isPreviewing check show that the preview was
        // restarted after the picture.
        preview.stopPreview();
        // Completing the focus triggers the capture, and onShot has already run when the count is
        // read on the next line.
        camera.invokeAutoFocusCallback(true, preview.getCameraInstance());

        assertEquals(1, shots.size());
        assertTrue(camera.isPreviewing());
        // A new request after the shot is accepted again, so the guard against overlapping
        // requests has been cleared.
        agent.takePicture(new PhotoObj(), onShot);
        camera.invokeAutoFocusCallback(true, preview.getCameraInstance());
        assertEquals(2, shots.size());
    }
}
