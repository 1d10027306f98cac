package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the QQ share SDK's entry point (com.tencent.tauth.Tencent), which is not served on
 * a public registry. shareToQQ hands the page (title, summary, target URL, image URLs) to the QQ
 * app's share screen and asks for its result under REQUEST_QQ_SHARE; the caller's
 * onActivityResult answers from that. With no QQ app on the device the listener's onError is
 * called instead.
 */
public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Each call builds a new instance and the context is ignored in this stub, unlike the QQ SDK,
     * whose createInstance keeps one shared instance for an app ID and makes use of the context.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.getString("summary"), params.getString("targetUrl")}) {
            if (part != null) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(QQ_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra("appId", appId);
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        if (images != null) {
            intent.putStringArrayListExtra("imageUrl", images);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-1, "QQ is not installed"));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }
}
