/*
 * Captures the stack trace of a given thread at a fixed delay on a single background scheduler
 * thread and keeps the most recent captures in a bounded queue. start configures the interval and
 * queue bound once, resets the queue and schedules the capture task. stop cancels the task, shuts
 * the scheduler down and empties the queue, and a later start builds a new scheduler. The capture
 * task trims the queue to maxCount entries by dropping the oldest, and getSnapshots returns the
 * first maxCount - 1 entries of a copy of it.
 */
package com.networkbench.agent.impl.stack;

import com.networkbench.agent.impl.util.ConfigUtil;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.agent.impl.util.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StackSampler {

    private static final String TAG = "ANR.NBSStackService";
    private final int maxTime = 10000;
    /**
     * Non-null while sampling is scheduled; start uses it to ignore repeated calls, and toString
     * reports it as isRunning.
     */
    ScheduledFuture<?> sampleTask;
    private int interval = 100;
    private int maxCount;
    private Thread mainThread;
    private ScheduledExecutorService scheduler;
    private final ConcurrentLinkedQueue<StackSnapshot> stackTraceQueue = new ConcurrentLinkedQueue();
    private final int timeOffset;

    /**
     * Set by the first configureInterval call and never cleared, so interval and maxCount are
     * computed once per instance, even across stop and start.
     */
    private boolean started;

    public StackSampler(int interval, Thread mainThread, int timeOffset) throws Exception {
        // An interval of 0 is rejected; -1 selects the window-based mode in configureInterval.
        if (interval != 0) {
            this.interval = interval;
            this.started = false;
            this.timeOffset = timeOffset;
            createScheduler();
            this.mainThread = mainThread;
        } else {
            throw new Exception("interval ==0 , stop running!!!");
        }
    }

    private void configureInterval(int interval) {
        if (started) {
            return;
        }
        started = true;

        // -1 means one fifth of the sample window, with a fixed bound of 6 entries; for example, a
        // 5000 ms window gives a 1000 ms interval. Otherwise the bound comes from the window minus
        // timeOffset.
        if (this.interval == -1) {
            this.interval = (ConfigUtil.getSampleWindowMillis() / 5);
            maxCount = 6;
        } else {
            this.interval = interval;
            computeMaxCount(ConfigUtil.getSampleWindowMillis() - this.timeOffset,this.interval);
        }

        Logger.debug(TAG, "interval:" + this.interval + ", maxCount:" + maxCount);
    }

    // Number of samples needed to cover the duration at the given interval, plus one.
    private void computeMaxCount(int duration, int interval) {

        // Example: 5000 ms at 100 ms gives 51; 5000 ms at 300 ms gives ceil(16.67) + 1 = 18.
        if (duration % interval == 0) {
            maxCount = duration / interval + 1;
        } else {

            maxCount = (int) Math.ceil((double) duration / interval) + 1;

        }
    }

    private void createScheduler() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void start() {
        if (null != sampleTask) {
            return;
        }
        configureInterval(this.interval);


        // stop shuts the scheduler down for good, so a restart needs a fresh executor.
        if (null == scheduler || scheduler.isShutdown()) {
            createScheduler();
        }
        clear();

        sampleTask = scheduler.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void tryCatchRun() {
                // The timestamp is taken before the stack is read, so it marks when the capture
                // began. Empty traces, or traces whose first frame is null, are skipped rather
                // than stored.
                long currentTime = System.currentTimeMillis();
                StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
                if (stackTraceElements == null || stackTraceElements.length == 0) {
                    Logger.debug(TAG, "stackTraceElements is null or empty");
                    return;
                }
                if (stackTraceElements[0] == null){
                    Logger.debug(TAG, "stackTraceElements[0] is null");
                    return;
                }

                StackSnapshot snapshot = new StackSnapshot(currentTime, stackTraceElements);
                // Evicts the oldest snapshot before adding one, so the queue holds at most
                // maxCount entries; the scheduler's single thread is the only writer.
                if (stackTraceQueue.size() >= maxCount) {
                    stackTraceQueue.poll();
                }
                stackTraceQueue.offer(snapshot);
            }

        }, 0, interval, TimeUnit.MILLISECONDS);
    }


    public void stop() {
        try {
            if (null != sampleTask) {
                // cancel(true) may interrupt a capture that is in progress.
                sampleTask.cancel(true);
                sampleTask = null;
            }

            if (null != scheduler && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
            stackTraceQueue.clear();
        } catch (Throwable ex) {

        }
    }


    public List<StackSnapshot> getSnapshots() {
        // The copy keeps FIFO order, so index 0 is the oldest snapshot.
        ArrayList<StackSnapshot> samples = new ArrayList(stackTraceQueue);
        ArrayList<StackSnapshot> stackInfo = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            StackSnapshot snapshot = samples.get(i);

            // Only the first maxCount - 1 snapshots are returned, so with a full queue of 51 the
            // newest one is left out.
            if (i < maxCount - 1){
                stackInfo.add(snapshot);
            }

        }
        return stackInfo;
    }

    public void clear() {
        stackTraceQueue.clear();
    }

    @Override
    public String toString() {
        return "NBSStackService{" +
                "MAX_TIME=" + maxTime +
                ", isRunning=" + (null != sampleTask) +
                ", interval=" + interval +
                ", maxCount=" + maxCount +
                ", mainThread=" + mainThread +
                ", scheduler=" + scheduler +
                ", stackTraceQueue=" + stackTraceQueue +
                '}';
    }
}
