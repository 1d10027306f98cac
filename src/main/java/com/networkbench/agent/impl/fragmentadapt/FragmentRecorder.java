/*
 * Logs the fragment name and makes it the current screen name in ScreenNameManager. When several
 * fragments are recorded, the last call wins.
 */
package com.networkbench.agent.impl.fragmentadapt;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.util.Logger;

class FragmentRecorder {

    /**
     * A fragment whose view was just created becomes the current screen.
     */
    static void record(String fragmentName, Object fragment) {
        Logger.debug(FragmentLifecycleCallbacks.TAG, "record fragment:" + fragmentName);
        ScreenNameManager.setCurrentScreenName(fragmentName);
    }
}
