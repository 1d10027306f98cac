/*
 * Three independent helpers read from a view: its text, its place in the hierarchy and its
 * activity. getViewText and getViewSn throw on a null view, while getViewPath returns "".
 */
package com.networkbench.agent.impl.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.networkbench.agent.impl.fragmentadapt.ActivityUtil;

/**
 * Features that identify a view for an action record.
 */
public class ViewUtil {

    /**
     * A TextView's text, else the content description, else "".
     */
    public static String getViewText(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // An empty TextView text falls back to the description too, so a Button with "" but
        // description "Send" gives "Send".
        if (text == null || text.length() == 0) {
            text = view.getContentDescription();
        }
        return text == null ? "" : text.toString();
    }

    /**
     * Class names from the root down to the view, each with its index in its parent, for example
     * "FrameLayout[0]/LinearLayout[0]/Button[1]".
     */
    public static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            // The topmost view's parent is not a ViewGroup, so it gets index 0.
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            // Built from the leaf up: Button[1], then LinearLayout[0]/Button[1], then
            // FrameLayout[0]/LinearLayout[0]/Button[1].
            path.insert(0, current.getClass().getSimpleName() + "[" + index + "]" + (path.length() > 0 ? "/" : ""));
            // The walk stops at the first parent that is not a View.
            current = parent instanceof View ? (View) parent : null;
        }
        return path.toString();
    }

    /**
     * Screen name: the class of the activity showing the view, or "" when there is none.
     */
    public static String getViewSn(View view) {
        Activity activity = ActivityUtil.getActivity(view.getContext());
        return activity == null ? "" : activity.getClass().getName();
    }
}
