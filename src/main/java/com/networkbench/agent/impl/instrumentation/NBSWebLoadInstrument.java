/*
 * Both hooks call the WebView method directly; loadUrl first casts its View argument to WebView.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView page loads and client changes of the app, handed on unchanged.
 */
public class NBSWebLoadInstrument {

    /**
     * A view that is not a WebView makes the cast throw ClassCastException.
     */
    public static void loadUrl(View view, String url) {
        ((WebView) view).loadUrl(url);
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
