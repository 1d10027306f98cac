package com.networkbench.agent.impl.performance.thread;

import java.io.Closeable;

class StreamUtils {

    static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
