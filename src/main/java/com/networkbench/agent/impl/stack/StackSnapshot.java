/*
 * Both fields are final, and the array is kept as passed, not copied, so its owner must not change
 * it afterwards.
 */
package com.networkbench.agent.impl.stack;

/**
 * A thread's stack at one moment (wall-clock milliseconds).
 */
public class StackSnapshot {
    public final long time;
    public final StackTraceElement[] stackTrace;

    public StackSnapshot(long time, StackTraceElement[] stackTrace) {
        this.time = time;
        this.stackTrace = stackTrace;
    }
}
