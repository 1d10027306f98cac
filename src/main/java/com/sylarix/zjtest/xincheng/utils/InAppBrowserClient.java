/*
 * Decides, for each URL, whether the in-app browser's web view loads it or hands it to another
 * app. It also copies each finished page's title into the given text field.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Web view client of the in-app browser page: http(s) and file pages load in the page, other
 * schemes (tel:, mailto:, ...) go to the app that handles them, and the title bar shows the title
 * of the page loaded.
 */
public class InAppBrowserClient extends WebViewClient {

    private final CordovaInterface cordova;
    private final EditText edittext;

    /**
     * The web view argument is not stored; only the Cordova interface and the text field are kept.
     */
    public InAppBrowserClient(CordovaInterface cordova, CordovaWebView webView, EditText edittext) {
        this.cordova = cordova;
        this.edittext = edittext;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            // false lets the web view load the page itself. The true returned below means the URL
            // was handed elsewhere.
            return false;
        }
        try {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();
        // A page with no title leaves the previous text in place.
        if (title != null && !title.isEmpty()) {
            edittext.setText(title);
        }
    }
}
