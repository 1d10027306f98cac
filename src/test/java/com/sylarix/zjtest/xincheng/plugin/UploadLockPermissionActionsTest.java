/*
 * Tests the upload (3004), stored-picture echo (3005), gesture lock (4003/4004) and permission
 * (6010/6011/6013) actions against the app's real database and preferences. picture writes a 40×40
 * PNG and inserts an Upfile row marked "false". runUpload runs the UpfileService intent that
 * MainActivity started, on the test thread. lockScreen builds the LockSetUpActivity started with
 * request code 109, and finish returns that screen's result to MainActivity. The static flags
 * Constants.UP_FILE_STATUS and DIALOG_SHOW are shared between the actions and outlive each test,
 * so tearDown clears them.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivityTest.draw;
import static com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivityTest.waitForClear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.MainActivity;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivity;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;
import com.sylarix.zjtest.xincheng.dialog.SweetAlertDialog;
import com.sylarix.zjtest.xincheng.net.UpfileService;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** The page's upload (3004), stored pictures (3005), gesture lock (4003/4004) and permission (6010/6011/6013) actions. */
@RunWith(RobolectricTestRunner.class)
public class UploadLockPermissionActionsTest {

    private IndexPage app;
    private UpfileDao upfiles;

    @Before
    public void setUp() {
        app = new IndexPage();
        // The rows inserted by picture go through the same DAO session the actions read from.
        upfiles = MyApplication.getInstance().getDaoSession().getUpfileDao();
    }

    @After
    public void tearDown() {
        // Both flags are static and are set by some tests, so clearing them keeps one test from
        // changing the next one's behaviour.
        Constants.UP_FILE_STATUS = false;
        Constants.DIALOG_SHOW = false;
    }

    /** A picture of the policy, stored as the photo actions store it (not sent yet). */
    private Upfile picture(String prtNum, String type, String name) throws Exception {
        // The file name doubles as the row's picNo, and it is the name the server stores the
        // upload under.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Upfile upfile = new Upfile();
        upfile.setPrtNum(prtNum);
        upfile.setPicNo(name);
        upfile.setPicType(type);
        upfile.setPicPath(file.getPath());
        // "false" is the string marking a row that has not been uploaded; a successful upload
        // turns it into "true".
        upfile.setUporNot("false");
        upfiles.insert(upfile);
        return upfile;
    }

    /** Runs the upload service MainActivity started, as Android would (under Robolectric its reports arrive at once). */
    private void runUpload() {
        // The upload must have started UpfileService; that intent is handed to Robolectric's
        // IntentService controller so the work runs now.
        Intent started = shadowOf(app.activity).getNextStartedService();
        assertEquals(UpfileService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(UpfileService.class, started).create().handleIntent();
    }

    private static JSONObject json(CordovaPage.Result result) throws Exception {
        // Only the plugin's success flag is asserted here; a payload may still report
        // "success":false, as the upload without a policy number does.
        assertTrue(result.toString(), result.success);
        return new JSONObject(result.message);
    }

    @Test
    public void uploadSendsThePicturesShowingItsProgressAndAnswersWhenDone() throws Exception {
        Upfile first = picture("U1", "04", "u1a.png");
        Upfile second = picture("U1", "05", "u1b.png");
        Constants.DIALOG_SHOW = true; // the page asked for the pictures (3005) before

        String id = app.send("3004", "{\"prtNum\":\"U1\"}");
        runUpload();

        // Status "0" is the answer when every picture was sent.
        assertEquals("{\"success\":true,\"status\":\"0\"}", json(app.result(id)).toString());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("共2张，已上传1张", ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // The progress dialog was shown during the upload and has been dismissed by the end.
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertFalse(Constants.UP_FILE_STATUS);
        Path received = Path.of(System.getProperty("appserver.received"), "upfile", "U1");
        // The server keeps uploads under upfile/<prtNum>; the second picture is compared byte for
        // byte, while the first is only checked to exist.
        assertArrayEquals(Files.readAllBytes(Path.of(second.getPicPath())), Files.readAllBytes(received.resolve("u1b.png")));
        assertTrue(received.resolve("u1a.png").toFile().isFile());
        assertEquals("true", upfiles.load(first.getId()).getUporNot());
        assertEquals("true", upfiles.load(second.getId()).getUporNot());
    }

    @Test
    public void aPictureThatFailsLastIsAnsweredToThePicturesCallMadeDuringTheUpload() throws Exception {
        picture("U2", "04", "u2a.png");
        Upfile lost = picture("U2", "04", "u2b.png");
        // With its file deleted, this second row is the one that fails to upload.
        new File(lost.getPicPath()).delete();
        app.send("3004", "{\"prtNum\":\"U2\"}");
        Constants.UP_FILE_STATUS = true; // as the service's first report leaves it while the upload goes on

        // Asked while the upload is still running, 3005 shows MainActivity's shared progress
        // dialog instead of echoing the pictures.
        String id = app.send("3005", "{\"prtNum\":\"U2\"}");
        SweetAlertDialog dialog = MainActivity.uPSweetAlertDialog;
        assertTrue(dialog.isShowing());
        runUpload();

        // The failure is answered to this 3005 call, not to the earlier 3004 one.
        assertEquals("{\"success\":false,\"error\":\"图片文件不存在\"}", json(app.result(id)).toString());
        assertFalse(dialog.isShowing());
        assertFalse(Constants.UP_FILE_STATUS);
        // Besides closing the dialog, the end of the upload clears the static reference to it.
        assertNull(MainActivity.uPSweetAlertDialog);
        // The failed row stays marked "false".
        assertEquals("false", upfiles.load(lost.getId()).getUporNot());
    }

    @Test
    public void uploadWithNothingToSendOrWithoutPolicyNumberIsAnswered() throws Exception {
        String id = app.send("3004", "{\"prtNum\":\"U3\"}");
        runUpload();
        // U3 has no rows, so the upload answers status "1".
        assertEquals("{\"success\":true,\"status\":\"1\"}", json(app.result(id)).toString());

        id = app.send("3004", "{}");
        runUpload();
        // Without prtNum the answer is {"success":false}, and the upload flag is still cleared.
        assertEquals("{\"success\":false}", json(app.result(id)).toString());
        assertFalse(Constants.UP_FILE_STATUS);
    }

    @Test
    public void storedPicturesAreEchoedPerType() throws Exception {
        // Four pictures of types "0102", "04", "04" and "15" for one policy give the per-type
        // counts checked below.
        picture("E1", "0102", "e1a.png");
        picture("E1", "04", "e1b.png");
        picture("E1", "04", "e1c.png");
        picture("E1", "15", "e1d.png");

        JSONObject echo = json(app.call("3005", "{\"prtNum\":\"E1\"}"));

        assertEquals("2", echo.getString("status"));
        JSONArray images = echo.getJSONArray("images");
        // The answer always lists 9 groups, including empty ones.
        assertEquals(9, images.length());
        JSONObject id = images.getJSONObject(0).getJSONArray("img").getJSONObject(0);
        assertEquals("01", images.getJSONObject(0).getString("type"));
        // The "0102" picture falls under group "01" as a subtype, with its full 40-pixel image.
        assertEquals("0102", id.getString("subtype"));
        assertEquals(40, decode(id.getString("signMinImg")).getWidth());
        assertEquals(0, images.getJSONObject(1).getJSONArray("img").length());
        assertEquals("04", images.getJSONObject(3).getString("type"));
        // The two "04" pictures are counted in group 3, whose single image decodes to a width of
        // 2.
        assertEquals(2, images.getJSONObject(3).getInt("number"));
        assertEquals(2, decode(images.getJSONObject(3).getString("img")).getWidth());
        assertEquals(0, images.getJSONObject(4).length());
        assertEquals("15", images.getJSONObject(6).getString("type"));
        assertEquals(1, images.getJSONObject(6).getInt("number"));
        // A successful echo sets DIALOG_SHOW, which the upload test sets by hand to stand for an
        // earlier 3005 call.
        assertTrue(Constants.DIALOG_SHOW);

        // A policy with no stored pictures gets only status 0.
        assertEquals("{\"status\":0}", app.call("3005", "{\"prtNum\":\"E2\"}").message);
    }

    private static Bitmap decode(String base64) {
        return CommonUtils.getBitmapFromBytes(Base64.decode(base64, Base64.DEFAULT));
    }

    private LockSetUpActivity lockScreen() {
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // The lock screen is started for a result with request code 109, and finish uses the same
        // code to route the result back.
        assertEquals(109, started.requestCode);
        return Robolectric.buildActivity(LockSetUpActivity.class, started.intent).setup().get();
    }

    private void finish(Activity screen) {
        // Copies the finished screen's result code and intent into MainActivity's
        // onActivityResult, as Android would when the screen closes.
        shadowOf(app.activity).callOnActivityResult(109, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aGestureLockSetIsAnsweredAndALeftScreenIsAnError() throws Exception {
        String id = app.send("4003", "[]");
        LockSetUpActivity screen = lockScreen();
        // Leaving through the back button gives a result that the action reports as an error.
        screen.findViewById(R.id.locksetactivity__back).performClick();
        finish(screen);
        CordovaPage.Result left = app.result(id);
        assertFalse(left.success);
        assertEquals("\"result error!\"", left.message);

        id = app.send("4003", "[]");
        screen = lockScreen();
        // The pattern is drawn twice, once to set it and once to confirm it, waiting between the
        // two for the view to clear.
        draw(screen.findViewById(R.id.lock_pattern_view), 1, 2, 3, 6, 9);
        waitForClear();
        draw(screen.findViewById(R.id.lock_pattern_view), 1, 2, 3, 6, 9);
        waitForClear();
        finish(screen);

        assertEquals("{}", json(app.result(id)).toString());
        // The stored lock is the sequence of the cells drawn, 1-2-3-6-9 giving "12369".
        assertEquals("12369", MyApplication.getInstance().getSharedPreferences().getString(Constants.APP_LOCK, "null"));
    }

    @Test
    public void theLockIsAskedForOnlyWhenNoneIsSet() throws Exception {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences();
        // The string "null" is what the lock preference holds when no lock is set, so 4004 opens
        // the lock screen.
        prefs.edit().putString(Constants.APP_LOCK, "null").commit();
        assertTrue(app.call("4004", "[]").success);
        lockScreen();

        prefs.edit().putString(Constants.APP_LOCK, "12369").commit();
        assertTrue(app.call("4004", "[]").success);
        // Once a lock is stored, 4004 still succeeds but starts nothing.
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        // Without the app's permissions, 6010 answers flag false.
        assertEquals("{\"flag\":false}", app.call("6010", "[]").message);

        String id = app.send("6011", "[]");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, asked.requestedPermissions);
        // A single denial among the three is enough for the request to be refused.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        CordovaPage.Result refused = app.result(id);
        assertFalse(refused.success);
        assertEquals("\"请授予应用相关权限\"", refused.message);

        id = app.send("6013", "[]");
        asked = shadowOf(app.activity).getLastRequestedPermission();
        // 6013 asks only for the camera, and granting it answers success.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertTrue(app.result(id).success);

        // Granting everything in MainActivity.NEED_PERMISSIONS turns the 6010 flag true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.NEED_PERMISSIONS);
        assertEquals("{\"flag\":true}", app.call("6010", "[]").message);
    }
}
