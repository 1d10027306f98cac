/*
 * Holds one gesture: its type, its touch position from the MotionEvent, the wall-clock time it was
 * built, the page name, and the later gestures GestureCollection dropped onto it.
 * GestureCollection compares records with exceedsTimeWindow and exceedsDistance to find rage
 * clicks, then calls buildTouchMap to turn the last three downs into JSON points.
 */
package com.networkbench.agent.impl.gesture;

import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.util.AgentContext;

import java.util.ArrayList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GestureRecord {
    private static final int TIME_THRESHOLD = 300;
    private static final int DISTANCE_THRESHOLD = 100;
    public float x;
    public float y;

    public boolean handled = false;
    private long time;
    private GestureType gestureType;
    private String page;
    public Queue<TouchGesture> droppedGestures ;

    public GestureRecord(GestureType gestureType, MotionEvent e, String pageName) {
        this.droppedGestures  = new ConcurrentLinkedQueue();
        this.gestureType = gestureType;
        x = e.getX();
        y = e.getY();
        // The time comes from the clock when the record is built, not from the MotionEvent's own
        // event time.
        time = System.currentTimeMillis();
        this.page = pageName;
    }

    public void setGestureType(GestureType gestureType) {
        this.gestureType = gestureType;
    }

    public long getTime() {
        return time;
    }

    public String getPage() {
        return page;
    }

    public GestureType getGestureType() {
        return gestureType;
    }

    protected boolean exceedsTimeWindow(GestureRecord other ) {
        // The difference is signed, so this is true only when this record is more than 300 ms
        // later than other; callers pass the earlier record as the argument.
        return time - other.time > getTimeWindow();
    }

    protected int getTimeWindow() {
        return TIME_THRESHOLD;
    }

    protected boolean exceedsDistance(GestureRecord other) {
        float distX = Math.abs(x - other.x);
        float distY = Math.abs(y - other.y);
        // Euclidean distance in the event's x and y coordinates. The test is strictly above 100,
        // so a step of 60 by 80 is exactly 100 and does not exceed it.
        double distance = Math.sqrt(distX * distX + distY * distY);
        return distance > DISTANCE_THRESHOLD;
    }

    /**
     * Pops the top two entries, so the stack must hold at least two or Stack.pop throws
     * EmptyStackException. Points come out oldest first: the second pop, then the first pop, then
     * this record.
     */
    public ArrayList buildTouchMap(Stack<GestureRecord> stack, int touchOrientation) {
        ArrayList touchMap = new ArrayList();
        GestureRecord current = stack.pop();
        GestureRecord previous = stack.pop();
        addTouchPoint(touchMap, previous, touchOrientation);
        addTouchPoint(touchMap, current, touchOrientation);
        addTouchPoint(touchMap, this, touchOrientation);
        return touchMap;
    }

    private void addTouchPoint(ArrayList touchMap, GestureRecord gesture, int touchOrientation) {
        JsonObject point = new JsonObject();
        point.add("timestamp", new JsonPrimitive(AgentContext.getInstance().getTimestamp(gesture.getTime())));
        point.add("x", new JsonPrimitive(gesture.x));
        point.add("y", new JsonPrimitive(gesture.y));
        point.add("or", new JsonPrimitive(touchOrientation));
        point.add("page", new JsonPrimitive(gesture.getPage()));
        touchMap.add(point);
    }

    @Override
    public String toString() {
        return "NBSGesture{gestureType=" + gestureType +
                ", gestureHappenedTime=" + time +
                ", motion=[" + x + "," + y + "]" + "}";
    }
}
