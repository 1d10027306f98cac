/*
 * Four page outcomes, each tied to a fixed integer code from 0 to 3 that getStatusCode returns.
 */
package com.networkbench.agent.impl.pagescan;

public enum PageStatus {
    PAGE_STATUS_UNKNOWN(0), PAGE_STATUS_NORMAL(1), PAGE_STATUS_TIMEOUT(2), PAGE_STATUS_INTERRUPT(3);

    private final int statusCode;

    PageStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
