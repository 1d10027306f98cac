/*
 * Checks BJCAAnySignConfigManager's screen classification and size conversions under Robolectric
 * device qualifiers. It also checks that drawables load from an asset archive by entry name, and
 * that window measurements match once an Activity has been laid out. The manager comes from
 * getInstance with a Context. Each test either sets the device through @Config or builds its own
 * Activity before asking for the manager.
 */
package cn.org.bjca.anysign.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BJCAAnySignConfigManagerTest {

    private static BJCAAnySignConfigManager manager() {
        return BJCAAnySignConfigManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xhdpi")
    public void tenInchScreenScalesFromDpToPixels() {
        BJCAAnySignConfigManager cm = manager();

        assertEquals(BJCAAnySignConfigManager.SCREEN_SIZE_10_INCH, cm.getScreenSize());
        assertFalse(cm.isBelow7InchDevice());
        assertEquals(2560, cm.getScreenWidthPixals());
        // On this screen fit and flexible sizes both scale by the density: 150 × 2 = 300 and 100 ×
        // 2 = 200.
        assertEquals(300, cm.getFitPxSize(150));
        assertEquals(200, cm.getFlexablePxSize(100));
        assertEquals(101, cm.pixelToDp(200));
        assertEquals(46, cm.pixelToPt(200));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void phoneScreenKeepsFitSizesAndScalesFlexibleOnesByTheRootOfTheDensity() {
        BJCAAnySignConfigManager cm = manager();

        // At xxhdpi (density 3) a 360 dp phone is below seven inches. Fit sizes stay unscaled,
        // flexible sizes scale by √3 (100 × 1.732 → 173), and dips scale by 3 (20 → 60).
        assertTrue(cm.isBelow7InchDevice());
        assertEquals(150, cm.getFitPxSize(150));
        assertEquals(173, cm.getFlexablePxSize(100));
        assertEquals(60, cm.dipToPixel(20));
    }

    @Test
    public void drawablesComeFromTheAssetArchiveByEntryName() {
        BJCAAnySignConfigManager cm = manager();
        Drawable button = cm.getRowBlueBtnN();

        // The button drawable decodes at 64 × 32. An unknown entry name returns null instead of
        // throwing.
        assertEquals(64, button.getIntrinsicWidth());
        assertEquals(32, button.getIntrinsicHeight());
        assertNotNull(cm.getBubble());
        assertNotNull(cm.getSuperSignAcrossMiBackground());
        assertNull(cm.loadXsspDrawable("no_such_entry.png"));
    }

    @Test
    public void activityWindowGivesTheStatusBarHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BJCAAnySignConfigManager cm = BJCAAnySignConfigManager.getInstance(activity);
        // Idling the main looper runs pending layout before the visible frame is read.
        shadowOf(Looper.getMainLooper()).idle();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height equals the top of the visible frame, and the usable height is the
        // full-screen height minus that top.
        assertEquals(frame.top, cm.getStatusBarHeight());
        assertEquals(cm.getAppUsableAreaHeightFullScreen() - frame.top, cm.getAppUsableAreaHeight());
    }
}
