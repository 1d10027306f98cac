/*
 * Makes every `loadUrl`, except `javascript:` and `about:` URLs, also report the page as started
 * and then finished to the `WebView`'s `WebViewClient`. The two calls are posted to the main
 * looper instead of made inline, so they arrive after `loadUrl` returns and run when the main
 * looper is next idled.
 */
package com.sylarix.zjtest.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps the URL it is asked to load but never tells its client that the page started and
 * finished loading, as a real WebView does; without that, Cordova's load timeout ends every page with an error
 * dialog after 20 s. This shadow (src/test/resources/robolectric.properties) plays that part for a page's URL.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    /**
     * The `WebView` this shadow stands for, passed to the client's callbacks.
     */
    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:") || url.startsWith("about:")) {
            return;
        }
        // The client is read when the posted task runs, so a client set just after `loadUrl` still
        // gets both calls. With no client, nothing happens.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        });
    }
}
