/*
 * Records one frame duration into its FrameListener's span histogram. Before that, it flushes the
 * histogram to FpsModule when ten seconds have passed since the last flush or the activity has
 * changed.
 */
package com.networkbench.agent.impl.performance.fps;

import com.networkbench.agent.impl.format.LogUtil;

import java.util.HashMap;

class FrameTask implements Runnable {
    final FrameListener listener;
    final String previousActivity;
    final long frameTimeNs;
    final String activityName;
    final long duration;

    FrameTask(FrameListener listener, String previousActivity, long frameTimeNs, String activityName, long duration) {
        this.listener = listener;
        this.previousActivity = previousActivity;
        this.frameTimeNs = frameTimeNs;
        this.activityName = activityName;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            long now = System.nanoTime();
            // The L on the last factor makes the final product a long, and 10*1000*1000 still fits
            // in an int. On an activity change the flush goes under previousActivity, so counted
            // frames stay with the screen they were counted on.
            if (now - listener.lastRecordTime >= 10 * 1000 * 1000 * 1000L || !previousActivity.equals(activityName)) {
                final HashMap<Integer, Integer> snapshot = new HashMap<>(listener.frameCounts);
                listener.frameCounts.clear();
                listener.fpsModule.recordFrames(previousActivity, snapshot, duration);
                listener.lastRecordTime = now;
            }
            // number of 60Hz frame intervals the frame took
            int frameSpan = (int) (frameTimeNs / 16666666L);
            // The frame is bucketed after any flush, so it opens the new window. For example, 40
            // ms (40,000,000 ns) falls into span 2.
            if (listener.frameCounts.containsKey(frameSpan)) {
                listener.frameCounts.put(frameSpan, listener.frameCounts.get(frameSpan) + 1);
            } else {
                listener.frameCounts.put(frameSpan, 1);
            }
        } catch (Throwable e) {
            LogUtil.log(FpsModule.TAG, "doFrame  error-->" + e.getMessage());
        }
    }
}
