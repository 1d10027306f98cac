/*
 * Describes a clicked view with ActionFeatures and checks the JSON it produces. The JSON holds the
 * view's text, its position, its view path, the screen and package names, and the id and name
 * taken from tags on the view. The item-click hook is entered before the ActionFeatures is built
 * and exited after it, so the column given to the hook is captured.
 */
package com.networkbench.agent.impl.data.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.networkbench.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionFeaturesTest {

    @Test
    public void aClickedViewIsDescribedByTextPathScreenAndTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        Button button = new Button(activity);
        button.setText("Pay now");
        // These two tag keys supply the JSON's "name" and "id" fields.
        button.setTag(R.string.view_attached_content, "payButton");
        button.setTag(R.string.view_attached_id, "pay");
        // An unlabelled Button added first makes the tapped button the list's second child, which
        // shows as Button[1] in the path.
        list.addView(new Button(activity));
        list.addView(button);
        activity.setContentView(list);

        NBSActionInstrumentation.onItemClickEnter(button, 3);
        ActionFeatures features = new ActionFeatures(button);
        NBSActionInstrumentation.onItemClickExit();

        String json = features.toJsonFull();
        assertTrue(json, json.startsWith("{\"text\":\"Pay now\",\"position\":\""));
        // The path gives each view's index within its parent, from the window's FrameLayout down;
        // sn is the activity class and pn its package.
        assertTrue(json, json.endsWith("/FrameLayout[0]/LinearLayout[0]/Button[1]\",\"sn\":\"android.app.Activity\","
                + "\"id\":\"pay\",\"name\":\"payButton\",\"pn\":\"android.app\"}"));
        assertEquals("3", features.getColumn());
        // With both flags false, the text and position fields are left out and the JSON starts at
        // the path.
        assertEquals("{\"path\":" + json.substring(json.indexOf("\"path\":") + 7), features.toJson(false, false));
    }
}
