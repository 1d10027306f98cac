package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.StandInServer;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.xincheng.webview.PluginWebViewActivity;
import com.sylarix.zjtest.xincheng.webview.PluginWebViewOptions;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The page's shares (3006 WeChat web page, 3007 QQ, 6006 WeChat picture, 6009 mini program), the plugin web view
 * (6003, 6008 with its share button, 6004 close), the in-app browser dialog (showWebPage) and the recording app
 * (6012). There is no WeChat app here: the WeChat SDK refuses each request as on a phone without it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareWebViewActionsTest {

    /**
     * Robolectric's application for the current test; the permission grants and package
     * registrations below all act on it.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance, which is before any test replaces the entry, so
     * putBack can restore what StandInServer served originally.
     */
    private final Object served = StandInServer.data().get("resourceZip");

    @After
    public void putBack() {
        // Without this, a later test would still be served the previous test's picture, whose temp
        // file may be gone.
        StandInServer.data().put("resourceZip", served);
    }

    private void grantStorage() {
        // Tests that want to skip the runtime permission request grant these three first;
        // refusedStorageStopsAShareWithItsError leaves them out so that the request is actually
        // made.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** A picture of the test's own, served by the stand-in (at the address of its resource file); its bytes. */
    private static byte[] servePicture(File picture) throws Exception {
        // A 120×90 solid blue picture is enough for the share code to decode and for a byte
        // comparison of the downloaded copy.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // From here on, StandInServer answers the resource address with this file; the returned
        // bytes let a test compare the cached download byte for byte.
        StandInServer.data().put("resourceZip", picture.getAbsolutePath());
        return Files.readAllBytes(picture.toPath());
    }

    private static String pictureUrl() {
        return System.getProperty("ipA") + "/www.zip";
    }

    private static String serverLog() throws Exception {
        // Every request the server received is appended to requests.log under the
        // "appserver.received" directory.
        return Files.readString(Path.of(System.getProperty("appserver.received"), "requests.log"));
    }

    /** The WeChat SDK was handed a request (and, with no WeChat app, turned it down). */
    private static boolean weChatAsked() {
        // With no WeChat app present, each request the SDK is handed ends in a log line starting
        // "sendReq failed", so that line is the evidence that a request was made.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed"));
    }

    /** Registers an app's activity for the intent filter, as if the app were installed. */
    private void install(String pkg, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        // The activity is named pkg + ".EntryActivity"; it is the package name that the intent
        // checks below care about.
        ComponentName screen = new ComponentName(pkg, pkg + ".EntryActivity");
        packages.addActivityIfNotPresent(screen);
        // The filter is needed: a registered activity with no filter would not match the share or
        // launcher intents the actions resolve.
        packages.addIntentFilterForActivity(screen, filter);
    }

    @Test
    public void weChatWebShareFetchesTheThumbnailAndHandsThePageToWeChat() throws Exception {
        grantStorage();
        // The thumbnail is served before the page exists, so the share's image address resolves to
        // this picture.
        servePicture(File.createTempFile("thumb", ".png"));
        IndexPage app = new IndexPage();
        app.send("3006", "{\"title\":\"新品\",\"des\":\"说明\",\"url\":\"https://example.com/p\",\"image\":\"" + pictureUrl() + "\"}");
        // The request reaches the SDK only after the thumbnail fetch, so the test waits for the
        // log line; the assert after it fails the test if the wait ended without one.
        IndexPage.waitUntil(ShareWebViewActionsTest::weChatAsked);
        assertTrue(weChatAsked());
        // Proves the thumbnail really was fetched from the image address in the request.
        assertTrue(serverLog().contains("GET /resource/www.zip"));
        // shareWeChat answers nothing.
        assertTrue(app.page.results().isEmpty());
    }

    @Test
    public void refusedStorageStopsAShareWithItsError() throws Exception {
        IndexPage app = new IndexPage();
        String id = app.send("3007", "{\"title\":\"新品\",\"des\":\"说明\",\"url\":\"https://example.com/p\"}");
        // No permissions were granted, so the share asked for them; the request is answered with
        // three denials to match the three permissions the share asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        CordovaPage.Result refused = app.result(id);
        assertFalse(refused.success);
        assertEquals("\"请授予应用相关权限\"", refused.message);
        // No broadcast with an "action" extra of 3007 was sent, so the refused share stopped
        // before doing anything else.
        assertTrue(shadowOf(application).getBroadcastIntents().stream().noneMatch(sent -> sent.getIntExtra("action", 0) == 3007));
    }

    @Test
    public void qqShareOpensQqAndAnswersItsResult() throws Exception {
        grantStorage();
        IndexPage app = new IndexPage();
        String share = "{\"title\":\"新品\",\"des\":\"说明\",\"url\":\"https://example.com/p\"}";
        // No QQ: nothing opens and the page gets no answer.
        app.send("3007", share);
        // Without a QQ activity nothing can resolve the share, so no activity starts.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertTrue(app.page.results().isEmpty());

        // The filter matches a plain-text ACTION_SEND in the default category, which is the intent
        // the QQ share resolves.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        install("com.tencent.mobileqq", send);
        String id = app.send("3007", share);
        ShadowActivity.IntentForResult qq = shadowOf(app.activity).getNextStartedActivityForResult();
        // The QQ share is started for a result with request code 10103; the results fed back below
        // use the same code so that the share receives them.
        assertEquals(10103, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals("新品", qq.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The description and the page URL are joined with a newline into one text extra, while
        // the title goes in the subject.
        assertEquals("说明\nhttps://example.com/p", qq.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(app.activity).callOnActivityResult(10103, Activity.RESULT_OK, null);
        // RESULT_OK completes the pending call as a success.
        assertTrue(app.result(id).success);

        id = app.send("3007", share);
        shadowOf(app.activity).callOnActivityResult(10103, Activity.RESULT_CANCELED, null);
        // A cancelled QQ screen is answered with {"exit":true} instead.
        assertEquals("{\"exit\":true}", app.result(id).message);
    }

    @Test
    public void weChatPictureShareDownloadsThePictureAndAnswers() throws Exception {
        grantStorage();
        byte[] picture = servePicture(File.createTempFile("share", ".png"));
        IndexPage app = new IndexPage();
        // imageData holds an address, not inline data, so the action downloads the picture before
        // handing it to WeChat.
        CordovaPage.Result shared = app.call("6006", "{\"imageData\":\"" + pictureUrl() + "\"}");
        assertTrue(shared.success);
        assertEquals("{\"flag\":\"1\",\"msg\":\"分享成功\"}", shared.message);
        File[] cached = application.getCacheDir().listFiles((dir, name) -> name.startsWith("share_"));
        // The download is kept in the cache directory under a "share_" prefix and must equal the
        // served PNG byte for byte.
        assertArrayEquals(picture, Files.readAllBytes(cached[0].toPath()));
        assertTrue(weChatAsked());

        // The server does not serve none.png, so the download fails and the answer carries flag
        // "0".
        CordovaPage.Result missing = app.call("6006", "{\"imageData\":\"" + System.getProperty("ipA") + "/none.png\"}");
        assertFalse(missing.success);
        assertEquals("{\"flag\":\"0\",\"msg\":\"图片下载失败\"}", missing.message);
        CordovaPage.Result noArgument = app.call("6006", "{}");
        assertFalse(noArgument.success);
        // With no imageData key the action fails with a general error message that names the
        // missing key; the message is passed to assertTrue so a mismatch shows it.
        assertTrue(noArgument.message, noArgument.message.startsWith("\"出现错误：") && noArgument.message.contains("imageData"));
    }

    @Test
    public void miniProgramGoesToWeChatOrAnswersWhatIsWrong() throws Exception {
        IndexPage app = new IndexPage();
        // A complete request (userName, path and type) goes to WeChat and answers nothing.
        app.send("6009", "{\"userName\":\"gh_0a1b2c\",\"path\":\"pages/index?id=1\",\"type\":0}");
        assertTrue(weChatAsked());
        assertTrue(app.page.results().isEmpty());
        // Without "type" the request is answered with one error message, while an array in place
        // of an object gets a different one.
        assertEquals("\"参数错误\"", app.call("6009", "{\"userName\":\"gh_0a1b2c\",\"path\":\"pages/index\"}").message);
        assertEquals("\"无效的参数\"", app.call("6009", "[\"gh_0a1b2c\"]").message);
    }

    @Test
    public void pluginWebViewOpensWithThePagesOptions() throws Exception {
        IndexPage app = new IndexPage();
        // The arguments form an array: the options object, the "_blank" target and a feature
        // string of comma-separated key=value pairs.
        CordovaPage.Result opened = app.call("6003", "[{\"entryUrl\":\"https://example.com/policy\",\"title\":\"保单\","
                + "\"barColor\":\"#336699\",\"color\":\"#000000\",\"incon\":\"2\"},\"_blank\",\"zoom=no,clearcache=yes\"]");
        assertTrue(opened.success);
        assertEquals("\"\"", opened.message);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(PluginWebViewActivity.class.getName(), started.getComponent().getClassName());
        PluginWebViewOptions options = (PluginWebViewOptions) started.getSerializableExtra(PluginWebViewOptions.EXTRA_OPTIONS);
        assertEquals("https://example.com/policy", options.getEntryUrl());
        assertEquals("保单", options.getTitle());
        // barColor is parsed as a colour, and the "color" key becomes the font colour.
        assertEquals(Color.parseColor("#336699"), options.getBarColor());
        assertEquals(Color.BLACK, options.getFontColor());
        // The icon mode is read from the "incon" key and kept as the string it was given.
        assertEquals("2", options.getIconMode());
        // The location bar is shown although the feature string does not mention it; "zoom=no"
        // hides the zoom controls and "clearcache=yes" clears all caches.
        assertTrue(options.isShowLocationBar());
        assertFalse(options.isShowZoomControls());
        assertTrue(options.isClearAllCache());
        // Sharing is off for 6003; only 6008 opens the page with its share button.
        assertFalse(options.isShareEnabled());

        // "_system": the browser.
        assertEquals("\"\"", app.call("6003", "[{\"entryUrl\":\"https://example.com/policy\"},\"_system\"]").message);
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/policy", browser.getDataString());
        // No entryUrl: Cordova's JSON error.
        assertFalse(app.call("6003", "{\"title\":\"保单\"}").success);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void sharePageSharesToWeChatAndTheIndexClosesIt() throws Exception {
        IndexPage app = new IndexPage();
        app.call("6008", "{\"entryUrl\":\"https://example.com/news\",\"title\":\"资讯\",\"url\":\"https://example.com/news\",\"des\":\"说明\"}");
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        // The intent 6008 started is used to build the real PluginWebViewActivity, so that the
        // share button can be pressed on it.
        PluginWebViewActivity page = Robolectric.buildActivity(PluginWebViewActivity.class, started).setup().get();
        page.findViewById(R.id.plugin_webview_share).performClick();
        // Runs the main looper's pending work so the click's share can reach the SDK before the
        // check.
        IndexPage.idle();
        assertTrue(weChatAsked());

        // 6004 with an empty argument array finishes the open plugin web view.
        app.send("6004", "[]");
        assertTrue(page.isFinishing());
    }

    @Test
    public void inAppBrowserDialogOpensOnTheUrl() throws Exception {
        IndexPage app = new IndexPage();
        // appView is a private field of CordovaActivity, so reflection is the only way to reach
        // the main web view's plugin manager and the SignaPlugin instance the page uses.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        SignaPlugin plugin = (SignaPlugin) ((CordovaWebView) appView.get(app.activity)).getPluginManager().getPlugin("SignaPlugin");
        // Opens the dialog directly on the plugin with a null second argument and empty options;
        // idling afterwards lets the dialog show.
        plugin.showWebPage("file:///android_asset/www/welcome.html", null, new JSONObject());
        IndexPage.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's WebView is found by the id 6, and its last loaded URL must be the one
        // given.
        assertEquals("file:///android_asset/www/welcome.html", shadowOf((WebView) dialog.findViewById(6)).getLastLoadedUrl());
    }

    @Test
    public void onlyTheAppsOwnPageInTheDialogRunsScriptInTheMainView() throws Exception {
        IndexPage app = new IndexPage();
        app.call("1", "[]"); // the index page's bridge is up
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView main = (CordovaWebView) appView.get(app.activity);
        SignaPlugin plugin = (SignaPlugin) main.getPluginManager().getPlugin("SignaPlugin");
        // The first page is remote and the second is the app's own asset page; each is opened in
        // turn and runs a script through the dialog's "cordovaView" interface.
        String[] pages = {"https://example.com/news", "file:///android_asset/www/welcome.html"};
        for (int i = 0; i < pages.length; i++) {
            plugin.showWebPage(pages[i], null, new JSONObject());
            IndexPage.idle();
            WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(6);
            ((SignaPlugin.InAppWebviewJSInterface) shadowOf(page).getJavascriptInterface("cordovaView")).execJS("shown(" + i + ")");
        }
        // The main view's message queue is private to CordovaWebViewImpl, so it is read by
        // reflection.
        Field queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queue.setAccessible(true);
        // The encoding holds a single message: 9 is the length of "Jshown(1)", so only the asset
        // page's script reached the main view and shown(0) from the remote page was dropped.
        assertEquals("9 Jshown(1)", ((NativeToJsMessageQueue) queue.get(main)).popAndEncode(false));
    }

    @Test
    public void recordingAppOpensOnThePathOrIsReportedMissing() throws Exception {
        IndexPage app = new IndexPage();
        String record = "{\"path\":\"vr3://record?prtNum=P001\"}";
        // With no recording app installed the call fails, and the same text is shown as a toast.
        CordovaPage.Result missing = app.call("6012", record);
        assertFalse(missing.success);
        assertEquals("\"未找到双录应⽤\"", missing.message);
        assertEquals("未找到双录应⽤", ShadowToast.getTextOfLatestToast());

        // A launcher filter makes the recording app's package resolvable, as an installed app
        // would be.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.prlife.vr3app", launcher);
        assertTrue(app.call("6012", record).success);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.prlife.vr3app", started.getComponent().getPackageName());
        // The recording app is started in its own package with the given path as the intent's
        // data.
        assertEquals("vr3://record?prtNum=P001", started.getDataString());
    }
}
