/*
 * Listener for fragment lifecycle steps. The fragment is typed as Object, so a single
 * implementation accepts fragment classes that share no common type. Hidden and visibility changes
 * carry the new state.
 */
package com.networkbench.agent.impl.fragmentadapt;

import android.os.Bundle;
import android.view.View;

/**
 * Lifecycle events of a fragment of any fragment library, passed as Object.
 */
public interface FragmentCallbacks {

    void onFragmentAttached(Object fragment);

    void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState);

    void onFragmentCreated(Object fragment);

    void onFragmentResumed(Object fragment);

    void onFragmentPaused(Object fragment);

    void onFragmentDestroyed(Object fragment);

    void onFragmentHiddenChanged(Object fragment, boolean hidden);

    void onFragmentVisibilityChanged(Object fragment, boolean isVisibleToUser);
}
