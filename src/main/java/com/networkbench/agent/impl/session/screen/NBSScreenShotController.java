/*
 * One shared controller, whatever type is asked for; doShot walks the app's window roots from
 * newest to oldest, draws the first sized DecorView into a new bitmap and hands it to the
 * listener.
 */
package com.networkbench.agent.impl.session.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.networkbench.agent.impl.floatbtnmanager.RootViewInfo;
import com.networkbench.agent.impl.gesture.TouchGesture;

import java.util.List;

/**
 * Takes screenshots of the top activity window for gestures.
 */
public class NBSScreenShotController {
    private static final NBSScreenShotController SCREEN_SHOT = new NBSScreenShotController();

    public enum ShotControllerType {
        SCREEN_SHOT_TYPE
    }

    /**
     * Receives a screenshot taken for a gesture.
     */
    public interface ShotListener {
        void onShot(long time, TouchGesture gesture, Bitmap shot);
    }

    public static NBSScreenShotController getShotController(ShotControllerType type) {
        return SCREEN_SHOT;
    }

    /**
     * Draws the top activity window into a bitmap for the listener. Without a listener, or while
     * no laid-out activity window is showing, nothing is drawn. Runs on the main thread.
     */
    public void doShot(long time, TouchGesture gesture, ShotListener listener) {
        if (listener == null) {
            return;
        }
        List<RootViewInfo> rootViews = NBSViewHelper.getRootViews();
        // Newest window first, since getRootViews lists the oldest first.
        for (int i = rootViews.size() - 1; i >= 0; i--) {
            View view = rootViews.get(i).getView();
            // Unsized views are skipped because Bitmap.createBitmap throws for a zero width or
            // height.
            if (NBSScreenRecordingUtil.isDecorViewClass(view.getClass().getName())
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                // Four bytes per pixel: a 1080 by 2340 window takes 10,108,800 bytes.
                Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(shot));
                // Nothing here recycles the bitmap, so the listener owns it.
                listener.onShot(time, gesture, shot);
                return;
            }
        }
    }
}
