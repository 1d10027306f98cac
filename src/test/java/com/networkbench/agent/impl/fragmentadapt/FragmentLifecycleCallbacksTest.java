/*
 * Feeds FragmentLifecycleCallbacks a plain object that only has isVisible and getView, and checks
 * its screen tracking and masking. Creating a fragment's view tags the views in its tree with the
 * fragment's class name. Resuming the fragment makes that name the current screen name, and
 * getMaskRects returns a FRAGMENT rect for each matching fragment's view. A fragment stays
 * maskable while it is among the recently resumed, even when hidden, until newer resumes push it
 * out.
 */
package com.networkbench.agent.impl.fragmentadapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.R;
import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.session.screen.NBSMaskViewRect;
import com.networkbench.agent.impl.session.screen.NBSMaskViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentLifecycleCallbacksTest {

    // The callbacks read a fragment of any library through isVisible and getView.
    public static class PayFragment {
        /**
         * The test sets this to false to play a hidden fragment.
         */
        boolean visible = true;
        View view;

        public boolean isVisible() {
            return visible;
        }

        public View getView() {
            return view;
        }
    }

    @Test
    public void fragmentViewsAreTaggedAndVisibleFragmentsGiveMaskRects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ListView list = new ListView(activity);
        root.addView(list);
        PayFragment fragment = new PayFragment();
        fragment.view = root;
        // Laying out the root gives it the 300 × 400 bounds expected in the mask rect.
        root.layout(0, 0, 300, 400);
        FragmentLifecycleCallbacks callbacks = new FragmentLifecycleCallbacks();
        String name = PayFragment.class.getName();

        callbacks.onFragmentViewCreated(fragment, root, null);
        callbacks.onFragmentResumed(fragment);

        assertEquals(name, list.getTag(R.id.tingyun_tag_view_fragment_name));
        // The decor view lies outside the fragment's tree and holds an empty name tag rather than
        // the fragment's name.
        assertEquals("", activity.getWindow().getDecorView().getTag(R.id.tingyun_tag_view_fragment_name));
        assertEquals(name, ScreenNameManager.getCurrentScreenName());
        // Matching by screen name with no class filter yields the bounds of the one resumed
        // fragment's view.
        List<NBSMaskViewRect> rects = callbacks.getMaskRects(name, Collections.emptySet());
        assertEquals(1, rects.size());
        assertEquals(NBSMaskViewType.FRAGMENT, rects.get(0).type);
        assertEquals(new Rect(0, 0, 300, 400), rects.get(0).rect);
        // An empty screen name returns no rects, even though the fragment's class is in the set.
        assertTrue(callbacks.getMaskRects("", Collections.singleton(PayFragment.class)).isEmpty());
    }

    @Test
    public void aHiddenFragmentIsStillMaskedWhileItIsAmongTheRecentlyResumed() {
        FragmentLifecycleCallbacks callbacks = new FragmentLifecycleCallbacks();
        PayFragment fragment = new PayFragment();
        fragment.view = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        fragment.view.layout(0, 0, 50, 20);
        callbacks.onFragmentResumed(fragment);
        fragment.visible = false;
        // Although the fragment is now hidden, it was resumed, so asking by its class still yields
        // one rect.
        callbacks.onFragmentHiddenChanged(fragment, true);
        assertEquals(1, callbacks.getMaskRects("x", Collections.singleton(PayFragment.class)).size());

        // Six newer resumes push the first fragment out of the recent list. They have no view, so
        // they add no rects of their own.
        for (int i = 0; i < 6; i++) {
            callbacks.onFragmentResumed(new PayFragment());
        }
        assertEquals(0, callbacks.getMaskRects("x", Collections.singleton(PayFragment.class)).size());
    }
}
