/*
 * Asks the system once for the tick rate, caches it in a static under the class lock, and falls
 * back to 100 when the answer is missing or not positive.
 */
package com.networkbench.agent.impl.performance.thread;

import android.system.Os;
import android.system.OsConstants;

class CpuClock {
    /**
     * Linux's USER_HZ, used when the system cannot be asked.
     */
    private static final long DEFAULT_TICKS_PER_SECOND = 100L;
    private static long ticksPerSecond;

    /**
     * Clock ticks per second, the unit of the CPU times in /proc stat files.
     */
    static synchronized long getTicksPerSecond() {
        if (ticksPerSecond <= 0) {
            try {
                // android.system.Os needs API 21; on older runtimes the call throws and the
                // fallback applies.
                ticksPerSecond = Os.sysconf(OsConstants._SC_CLK_TCK);
            } catch (Throwable e) {
                // not available on this runtime
            }
            if (ticksPerSecond <= 0) {
                ticksPerSecond = DEFAULT_TICKS_PER_SECOND;
            }
        }
        return ticksPerSecond;
    }
}
