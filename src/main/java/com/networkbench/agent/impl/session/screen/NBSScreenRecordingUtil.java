/*
 * Matches exact class names only, so a DecorView subclass, a window root of any other class or
 * null gives false.
 */
package com.networkbench.agent.impl.session.screen;

public class NBSScreenRecordingUtil {

    /**
     * True for the class of an activity window's root view (DecorView, a nested class of
     * PhoneWindow before API 24).
     */
    public static boolean isDecorViewClass(String className) {
        return "com.android.internal.policy.DecorView".equals(className)
                || "com.android.internal.policy.PhoneWindow$DecorView".equals(className);
    }
}
