/*
 * Takes touch gestures, keeps a screenshot for each gesture that arrives at least 300 ms after the
 * last kept one, and detects rage clicks from quick, close downs. processGesture runs
 * filterGesture, which appends gestures that are too soon onto the last kept gesture's
 * droppedGestures queue, then evaluateGesture, which sees every gesture whether dropped or not.
 * Downs go through recordGesture, which holds the last two downs in currentGesture,
 * previousGesture and gestureStack. A third down close to both in time and place produces a single
 * rage click event, and a fling clears the remembered downs.
 */
package com.networkbench.agent.impl.gesture;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.harvest.HarvestData;
import com.networkbench.agent.impl.session.Event;
import com.networkbench.agent.impl.session.screen.NBSScreenShotController;
import com.networkbench.agent.impl.util.AgentContext;
import com.networkbench.agent.impl.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

public class GestureCollection {
    private static final String TAG = "NBSGestureCollection";
    private static final int GESTURE_WINDOW = 300;
    private static final int RAGE_TIMEOUT = 10000;


    protected GestureRecord currentGesture;
    protected GestureRecord previousGesture;
    protected GestureRecord lastGesture;

    boolean rageReported = false;
    protected Stack<GestureRecord> gestureStack;
    /**
     * Time of the last gesture that was not dropped. It starts at 0, so the first gesture is
     * always kept and lastGesture is set before any later drop appends to it.
     */
    private long lastGestureTime ;

    public GestureCollection() {
        gestureStack = new Stack();
        lastGestureTime = 0;
    }

    public void processGesture(TouchGesture gesture) {
        Logger.debug(TAG, "processGesture:" + gesture.toString());
        filterGesture(gesture);
        evaluateGesture(gesture);
    }

    protected void filterGesture(TouchGesture gesture) {
        if (shouldDropGesture(gesture)) {
            Logger.debug(TAG, "drop gesture type is:" + gesture.getGestureType().name());
            lastGesture.droppedGestures.add(gesture);
        } else {
            Logger.debug(TAG, "add gesture to queue gesture type is:" + gesture.getGestureType());
            lastGesture = gesture;
            takeScreenShot(System.currentTimeMillis(), gesture);
        }
    }

    protected void evaluateGesture(GestureRecord gesture) {
        if (!AgentContext.getInstance().isRageClickEnabled()) {
            return;
        }

        if (gesture.getGestureType() == GestureType.FLING) {
            Logger.debug(TAG, "dropFlingWithDown invoke");
            resetGestures();
        } else if (!this.isDownType(gesture.getGestureType())) {
            Logger.debug(TAG, "gestureType is not suit for angry hit:" + gesture.getGestureType());
        } else {
            recordGesture(gesture);
        }
    }

    protected boolean shouldDropGesture(GestureRecord gesture) {
        Logger.debug(TAG, "shouldDropGesture  gesture :" + gesture.getTime());
        // Strictly less drops: after a kept gesture at 1000 ms, 1200 is dropped and 1300 is kept.
        // Drops leave lastGestureTime unchanged, so a burst at 1000, 1100, 1200 and 1300 keeps
        // only 1000 and 1300.
        if (gesture.getTime() - lastGestureTime < getGestureWindow()) {
            Logger.debug(TAG, "shouldDropGesture  lastMotionEventTime :" + lastGestureTime);
            return true;
        } else {
            this.lastGestureTime = gesture.getTime();
            Logger.debug(TAG, "shouldDropGesture  new :" + lastGestureTime);
            return false;
        }
    }

    protected int getGestureWindow() {
        return GESTURE_WINDOW;
    }

    protected int getRageTimeout() {
        return RAGE_TIMEOUT;
    }

    protected void takeScreenShot(long time, TouchGesture gesture) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug(TAG, "os version is small 8.0, skip screen shot");
            return;
        }

        NBSScreenShotController.getShotController(NBSScreenShotController.ShotControllerType.SCREEN_SHOT_TYPE)
                .doShot(time, gesture, null);
    }


    protected void recordGesture(GestureRecord gesture) {
        // Any processType other than 0 skips rage detection entirely, including the stack and
        // field updates below.
        if (AgentContext.processType != 0) {
            Logger.debug(TAG, "angry happened  isMainProcess :  not  .. ");
            return;
        }

        // Two earlier downs are needed, so after start or a fling the third down is the first that
        // can be reported.
        if (this.currentGesture != null && previousGesture != null) {
            if (this.isRageSequence(gesture)) {
                // Reports once per run of matching downs; the first non-matching down, or a fling,
                // re-arms the report.
                if (!rageReported) {
                    reportRageClick(gesture);
                    rageReported = true;
                }
            } else {
                rageReported = false;
            }
        }

        // Pushed after the check, so during a report the top two stack entries are currentGesture
        // and previousGesture; older entries are dropped, since a report reads only those two.
        if (gestureStack.size() >= 2) {
            gestureStack.remove(0);
        }
        gestureStack.add(gesture);
        previousGesture = currentGesture;
        currentGesture = gesture;
    }

    protected boolean isRageSequence(GestureRecord gesture) {
        // Example: downs at 0 ms (100,100), 200 ms (150,100) and 400 ms (150,180) match, since
        // each 200 ms gap is within 300 ms and the 50 and 80 px steps are within 100 px. Only
        // consecutive pairs are measured, so a run can span 600 ms and 200 px.
        if (!gesture.exceedsTimeWindow(currentGesture) && !currentGesture.exceedsTimeWindow(previousGesture)) {
            return !previousGesture.exceedsDistance(currentGesture) && !currentGesture.exceedsDistance(gesture);
        } else {
            return false;
        }
    }

    private void reportRageClick(GestureRecord gesture) {
        Event event = new Event("rage click", 3, null);
        // The two stack entries popped here are currentGesture and previousGesture, given the push
        // order in recordGesture; the triggering down becomes the third point.
        ArrayList touchMap = gesture.buildTouchMap(gestureStack, getTouchOrientation());
        try {
            // A serialization failure is swallowed, so the event is still added, only without the
            // touchMap attribute.
            event.getAttributes().add("touchMap", new Gson().toJsonTree(touchMap, new TypeToken<ArrayList>() {
            }.getType()));
        } catch (Throwable e) {
        }
        HarvestData.getSpanDatas().addEvent(event);
        // Once recordGesture pushes the triggering down after this, the stack holds only that one
        // entry.
        gestureStack.clear();
    }

    protected int getTouchOrientation() {
        Context context = AgentContext.getInstance().getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, is reported as 1.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 0;
        } else {
            return 1;
        }
    }

    private boolean isDownType(GestureType gestureType) {
        return gestureType == GestureType.DOWN;
    }

    /**
     * The stack is left as it is. The next report needs two fresh downs first, and their pushes
     * replace the older entries.
     */
    private void resetGestures() {
        previousGesture = null;
        currentGesture = null;
        rageReported = false;
    }
}
