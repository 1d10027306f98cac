/*
 * Hands out random tags that mark the start of custom pages, keeps the ten most recent, and ends a
 * page through CustomPageRecorder when a known tag and a page name arrive. A single tracking flag
 * shared by all tags gates ending: startCustomPage sets it, and a successful endCustomPage or
 * stopCurrentPage clears it.
 */
package com.networkbench.agent.impl.pagescan;

import com.networkbench.agent.impl.asyncaction.page.CustomPageRecorder;
import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.agent.impl.util.RandomUtil;
import com.networkbench.agent.impl.util.StringUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CustomPageTracker {
    /**
     * pageTags evicts its insertion-oldest tag once size exceeds this, so after eleven starts the
     * first tag is gone and ending it only logs the "not find" warning.
     */
    private static final int MAX_CACHED_PAGES = 10;
    private static final String TAG = "NBSCustomPageCalc";
    private static CustomPageTracker INSTANCE = new CustomPageTracker();

    /**
     * Only the keys matter here; every value stored is an empty string.
     */
    private Map<String, String> pageTags = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_CACHED_PAGES) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_CACHED_PAGES;
        }
    });
    /**
     * One flag covers every tag: start A, start B, end A clears it, so a later end of B is skipped
     * as not tracking.
     */
    private boolean tracking = false;

    public static CustomPageTracker getInstance() {
        return INSTANCE;
    }

    private CustomPageTracker() {
    }

    public String startCustomPage() {
        // Two random longs fill the 128 bits of the UUID, giving the tag string returned to the
        // caller.
        String tag = new UUID(RandomUtil.getRandom().nextLong(), RandomUtil.getRandom().nextLong()).toString();
        tracking = true;
        pageTags.put(tag, "");
        return tag;
    }

    public void endCustomPage(String customPageId, String customPageName) {
        if (!tracking) {
            Logger.warning(TAG, "customPageTag is not set or has reset to false, skip");
            return;
        }
        if (StringUtil.isEmpty(customPageId) || StringUtil.isEmpty(customPageName)) {
            Logger.warning(TAG, "customPageId is empty or pageName is empty");
        } else if (!pageTags.containsKey(customPageId)) {
            Logger.warning(TAG, "customPageId is not find, id is:" + customPageId);
        } else {
            Logger.debug(TAG, "endTime:" + System.currentTimeMillis());
            // The tag stays in pageTags after ending, so the same id can end a page again once
            // another start has set tracking.
            CustomPageRecorder.INSTANCE.recordPageEnd(System.currentTimeMillis(), customPageName, false);
            tracking = false;
        }
    }

    /**
     * The recorded page name is the current activity name and the flag passed is true, unlike
     * endCustomPage; tracking is cleared even when nothing was recorded.
     */
    public void stopCurrentPage() {
        if (tracking) {
            CustomPageRecorder.INSTANCE.recordPageEnd(System.currentTimeMillis(), ScreenNameManager.getCurrentActivityName(), true);
        }
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
