/*
 * Listens to Android's GestureDetector and turns its callbacks into TouchGesture records for
 * GestureCollection. A new record is built and forwarded on every down, and on a scroll that comes
 * at least 300 ms after the current record's time. Other callbacks only change the current record
 * in place: they mark it handled, retype it as a double tap, or append motion events. Forwarded
 * records are the same objects, so these later changes also show in whatever GestureCollection
 * kept.
 */
package com.networkbench.agent.impl.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.util.Logger;

public class GestureTracker implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private static final String TAG = "NBSGestureDetector";
    private GestureCollection gestureCollection;
    /**
     * Latest record built by onDown or onScroll. It stays null until the first down, which is why
     * the other callbacks check it.
     */
    TouchGesture currentGesture;
    private long startTime;

    public GestureTracker(GestureCollection gestureCollection) {
        this.gestureCollection = gestureCollection;

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Logger.debug(TAG, "Don't deal with onSingleTapConfirmed");
        if (currentGesture == null) {
            return false;
        } else {
            currentGesture.handled = true;
            return false;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Logger.debug(TAG, "onDoubleTap");
        if (currentGesture == null) {
            return false;
        } else {
            // Retypes the record that onDown already forwarded; GestureCollection saw it as a DOWN
            // when it arrived.
            currentGesture.setGestureType(GestureType.DOUBLE_TAP);
            return false;
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Logger.debug(TAG, "onDoubleTapEvent");
        if (currentGesture == null) {
            return false;
        } else {
            currentGesture.setGestureType(GestureType.DOUBLE_TAP_EVENT);

            // Only the first double-tap event is added to the record.
            if (currentGesture.getMotionEvents().size() < 1) {
                currentGesture.addMotionEvent(e);
            }
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.debug(TAG, "onDown");
        // Before a new record starts, the one being replaced is marked handled if it was not
        // already.
        if ((currentGesture != null) && (!currentGesture.handled)) {
            currentGesture.handled = true;
        }

        currentGesture = new TouchGesture(GestureType.DOWN, e, ScreenNameManager.getCurrentScreenName(), System.currentTimeMillis());
        forwardGesture(this.currentGesture);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger.debug(TAG, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.debug(TAG, "onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger.debug(TAG, "onScroll");
        if (currentGesture == null) {
            return false;
        }

        long timeSinceGesture = System.currentTimeMillis() - currentGesture.getTime();
        // Example: after a down at 1000 ms, a scroll at 1200 is appended to the down's record,
        // while a scroll at 1300 starts and forwards a SCROLL record; later scrolls are measured
        // from 1300.
        if (timeSinceGesture >= 300) {
            currentGesture.handled = true;
            currentGesture = new TouchGesture(GestureType.SCROLL, e2, ScreenNameManager.getCurrentScreenName(), System.currentTimeMillis());
            forwardGesture(currentGesture);
        } else {
            this.currentGesture.addMotionEvent(e2);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Logger.debug(TAG, "onLongPress");
        if (currentGesture == null) {
            return;
        }

        currentGesture.handled = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.debug(TAG, "onFling");
        if (currentGesture == null) {
            return false;
        }

        // A fling adds its last event and closes the record but forwards nothing, so no FLING
        // record reaches GestureCollection from this class.
        currentGesture.addMotionEvent(e2);
        currentGesture.handled = true;
        return false;
    }

    private void forwardGesture(TouchGesture gesture) {
        gestureCollection.processGesture(gesture);
    }
}
