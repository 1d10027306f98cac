/*
 * Covers MainActivity's start path against the data StandInServer serves. The launcher shows the
 * welcome page, checks the app version, and then either starts itself again for ShowLoginIndex,
 * opens a newer app's download URL, or shows a failure dialog. The ShowLoginIndex instance unpacks
 * the web resources, loads the index, stores the resource version and answers the plugin's
 * broadcasts. Action 2001 then checks the resource version again. The tests write into the served
 * map, so @After puts both versions back.
 */
package com.sylarix.zjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylarix.zjtest.xincheng.utils.Constants;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private final Map<String, Object> served = StandInServer.data();
    private final Object appVersion = served.get("appVersion");
    private final Object resourceVersion = served.get("resourceVersion");

    @After
    public void restoreServedData() {
        served.put("appVersion", appVersion);
        served.put("resourceVersion", resourceVersion);
    }

    static String lastLoadedUrl(CordovaActivity activity) throws ReflectiveOperationException {
        // Reads CordovaActivity's appView field by reflection to reach its WebView, whose last
        // loaded URL the Robolectric shadow records.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return shadowOf((WebView) ((CordovaWebView) appView.get(activity)).getView()).getLastLoadedUrl();
    }

    @Test
    public void versionPassesThenTheIndexIsUnpackedAndShown() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The application's DAO session exists once the launcher has been set up.
        assertNotNull(MyApplication.getInstance().getDaoSession());
        assertEquals("file:///android_asset/www/welcome.html", lastLoadedUrl(launcher));

        ShadowActivity shadow = shadowOf(launcher);
        // The version check finishes off the main thread, so this waits up to 10 s for the
        // launcher to start the index activity.
        IndexPage.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals("android.intent.action.ShowLoginIndex", login.intent.getAction());
        assertEquals(107, login.requestCode);

        // The index is built from the intent the launcher started, as the system would deliver it.
        MainActivity index = Robolectric.buildActivity(MainActivity.class, login.intent).setup().get();
        // The web resources are unpacked under the app's files folder, and the index is loaded
        // from Constants.HTMLFILE.
        assertTrue(new File(index.getFilesDir(), "www/index.html").isFile());
        assertEquals(Constants.HTMLFILE, lastLoadedUrl(index));
        // RE_Version holds the version of the unpacked resources, here the served 1.0.0.
        assertEquals("1.0.0", MyApplication.getInstance().getSharedPreferences().getString("RE_Version", null));
        // The index instance hears the plugin's broadcasts: 4005 asks it to open the page's URL in a browser.
        index.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("come", "SignaPlugin")
                .putExtra("action", 4005).putExtra("jsonobject", "{\"URL\":\"http://127.0.0.1/page\"}"));
        // The broadcast receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/page", shadowOf(index).getNextStartedActivity().getDataString());
    }

    @Test
    public void newerAppVersionOpensItsDownloadUrl() throws Exception {
        // An app version above the installed one makes the launcher open the served downloadUrl
        // with ACTION_VIEW, while the welcome page stays loaded.
        served.put("appVersion", "9.99");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        IndexPage.waitUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent download = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(served.get("downloadUrl"), download.getDataString());
        assertEquals("file:///android_asset/www/welcome.html", lastLoadedUrl(launcher));
    }

    @Test
    public void failedVersionCheckIsShown() throws Exception {
        served.put("appVersion", "99999999999999999999"); // a number the stand-in can't read: it answers 500
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 10 s for the dialog the launcher shows once the version request fails.
        IndexPage.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("系统更新失败，请重新打开系统进行更新！",
                ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertEquals("file:///android_asset/www/welcome.html", lastLoadedUrl(launcher));
    }

    @Test
    public void resourceUpdateFromTheServer() throws Exception {
        IndexPage page = new IndexPage();
        MainActivity index = page.activity;

        // Same version: "0", the page is told it has the latest.
        assertEquals("{\"success\":true}", page.call("2001", "[]").message);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // A newer version: its zip is fetched and unpacked, and the index is shown again.
        served.put("resourceVersion", "2.0.0");
        File www = new File(index.getFilesDir(), "www/index.html");
        // Deleting the unpacked index makes its reappearance prove that the update unpacked the
        // zip again.
        assertTrue(www.delete());
        WebView web = index.findViewById(100);
        // Loading about:blank first means a later HTMLFILE URL can only have come from the update.
        web.loadUrl("about:blank");
        // send() does not wait for a result; the fetch and unpacking run in the background, so the
        // test waits on the WebView's URL instead.
        page.send("2001", "[]");
        IndexPage.waitUntil(() -> Constants.HTMLFILE.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(Constants.HTMLFILE, shadowOf(web).getLastLoadedUrl());
        // After the update, the stored version follows the served one.
        assertEquals("2.0.0", MyApplication.getInstance().getSharedPreferences().getString("RE_Version", null));
        assertTrue(www.isFile());
    }
}
