/*
 * Drives the XSSCustomView signature panel through the SignatureAPI dialog under Robolectric,
 * logging every listener callback into events in arrival order. It then checks OK with nothing
 * drawn, clean after drawing, OK after drawing, and a second showing that is cancelled. The fields
 * let the anonymous listener hand its data back to the test body.
 */
package com.sylarix.zjtest.xincheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.plugin.SignatureActionsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XSSCustomViewTest {
    /**
     * Later checks compare the whole list or a fixed index, so the order of callbacks matters as
     * much as their content.
     */
    private final List<String> events = new ArrayList<>();
    private SignResult result;

    @Test
    public void customPanelSignsClearsAndCancelsThroughTheSignatureApi() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 20 must match the index given to showSignatureDialog, and it is expected back in
        // every callback.
        SignatureObj sign = new SignatureObj(20, SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG),
                new Signer("Li Lei", "110101199001011234"));
        // The width of 200 is what the returned signature bitmap is checked against once signing
        // completes.
        sign.single_width = 200;
        sign.single_height = 100;
        sign.nessesary = true;
        SignatureAPI api = new SignatureAPI(activity);
        api.addSignatureObj(sign);
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult signResult) {
                result = signResult;
                events.add("sign " + signResult.signIndex);
            }

            @Override
            public void onCancel(int signIndex, SignatureType signatureType) {
                events.add("cancel " + signIndex + " " + signatureType);
            }

            @Override
            public void onDismiss(int signIndex, SignatureType signatureType) {
                events.add("dismiss " + signIndex);
            }
        });
        // The panel is built from the same SignatureObj already added to the api. After
        // showSignatureDialog, the dialog is expected to contain this panel's own buttons and not
        // copies.
        XSSCustomView custom = new XSSCustomView(activity, sign);

        api.showSignatureDialog(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = custom.getMySingleView();
        assertSame(panel.findViewById(R.id.btn_ok), dialog.findViewById(R.id.btn_ok));
        // The drawing view must sit inside the customsignview container of the shown panel.
        assertSame(panel.findViewById(R.id.customsignview), custom.getDoodleView().getParent());

        // OK with nothing drawn must only show a fixed prompt toast, with no callback and the
        // dialog still open.
        panel.findViewById(R.id.btn_ok).performClick();
        assertEquals("\u8bf7\u7b7e\u5b57", ShadowToast.getTextOfLatestToast());
        SignatureActionsTest.draw(custom.getDoodleView());
        // Clean must reset isDrawn while the dialog stays open.
        panel.findViewById(R.id.btn_clean).performClick();
        assertFalse(custom.isDrawn());
        assertTrue(dialog.isShowing());

        SignatureActionsTest.draw(custom.getDoodleView());
        panel.findViewById(R.id.btn_ok).performClick();
        // The result and dismiss callbacks may be posted to the main looper; idling runs them
        // before events is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Signing must report the result first and the dismissal second, with no cancel between
        // them.
        assertEquals(List.of("sign 20", "dismiss 20"), events);
        assertEquals(200, result.signature.getWidth());
        assertFalse(dialog.isShowing());

        // A second showing must reuse the same drawing view, moved into the new panel and starting
        // undrawn.
        api.showSignatureDialog(20);
        View again = custom.getMySingleView();
        assertSame(again.findViewById(R.id.customsignview), custom.getDoodleView().getParent());
        assertFalse(custom.isDrawn());
        again.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel 20 TYPE_SIGNATURE", events.get(2));
        // Cancel must report the signature type and detach the drawing view, leaving the container
        // empty.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.customsignview)).getChildCount());
    }
}
