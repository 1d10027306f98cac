/*
 * Opens PluginWebViewActivity with a PluginWebViewOptions extra and checks several behaviours: the
 * toolbar for each icon mode, sharing and closing, the page script's bridge, the file input
 * chooser, and saving a long-pressed image. Everything the page hands to the main screen leaves as
 * a broadcast intent, read back from the shadow application in the order sent.
 */
package com.sylarix.zjtest.xincheng.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylarix.zjtest.R;
import com.sylarix.zjtest.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class PluginWebViewActivityTest {

    /** As SignaPlugin opens it (action 6003/6008). */
    private static PluginWebViewActivity open(String iconMode, boolean share) {
        // The options travel in the "pluginWebViewOptions" extra, and setup() runs create, start
        // and resume so the views and WebView exist on return. Icon mode "1" shows back without
        // close and "2" shows close without back. The share flag decides whether the share button
        // is shown, and the source JSON is what sharing forwards unchanged.
        PluginWebViewOptions options = new PluginWebViewOptions();
        options.setEntryUrl("file:///android_asset/www/welcome.html");
        options.setTitle("保单详情");
        options.setBarColor(Color.RED);
        options.setFontColor(Color.WHITE);
        options.setIconMode(iconMode);
        options.setShowLocationBar(true);
        options.setHardwareBackEnabled(true);
        options.setShareEnabled(share);
        options.setSourceJson("{\"entryUrl\":\"file:///android_asset/www/welcome.html\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginWebViewActivity.class);
        intent.putExtra("pluginWebViewOptions", options);
        return Robolectric.buildActivity(PluginWebViewActivity.class, intent).setup().get();
    }

    /**
     * Returns the newest broadcast; with none sent, get(-1) throws.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * The WebView is looked up by id 100 inside the container, and the bridge by the name
     * "cordovaView"; the cast fails if another object is registered under that name.
     */
    private static PluginWebViewActivity.PluginWebViewJsBridge bridge(PluginWebViewActivity page) {
        WebView web = (WebView) page.findViewById(R.id.plugin_webview_container).findViewById(100);
        return (PluginWebViewActivity.PluginWebViewJsBridge) shadowOf(web).getJavascriptInterface("cordovaView");
    }

    @Test
    public void theToolbarFollowsTheOptionsAndShareGoesToTheMainScreen() {
        PluginWebViewActivity page = open("1", true);
        assertEquals("保单详情", ((TextView) page.findViewById(R.id.plugin_webview_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.plugin_webview_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.plugin_webview_close).getVisibility());
        // Sharing must broadcast action 3006 with the source JSON as "jsonobject".
        page.findViewById(R.id.plugin_webview_share).performClick();
        Intent share = lastBroadcast();
        assertEquals(3006, share.getIntExtra("action", 0));
        assertEquals("{\"entryUrl\":\"file:///android_asset/www/welcome.html\"}", share.getStringExtra("jsonobject"));

        page = open("2", false);
        assertEquals(View.GONE, page.findViewById(R.id.plugin_webview_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.plugin_webview_share).getVisibility());
        // Close must finish the page.
        page.findViewById(R.id.plugin_webview_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPdfFileInputOffersTheFileChoice() {
        PluginWebViewActivity page = open("3", false);
        // A file input that accepts only PDF must offer exactly one entry, the file label.
        AppHost.tapFileInput(page, new String[]{"application/pdf"}, uris -> { });
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, choices.getCount());
        assertEquals("文件", choices.getItemAtPosition(0));
    }

    @Test
    public void theMainScreenClosesThePageByBroadcast() {
        PluginWebViewActivity page = open("3", false);
        // The close intent reaches the page's own receiver only once the main looper runs, so it
        // is idled before the check.
        page.sendBroadcast(PluginWebViewActivity.createCloseIntent(page));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePageScriptHandsUrlsAndScriptsToTheMainScreen() {
        PluginWebViewActivity page = open("3", false);
        // quietExecJS must send action 60032 with the script as payload and keep the page open,
        // unlike execJS below.
        bridge(page).quietExecJS("refresh()");
        assertEquals(60032, lastBroadcast().getIntExtra("action", 0));
        assertEquals("refresh()", lastBroadcast().getStringExtra("payload"));
        assertTrue(!page.isFinishing());

        // load must send action 60031, name this activity in "come", and finish the page.
        bridge(page).load("https://example.com/next");
        Intent load = lastBroadcast();
        assertEquals("PluginWebViewActivity", load.getStringExtra("come"));
        assertEquals(60031, load.getIntExtra("action", 0));
        assertEquals("https://example.com/next", load.getStringExtra("payload"));
        assertTrue(page.isFinishing());

        // A new page is needed because the last one is finishing.
        page = open("3", false);
        bridge(page).execJS("done()");
        assertEquals("done()", lastBroadcast().getStringExtra("payload"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPictureThatCouldNotBeFetchedIsNotSaidToBeSaved() throws Exception {
        PluginWebViewActivity page = open("3", false);
        WebView web = (WebView) page.findViewById(R.id.plugin_webview_container).findViewById(100);
        // The long press is made to hit an image whose address, from the ipA property plus
        // "/none.png", is expected to be missing on the server.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                System.getProperty("ipA") + "/none.png"));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // The first item of the long-press menu starts the save on saveImageThreadPool, a private
        // field read by reflection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Field saving = PluginWebViewActivity.class.getDeclaredField("saveImageThreadPool");
        saving.setAccessible(true);
        ((ExecutorService) saving.get(page)).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast of any kind is expected for the failed fetch.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
