/*
 * Lifecycle hooks: attachBaseContextBeginIns hands the context to AgentContext, and the begin
 * hooks of create, start, restart and resume all record the activity's class name through
 * ScreenNameManager. Every end hook and activityStop do nothing, so the name stays on the last
 * activity to pass one of those begin hooks.
 */
package com.networkbench.agent.impl.instrumentation;

import android.app.Activity;
import android.content.Context;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.util.AgentContext;

/**
 * Application and activity lifecycle hooks. The application's context goes to the agent's context;
 * the activity hooks keep the current activity (screen) name that the agent's page, frame and
 * gesture parts read.
 */
public class NBSAppInstrumentation {

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }

    public static void attachBaseContextBeginIns(Context context) {
        // Must run before anything reads AgentContext's context; until then getContext returns
        // null.
        AgentContext.getInstance().setContext(context);
    }

    public static void attachBaseContextEndIns() {
    }

    public static void activityCreateBeginIns(Activity activity) {
        ScreenNameManager.setCurrentActivityName(activity.getClass().getName());
    }

    public static void activityCreateEndIns() {
    }

    public static void activityStartBeginIns(Activity activity) {
        ScreenNameManager.setCurrentActivityName(activity.getClass().getName());
    }

    public static void activityStartEndIns() {
    }

    public static void activityRestartBeginIns(Activity activity) {
        ScreenNameManager.setCurrentActivityName(activity.getClass().getName());
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(Activity activity) {
        // Resume sets the name again, so going back to an earlier activity restores its name even
        // though that activity is not created anew.
        ScreenNameManager.setCurrentActivityName(activity.getClass().getName());
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStop(Activity activity) {
    }
}
