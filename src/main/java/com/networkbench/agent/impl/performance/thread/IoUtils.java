/*
 * Lets a finally block close a stream that may never have been opened: null is skipped and any
 * Throwable from close is swallowed.
 */
package com.networkbench.agent.impl.performance.thread;

import java.io.Closeable;

class IoUtils {

    /**
     * Closes the stream if there is one, ignoring any error.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}
