/*
 * Checks the photo actions end to end, from the picture taken or picked to the JSON answer and the
 * Upfile rows stored for a prtNum. Base64 thumbnails are decoded to check their pixel sizes. The
 * helpers build solid-colour PNGs in memory and write them to random cache files or to the path
 * the camera Uri names. They then forward each started activity's result to the host activity, as
 * the system would. setUp grants the permissions and points external storage at the folder of
 * Constants.CameraPath. Without that, the FileProvider Uri the plugin builds would not cover the
 * camera file. The last tests open the page's file input through AppHost.tapFileInput and answer
 * its permission request.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;

import cn.org.bjca.anysign.android.api.plugin.CameraActivity;

import com.sylarix.imageselector.ImageSelectorActivity;
import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.host.AppHost;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.host.Phone;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Actions 3002/4006 (face photo through the signature SDK's camera), 3003 (camera 108/110, gallery 107, preview
 * and delete 8705) and 8888 (pictures the page sends in Base64): the answer and the Upfile rows and files kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionsTest {

    private IndexPage app;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // The app's paths are fixed when first read, and Robolectric gives each test new folders: the camera's
        // file stays under the external storage that FileProvider serves.
        File cameraDir = new File(Constants.CameraPath).getParentFile();
        // The folder is created before it becomes the external storage directory, so the camera
        // file can be written into it.
        cameraDir.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(cameraDir.toPath());
        Phone.setUp();
        app = new IndexPage();
    }

    /**
     * PNG at quality 100 is lossless, so the decoded size is exactly width by height.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File file(byte[] bytes) throws Exception {
        // A random name keeps several pictures in one test from overwriting each other, as in the
        // preview test with two rows.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static Bitmap decode(String base64) {
        // Decodes the plugin's Base64 and then the bitmap, so tests can compare widths and
        // heights.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static UpfileDao upfiles() {
        return MyApplication.getInstance().getDaoSession().getUpfileDao();
    }

    /**
     * Returns every row for the prtNum, so the tests can show that a replacement left no extra
     * row.
     */
    private static List<Upfile> rows(String prtNum) {
        return upfiles().queryBuilder().where(UpfileDao.Properties.PrtNum.eq(prtNum)).list();
    }

    private static JSONObject answer(CordovaPage.Result result) throws Exception {
        assertTrue(String.valueOf(result), result.success);
        return new JSONObject(result.message);
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(app.activity).getNextStartedActivityForResult();
    }

    /** The SDK's camera screen the plugin started: the shot taken and confirmed. */
    private CameraActivity shootFacePhoto() throws Exception {
        // The test clicks view 6 on the screen, waits until the latest dialog, which must exist or
        // this fails, is no longer showing, then clicks view 3.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started().intent).setup().get();
        camera.findViewById(6).performClick();
        IndexPage.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        camera.findViewById(3).performClick();
        return camera;
    }

    /**
     * The system camera answers: the picture written to the file its EXTRA_OUTPUT names (directly, as Robolectric
     * on this JDK can't close a provider's file descriptor).
     */
    private void answerCamera(ShadowActivity.IntentForResult camera, byte[] picture) throws Exception {
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority must be the app's FileProvider, and CameraPath's file name must be the
        // Uri's last segment, so writing to CameraPath is writing what the plugin reads.
        assertEquals("com.sylarix.zhujiang.fileprovider", output.getAuthority());
        File file = new File(Constants.CameraPath);
        assertEquals(file.getName(), output.getLastPathSegment());
        Files.write(file.toPath(), picture);
        // An empty Intent is passed as data because the picture is found through the known path.
        shadowOf(app.activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void facePhotoForUploadIsStoredAndAnsweredWithItsThumbnail() throws Exception {
        // Width and height 100 set the box the shot is fitted into; imgID, prtNum and imgType
        // become the stored row's PicNo, PrtNum and PicType.
        String id = app.send("3002", "{\"width\":\"100\",\"height\":\"100\",\"quality\":\"80\",\"mono\":\"false\","
                + "\"openFromGallery\":\"false\",\"businessType\":\"10\",\"imgID\":\"F1\",\"prtNum\":\"P100\",\"imgType\":\"04\"}");
        CameraActivity camera = shootFacePhoto();
        // The camera screen's result comes back once it has finished, after the shot was saved.
        IndexPage.waitUntil(camera::isFinishing);
        // The result is forwarded under request code 0 with no data.
        shadowOf(app.activity).callOnActivityResult(0, shadowOf(camera).getResultCode(), null);

        JSONObject answer = answer(app.result(id));
        assertEquals("10", answer.getString("businessType"));
        assertEquals("04", answer.getString("type"));
        assertEquals("1", answer.getString("number"));
        assertFalse(answer.getBoolean("exit"));
        // The thumbnail is a third of the requested width: 100 / 3 = 33 by integer division.
        assertEquals(100 / 3, decode(answer.getString("signMinImg")).getWidth());
        List<Upfile> rows = rows("P100");
        assertEquals(1, rows.size());
        assertEquals("F1", rows.get(0).getPicNo());
        assertEquals("04", rows.get(0).getPicType());
        assertEquals("false", rows.get(0).getUporNot());
        // The shot, 160x120, fitted into 100x100.
        assertEquals(75, BitmapFactory.decodeFile(rows.get(0).getPicPath()).getHeight());
    }

    @Test
    public void facePhotoIsKeptForThePageToFetchWith4006() throws Exception {
        // This request has no prtNum or imgID and its callback is never read; the page is instead
        // notified by loading javascript:RebackAndroid().
        app.send("3002", "{\"width\":\"100\",\"height\":\"100\",\"quality\":\"80\",\"businessType\":\"1\"}");
        shootFacePhoto();
        ShadowWebView page = shadowOf((WebView) app.activity.findViewById(100));
        IndexPage.waitUntil(() -> "javascript:RebackAndroid()".equals(page.getLastLoadedUrl()));
        assertEquals("javascript:RebackAndroid()", page.getLastLoadedUrl());

        // 4006 returns the kept shot at its fitted size, 100 by 75, not a thumbnail.
        JSONObject answer = answer(app.call("4006", "[]"));
        Bitmap photo = decode(answer.getString("signImg"));
        assertEquals(100, photo.getWidth());
        assertEquals(75, photo.getHeight());
    }

    @Test
    public void closedFaceCameraIsAnsweredAsAnError() throws Exception {
        String id = app.send("3002", "{\"width\":\"100\",\"height\":\"100\",\"quality\":\"80\",\"businessType\":\"10\"}");
        ShadowActivity.IntentForResult started = started();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // Clicking view 16 ends the screen without a shot; forwarding its result code makes the
        // call fail with "result error!".
        camera.findViewById(16).performClick();
        shadowOf(app.activity).callOnActivityResult(started.requestCode, shadowOf(camera).getResultCode(), null);

        CordovaPage.Result result = app.result(id);
        assertFalse(result.success);
        assertEquals("\"result error!\"", result.message);
    }

    @Test
    public void cameraPhotoIsCompressedStoredAndCounted() throws Exception {
        // Direction "2" arrives as the camerasensortype extra; this image type is taken with
        // request code 108.
        String id = app.send("3003", "{\"imgType\":\"05\",\"openFromGallery\":\"false\",\"imgID\":\"I1\","
                + "\"prtNum\":\"P200\",\"businessType\":\"B\",\"direction\":\"2\"}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(108, camera.requestCode);
        assertEquals(2, camera.intent.getIntExtra("camerasensortype", 0));
        answerCamera(camera, png(400, 300, Color.BLUE));

        JSONObject answer = answer(app.result(id));
        assertEquals("B", answer.getString("businessType"));
        assertEquals("05", answer.getString("type"));
        assertEquals("1", answer.getString("number"));
        assertEquals("false", answer.getString("exit"));
        // Here the signMinImg keeps the shot's full 400 width; the stored file lies under
        // SIGN_PATH and keeps the height of 300.
        assertEquals(400, decode(answer.getString("signMinImg")).getWidth());
        List<Upfile> rows = rows("P200");
        assertEquals(1, rows.size());
        assertEquals("I1", rows.get(0).getPicNo());
        assertTrue(rows.get(0).getPicPath().startsWith(Constants.SIGN_PATH));
        assertEquals(300, BitmapFactory.decodeFile(rows.get(0).getPicPath()).getHeight());
    }

    @Test
    public void otherClaimsPhotoComesBackAsBase64Img() throws Exception {
        // OtherClaims uses request code 110 and answers with Base64Img instead of signMinImg, with
        // an empty number; a row is still stored.
        String id = app.send("3003", "{\"imgType\":\"OtherClaims\",\"openFromGallery\":\"false\",\"imgID\":\"C1\",\"prtNum\":\"P300\"}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(110, camera.requestCode);
        answerCamera(camera, png(200, 100, Color.GREEN));

        JSONObject answer = answer(app.result(id));
        assertEquals(200, decode(answer.getString("Base64Img")).getWidth());
        assertFalse(answer.has("signMinImg"));
        assertEquals("OtherClaims", answer.getString("type"));
        assertEquals("", answer.getString("number"));
        assertEquals(1, rows("P300").size());
    }

    @Test
    public void galleryCancelThenPickAfterTheAppWasRecreated() throws Exception {
        String ask = "{\"imgType\":\"0101\",\"openFromGallery\":\"true\",\"imgID\":\"G1\",\"prtNum\":\"P400\",\"businessType\":\"B\"}";
        String id = app.send("3003", ask);
        ShadowActivity.IntentForResult gallery = started();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(107, gallery.requestCode);
        // A cancelled pick answers exactly exit "true" and nothing more.
        shadowOf(app.activity).callOnActivityResult(107, Activity.RESULT_CANCELED, null);
        assertEquals("{\"exit\":\"true\"}", answer(app.result(id)).toString());

        id = app.send("3003", ask);
        // The request is read back from the preferences once the app's memory of it is gone.
        MyApplication.jsonObject = null;
        // started() takes the second gallery start; the picked picture arrives as a file Uri in
        // the result data.
        shadowOf(app.activity).callOnActivityResult(started().requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file(png(400, 300, Color.RED)))));

        JSONObject answer = answer(app.result(id));
        assertEquals("0101", answer.getString("type"));
        assertEquals("false", answer.getString("exit"));
        List<Upfile> rows = rows("P400");
        assertEquals(1, rows.size());
        assertEquals("G1", rows.get(0).getPicNo());
        // The thumbnail is a twentieth of the picture picked.
        assertEquals(400 / 20, decode(answer.getString("signMinImg")).getWidth());
    }

    @Test
    public void previewKeepsOnlyThePicturesLeftChosen() throws Exception {
        String[] paths = new String[2];
        // Two rows with pictures 50 and 100 pixels wide (50 + i × 50).
        for (int i = 0; i < 2; i++) {
            paths[i] = file(png(50 + i * 50, 50, Color.YELLOW)).getPath();
            upfiles().insert(new Upfile(null, "P500", "V" + i, "06", paths[i], null, null, null, "20260101",
                    null, null, null, "false", null, null));
        }
        String id = app.send("3003", "{\"imgType\":\"06\",\"isPreview\":\"1\",\"prtNum\":\"P500\",\"openFromGallery\":\"false\"}");
        ShadowActivity.IntentForResult selector = started();
        assertEquals(8705, selector.requestCode);
        ImageSelectorActivity screen = Robolectric.buildActivity(ImageSelectorActivity.class, selector.intent).setup().get();
        ((GridView) screen.findViewById(R.id.image_selector_grid)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.image_selector_confirm).performClick();
        shadowOf(app.activity).callOnActivityResult(8705, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject answer = answer(app.result(id));
        assertEquals("06", answer.getString("imgType"));
        assertEquals("1", answer.getString("number"));
        assertEquals(100, decode(answer.getString("signMinImg")).getWidth());
        List<Upfile> rows = rows("P500");
        assertEquals(1, rows.size());
        assertEquals(paths[1], rows.get(0).getPicPath());
    }

    @Test
    public void previewWithOnlyANewPhotoChosenKeepsNone() throws Exception {
        String path = file(png(50, 50, Color.YELLOW)).getPath();
        upfiles().insert(new Upfile(null, "P510", "V", "06", path, null, null, null, "20260101",
                null, null, null, "false", null, null));
        String id = app.send("3003", "{\"imgType\":\"06\",\"isPreview\":\"1\",\"prtNum\":\"P510\",\"openFromGallery\":\"false\"}");
        ImageSelectorActivity screen = Robolectric.buildActivity(ImageSelectorActivity.class, started().intent).setup().get();
        ((GridView) screen.findViewById(R.id.image_selector_grid)).performItemClick(null, 0, 0);
        // A photo shot inside the selector is written to its external Pictures folder under the
        // name its EXTRA_OUTPUT Uri ends with, then delivered to the selector with receiveResult.
        screen.findViewById(R.id.image_selector_camera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Files.write(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), png(60, 60, Color.RED));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        screen.findViewById(R.id.image_selector_confirm).performClick();
        shadowOf(app.activity).callOnActivityResult(8705, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // With the stored picture unchosen and only the new shot chosen, the answer has number "0"
        // and the P510 row is removed.
        assertEquals("{\"imgType\":\"06\",\"number\":\"0\"}", answer(app.result(id)).toString());
        assertEquals(0, rows("P510").size());
    }

    @Test
    public void photoRequestBranches() throws Exception {
        // imgType is required.
        CordovaPage.Result result = app.call("3003", "{\"openFromGallery\":\"false\"}");
        assertFalse(result.success);
        assertTrue(result.message, result.message.contains("imgType"));
        // Nothing stored to preview: the page is told so and nothing opens.
        app.send("3003", "{\"imgType\":\"06\",\"isPreview\":\"1\",\"prtNum\":\"P600\",\"openFromGallery\":\"false\"}");
        // With no stored rows to preview, a toast is shown and started() is null, so nothing was
        // opened.
        assertEquals("\u60a8\u8fd8\u672a\u9009\u62e9\u56fe\u7247\uff01", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void base64PicturesAreSavedOnePerSingleType() throws Exception {
        byte[] first = png(30, 30, Color.RED);
        byte[] second = png(40, 40, Color.BLUE);
        String item = "{\"imgType\":\"0201\",\"imgID\":\"S1\",\"prtNum\":\"P700\",\"baseImage\":\"%s\"}";
        // 8888 takes an array of arrays of items; the bytes are encoded with NO_WRAP, so no line
        // breaks end up inside the JSON string.
        assertEquals("{\"success\":true}", answer(app.call("8888",
                "[[" + String.format(item, Base64.encodeToString(first, Base64.NO_WRAP)) + "]]")).toString());
        String firstPath = rows("P700").get(0).getPicPath();

        // Sending the same imgType and imgID again replaces the row: there is still one row, it
        // holds the 40-pixel picture, and the first file is deleted.
        assertEquals("{\"success\":true}", answer(app.call("8888",
                "[[" + String.format(item, Base64.encodeToString(second, Base64.NO_WRAP)) + "]]")).toString());
        List<Upfile> rows = rows("P700");
        assertEquals(1, rows.size());
        assertEquals("S1", rows.get(0).getPicNo());
        assertEquals(40, BitmapFactory.decodeFile(rows.get(0).getPicPath()).getWidth());
        assertFalse(new File(firstPath).exists());
    }

    @Test
    public void pageFileInputForImagesTakesAPictureWithTheCameraApp() {
        Uri[][] chosen = new Uri[1][];
        // The permission request is answered with an all-zero array, which is PERMISSION_GRANTED
        // for each permission.
        AppHost.tapFileInput(app.activity, new String[]{"image/*"}, uris -> chosen[0] = uris);
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera's OK result hands the callback an array holding exactly the output Uri the
        // camera was given.
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);
    }

    /** What reaches the callback once the permissions are granted (through the activity's result, as Android does). */
    private Uri[] tapFileInputAndAllow(String type) {
        // chosen starts as an empty array, not null, so assertNull proves the callback ran and was
        // given null.
        Uri[][] chosen = {{}};
        AppHost.tapFileInput(app.activity, new String[]{type}, uris -> chosen[0] = uris);
        // Here the permission request shows up as a started activity for a result. Its names are
        // answered with all-zero results, meaning granted, through the same dispatch path Android
        // uses.
        ShadowActivity.IntentForResult request = started();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app.activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        return chosen[0];
    }

    @Test
    public void pageFileInputsWithNothingToCaptureThemAreAnsweredAsCancelled() {
        // Neither the PDF type nor video has anything to capture it on this phone, so both
        // callbacks get null.
        assertNull(tapFileInputAndAllow("application/pdf"));
        assertNull(tapFileInputAndAllow("video/*")); // the phone has no video recorder
        shadowOf(app.activity.getPackageManager()).removeResolveInfosForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.android.camera2");
        assertNull(tapFileInputAndAllow("image/*"));
    }
}
