/*
 * Static wrappers that send every message to logcat under one fixed tag. Warnings, errors and info
 * logs are always written, while saveLogIfDebug writes only when that tag is loggable at DEBUG.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import android.util.Log;

/**
 * SDK的日志输出，写入系统日志（logcat）。
 */
public class AnySignLogger {

    private static final String TAG = "AnySign";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr, String msg) {
        Log.e(TAG, msg, tr);
    }

    /**
     * @param printStack 是否同时输出调用栈
     */
    public static void saveLog(String msg, boolean printStack) {
        // A new Throwable records the caller's stack; with null, only the message is logged.
        Log.i(TAG, msg, printStack ? new Throwable() : null);
    }

    /**
     * 只在可调试级别打开时输出
     */
    public static void saveLogIfDebug(String msg, boolean printStack) {
        // Debug output appears only after the tag's log level has been lowered to DEBUG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, msg, printStack ? new Throwable() : null);
        }
    }

    /**
     * @param printStack 是否输出异常的调用栈
     */
    public static void saveExceptionInfo(Exception e, boolean printStack) {
        // The message is the exception's toString, and its stack is added only when printStack is
        // true.
        Log.e(TAG, e.toString(), printStack ? e : null);
    }
}
