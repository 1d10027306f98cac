/*
 * Gesture record that starts from one MotionEvent and keeps copies of the events added after it,
 * in arrival order.
 */
package com.networkbench.agent.impl.gesture;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A gesture with the motion events that followed its first one.
 */
public class TouchGesture extends GestureRecord {
    private final List<MotionEvent> motionEvents = new ArrayList<>();

    /**
     * GestureRecord stamps the record with its own clock reading; time is the caller's reading of
     * the same clock and is not kept again.
     */
    public TouchGesture(GestureType gestureType, MotionEvent e, String pageName, long time) {
        super(gestureType, e, pageName);
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and can change its
     * contents.
     */
    public List<MotionEvent> getMotionEvents() {
        return motionEvents;
    }

    public void addMotionEvent(MotionEvent e) {
        // The system recycles the event after dispatch, so a copy is kept.
        motionEvents.add(MotionEvent.obtain(e));
    }
}
