/*
 * Exposes only whether the request is done, for code that waits on page requests.
 */
package com.networkbench.agent.impl.data.type;

/**
 * A network request that a page waits for before it counts as loaded.
 */
public interface TrackedRequest {

    boolean isFinished();
}
