/*
 * Drives action 3001 through the dialog it opens: the page's request is built by ask, drawn on,
 * then answered by one of the dialog's two buttons or refused its permissions. view finds a view
 * in the dialog by breadth-first search, matching either the class's simple name or a TextView's
 * exact text. draw sends a single stroke to the drawing pad. signFiles takes a snapshot of
 * Constants.SIGN_PATH so a test can work out which files the confirmed signature added.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Action 3001: the signature or comment dialog, drawn on and confirmed, cancelled, or refused its permissions. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActionsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own IndexPage.
     */
    private final IndexPage app = new IndexPage();

    /**
     * The keys, including "nessesary" and "Identitycardnbr", are sent spelled as shown;
     * businessType and nessesary vary per test, and the 200×100 size sets the images checked in
     * the first test.
     */
    private static String ask(String businessType, String nessesary) {
        return "{\"businessType\":\"" + businessType + "\",\"serverConfigRule\":\"rule-7\",\"title\":\"Sign here\","
                + "\"titleSpanFromOffset\":\"0\",\"titleSpanToOffset\":\"4\",\"singleWidth\":\"200\","
                + "\"singleHeight\":\"100\",\"Identitycardnbr\":\"110101199001011234\",\"username\":\"Li Lei\","
                + "\"nessesary\":\"" + nessesary + "\",\"template_serial\":\"T1\"}";
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The list doubles as the queue: children are appended while it is walked, so the views are
     * visited level by level and the first match wins; if nothing matches, the AssertionError
     * fails the test.
     */
    private static View view(View root, String textOrClass) {
        List<View> all = new ArrayList<>(List.of(root));
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v.getClass().getSimpleName().equals(textOrClass)
                    || v instanceof TextView && ((TextView) v).getText().toString().equals(textOrClass)) {
                return v;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                all.add(((ViewGroup) v).getChildAt(c));
            }
        }
        throw new AssertionError("no " + textOrClass);
    }

    public static void draw(View pad) {
        // The stroke goes down at (10,10), moves to (60,40) and lifts there, at event times 0, 5
        // and 9, which is enough for the pad to record a line.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    private static View view(Dialog dialog, String textOrClass) {
        return view(dialog.getWindow().getDecorView(), textOrClass);
    }

    private static Set<String> signFiles() {
        String[] names = new File(Constants.SIGN_PATH).list();
        // File.list returns null when the directory does not exist yet, which is treated as an
        // empty set.
        return new HashSet<>(names == null ? List.of() : Arrays.asList(names));
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void drawnSignatureIsAnsweredWithItsImagesAndRequestAndKeptInFiles() throws Exception {
        grantStorage();
        Set<String> before = signFiles();
        String id = app.send("3001", ask("1", "true"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title's span (0 to 4) is marked, and the signer is named.
        Spanned title = (Spanned) ((TextView) view(dialog, "Sign here")).getText();
        ForegroundColorSpan marked = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals("Sign", title.subSequence(title.getSpanStart(marked), title.getSpanEnd(marked)).toString());
        // The lookup itself is the check: view throws if no TextView shows the signer label with
        // the username.
        view(dialog, "\u7b7e\u540d\u4eba\uff1aLi Lei");

        draw(view(dialog, "DoodleView"));
        // Clicking this labelled button completes the pending 3001 call, so its answer can be read
        // straight away.
        view(dialog, "\u786e\u5b9a").performClick();

        CordovaPage.Result result = app.result(id);
        assertTrue(result.success);
        JSONObject answer = new JSONObject(result.message);
        assertEquals("1", answer.getString("businessType"));
        assertFalse(answer.getBoolean("cancel"));
        // The full image is 200 wide, matching singleWidth; the small one is half of 200×100, that
        // is 100×50.
        assertEquals(200, decode(answer.getString("signImg")).getWidth());
        Bitmap small = decode(answer.getString("signMinImg"));
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        JSONArray signatures = new JSONObject(answer.getString("signatureData")).getJSONArray("signatures");
        // The signature entry has index 20, and its signer carries the ID number sent in the
        // request.
        assertEquals(20, signatures.getJSONObject(0).getInt("index"));
        assertEquals("110101199001011234", signatures.getJSONObject(0).getJSONObject("signer").getString("idNumber"));
        assertTrue(signatures.getJSONObject(0).has("image"));
        for (int i = 0; i < 2; i++) {
            // The signature (20) and the comment (30) both carry the page's rule.
            assertEquals("rule-7", signatures.getJSONObject(i).getJSONObject("rule").getString("serverConfigRule"));
        }

        Set<String> added = signFiles();
        added.removeAll(before);
        // Confirming writes exactly two new files: one prefixed "small" that is 100 wide, and one
        // prefixed "ancestor" that is 200 wide.
        assertEquals(2, added.size());
        for (String name : added) {
            Bitmap stored = BitmapFactory.decodeFile(Constants.SIGN_PATH + name);
            assertEquals(name.startsWith("small") ? 100 : 200, stored.getWidth());
            assertTrue(name.startsWith("small") || name.startsWith("ancestor"));
        }
    }

    @Test
    public void cancelIsAnswered() throws Exception {
        grantStorage();
        String id = app.send("3001", ask("0", "true"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The dialog's other button answers {"cancel":true} as a success and closes the dialog.
        view(dialog, "\u53d6\u6d88").performClick();
        CordovaPage.Result result = app.result(id);
        assertTrue(result.success);
        assertEquals("{\"cancel\":true}", result.message);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedPermissionsAreAnsweredAndNoDialogOpens() throws Exception {
        // Nothing is granted, so the action asks for permissions first.
        String id = app.send("3001", ask("1", "false"));
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // The array of denials is sized to whatever the action requested, so the test does not
        // depend on how many permissions it asks for.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        CordovaPage.Result result = app.result(id);
        assertFalse(result.success);
        assertEquals("\"\u8bf7\u6388\u4e88\u5e94\u7528\u76f8\u5173\u6743\u9650\"", result.message);
        // No dialog was ever created, since the refusal ends the action before it opens one.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
