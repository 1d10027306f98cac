/*
 * FpsThreadMonitor drives it through onFrameStart, onFrame and onFrameEnd; frameStarted is
 * volatile so isFrameStarted can be read from another thread, while the bucketing itself runs
 * later on the module's executor.
 */
package com.networkbench.agent.impl.performance.fps;

import com.networkbench.agent.impl.performance.fps.listener.FrameObserver;

import java.util.HashMap;

/**
 * Hands each frame to the module's executor as a FrameTask, which buckets it into frameCounts.
 * frameCounts and lastRecordTime are touched only on that executor.
 */
class FrameListener implements FrameObserver {
    final FpsModule fpsModule;
    final HashMap<Integer, Integer> frameCounts = new HashMap<>();
    /**
     * nanoTime, so durations do not jump when the wall clock is changed.
     */
    long lastRecordTime = System.nanoTime();
    private volatile boolean frameStarted;
    private String lastActivity;

    FrameListener(FpsModule fpsModule) {
        this.fpsModule = fpsModule;
    }

    @Override
    public boolean isFrameStarted() {
        return frameStarted;
    }

    @Override
    public void onFrameStart() {
        frameStarted = true;
    }

    @Override
    public void onFrame(String activityName, long frameTimeNs, boolean dropped) {
        // The first frame counts its own activity as the previous one; after frames on A, a frame
        // on B passes previous A and current B.
        String previousActivity = lastActivity == null ? activityName : lastActivity;
        lastActivity = activityName;
        // The histogram covers the time since it was last recorded, in milliseconds.
        long duration = (System.nanoTime() - lastRecordTime) / 1000000L;
        fpsModule.executor.execute(new FrameTask(this, previousActivity, frameTimeNs, activityName, duration));
    }

    @Override
    public void onFrameEnd() {
        frameStarted = false;
    }
}
