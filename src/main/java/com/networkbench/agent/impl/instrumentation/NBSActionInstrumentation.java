/*
 * Only the item-click pair keeps state: the enter hook stores a weak reference to the view with
 * its position, and the exit hook drops the view. The weak reference lets a stored view be
 * garbage-collected with its list.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Click, item-click and key hooks. The item-click hook keeps the clicked item's view and position,
 * which getColumn gives back for that view while the click is handled.
 */
public class NBSActionInstrumentation {

    private static WeakReference<View> itemView = new WeakReference<>(null);
    private static int itemPosition;

    public static void onClickEventEnter(View view) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position) {
        itemView = new WeakReference<>(view);
        itemPosition = position;
    }

    public static void onItemClickExit() {
        itemView = new WeakReference<>(null);
    }

    public static void onKeyDownAction(int keyCode) {
    }

    public static String getColumn(View view) {
        // Compares by identity: for item view v at position 3, getColumn(v) gives "3" between
        // enter and exit, while any other view, null or a call after exit gives null.
        return view != null && view == itemView.get() ? String.valueOf(itemPosition) : null;
    }
}
