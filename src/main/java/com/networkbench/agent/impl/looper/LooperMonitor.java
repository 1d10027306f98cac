/*
 * A single shared monitor becomes the main looper's printer on each register. println keeps only
 * dispatch lines and calls listeners from a copy taken under the list's lock, so a callback may
 * register or unregister without deadlock or ConcurrentModificationException.
 */
package com.networkbench.agent.impl.looper;

import android.os.Looper;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the start and end of each message the main looper dispatches. The looper prints a line
 * starting with ">" before and one starting with "<" after each message to its logging printer.
 */
public class LooperMonitor implements Printer {
    private static final LooperMonitor MAIN = new LooperMonitor();
    private final List<DispatchListener> listeners = new ArrayList<>();

    public static void register(DispatchListener listener) {
        synchronized (MAIN.listeners) {
            // Registering the same listener twice leaves one entry.
            if (!MAIN.listeners.contains(listener)) {
                MAIN.listeners.add(listener);
            }
        }
        // Installed on every call, replacing any printer set earlier on the main looper.
        Looper.getMainLooper().setMessageLogging(MAIN);
    }

    public static void unregister(DispatchListener listener) {
        synchronized (MAIN.listeners) {
            // The printer stays installed after the last listener leaves, and a removed listener
            // gets no end for a message it saw start.
            MAIN.listeners.remove(listener);
        }
    }

    @Override
    public void println(String line) {
        boolean start = line.startsWith(">");
        if (!start && !line.startsWith("<")) {
            return;
        }
        List<DispatchListener> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (DispatchListener listener : current) {
            if (start && listener.isValid()) {
                listener.dispatchStart();
            } else if (!start && listener.dispatching) {
                // An end goes only to listeners that saw the start, even if they turned invalid.
                listener.dispatchEnd();
            }
        }
    }

    public abstract static class DispatchListener {
        /**
         * Set by dispatchStart and cleared by dispatchEnd; an override that skips the super call
         * leaves it false, and that listener then never gets an end.
         */
        private boolean dispatching;

        public abstract boolean isValid();

        public void dispatchStart() {
            dispatching = true;
        }

        public void dispatchEnd() {
            dispatching = false;
        }
    }
}
