/*
 * Hosts a Cordova web view inside a custom toolbar layout, driven entirely by a
 * PluginWebViewOptions object passed in the launch intent. onCreate reads the options, inflates
 * the layout, binds the toolbar, registers a package-local close receiver and then starts loading.
 * Loading makes Cordova build its views, so createViews moves the web view into the container and
 * configureCordovaWebView applies settings, cookies, the script bridge and long-press image
 * saving. Page scripts reach the host activity through PluginWebViewJsBridge, which sends
 * MESSAGE_RECEIVED_ACTION broadcasts and usually closes the page. Every close path ends in
 * closePage on the main thread.
 */
package com.sylarix.zjtest.xincheng.webview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.sylarix.zjtest.MainActivity;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.webview.SinoWebChromeClient;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;

@NBSInstrumented
public class PluginWebViewActivity extends CordovaActivity {

    /**
     * Control broadcast action; the receiver is registered not-exported and createCloseIntent
     * limits the intent to this package, so only this app can close the screen.
     */
    public static final String ACTION_PLUGIN_WEBVIEW_CONTROL = "com.zj.PLUGIN_WEBVIEW_CONTROL";

    public static final String EXTRA_CONTROL_ACTION = "controlAction";

    public static final String CONTROL_CLOSE = "close";

    public static final String COME_PLUGIN_WEBVIEW_ACTIVITY = "PluginWebViewActivity";

    /**
     * Codes for the "action" extra sent to the host: ACTION_LOAD_URL carries a URL as payload, and
     * ACTION_EXEC_JS carries a script.
     */
    public static final int ACTION_LOAD_URL = 60031;

    public static final int ACTION_EXEC_JS = 60032;

    private PluginWebViewOptions options;

    private ViewGroup toolbar;

    private ViewGroup webViewContainer;

    private TextView titleView;

    private ImageButton backButton;

    private ImageButton shareButton;

    private ImageButton closeButton;

    private WebView pluginWebView;

    /**
     * Single thread, so image downloads and saves run one at a time off the UI thread; onDestroy
     * calls shutdownNow, which drops queued saves.
     */
    private final ExecutorService saveImageThreadPool = Executors.newSingleThreadExecutor();


    /**
     * Closes only for the control action with extra "close"; other values are ignored. closePage
     * re-posts itself to the main thread if needed.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_PLUGIN_WEBVIEW_CONTROL.equals(intent.getAction())) {
                return;
            }
            String action = intent.getStringExtra(EXTRA_CONTROL_ACTION);
            if (CONTROL_CLOSE.equals(action)) {
                closePage();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        options = readOptions();
        // Missing intent, missing extra or empty entry URL finishes at once, still making the end
        // instrumentation call so begin and end stay paired. The receiver is not registered on
        // this path, which is why onDestroy ignores IllegalArgumentException from
        // unregisterReceiver.
        if (options == null || TextUtils.isEmpty(options.getEntryUrl()))
        {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Layout and initViews must run before loading starts, because loading makes Cordova call
        // createViews, which needs webViewContainer already bound.
        setContentView(R.layout.activity_plugin_webview);
        initViews();
        bindToolbarState();
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter(ACTION_PLUGIN_WEBVIEW_CONTROL), ContextCompat.RECEIVER_NOT_EXPORTED);
        String url = options.getEntryUrl();
        if(!((Object) this instanceof View)) {
            this.loadUrl(url);
        }else{
            NBSWebLoadInstrument.loadUrl((View) (Object) this ,url);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Instead of making the web view the whole content view, places it full size inside the
     * toolbar layout's container; does nothing if the engine view or the container is not ready.
     */
    @Override
    protected void createViews() {
        if (appView == null || webViewContainer == null) {
            return;
        }
        View cordovaView = appView.getView();
        cordovaView.setId(100);
        cordovaView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // the view is detached from any earlier parent first.
        if (cordovaView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cordovaView.getParent()).removeView(cordovaView);
        }
        // 防止脏数据：先全清掉再放入
        webViewContainer.removeAllViews();
        webViewContainer.addView(cordovaView);
        cordovaView.requestFocusFromTouch();
        // Settings are applied only after the view is attached, and each time createViews runs.
        configureCordovaWebView();
    }

    /**
     * Returns null when there is no intent or the extra is absent; onCreate treats null as a
     * reason to finish.
     */
    private PluginWebViewOptions readOptions() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        return (PluginWebViewOptions) intent.getSerializableExtra(PluginWebViewOptions.EXTRA_OPTIONS);
    }

    private void initViews() {
        toolbar = findViewById(R.id.plugin_webview_toolbar);
        webViewContainer = findViewById(R.id.plugin_webview_container);
        backButton = findViewById(R.id.plugin_webview_back);
        shareButton = findViewById(R.id.plugin_webview_share);
        closeButton = findViewById(R.id.plugin_webview_close);
        titleView = findViewById(R.id.plugin_webview_title);
    }


    /**
     * Applies the options once: colors are used as given, back and close visibility come from
     * iconMode, and share visibility from shareEnabled. Click handlers are set even when the
     * toolbar is hidden.
     */
    private void bindToolbarState() {
        toolbar.setVisibility(options.isShowLocationBar() ? View.VISIBLE : View.GONE);
        toolbar.setBackgroundColor(options.getBarColor());
        titleView.setTextColor(options.getFontColor());
        titleView.setText(options.getTitle());
        backButton.setVisibility(showBackButton() ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(showCloseButton() ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(options.isShareEnabled() ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            goBackOrClose();
            NBSActionInstrumentation.onClickEventExit();
        });
        closeButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            closePage();
            NBSActionInstrumentation.onClickEventExit();
        });
        shareButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            shareToWechat();
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Runs only when the Cordova engine's view is an android WebView; otherwise pluginWebView
     * stays null, so long-press saving and the bridge cleanup in onDestroy are skipped.
     */
    private void configureCordovaWebView() {
        if (!(appView.getView() instanceof WebView)) {
            return;
        }
        pluginWebView = (WebView) appView.getView();
        pluginWebView.setWebChromeClient(new SinoWebChromeClient((SystemWebViewEngine) appView.getEngine()));
        WebSettings settings = pluginWebView.getSettings();
        // Pinch zoom is always supported and built-in zoom follows the option, but the on-screen
        // zoom buttons are always hidden.
        settings.setBuiltInZoomControls(options.isShowZoomControls());
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        //系统版本不同：该方法需要 API 大于等于 17（Android 4.2+）才能使用：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(options.isMediaPlaybackRequiresUserGesture());
        }
        // A non-empty override replaces the whole user agent and wins over append. Append is
        // joined with no separator, so a suffix " X" turns "…Safari/537.36" into "…Safari/537.36
        // X", and the caller must supply the leading space.
        if (!TextUtils.isEmpty(options.getOverrideUserAgent())) {
            settings.setUserAgentString(options.getOverrideUserAgent());
        } else if (!TextUtils.isEmpty(options.getAppendUserAgent())) {
            settings.setUserAgentString(settings.getUserAgentString() + options.getAppendUserAgent());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 存储策略：
        //  - 默认打开；
        //  - 清缓存/清 session 的补充能力由 options 决定。
        Bundle inAppBundle = getIntent() != null ? getIntent().getExtras() : null;
        // Read from the raw intent extras, not the options: storage is on when there are no extras
        // or the key is absent, and only an explicit false turns it off.
        boolean storageEnabled = inAppBundle == null
                || inAppBundle.getBoolean("InAppBrowserStorageEnabled", true);
        if (storageEnabled) {
            String databasePath = getApplicationContext()
                    .getDir("inAppBrowserDB", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(databasePath);
            settings.setDatabaseEnabled(true);
        }
        // clearAllCache wins over clearSessionCache, and with both false the cookies stay as they
        // are. CookieManager is process-wide, so clearing also affects other web views in the app.
        if (options.isClearAllCache()) {
            CookieManager.getInstance().removeAllCookie();
        } else if (options.isClearSessionCache()) {
            CookieManager.getInstance().removeSessionCookie();
        }
        // Drops any bridge already under this name, so repeated configuration leaves exactly one;
        // errors here are ignored.
        try {
            pluginWebView.removeJavascriptInterface("cordovaView");
        } catch (Throwable ignored) {
        }
        // Pages call the bridge as window.cordovaView, and only its @JavascriptInterface methods
        // are reachable. Those calls arrive on a WebView background thread, which is why every
        // bridge method posts to the UI thread.
        pluginWebView.addJavascriptInterface(new PluginWebViewJsBridge(this), "cordovaView");

        bindLongClickSaveImage();
    }

    private void bindLongClickSaveImage() {
        if (pluginWebView == null) {
            return;
        }
        // For image hits, shows a save/cancel dialog and returns true to consume the press; any
        // other hit returns false so the default long-press behavior still runs.
        pluginWebView.setOnLongClickListener(l -> {
            WebView.HitTestResult result = pluginWebView.getHitTestResult();
            if (null == result) {
                return false;
            }
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE ||
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PluginWebViewActivity.this);
                builder.setItems(new String[]{"保存到相册", "取消"}, (dialog, which) -> {
                    if (which == 0) {
                        // Runs the download and the write on the executor and posts only the
                        // success toast back to the UI thread. A failed download gives a null
                        // bitmap, and then nothing is shown.
                        saveImageThreadPool.submit(() -> {
                            Bitmap bitmap = CommonUtils.getBitmapFromUrl(result.getExtra());
                            if (savePhotoAlbum(bitmap)) {
                                runOnUiThread(() -> Toast.makeText(PluginWebViewActivity.this, "图片已保存至相册",
                                        Toast.LENGTH_LONG).show());
                            }
                        });
                    }
                });
                builder.show();
                return true;
            }
            return false;
        });
    }

    private boolean showBackButton() {
        // "1" shows only back, "3" shows back and close; null or any other value hides it. Calling
        // equals on the literal keeps a null iconMode safe.
        return "1".equals(options.getIconMode()) || "3".equals(options.getIconMode());
    }

    private boolean showCloseButton() {
        // "2" or "3" shows the close button; so "1" gives back only and "3" gives both.
        return "2".equals(options.getIconMode()) || "3".equals(options.getIconMode());
    }

    private void shareToWechat() {
        // Hands the share to the host as a broadcast with come "SignaPlugin", action 3006 and the
        // raw source JSON; the page stays open.
        Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("come", "SignaPlugin");
        intent.putExtra("jsonobject", options.getSourceJson());
        intent.putExtra("action", 3006);
        sendBroadcast(intent);
    }

    private void goBackOrClose() {
        // Steps back through web history only when hardwareBackEnabled is set and history exists;
        // otherwise it closes. Both the toolbar back button and the system back key use this.
        if (options.isHardwareBackEnabled() && appView != null && appView.canGoBack()) {
            appView.backHistory();
        } else {
            closePage();
        }
    }

    private void closePage() {
        // Receiver, bridge and buttons can all call this from different threads, so it hops to the
        // main thread before touching the web view or finishing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::closePage);
            return;
        }
        // Guards against repeated calls, such as a bridge call and a close broadcast together,
        // loading the blank page or finishing twice.
        if (isFinishing()) {
            return;
        }
        if (appView != null  && !(appView instanceof View)) {
            // Loads a blank page before finish so the current page's scripts and media stop right
            // away rather than at teardown.
            appView.loadUrl("about:blank");
        }else {
            if (appView != null) {
                NBSWebLoadInstrument.loadUrl((View) appView, "about:blank");
            }
        }
        finish();
    }

    /**
     * 提供给主 Activity 在需要时通知关闭插件 WebView。
     */
    public static Intent createCloseIntent(Context context) {
        // The package is set so the broadcast stays inside this app; the caller must still send
        // it, and every open instance receives it and closes.
        Intent intent = new Intent(ACTION_PLUGIN_WEBVIEW_CONTROL);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONTROL_ACTION, CONTROL_CLOSE);
        return intent;
    }

    private void sendActionToHost(int action, String payload) {
        // The message format the host reads: come identifies this screen, action is one of the
        // ACTION_ codes, and payload may be null.
        Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("come", COME_PLUGIN_WEBVIEW_ACTIVITY);
        intent.putExtra("action", action);
        intent.putExtra("payload", payload);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        goBackOrClose();
    }

    @Override
    public void onDestroy() {
        try {
            // This may fail when onCreate finished early before registering, so the exception is
            // ignored.
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // Interrupts a running save and discards queued ones so no work outlives the activity.
        saveImageThreadPool.shutdownNow();
        if (pluginWebView != null) {
            try {
                pluginWebView.removeJavascriptInterface("cordovaView");
            } catch (Throwable ignored) {
            }
            pluginWebView.setOnLongClickListener(null);
        }
        // Bridge and listener are removed before super.onDestroy, which lets Cordova tear down the
        // web view.
        super.onDestroy();
    }

    private boolean savePhotoAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // Before Q the file name is the current millis, so each save is new; on Q and above the
        // fixed name is overwritten each time and then copied into a new MediaStore entry under
        // DCIM. Returns false for a null bitmap, a null insert result or an IOException, which
        // also shows a failure toast.
        File dcim = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? System.currentTimeMillis() + ".jpg" : "newFile.jpg");
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            if (!dcim.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dcim.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(dcim));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // The bitmap is recycled here, so callers must not use it after this method.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dcim));
                sendBroadcast(intent);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, dcim.getName());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                // The file stream is closed before the same file is read back, so every byte is on
                // disk; outputStream then points at the MediaStore stream, which finally closes.
                closeQuietly(outputStream);
                outputStream = resolver.openOutputStream(uri);
                inputStream = new FileInputStream(dcim);
                copyStream(inputStream, outputStream);
            }
            return true;
        } catch (IOException e) {
            runOnUiThread(() -> Toast.makeText(PluginWebViewActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show());
            return false;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; a null stream makes it return quietly. It
     * closes neither stream.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream == null || outputStream == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
    }

    /**
     * Swallows close errors so the finally block always reaches the second stream.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Instrumentation hooks around the lifecycle and input methods; each forwards to super
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Object exposed to page scripts. It keeps a strong reference to the activity until onDestroy
     * removes the interface, and each method posts its work to the UI thread.
     */
    public static final class PluginWebViewJsBridge {

        private final PluginWebViewActivity hostActivity;

        public PluginWebViewJsBridge(PluginWebViewActivity hostActivity) {
            this.hostActivity = hostActivity;
        }

        @JavascriptInterface
        public void load(final String url) {
            hostActivity.runOnUiThread(() -> {
                // Asks the host to load the URL, a null url included, and then closes this page.
                hostActivity.sendActionToHost(ACTION_LOAD_URL, url);
                hostActivity.closePage();
            });
        }

        @JavascriptInterface
        public void execJS() {
            // The no-argument form only closes, without messaging the host.
            hostActivity.runOnUiThread(hostActivity::closePage);
        }

        // 带参版本：以 ACTION_EXEC_JS (=60032) 作为 action，
        // 把 script 原样回传给主 Activity，然后关闭页面。
        @JavascriptInterface
        public void execJS(final String script) {
            hostActivity.runOnUiThread(() -> {
                if (script != null) {
                    hostActivity.sendActionToHost(ACTION_EXEC_JS, script);
                }
                hostActivity.closePage();
            });
        }

        @JavascriptInterface
        public void quietExecJS() {
            // do nothing
        }

        // 静默版本：只回传 script，不关闭页面
        @JavascriptInterface
        public void quietExecJS(final String script) {
            // Unlike execJS(String), this sends even a null script, and the page stays open.
            hostActivity.runOnUiThread(() -> hostActivity.sendActionToHost(ACTION_EXEC_JS  , script));
        }
    }


}
