/*
 * Plays a page's custom views, such as full-screen video, inside the in-app browser's dialog.
 * onShowCustomView hides the browser content view, switches the activity to landscape with the
 * full-screen flag, and puts the custom view in the dialog. onHideCustomView undoes each of those
 * steps and puts contentView back, so the two calls must come in pairs.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class FullScreenInAppChromeClient extends InAppChromeClient {

    private View fullScreenView;
    private ViewGroup contentView;
    private CordovaWebView webView;
    private Dialog dialog;
    private CordovaInterface cordova;
    private Activity mAct;

    public FullScreenInAppChromeClient(CordovaWebView webView, Activity act, CordovaInterface cordova, ViewGroup contentView, Dialog dialog) {
        super(webView,act, cordova);
        this.webView = webView;
        this.cordova = cordova;
        this.mAct = act;
        this.contentView = contentView;
        this.dialog = dialog;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        fullScreenView = view;

        mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView.setVisibility(View.GONE);
        // setContentView replaces the dialog's whole view tree, so contentView is kept in a field
        // and restored on hide.
        dialog.setContentView(fullScreenView);

        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // UNSPECIFIED hands orientation back to the system rather than to whatever was requested
        // before the custom view was shown.
        mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView.setVisibility(View.VISIBLE);
        dialog.setContentView(contentView);
        fullScreenView = null;

        super.onHideCustomView();
    }
}
