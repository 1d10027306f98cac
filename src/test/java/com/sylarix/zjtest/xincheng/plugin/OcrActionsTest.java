/*
 * Runs the card actions end to end on Robolectric. Each test sends an action through IndexPage,
 * builds the screen the plugin started for a result, and fills its fields or clicks as a user
 * would. It then passes the screen's result back to the host activity, which answers the pending
 * callback. setUp grants the camera, storage and phone-state permissions and writes a 120x60 blue
 * PNG into the cache. The scan screens are given that PNG's path as the recognised image. The
 * scans use request codes 101 and 102, the review screens use SignaPlugin's codes, and the
 * business card goes through the system camera with 103 and then PWPluginNativeActivity.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.PWPluginNativeActivity;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.host.Phone;
import com.sylarix.zjtest.xincheng.ocr.ShowBCInfoActivity;
import com.sylarix.zjtest.xincheng.ocr.ShowBusiCInfoActivity;
import com.sylarix.zjtest.xincheng.ocr.ShowIdInfActivity;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The page's card actions: ID-card (2005) and bank-card (2006) scans, business card (2007), review screens 2008-2010. */
@RunWith(RobolectricTestRunner.class)
public class OcrActionsTest {

    /**
     * setUp grants this set and permissionRefused denies the same set, so only that test fails the
     * plugin's permission check.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private IndexPage app;
    private File picture;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        app = new IndexPage();
        // The picture is rewritten for each test; the scans report its path back as TrimImagePath.
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            draw(out);
        }
    }

    private static void draw(OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** The screen the action started for the request code, built from its intent. */
    private <T extends Activity> T screen(Class<T> type, int requestCode) {
        // Each call takes the next queued start, so successive calls see the screens in the order
        // the plugin started them; the request code check shows the action used the expected code.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result to MainActivity, as Android does, and returns the answer to the call. */
    private JSONObject answer(String callbackId, int requestCode, Activity screen) throws Exception {
        // isFinishing shows the screen called finish after setting its result; otherwise the
        // forwarded code would be the default.
        assertTrue(screen.isFinishing());
        shadowOf(app.activity).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        CordovaPage.Result result = app.result(callbackId);
        // The Result's string is the failure message, so a failed call shows the plugin's error.
        assertTrue(String.valueOf(result), result.success);
        return new JSONObject(result.message);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** On a review screen: corrects one field, confirms, and returns the answer. */
    private JSONObject confirm(String callbackId, int requestCode, Activity review, int field, String text, int ok) throws Exception {
        // Only one field is changed before confirming, so the tests can compare that field against
        // the values left as they were.
        type(review, field, text);
        review.findViewById(ok).performClick();
        JSONObject reviewed = answer(callbackId, requestCode, review);
        assertTrue(reviewed.getBoolean("ok"));
        return reviewed;
    }

    @Test
    public void idCardScan() throws Exception {
        // canModify true in the request shows up later as the static Constants.CAN_MODIFY_ID_INFO
        // being true.
        String id = app.send("2005", "{\"canModify\":true}");
        Activity scan = screen(com.intsig.idcardscan.sdk.ISCardScanActivity.class, 101);
        ((CheckBox) scan.findViewById(R.id.idcard_front)).setChecked(true);
        type(scan, R.id.idcard_name, "张三");
        type(scan, R.id.idcard_id, "110101199001021234");
        type(scan, R.id.intsig_image, picture.getPath());
        scan.findViewById(R.id.intsig_ok).performClick();

        JSONObject card = answer(id, 101, scan);
        assertFalse(card.getBoolean("exit"));
        assertTrue(card.getBoolean("isFront"));
        assertEquals("张三", card.getString("Name"));
        assertEquals("110101199001021234", card.getString("Id"));
        assertEquals(picture.getPath(), card.getString("TrimImagePath"));
        // The answer holds two picture strings; the test only requires bigPic to be the longer
        // one.
        assertTrue(card.getString("bigPic").length() > card.getString("smallPic").length());
        // The flag is static, so it keeps this value for tests that run later in the same process.
        assertTrue(Constants.CAN_MODIFY_ID_INFO);
    }

    @Test
    public void bankCardScanThenReview() throws Exception {
        String id = app.send("2006", "{}");
        Activity scan = screen(com.intsig.ccrengine.ISCardScanActivity.class, 102);
        type(scan, R.id.bankcard_number, "6222020200001234");
        type(scan, R.id.bankcard_ins_name, "工商银行");
        type(scan, R.id.bankcard_ins_id, "0102");
        type(scan, R.id.bankcard_type, "2");
        type(scan, R.id.intsig_image, picture.getPath());
        scan.findViewById(R.id.intsig_ok).performClick();

        JSONObject card = answer(id, 102, scan);
        assertFalse(card.getBoolean("exit"));
        assertEquals("6222020200001234", card.getString("CardNumber"));
        assertEquals("0102", card.getString("kBankID"));
        assertFalse(card.getString("bigPic").isEmpty());

        // 2009: the page hands the card to the review screen, which shows the trimmed picture the scan wrote.
        id = app.send("2009", card.toString());
        // The card returned by the scan is sent unchanged as the 2009 request, so the review gets
        // the fields the scan produced.
        ShowBCInfoActivity review = screen(ShowBCInfoActivity.class, SignaPlugin.start_ShowBCInfoActivity);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) review.findViewById(R.id.show_bankcard_image)).getDrawable();
        // getCreatedFromPath shows the review screen decoded its image from the path in
        // BANKCARD_TRIM_DIR, and isFile shows the scan wrote a file there.
        assertEquals(SignaPlugin.BANKCARD_TRIM_DIR, shadowOf(shown.getBitmap()).getCreatedFromPath());
        assertTrue(new File(SignaPlugin.BANKCARD_TRIM_DIR).isFile());
        JSONObject reviewed = confirm(id, SignaPlugin.start_ShowBCInfoActivity, review,
                R.id.show_bankcard_number, "6222020200009999", R.id.show_bankcard_define);
        assertEquals("6222020200009999", reviewed.getString("CardNumber"));
        // BankCardType is derived from the type "2" typed on the scan screen, while CardNumber
        // takes the corrected value.
        assertEquals("借记卡", reviewed.getString("BankCardType"));
    }

    @Test
    public void scansCancelledOrReadingNothing() throws Exception {
        String id = app.send("2005", "{}");
        Activity scan = screen(com.intsig.idcardscan.sdk.ISCardScanActivity.class, 101);
        // Backing out of either scan still answers the call successfully, with exit true.
        scan.onBackPressed();
        assertTrue(answer(id, 101, scan).getBoolean("exit"));

        id = app.send("2006", "{}");
        scan = screen(com.intsig.ccrengine.ISCardScanActivity.class, 102);
        scan.onBackPressed();
        assertTrue(answer(id, 102, scan).getBoolean("exit"));

        // No picture: the ID scan read nothing, the bank scan wrote no image.
        id = app.send("2005", "{}");
        scan = screen(com.intsig.idcardscan.sdk.ISCardScanActivity.class, 101);
        scan.findViewById(R.id.intsig_ok).performClick();
        // Confirming the ID scan with nothing filled in answers an empty JSON object, length 0.
        assertEquals(0, answer(id, 101, scan).length());

        id = app.send("2006", "{}");
        scan = screen(com.intsig.ccrengine.ISCardScanActivity.class, 102);
        type(scan, R.id.bankcard_number, "6222020200001234");
        scan.findViewById(R.id.intsig_ok).performClick();
        JSONObject card = answer(id, 102, scan);
        // A bank scan with a number but no image answers exit false and no CardNumber.
        assertFalse(card.getBoolean("exit") || card.has("CardNumber"));
    }

    @Test
    public void businessCard() throws Exception {
        Phone.setUp();
        String id = app.send("2007", "[]");
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(103, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content Uri whose last segment is the file name in
        // SignaPlugin.mImagePath, so the file written here is the one the plugin reads.
        assertEquals("content", output.getScheme());
        // The camera writes the picture there; what the card says lies beside it for the recognizer's stand-in.
        File photo = new File(SignaPlugin.mImagePath);
        assertEquals(photo.getName(), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            draw(out);
        }
        // The text file sits beside the picture, named by replacing the .png ending with .txt.
        Files.write(new File(SignaPlugin.mImagePath.replaceFirst("\\.png$", ".txt")).toPath(),
                "1=王五\n4=某公司\n3.2=01012345678\n2=w@example.com\n".getBytes(StandardCharsets.UTF_8));
        // The result carries no data, so the plugin has to use the path it chose before.
        shadowOf(app.activity).callOnActivityResult(103, Activity.RESULT_OK, null);

        // Starting for a result also records a started activity, so the camera intent is taken off
        // the queue first, before the recognizer's starts.
        assertEquals(camera.intent, shadowOf(app.activity).getNextStartedActivity());
        // The recognizer reports the card, then its picture: the confirm screen is started for each, and shown once.
        List<Intent> started = new ArrayList<>();
        // The recognizer works off the main thread; started.add always returns true, so this polls
        // until two further starts have been collected.
        IndexPage.waitUntil(() -> {
            Intent next = shadowOf(app.activity).getNextStartedActivity();
            return next != null && started.add(next) && started.size() == 2;
        });
        assertEquals(PWPluginNativeActivity.class.getName(), started.get(0).getComponent().getClassName());
        PWPluginNativeActivity confirm = Robolectric.buildActivity(PWPluginNativeActivity.class, started.get(0)).setup().get();
        // The screen built from the second intent finishes at once, while the first stays open
        // with the recognised name and picture shown.
        assertTrue(Robolectric.buildActivity(PWPluginNativeActivity.class, started.get(1)).setup().get().isFinishing());
        assertFalse(confirm.isFinishing());
        assertEquals("王五", ((EditText) confirm.findViewById(R.id.show_buscard_name)).getText().toString());
        assertNotNull(((ImageView) confirm.findViewById(R.id.show_bucard_image)).getDrawable());
        type(confirm, R.id.show_buscard_post, "经理");
        confirm.findViewById(R.id.show_buscard_define).performClick();

        // The confirm click answers the call directly, with no onActivityResult step; exit comes
        // back as the string "false", not a boolean.
        CordovaPage.Result result = app.result(id);
        assertTrue(String.valueOf(result), result.success);
        JSONObject card = new JSONObject(result.message);
        assertEquals("false", card.getString("exit"));
        assertEquals("某公司", card.getString("GrpName"));
        assertEquals("01012345678", card.getString("tel"));
        assertEquals("w@example.com", card.getString("Emails"));
        assertEquals("经理", card.getString("Positions"));
    }

    @Test
    public void idCardReview() throws Exception {
        // The pictures stay with the page: a big one is not handed to the screen, even without a small one.
        String id = app.send("2008", new JSONObject().put("isFront", true).put("Name", "张三")
                .put("Id", "110101199001021234").put("bigPic", "QUJD").toString());
        ShowIdInfActivity review = screen(ShowIdInfActivity.class, SignaPlugin.start_ShowIdInfActivity);
        // The screen gets the card through the "json" extra, a JSON array whose first object has
        // bigPic set to "".
        assertEquals("", new JSONArray(review.getIntent().getStringExtra("json")).getJSONObject(0).getString("bigPic"));
        JSONObject reviewed = confirm(id, SignaPlugin.start_ShowIdInfActivity, review, R.id.show_id_name, "张叁", R.id.show_id_define);
        assertEquals("张叁", reviewed.getString("Name"));
        // The corrected name replaces Name, and the original id comes back as OldId.
        assertEquals("110101199001021234", reviewed.getString("OldId"));
    }

    @Test
    public void businessCardReview() throws Exception {
        String id = app.send("2010", "{\"Name\":\"王五\",\"GrpName\":\"某公司\",\"tel\":\"01012345678\"}");
        ShowBusiCInfoActivity review = screen(ShowBusiCInfoActivity.class, SignaPlugin.start_ShowBusiCInfoActivity);
        // Only tel is corrected, so Name must come back as it was sent.
        JSONObject reviewed = confirm(id, SignaPlugin.start_ShowBusiCInfoActivity, review,
                R.id.show_buscard_tel, "01087654321", R.id.show_buscard_define);
        assertEquals("王五", reviewed.getString("Name"));
        assertEquals("01087654321", reviewed.getString("tel"));
    }

    @Test
    public void permissionRefused() throws Exception {
        // This overrides the grant from setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        String id = app.send("2007", "[]");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        // Four DENIED entries answer the four permissions asked for; the call then fails with the
        // quoted message.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        CordovaPage.Result result = app.result(id);
        assertFalse(result.success);
        assertEquals("\"请授予应用相关权限\"", result.message);
    }
}
