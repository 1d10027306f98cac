/*
 * onFrame carries the activity name, a nanosecond frame time and whether the frame was dropped;
 * isFrameStarted tells whether a start is open.
 */
package com.networkbench.agent.impl.performance.fps.listener;

/**
 * Receives main-looper frames from FpsThreadMonitor: a start, the frame itself, then an end.
 */
public interface FrameObserver {

    boolean isFrameStarted();

    void onFrameStart();

    void onFrame(String activityName, long frameTimeNs, boolean dropped);

    void onFrameEnd();
}
