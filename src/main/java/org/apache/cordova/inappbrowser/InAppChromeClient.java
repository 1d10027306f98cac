/*
 * An empty WebChromeClient subclass. Its constructor takes the web view, activity and Cordova
 * interface but stores none of them, so every callback keeps WebChromeClient's default.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.webkit.WebChromeClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Base chrome client of the in-app browser dialog's web view. Its subclass
 * FullScreenInAppChromeClient keeps what it is built with and does the full-screen (video) work;
 * nothing else is asked of this base.
 */
public class InAppChromeClient extends WebChromeClient {

    public InAppChromeClient(CordovaWebView webView, Activity activity, CordovaInterface cordova) {
    }
}
