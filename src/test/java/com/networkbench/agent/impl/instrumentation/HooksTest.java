/*
 * Runs two Robolectric checks on the instrumentation hooks. Building an activity must leave its
 * class name as ScreenNameManager's current screen name. Decoding a PNG through BitmapUtil must
 * keep the sampling options the caller passed.
 */
package com.networkbench.agent.impl.instrumentation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.sylarix.zjtest.xincheng.webview.PluginWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HooksTest {

    @Test
    public void activityHooksKeepTheCurrentScreenName() {
        // create() alone is enough, since the assertion follows straight after it without resuming
        // the activity.
        Robolectric.buildActivity(PluginWebViewActivity.class).create();

        assertEquals(PluginWebViewActivity.class.getName(), ScreenNameManager.getCurrentScreenName());
    }

    @Test
    public void bitmapDecodeHandsOnWithTheCallersOptions() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is 1000 × 500, so inSampleSize 4 gives 250 × 125. A decode that ignored the
        // caller's options would report 1000 × 500 and fail both assertions.
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        // BitmapUtil decodes the bounds first, then with inSampleSize 4 through the hook.
        Bitmap shortcut = BitmapUtil.getProperSizedShortCut(200, 100, png.toByteArray());

        assertEquals(250, shortcut.getWidth());
        assertEquals(125, shortcut.getHeight());
    }
}
