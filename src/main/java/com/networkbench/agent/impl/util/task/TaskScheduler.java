/*
 * One daemon thread runs the scheduled task; the lock keeps schedule and cancel from racing over
 * future.
 */
package com.networkbench.agent.impl.util.task;

import com.networkbench.agent.impl.util.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Repeats one task at a time on its own thread; scheduling a new task cancels the previous one.
 */
public class TaskScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NBSTaskScheduler"));
    private ScheduledFuture<?> future;

    public synchronized void schedule(Runnable task, int intervalMs, int delayMs) {
        cancel();
        // delayMs comes before intervalMs here; each run starts intervalMs after the previous one
        // ends, and a run that throws stops all later runs.
        future = executor.scheduleWithFixedDelay(task, delayMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (future != null) {
            // false lets a running pass finish; with one thread it cannot overlap the new task.
            future.cancel(false);
            future = null;
        }
    }
}
