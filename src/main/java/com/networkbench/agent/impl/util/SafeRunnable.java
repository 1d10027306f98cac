/*
 * run is final, so work goes in tryCatchRun; because nothing escapes, a periodic scheduler keeps
 * repeating the task after a failure.
 */
package com.networkbench.agent.impl.util;

/**
 * A Runnable whose errors are logged instead of reaching the thread or scheduler that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            tryCatchRun();
        } catch (Throwable e) {
            Logger.error("SafeRunnable", "task failed", e);
        }
    }

    public abstract void tryCatchRun();
}
