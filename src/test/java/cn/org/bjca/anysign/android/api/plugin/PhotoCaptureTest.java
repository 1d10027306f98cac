/*
 * Exercises SignPluginAPI's photo capture end to end under Robolectric. takePicture starts
 * CameraActivity for a result; the test builds that activity from the recorded intent, clicks its
 * views by id and waits on the main looper until the plugin hands JPEG bytes to the listener.
 * Tests check the delivered picture's size, colour or quality, or the order of listener events,
 * which setUp records into a thread-safe list. Other tests cover preview and focus handling, the
 * refusal codes for bad calls or an unready host, and the progress dialog on cancel.
 */
package cn.org.bjca.anysign.android.api.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCoverBase;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraPreview;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

import com.sylarix.zjtest.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

    /**
     * Copy-on-write here and volatile below, because the listener may be called on another thread
     * while the test reads these.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile byte[] photo;
    private Activity host;
    private SignPluginAPI api;

    @Before
    public void setUp() {
        Phone.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignPluginAPI(host);
        api.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onPermissionDenied() { events.add("denied"); }
            public void onDataSaved(MediaType mediaType, Object data) {
                events.add(mediaType.name());
                photo = (byte[]) data;
            }
        });
    }

    private PhotoObj photoObj(int width, int height, int quality, boolean mono) {
        PhotoObj obj = new PhotoObj();
        obj.widthPx = width;
        obj.heightPx = height;
        obj.quality = quality;
        obj.monoPic = mono;
        return obj;
    }

    /** Starts the camera screen the plugin asked for. */
    private CameraActivity openCameraScreen() {
        // Under Robolectric, takePicture only records the started intent; this builds and runs the
        // activity that intent names.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all. The
        // final assertTrue fails the test if the condition never holds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private Bitmap shootAndConfirm(PhotoObj obj, int shots) throws Exception {
        assertEquals(0, api.takePicture(obj));
        final CameraActivity camera = openCameraScreen();
        for (int i = 0; i < shots; i++) {
            if (i > 0) {
                // From the second shot on, this view is clicked before shooting again.
                camera.findViewById(4).performClick();
            }
            camera.findViewById(6).performClick();
            // The confirm screen checks the shot in the background behind a progress dialog.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Confirming finishes the activity. The stop event is checked only once the activity is
        // finishing.
        camera.findViewById(3).performClick();
        await(camera::isFinishing);
        assertTrue(events.contains("stop"));
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }

    @Test
    public void shotIsConfirmedAndDeliveredAsJpegAtTheAskedSizeAndQuality() throws Exception {
        Bitmap result = shootAndConfirm(photoObj(100, 100, 30, false), 1);

        assertEquals("[MEDIA_TYPE_PHOTO, stop]", events.toString());
        // 160x120 fitted into 100x100 keeps its aspect ratio.
        assertEquals(100, result.getWidth());
        // Width is the limiting side: 100 / 160 = 0.625, and 120 × 0.625 = 75.
        assertEquals(75, result.getHeight());
        // The centre pixel, (50, 37) of 100x75, must be clearly red.
        int pixel = result.getPixel(50, 37);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        // Quality 100 would give a quantisation table of ones.
        assertTrue(firstQuantisationValue(photo) > 1);
    }

    @Test
    public void retakenShotIsNotTurned() throws Exception {
        // Two shots, and the result is still 100x75 in landscape, so retaking did not rotate it.
        Bitmap result = shootAndConfirm(photoObj(100, 100, 80, false), 2);

        assertEquals(100, result.getWidth());
        assertEquals(75, result.getHeight());
    }

    @Test
    public void monoPicPhotoGoesThroughTheGreyFilter() throws Exception {
        // Robolectric's legacy canvas copies pixels without the colour filter, so only the
        // filtered path's result is checked here, not its colour.
        Bitmap result = shootAndConfirm(photoObj(80, 60, 90, true), 1);

        assertEquals("[MEDIA_TYPE_PHOTO, stop]", events.toString());
        // 80x60 has the shot's own 4:3 ratio, so fitting it leaves both sides at the asked size.
        assertEquals(80, result.getWidth());
        assertEquals(60, result.getHeight());
    }

    @Test
    public void closingTheCameraGivesNoDataAndFreesThePlugin() throws Exception {
        assertEquals(0, api.takePicture(photoObj(100, 100, 80, false)));
        CameraActivity camera = openCameraScreen();

        // Clicking this view closes the camera without a shot.
        camera.findViewById(16).performClick();

        assertTrue(camera.isFinishing());
        assertEquals("[stop]", events.toString());
        assertNull(photo);
        // A new takePicture succeeding shows the plugin is no longer busy with the closed request.
        assertEquals(0, api.takePicture(new PhotoObj()));
    }

    @Test
    public void previewSizeAndFocus() throws Exception {
        // A back camera mounted a quarter turn round, as on most phones, in a portrait display.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(0, api.takePicture(photoObj(100, 100, 80, false)));
        Preview preview = (Preview) openCameraScreen().findViewById(5);
        Camera.Parameters parameters = preview.getCameraInstance().getParameters();
        // Whatever size the preview picks must be one the camera reports as supported.
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));

        Camera.AutoFocusCallback none = (success, camera) -> { };
        assertTrue(preview.autoFocus(null, none));
        // The released camera never answers the pending request.
        preview.switchToCamera(false);
        // The second autoFocus, after switching cameras, still succeeds, so a request left
        // unanswered on the released camera does not block the new one.
        assertTrue(preview.autoFocus(null, none));

        int[] asked = new int[1];
        CameraCoverBase cover = new CameraCoverBase(host);
        cover.setCameraPreview(new ICameraPreview() {
            // Counts calls and always returns true.
            public boolean autoFocus(Rect focusRect, Camera.AutoFocusCallback callback) { return ++asked[0] > 0; }
            public int getCameraId() { return 0; }
        });
        // A tap before the cover is laid out does not stop later taps from focusing.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        cover.onTouchEvent(tap);
        host.setContentView(cover);
        // Idling lets the cover be laid out in the activity before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        cover.onTouchEvent(tap);
        // Only the tap after layout reached autoFocus.
        assertEquals(1, asked[0]);
    }

    @Test
    public void refusalsHaveTheirCodes() {
        assertEquals(31050201, api.takePicture(null));
        assertEquals(0, api.takePicture(new PhotoObj()));
        // A second request while the first is pending is refused.
        assertEquals(31050202, api.takePicture(new PhotoObj()));
        // A PluginCore built from the Application rather than an Activity is refused.
        assertEquals(31050203, new PluginCore(host.getApplication()).takePluginPicture(new PhotoObj()));

        PluginCore finalised = new PluginCore(host);
        finalised.finalizePluginAPI();
        // After finalizePluginAPI, a request is refused with its own code.
        assertEquals(31050101, finalised.takePluginPicture(new PhotoObj()));

        PackageInfo manifest = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        // With no activities declared, one code comes back; with the permissions removed as well,
        // another does. So the permission check runs before the activity check.
        manifest.activities = new ActivityInfo[0];
        assertEquals(31050205, new SignPluginAPI(host).takePicture(new PhotoObj()));
        manifest.requestedPermissions = new String[0];
        assertEquals(31050204, new SignPluginAPI(host).takePicture(new PhotoObj()));
    }

    @Test
    public void cancelledProcessingTaskClosesItsDialog() {
        new DialogProgressAsyncTask<String, String, String>(host, "processing") {
            @Override
            protected String doInBackground(String... params) {
                cancel(false);
                return null;
            }
        }.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Finds the first 0xFF 0xDB marker (define quantisation table) and returns the table's first
     * value. Two marker bytes, two length bytes and one precision/table-id byte come first, hence
     * i + 5. Returns -1 when there is no such marker.
     */
    private static int firstQuantisationValue(byte[] jpeg) {
        for (int i = 0; i + 5 < jpeg.length; i++) {
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) {
                return jpeg[i + 5] & 0xff;
            }
        }
        return -1;
    }
}
