/*
 * A Dialog whose back button consults the SignaPlugin given through setInAppBrowser. Until one is
 * set, back only dismisses.
 */
package org.apache.cordova.inappbrowser;

import android.app.Dialog;
import android.content.Context;

import com.sylarix.zjtest.xincheng.plugin.SignaPlugin;

/**
 * The in-app browser's dialog. Back goes one page back in its web view when the plugin allows the
 * hardware back button there and a page is behind; otherwise it closes the browser through the
 * plugin (or just dismisses when no plugin is set).
 */
public class InAppBrowserDialog extends Dialog {

    private SignaPlugin inAppBrowser;

    public InAppBrowserDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setInAppBrowser(SignaPlugin browser) {
        this.inAppBrowser = browser;
    }

    @Override
    public void onBackPressed() {
        if (inAppBrowser == null) {
            dismiss();
        } else if (inAppBrowser.hardwareBack() && inAppBrowser.canGoBack()) {
            inAppBrowser.goBack();
        } else {
            inAppBrowser.closeDialog();
        }
    }
}
