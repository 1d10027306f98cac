/*
 * Each constant carries the lowercase string a view's status tag holds; getViewStatusValue returns
 * it so a tag can be compared by value.
 */
package com.networkbench.agent.impl.instrumentation;

/**
 * Values a view's status tag may hold for the page scan.
 */
public enum NBSViewStatus {
    VIEW_STATUS_VALID("valid"),
    VIEW_STATUS_INVALID("invalid"),
    VIEW_STATUS_IGNORE("ignore");

    private final String viewStatusValue;

    NBSViewStatus(String viewStatusValue) {
        this.viewStatusValue = viewStatusValue;
    }

    public String getViewStatusValue() {
        return viewStatusValue;
    }
}
