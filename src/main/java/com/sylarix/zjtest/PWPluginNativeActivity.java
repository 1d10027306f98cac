/*
 * Shows a recognized business card for review and reports the edited result back to MainActivity.
 * MainActivity posts the card to pwHandler as message 1024, which stores it in the static card and
 * refreshes the screen if one is already shown. onCreate turns the stored card into a one-element
 * JSON array in the "json" extra before the base screen is built, and registers itself in shown
 * unless another instance is already showing. finish posts result to MainActivity's handler, and
 * onDestroy drops the registration.
 */
package com.sylarix.zjtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylarix.zjtest.xincheng.ocr.ShowBusiCInfoActivity;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review of a business card that MainActivity recognized (handler 108): the business-card screen,
 * fed from pwHandler instead of an intent extra, sending its JSON back to MainActivity's handler
 * as Constants.PW_result.
 */
public class PWPluginNativeActivity extends ShowBusiCInfoActivity {
    /** The card of the last message 1024. MainActivity sends it before this screen is created. */
    private static JSONObject card = new JSONObject();
    /**
     * The one live instance that receives later cards, or null.
     */
    private static PWPluginNativeActivity shown;

    /**
     * Runs on the main thread, so card and shown are touched only there, alongside the lifecycle
     * methods.
     */
    public static Handler pwHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1024) {
                card = (JSONObject) msg.obj;
                if (shown != null) {
                    // Uses the same one-element array form that onCreate puts in the extra.
                    shown.getBusiCInfo(new JSONArray().put(card).toString());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the extra is in place when the base screen is created.
        getIntent().putExtra("json", new JSONArray().put(card).toString());
        super.onCreate(savedInstanceState);
        if (shown != null && !shown.isFinishing()) {
            // MainActivity starts this screen on each report of the card (handler 108 comes twice): one shows it.
            finish();
            return;
        }
        // Only the first instance gets here; duplicates finish above and never register.
        shown = this;
    }

    @Override
    public void finish() {
        MainActivity mainActivity = MyApplication.getInstance().mainActivity;
        // Nothing is sent when the base screen has no result or MainActivity is not available.
        if (result != null && mainActivity != null) {
            mainActivity.handler.obtainMessage(Constants.PW_result, result).sendToTarget();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // This check stops a finishing duplicate from clearing the registration of the screen that
        // is still shown.
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }
}
