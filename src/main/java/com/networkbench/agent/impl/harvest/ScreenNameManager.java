/*
 * Holds two static names that lifecycle hooks write and other agent threads read; volatile lets a
 * reader see the latest write without locking, though the two names are not set together
 * atomically.
 */
package com.networkbench.agent.impl.harvest;

/**
 * Names of what the user currently sees: the activity, set by the activity hooks, and the screen,
 * which is that activity or the fragment last shown in it.
 */
public class ScreenNameManager {
    private static volatile String currentActivityName = "";
    private static volatile String currentScreenName = "";

    /**
     * Also resets the screen name, so a fragment name never outlives its activity; a fragment name
     * must be set after this call to stick.
     */
    public static void setCurrentActivityName(String name) {
        currentActivityName = name;
        currentScreenName = name;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static void setCurrentScreenName(String name) {
        currentScreenName = name;
    }

    public static String getCurrentScreenName() {
        return currentScreenName;
    }
}
