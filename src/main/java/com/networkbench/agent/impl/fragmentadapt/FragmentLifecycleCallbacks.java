/*
 * Follows fragment lifecycle events, passed in as plain Objects, to know which fragments are on
 * screen and to return their view rects for masking. When a fragment's view is created, that view
 * and its descendants are tagged with the fragment's class name, and the fragment is recorded with
 * FragmentRecorder. Resume, unhide and becoming visible to the user add a fragment to
 * pageFragments when shouldTrackFragment accepts it; pause, hide and losing visibility remove it.
 * Each resume is also kept in a short queue of weak references, so getMaskRects can still find
 * fragments that resumed but were never tracked or have since been paused.
 */
package com.networkbench.agent.impl.fragmentadapt;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.networkbench.R;
import com.networkbench.agent.impl.session.screen.NBSMaskViewRect;
import com.networkbench.agent.impl.session.screen.NBSMaskViewType;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.agent.impl.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class FragmentLifecycleCallbacks implements FragmentCallbacks {
    protected static final String TAG = "FragmentLifecycleCallbacks";
    private static final int MAX_RESUMED_FRAGMENTS = 5;

    public static FragmentLifecycleCallbacks INSTANCE = new FragmentLifecycleCallbacks();
    /**
     * Fragments currently counted as shown. Resume, unhide and visible-to-user events fill it when
     * shouldTrackFragment passes; pause, hide and invisible events empty it.
     */
    private final Set<Object> pageFragments;
    /**
     * Recently resumed fragments, oldest at the head, held weakly so the queue keeps no fragment
     * alive. Pausing never removes an entry; only rememberResumedFragment evicts, and getMaskRects
     * skips entries whose fragment was collected.
     */
    private final Queue<WeakReference<Object>> resumeFragments;

    public FragmentLifecycleCallbacks() {
        pageFragments = new IdentitySet<>();
        resumeFragments = new LinkedList<>();
    }

    @Override
    public void onFragmentAttached(Object obj) {

    }

    @Override
    public void onFragmentViewCreated(Object obj, View view, Bundle bundle) {
        try {
            String fragmentName = obj.getClass().getName();
            // The fragment's own root view gets the name here, because tagViewTree tags only the
            // descendants.
            view.setTag(R.id.tingyun_tag_view_fragment_name, fragmentName);
            Logger.debug(TAG, "onViewCreated:" + fragmentName);

            if (view instanceof ViewGroup) {
                tagViewTree(fragmentName, (ViewGroup) view);
                Logger.debug(TAG, "traverseView end");
            }

            Activity activity = ActivityUtil.getActivity(view.getContext());
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.getDecorView().getRootView().setTag(R.id.tingyun_tag_view_fragment_name, "");
                }
            }

            FragmentRecorder.record(fragmentName, obj);
        } catch (Throwable e) {
            Logger.error(TAG, "onViewCreated", e);
        }
    }

    @Override
    public void onFragmentCreated(Object obj) {

    }

    @Override
    public void onFragmentResumed(Object obj) {
        try {
            // obj is dereferenced before any null check, so a null fragment goes straight to the
            // catch block and is neither tracked nor remembered.
            Logger.debug(TAG, "onResume on FragmentViewScreenCallbacks:" + obj.getClass().getName() + ", obj:" + obj);
            if (shouldTrackFragment(obj)) {
                pageFragments.add(obj);
            }
            // Runs whether or not the fragment was tracked, so a resumed fragment that is hidden
            // or invisible can still be masked through resumeFragments.
            rememberResumedFragment(obj);
        } catch (Throwable e) {
            Logger.error(TAG, "onResume", e);
        }
    }

    @Override
    public void onFragmentPaused(Object obj) {
        try {
            Logger.debug(TAG, "onPause on FragmentViewScreenCallbacks:" + obj.getClass().getName());
            if (obj != null) {
                // Only pageFragments forgets the fragment; its entry in resumeFragments stays
                // until evicted.
                pageFragments.remove(obj);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "onPause", e);
        }
    }

    @Override
    public void onFragmentDestroyed(Object obj) {
    }

    @Override
    public void onFragmentHiddenChanged(Object obj, boolean hidden) {
        try {
            if (obj == null) {
                Logger.debug(TAG, "fragment is null,return");
                return;
            }
            Logger.debug(TAG, "onHiddenChanged on FragmentViewScreenCallbacks:" + obj.getClass().getName() + ", hidden:" + hidden);
            if (hidden) {
                pageFragments.remove(obj);
                Logger.debug(TAG, "fragment hidden is true,return");
                return;
            }

            // Showing again re-checks visibility, so a fragment that FragmentUtil still reports as
            // not visible stays untracked until a later visibility event.
            if (shouldTrackFragment(obj)) {
                pageFragments.add(obj);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "onHiddenChanged", e);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Object obj, boolean isVisibleToUser) {
        try {
            if (obj == null) {
                Logger.debug(TAG, "object is null");
                return;
            }

            Logger.debug(TAG, "setUserVisibleHint:" + obj.getClass().getName() + ", isVisibleToUser" + isVisibleToUser);
            if (!isVisibleToUser) {
                pageFragments.remove(obj);
                Logger.debug(TAG, "fragment isVisibleToUser is false,return");
                return;
            }

            if (shouldTrackFragment(obj)) {
                pageFragments.add(obj);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "setUserVisibleHint", e);
        }
    }

    /**
     * Accepts only a non-null fragment that is not Glide's request-manager fragment, is not
     * already in pageFragments, and that FragmentUtil.isVisible reports as visible.
     */
    private boolean shouldTrackFragment(Object fragment) {
        if (fragment == null) {
            Logger.debug(TAG, "fragment is null,return");
            return false;
        }

        if ("com.bumptech.glide.manager.SupportRequestManagerFragment".equals(fragment.getClass().getCanonicalName())) {
            Logger.debug(TAG, "fragment is SupportRequestManagerFragment,return");
            return false;
        }

        // A repeat resume or show of a tracked fragment is rejected here, leaving the set
        // unchanged.
        if (pageFragments.contains(fragment)) {
            Logger.debug(TAG, "pageFragment contains,return");
            return false;
        }

        if (!FragmentUtil.isVisible(fragment)) {
            Logger.debug(TAG, "fragment is not visible,return");
            return false;
        }
        return true;
    }

    /**
     * Depth-first walk that tags every reached descendant with the fragment name; an empty name or
     * null root does nothing. Each recursive call has its own catch, so a failure in one subtree
     * is logged there and the loop over the remaining siblings goes on.
     */
    private static void tagViewTree(String fragmentName, ViewGroup rootView) {
        try {
            if (TextUtils.isEmpty(fragmentName) || rootView == null) {
                return;
            }
            int n = rootView.getChildCount();
            for (int j = 0; j < n; j++) {
                View child = rootView.getChildAt(j);
                child.setTag(R.id.tingyun_tag_view_fragment_name, fragmentName);
                // adapter-backed and selection containers are not descended into
                if (child instanceof ViewGroup &&
                        !(child instanceof ListView) && !(child instanceof GridView) &&
                        !(child instanceof Spinner) && !(child instanceof RadioGroup)) {

                    tagViewTree(fragmentName, (ViewGroup) child);
                }
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "traverseView error", ex);
        }
    }

    /**
     * Returns the view rects of tracked or recently resumed fragments that match maskedClassNames
     * or maskedClasses. An empty maskedClassNames gives an empty list, and fragments without a
     * rect are skipped.
     */
    public List<NBSMaskViewRect> getMaskRects(String maskedClassNames, Set<Class<?>> maskedClasses) throws NullPointerException {
        List<NBSMaskViewRect> result = new ArrayList();
        if (StringUtil.isEmpty(maskedClassNames)) {
            return result;
        }
        // First pass: fragments currently in pageFragments.
        for (Object obj : pageFragments) {
            if (obj != null) {
                Logger.debug(TAG, "getFragmentRect obj: " + obj.getClass().getName());
                if (matchesFragment(obj, maskedClassNames, maskedClasses)) {
                    Rect rect = FragmentUtil.getViewRect(obj);
                    if (rect != null) {
                        Logger.debug(TAG, "mPageFragments find rect:" + rect);
                        result.add(new NBSMaskViewRect(rect, NBSMaskViewType.FRAGMENT, obj.getClass().getName()));
                    }
                }
            }
        }

        // Second pass: remembered resumes. Fragments already in pageFragments are skipped so a
        // fragment in both collections yields one rect, and cleared references return null and are
        // skipped.
        for (WeakReference<Object> reference : resumeFragments) {
            Object obj = reference.get();
            if (obj != null) {
                Logger.debug(TAG, "allResumeFragments obj: " + obj.getClass().getName());
                if (!pageFragments.contains(obj)) {
                    if (matchesFragment(obj, maskedClassNames, maskedClasses)) {
                        Rect rect = FragmentUtil.getViewRect(obj);
                        if (rect != null) {
                            Logger.debug(TAG, "allResumeFragments find rect:" + rect);
                            result.add(new NBSMaskViewRect(rect, NBSMaskViewType.FRAGMENT, obj.getClass().getName()));
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean matchesFragment(Object obj, String maskedClassNames, Set<Class<?>> maskedClasses) {
        if (obj == null) {
            return false;
        }
        // Substring match: if maskedClassNames holds "a.BC", a fragment of class "a.B" also matches.
        if (maskedClassNames.contains(obj.getClass().getName())) {
            return true;
        }
        for (Class<?> cls : maskedClasses) {
            // isInstance also matches subclasses, so listing a base class masks every fragment
            // derived from it.
            if (cls.isInstance(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps at most six references. Example: resumes A to F fill the queue to six; G drops A from
     * the head and is added at the tail; resuming C again removes the old C, leaving five, so
     * nothing is evicted and C goes to the tail.
     */
    private void rememberResumedFragment(Object fragment) {
        if (fragment == null) {
            return;
        }
        // A fragment resumed again is remembered once, as the most recent.
        for (Iterator<WeakReference<Object>> it = resumeFragments.iterator(); it.hasNext(); ) {
            if (it.next().get() == fragment) {
                it.remove();
            }
        }
        // With five queued this check fails and the add makes six; at six the oldest is dropped
        // first, so the size stays at six.
        if (resumeFragments.size() > MAX_RESUMED_FRAGMENTS) {
            resumeFragments.remove();
        }
        resumeFragments.add(new WeakReference<>(fragment));
    }
}
