/*
 * Plain mutable record with public fields and no checks; toString lists every field. A cpuUsage of
 * 0.5 means half a core, such as 50 ticks at 100 ticks per second over one second of wall time.
 */
package com.networkbench.agent.impl.performance.thread.model;

/**
 * One thread's CPU counters read from /proc.
 */
public class ThreadExceptionItem {
    public String name;
    public int tid;
    /**
     * utime + stime in clock ticks.
     */
    public long cpuTime;
    /**
     * Wall-clock milliseconds when cpuTime was read.
     */
    public long collectTime;
    /**
     * Share of one core used since collectTime.
     */
    public float cpuUsage;
    public int nice;

    @Override
    public String toString() {
        return "ThreadExceptionItem{name=" + name + ", tid=" + tid + ", cpuTime=" + cpuTime
                + ", collectTime=" + collectTime + ", cpuUsage=" + cpuUsage + ", nice=" + nice + "}";
    }
}
