package com.networkbench.agent.impl.harvest;

/**
 * The current activity (screen) name, kept by the activity lifecycle hooks.
 */
public class ScreenNameManager {

    private static volatile String currentActivityName = "";

    public static void setCurrentActivityName(String name) {
        currentActivityName = name;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static String getCurrentScreenName() {
        return currentActivityName;
    }
}
