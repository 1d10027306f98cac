/*
 * Wraps a MainActivity started with the ShowLoginIndex action, plus a CordovaPage on it, so tests
 * can send SignaPlugin actions as the page would and collect their callback results. Sending idles
 * the main looper at once. result() and waitUntil() alternate 50 ms sleeps with idling, so work
 * finishing on other threads can post back. Results taken from the page but not yet asked for are
 * kept in received, so several callback ids can be fetched in any order.
 */
package com.sylarix.zjtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sylarix.zjtest.host.CordovaPage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app as the plugin tests drive it: MainActivity started for ShowLoginIndex (the H5 index, as the app starts
 * it after the version check), and the page's side of its Cordova bridge.
 */
public class IndexPage {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaPage page;
    private final List<CordovaPage.Result> received = new ArrayList<>();

    public IndexPage() {
        // Runs before the activity is built, so nothing it does while starting can find roots
        // cached for an earlier test's folders.
        forgetFileProviderRoots();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent("android.intent.action.ShowLoginIndex")).setup();
        activity = controller.get();
        page = new CordovaPage(activity);
    }

    /**
     * FileProvider keeps the roots it read in a static cache; each test has its own app folders, so the roots of an
     * earlier test's folders are dropped.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the action as the page does (arguments: a JSON array, or one object) and returns its callback id. */
    public String send(String action, String args) throws Exception {
        // A single JSON object is wrapped in brackets so the plugin always gets an array;
        // arguments already starting with [ are passed as they are.
        String id = page.exec("SignaPlugin", action, args.startsWith("[") ? args : "[" + args + "]");
        // Idling runs what the action posted to the main looper before the id is handed back.
        idle();
        return id;
    }

    /** The first result sent back for the callback, waiting up to 10 s for background work; null if none came. */
    public CordovaPage.Result result(String callbackId) throws Exception {
        // 200 rounds of 50 ms make up the 10 s limit.
        for (int i = 0; i < 200; i++) {
            received.addAll(page.results());
            for (CordovaPage.Result r : received) {
                if (r.callbackId.equals(callbackId)) {
                    // Removing and then returning at once means the loop never iterates again
                    // after the change, so the list is never modified mid-iteration.
                    received.remove(r);
                    return r;
                }
            }
            Thread.sleep(50);
            idle();
        }
        return null;
    }

    /** Sends the action and returns its first result. */
    public CordovaPage.Result call(String action, String args) throws Exception {
        return result(send(action, args));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work run, up to 10 s, until done. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one that is already true returns without
        // waiting.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
