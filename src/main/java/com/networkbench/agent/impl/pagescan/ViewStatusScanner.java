/*
 * Singleton that runs ViewStatusCalculator scans for one feature id at a time. startScan with a
 * new id interrupts any running calculator, creates a fresh one, caches it by id and schedules
 * scanRunnable, while the same id only adds its request. Each run scans the root view given
 * through setRootView; once a scan returns true, or stopScan or stopScanIfFeatureChanged stops it,
 * resetScan cancels the scheduler and clears the current id. getScanInfo returns a cached
 * calculator by id, even after its scan ended.
 */
package com.networkbench.agent.impl.pagescan;

import android.view.View;

import com.networkbench.agent.impl.data.type.TrackedRequest;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.agent.impl.util.SafeRunnable;
import com.networkbench.agent.impl.util.StringUtil;
import com.networkbench.agent.impl.util.task.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViewStatusScanner {
    private static final int DEFAULT_INTERVAL = 50;
    /**
     * Timeout in milliseconds, handed to each new calculator.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    private static final int MAX_CACHED_SCANS = 10;

    private static final String TAG = "NBSViewStatusScan";
    private static ViewStatusScanner INSTANCE = new ViewStatusScanner();

    private TaskScheduler scheduler = new TaskScheduler();
    private int scanInterval = DEFAULT_INTERVAL;
    private int timeoutMs = DEFAULT_TIMEOUT;
    /**
     * Keeps calculators for the ten most recently started ids; an evicted id makes getScanInfo
     * return null.
     */
    private Map<String, ViewStatusCalculator> scansByFeature = Collections.synchronizedMap(new LinkedHashMap<String, ViewStatusCalculator>(MAX_CACHED_SCANS) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ViewStatusCalculator> eldest) {
            return size() > MAX_CACHED_SCANS;
        }
    });
    /**
     * The empty string means no scan is running; resetScan restores it.
     */
    private String currentFeatureUuid = "";
    /**
     * Set separately from startScan; until it is set, or after the view is collected, each run
     * does nothing.
     */
    private WeakReference<View> rootView;
    private ViewStatusCalculator currentCalc;

    public static ViewStatusScanner getInstance() {
        return INSTANCE;
    }

    private ViewStatusScanner() {
    }

    public void setScanInterval(int interval) {
        scanInterval = interval;
    }

    /**
     * Applied to the running calculator as well as every one created later.
     */
    public void setTimeout(int timeout) {
        timeoutMs = timeout;
        if (currentCalc != null) {
            currentCalc.setTimeout(timeoutMs);
        }
    }

    public void startScan(String featureUuid, TrackedRequest request) {
        Logger.debug(TAG, "page status scan start");
        if (StringUtil.isEmpty(featureUuid)) {
            Logger.warning(TAG, "feature uuid is empty");
        } else if (currentFeatureUuid.equals(featureUuid)) {
            Logger.debug(TAG, "page scan has start, skip start again");
            if (currentCalc != null) {
                currentCalc.addRequest(request);
            }
        } else {
            // The replaced calculator is marked interrupted before being dropped, and its cache
            // entry keeps that status.
            if (currentCalc != null) {
                currentCalc.markInterrupted();
                resetScan();
            }
            currentFeatureUuid = featureUuid;
            currentCalc = new ViewStatusCalculator(timeoutMs);
            currentCalc.addRequest(request);
            scansByFeature.put(featureUuid, currentCalc);
            // The interval is read here, so setScanInterval affects only scans started afterwards.
            scheduler.schedule(scanRunnable, scanInterval, 0);
        }
    }

    public void stopScan() {
        if (currentCalc != null) {
            Logger.debug(TAG, "stopScanAndTask");
            currentCalc.markInterrupted();
            resetScan();
        }
    }

    public void stopScanIfFeatureChanged(String featureUuid) {
        if (StringUtil.isEmpty(featureUuid)) {
            Logger.error(TAG, "feature uuid is empty");
            return;
        }
        Logger.debug(TAG, "currentFeatureUUID:" + currentFeatureUuid + ", featureUUID:" + featureUuid);
        // With no scan running the current id is empty and currentCalc is null, so stopScan has
        // nothing to do.
        if (!currentFeatureUuid.equals(featureUuid)) {
            stopScan();
        }
    }

    private void resetScan() {
        // Locks the singleton while cancelling the scheduler and clearing the current calculator
        // and id together.
        synchronized (INSTANCE) {
            scheduler.cancel();
            currentCalc = null;
            currentFeatureUuid = "";
        }
    }

    /**
     * Returns null for an empty id or an id never started or already evicted.
     */
    public ViewStatusCalculator getScanInfo(String featureUuid) throws NullPointerException {
        if (StringUtil.isEmpty(featureUuid)) {
            Logger.error(TAG, "feature uuid is empty");
            return null;
        } else if (!scansByFeature.containsKey(featureUuid)) {
            Logger.warning(TAG, "not find page scan info featureUUID:" + featureUuid);
            return null;
        } else {
            return scansByFeature.get(featureUuid);
        }
    }

    private Runnable scanRunnable = new SafeRunnable() {
        @Override
        public void tryCatchRun() {
            if (rootView == null || rootView.get() == null) {
                return;
            }
            // A true result means the page reached normal or timed out; resetting cancels further
            // runs, so the finished calculator is not marked interrupted later.
            if (currentCalc != null && currentCalc.scanView(rootView.get())) {
                Logger.debug(TAG, "page match 8060 or timeout, pageStatus is:" + currentCalc.getStatus() + ", pageVisibleTime:" + currentCalc.getVisibleTime());
                resetScan();
            }
        }
    };

    public void setRootView(View view) {
        // A null view is ignored and the previous root is kept.
        if (view == null) {
            return;
        }
        rootView = new WeakReference<>(view);
    }
}
