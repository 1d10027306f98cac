/*
 * Reflective reads of a fragment of unknown type; each read falls back to false or null on any
 * failure.
 */
package com.networkbench.agent.impl.fragmentadapt;

import android.graphics.Rect;
import android.view.View;

/**
 * Reads any fragment class (platform, support or AndroidX) through its public isVisible() and
 * getView().
 */
class FragmentUtil {

    static boolean isVisible(Object fragment) {
        try {
            // getMethod finds public methods, including inherited ones. Boolean.TRUE.equals maps a
            // null return to false, and a null fragment throws inside the try and also yields
            // false.
            return Boolean.TRUE.equals(fragment.getClass().getMethod("isVisible").invoke(fragment));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The visible part of the fragment's view on screen, or null when it has none.
     */
    static Rect getViewRect(Object fragment) {
        try {
            Object view = fragment.getClass().getMethod("getView").invoke(fragment);
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is on screen, which
            // gives null just like a fragment without a view.
            return view instanceof View && ((View) view).getGlobalVisibleRect(rect) ? rect : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
