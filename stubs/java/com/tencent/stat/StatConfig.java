package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for the mobile statistics SDK's configuration (com.tencent.stat.StatConfig), an
 * analytics service that is not served on a public registry. Nothing is reported anywhere.
 */
public class StatConfig {

    /**
     * In this stub the app key is dropped, while the statistics SDK's setAppKey sets the key that
     * its reports are made under.
     */
    public static void setAppKey(Context context, String appKey) {
    }
}
