/*
 * Each method passes tag and message straight to the matching Log level; the three-argument error
 * also logs the throwable's stack trace.
 */
package com.networkbench.agent.impl.util;

import android.util.Log;

/**
 * Tagged agent log, written to android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
