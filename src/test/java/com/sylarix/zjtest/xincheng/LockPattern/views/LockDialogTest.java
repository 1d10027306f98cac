/*
 * Tests the gesture lock dialog that covers a screen when the app comes back after the screen went
 * off, with the pattern 1235789 stored before each test. Each test finds the dialog as the latest
 * one Robolectric recorded and draws on it with the helpers from LockSetUpActivityTest. It then
 * reads the outcome from the title text, the stored preference, and either the screen's result or
 * the broadcasts sent.
 */
package com.sylarix.zjtest.xincheng.LockPattern.views;

import static com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivityTest.draw;
import static com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivityTest.prefs;
import static com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivityTest.waitForClear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.ocr.ShowIdInfActivity;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockDialogTest {

    @Before
    public void setLock() {
        // 1235789 is the dots 1,2,3,5,7,8,9 joined in drawing order, so the dialog has a pattern
        // to check against.
        prefs().edit().putString(Constants.APP_LOCK, "1235789").commit();
    }

    /** The ID screen, shown again after the screen went off while it was open. */
    private ShowIdInfActivity idScreenAfterScreenOff() {
        Intent intent = new Intent("com.intent.start.ocr.test.ShowIdInfActivity").putExtra("json", "[{\"isFront\":true}]");
        ActivityController<ShowIdInfActivity> screen = Robolectric.buildActivity(ShowIdInfActivity.class, intent).setup();
        // On the first show no dialog exists yet, so a dialog found later comes from the return
        // after screen-off.
        assertNull(ShadowDialog.getLatestDialog());
        screen.pause().stop();
        MyApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Running the main looper makes sure the screen-off broadcast is handled before the screen
        // is brought back.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.restart().start().resume().get();
    }

    @Test
    public void backFromTheBackgroundTheLockStaysUntilTheStoredPatternIsDrawn() throws Exception {
        idScreenAfterScreenOff();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockDialog && dialog.isShowing());
        TextView title = dialog.findViewById(R.id.lock_title);

        draw(dialog.findViewById(R.id.lock_pattern_view), 1, 2, 3, 6, 9);
        assertEquals("请重新绘制", title.getText().toString());
        // The title goes back to the prompt only once the wrong drawing is cleared, which
        // waitForClear waits for.
        waitForClear();
        assertEquals("请输入手势密码", title.getText().toString());
        draw(dialog.findViewById(R.id.lock_pattern_view), 1, 2, 3, 5, 7, 8, 9);
        assertFalse(dialog.isShowing());
        assertEquals("1235789", prefs().getString(Constants.APP_LOCK, "null"));
    }

    @Test
    public void forgettingThePatternClearsItAndEndsTheScreenWith200() {
        ShowIdInfActivity screen = idScreenAfterScreenOff();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.lock_forget_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The default here is 1235789, so reading "null" means forgetting wrote the literal string
        // "null" rather than removing the key.
        assertEquals("null", prefs().getString(Constants.APP_LOCK, "1235789"));
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgettingThePatternOverTheMainScreenIsBroadcastAs3008() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks the app as back from the background before asking for the lock over a plain
        // Activity; here the forget result goes out as a broadcast instead of a screen result.
        MyApplication.wasInBackground = true;
        CommonUtils.showGestureLock(main, true, null);

        ShadowDialog.getLatestDialog().findViewById(R.id.lock_forget_password).performClick();
        List<Intent> sent = shadowOf(MyApplication.getInstance()).getBroadcastIntents();
        // Takes the newest broadcast, since others may have been sent earlier in the test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.zj.MESSAGE_RECEIVED_ACTION", last.getAction());
        assertEquals(3008, last.getIntExtra("action", 0));
        assertEquals("SignaPlugin", last.getStringExtra("come"));
        assertEquals("null", prefs().getString(Constants.APP_LOCK, "1235789"));
    }
}
