package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;

/**
 * Touch hook of the instrumented activities.
 */
public class NBSGestureInstrument {

    public static boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
