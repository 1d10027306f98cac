/*
 * Shadows SurfaceView so attaching it to a window calls surfaceCreated on every callback
 * registered on its fake holder. This lets code that waits for surfaceCreated, such as starting a
 * preview, run under Robolectric.
 */
package com.sylarix.zjtest.host;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Robolectric's SurfaceView never makes its surface; on a phone it is made once the view is in a shown window, and
 * its holder's callbacks hear of it (src/test/resources/robolectric.properties).
 */
@Implements(SurfaceView.class)
public class ShownSurfaceView extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // super runs first so the view's own attach handling is finished before the callbacks are
        // told of the surface.
        super.onAttachedToWindow();
        // Loops over a copy, so a callback that adds or removes callbacks inside surfaceCreated
        // cannot cause a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(getFakeSurfaceHolder());
        }
    }
}
