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

import cn.org.bjca.anysign.android.api.core.SignatureAPITest;

import com.sylarix.zjtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XSSCustomViewTest {

    @Test
    public void customPanelSignsClearsAndCancelsThroughTheSignatureApi() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureAPITest.Recorder rec = SignatureAPITest.initAsSignaPlugin(activity, "true");
        XSSCustomView custom = new XSSCustomView(activity, rec.sign);

        rec.api.showSignatureDialog(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = custom.getMySingleView();
        assertSame(panel.findViewById(R.id.btn_ok), dialog.findViewById(R.id.btn_ok));
        assertSame(panel.findViewById(R.id.customsignview), custom.getDoodleView().getParent());

        panel.findViewById(R.id.btn_ok).performClick();
        assertEquals("\u8bf7\u7b7e\u5b57", ShadowToast.getTextOfLatestToast());
        SignatureAPITest.draw(custom.getDoodleView());
        panel.findViewById(R.id.btn_clean).performClick();
        assertFalse(custom.isDrawn());
        assertTrue(dialog.isShowing());

        SignatureAPITest.draw(custom.getDoodleView());
        panel.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sign 20", "dismiss 20"), rec.events);
        assertEquals(200, rec.result.signature.getWidth());
        assertFalse(dialog.isShowing());

        rec.api.showSignatureDialog(20);
        View again = custom.getMySingleView();
        assertSame(again.findViewById(R.id.customsignview), custom.getDoodleView().getParent());
        assertFalse(custom.isDrawn());
        again.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel 20 TYPE_SIGNATURE", rec.events.get(2));
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.customsignview)).getChildCount());
    }
}
