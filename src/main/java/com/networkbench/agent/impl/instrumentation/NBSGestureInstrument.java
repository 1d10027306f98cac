/*
 * One detector, built on the first touch, serves every activity; each event goes to it and its
 * answer is returned as the hook's result.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.networkbench.agent.impl.gesture.GestureCollection;
import com.networkbench.agent.impl.gesture.GestureTracker;
import com.networkbench.agent.impl.util.AgentContext;

/**
 * Touch hook of the instrumented activities: hands each touch to the gesture tracker.
 */
public class NBSGestureInstrument {

    private static GestureDetector detector;

    public static boolean dispatchTouchEvent(MotionEvent event) {
        if (detector == null) {
            // Needs the context stored by attachBaseContextBeginIns; built only once, so the
            // context read here stays for the detector's whole life.
            detector = new GestureDetector(AgentContext.getInstance().getContext(), new GestureTracker(new GestureCollection()));
        }
        return detector.onTouchEvent(event);
    }
}
