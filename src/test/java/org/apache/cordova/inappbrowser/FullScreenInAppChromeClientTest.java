/*
 * Shows a LinearLayout in a dialog and hands both to FullScreenInAppChromeClient, then checks show
 * and hide of a custom view. Showing must replace the dialog content with the video, hide the
 * layout, and request landscape and full screen. Hiding must undo each of these.
 */
package org.apache.cordova.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenInAppChromeClientTest {

    @Test
    public void showsVideoFullScreenInDialogAndRestoresContentOnHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout main = new LinearLayout(activity);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(main);
        dialog.show();
        // The first and third arguments are null; the show and hide paths are expected to run
        // without them.
        FullScreenInAppChromeClient client = new FullScreenInAppChromeClient(null, activity, null, main, dialog);
        View video = new View(activity);

        client.onShowCustomView(video, null);
        assertSame(video, content(dialog));
        assertEquals(View.GONE, main.getVisibility());
        // Besides replacing the content, the client must also change the activity's orientation
        // and window flags.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreenFlag(activity));

        client.onHideCustomView();
        assertSame(main, content(dialog));
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, fullScreenFlag(activity));
    }

    /**
     * Exactly one child is required, so the video must replace the layout and not sit beside it.
     */
    private static View content(Dialog dialog) {
        ViewGroup frame = dialog.findViewById(android.R.id.content);
        assertEquals(1, frame.getChildCount());
        return frame.getChildAt(0);
    }

    /**
     * Masking keeps only the full-screen bit, giving the flag value when it is set and 0 when it
     * is cleared.
     */
    private static int fullScreenFlag(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
