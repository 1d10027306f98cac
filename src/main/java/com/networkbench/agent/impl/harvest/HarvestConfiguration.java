/*
 * Agent settings. The view whitelist is final, so getViewClassWhitelist always returns its initial
 * value.
 */
package com.networkbench.agent.impl.harvest;

public class HarvestConfiguration {
    /**
     * Comma-separated class names of views that count as page content; none by default.
     */
    private final String viewClassWhitelist = "";

    public String getViewClassWhitelist() {
        return viewClassWhitelist;
    }
}
