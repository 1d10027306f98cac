/*
 * Static wrappers over android.util.Log: debug and error always use the NBSAgent tag, while both
 * log overloads take the caller's tag and write at info level.
 */
package com.networkbench.agent.impl.format;

import android.util.Log;

/**
 * Agent log for the performance parts, written to android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "NBSAgent";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }
}
