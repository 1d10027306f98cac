package cn.org.bjca.anysign.android.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignatureAPITest {

    static final String COMMITMENT = "\u672c\u4eba\u5df2\u9605\u8bfb\u4fdd\u9669\u6761\u6b3e\u3001\u4ea7\u54c1\u8bf4\u660e\u4e66\u548c\u6295\u4fdd\u63d0\u793a\u4e66\uff0c\u4e86\u89e3\u672c\u4ea7\u54c1\u7684\u7279\u70b9\u548c\u4fdd\u5355\u5229\u76ca\u7684\u4e0d\u786e\u5b9a\u6027\u3002";

    /** What the listener of SignaPlugin.initSignatureAPITemplate gets, and the objects it set up. */
    public static class Recorder {
        public SignatureAPI api;
        public SignatureObj sign;
        public final List<String> events = new ArrayList<>();
        public SignResult result;
        public String request;
    }

    /**
     * The calls of SignaPlugin.initSignatureAPITemplate (action 3001), with the H5 values written in.
     * nessesary is parsed with parseBoolean: SignaPlugin's Boolean.getBoolean reads a system property.
     */
    public static Recorder initAsSignaPlugin(Activity activity, String nessesary) {
        final Recorder rec = new Recorder();
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        final SignatureAPI signatureAPI = new SignatureAPI(activity);
        signatureAPI.setChannel("30020404");
        signatureAPI.setOrigialContent(new OriginalContent(12, "123".getBytes(), "111", "1990AC7450E51A74"));

        SignRule type_220rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        type_220rule.setServerConfigRule("rule-220");
        SignatureObj obj_202 = new SignatureObj(20, type_220rule, new Signer("Li Lei", "110101199001011234"));
        obj_202.single_dialog_height = 480;
        obj_202.single_dialog_width = 300;
        obj_202.single_width = Integer.parseInt("200");
        obj_202.single_height = Integer.parseInt("100");
        obj_202.nessesary = Boolean.parseBoolean(nessesary);
        obj_202.titleSpanFromOffset = Integer.valueOf("5");
        obj_202.titleSpanToOffset = Integer.valueOf("11");
        obj_202.penColor = Color.BLACK;
        obj_202.IsTSS = false;
        obj_202.title = "Sign Li Lei's policy";
        signatureAPI.addSignatureObj(obj_202);

        SignRule type_230rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        type_230rule.setServerConfigRule("serverConfigRule");
        CommentObj commentObj = new CommentObj(30, type_230rule, new Signer("Li Lei", "110101199001011234"));
        commentObj.commitment = COMMITMENT;
        commentObj.mass_dlg_type = CommentInputType.Normal;
        commentObj.mass_words_in_single_line = 20;
        commentObj.mass_word_height = 50;
        commentObj.mass_word_width = 75;
        commentObj.nessesary = Boolean.parseBoolean(nessesary);
        commentObj.IsTSS = false;
        commentObj.Signer = new Signer("Li Lei", "110101199001011234");
        signatureAPI.addCommentObj(commentObj);

        signatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult signResult) {
                rec.result = signResult;
                rec.events.add("sign " + signResult.signIndex);
                if (signatureAPI.isReadyToGen() == 0) {
                    try {
                        rec.request = (String) signatureAPI.genSignRequest();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void onCancel(int signIndex, SignatureType signatureType) {
                rec.events.add("cancel " + signIndex + " " + signatureType);
            }

            @Override
            public void onDismiss(int signIndex, SignatureType signatureType) {
                rec.events.add("dismiss " + signIndex);
            }
        });
        rec.api = signatureAPI;
        rec.sign = obj_202;
        return rec;
    }

    public static void draw(View pad) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** The views of the dialog's panel, depth first. */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View find(Dialog dialog, String textOrClass) {
        for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v.getClass().getSimpleName().equals(textOrClass)
                    || v instanceof TextView && ((TextView) v).getText().toString().equals(textOrClass)) {
                return v;
            }
        }
        throw new AssertionError("no " + textOrClass);
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void drawnSignatureIsConfirmedWithItsIndexAndGoesIntoTheRequest() throws Exception {
        Recorder rec = initAsSignaPlugin(activity(), "false");
        rec.api.showSignatureDialog(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned title = (Spanned) ((TextView) find(dialog, "Sign Li Lei's policy")).getText();
        ForegroundColorSpan[] marked = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marked.length);
        assertEquals("Li Lei", title.subSequence(title.getSpanStart(marked[0]), title.getSpanEnd(marked[0])).toString());
        find(dialog, "\u7b7e\u540d\u4eba\uff1aLi Lei");

        draw(find(dialog, "DoodleView"));
        find(dialog, "\u786e\u5b9a").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("sign 20", "dismiss 20"), rec.events);
        assertFalse(dialog.isShowing());
        assertEquals(200, rec.result.signature.getWidth());
        assertEquals(100, rec.result.signature.getHeight());
        JSONObject request = new JSONObject(rec.request);
        assertEquals("30020404", request.getString("channel"));
        assertEquals("SM2", request.getString("certEncAlg"));
        assertEquals("1990AC7450E51A74", request.getJSONObject("originalContent").getString("contentId"));
        JSONArray signatures = request.getJSONArray("signatures");
        JSONObject signature = signatures.getJSONObject(0);
        assertEquals(20, signature.getInt("index"));
        assertEquals("110101199001011234", signature.getJSONObject("signer").getString("idNumber"));
        assertEquals("rule-220", signature.getJSONObject("rule").getString("serverConfigRule"));
        assertTrue(signature.getString("image").length() > 0);
        assertFalse(signatures.getJSONObject(1).has("image"));
    }

    @Test
    public void requiredSignatureIsRefusedEmptyAndCancelGivesNoImage() throws Exception {
        Recorder rec = initAsSignaPlugin(activity(), "true");
        assertEquals(2, rec.api.isReadyToGen());
        rec.api.showSignatureDialog(20);
        Dialog dialog = ShadowDialog.getLatestDialog();

        draw(find(dialog, "DoodleView"));
        find(dialog, "\u6e05\u9664").performClick();
        find(dialog, "\u786e\u5b9a").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("\u8bf7\u7b7e\u540d", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.events.isEmpty());

        find(dialog, "\u53d6\u6d88").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel 20 TYPE_SIGNATURE", "dismiss 20"), rec.events);
        assertEquals(2, rec.api.isReadyToGen());

        rec.api.showSignatureDialog(20);
        dialog = ShadowDialog.getLatestDialog();
        draw(find(dialog, "DoodleView"));
        find(dialog, "\u786e\u5b9a").performClick();
        assertEquals(1, rec.api.isReadyToGen());
        assertNull(rec.request);
    }

    @Test
    public void commentIsCopiedByHandOntoAPadSizedForItsText() {
        Recorder rec = initAsSignaPlugin(activity(), "true");
        rec.api.showCommentDialog(30);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog, COMMITMENT);

        draw(find(dialog, "DoodleView"));
        find(dialog, "\u786e\u5b9a").performClick();

        assertEquals(List.of("sign 30"), rec.events);
        assertEquals(20 * 75, rec.result.signature.getWidth());
        assertEquals(3 * 50, rec.result.signature.getHeight());
        assertEquals(1, rec.api.isReadyToGen());
    }
}
