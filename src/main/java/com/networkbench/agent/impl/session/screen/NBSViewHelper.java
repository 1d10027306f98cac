/*
 * Two static helpers: a view's on-screen rect, and the window roots, which are read by reflection
 * from WindowManagerGlobal and come back empty whenever that fails.
 */
package com.networkbench.agent.impl.session.screen;

import android.graphics.Rect;
import android.view.View;

import com.networkbench.agent.impl.floatbtnmanager.RootViewInfo;
import com.networkbench.agent.impl.util.reflect.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class NBSViewHelper {

    /**
     * The part of the view visible on screen, in screen coordinates; empty for a missing or hidden
     * view.
     */
    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        if (view == null || !view.getGlobalVisibleRect(rect)) {
            // Cleared because the rect may hold partial values when getGlobalVisibleRect returns
            // false.
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * Root views of the app's windows, oldest window first, as held by WindowManagerGlobal.
     */
    public static List<RootViewInfo> getRootViews() {
        List<RootViewInfo> rootViews = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            // forceAccess because mViews is a private field.
            Object views = ReflectUtils.readField(global, "mViews", true);
            if (views instanceof List) {
                for (Object view : (List<?>) views) {
                    // A non-View element throws, and the catch then returns only the views added
                    // before it.
                    rootViews.add(new RootViewInfo((View) view));
                }
            }
        } catch (Throwable e) {
            // no window information on this runtime
        }
        return rootViews;
    }
}
