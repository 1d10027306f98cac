/*
 * Immutable wrapper around one window root view, fixed at construction and returned as given.
 */
package com.networkbench.agent.impl.floatbtnmanager;

import android.view.View;

/**
 * The root view of one of the app's windows.
 */
public class RootViewInfo {
    private final View view;

    public RootViewInfo(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
