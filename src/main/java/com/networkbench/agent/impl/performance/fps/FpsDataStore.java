/*
 * Both methods lock the store, so frames added from one thread and reads from another never
 * interleave; each entry gets its fps and drop figures before it is stored, and a read hands over
 * and removes everything.
 */
package com.networkbench.agent.impl.performance.fps;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Frame histograms recorded since the last read, each with its fps and drop-frame figures.
 */
class FpsDataStore {
    private final List<FpsData> datas = new ArrayList<>();

    synchronized void addData(String activityName, HashMap<Integer, Integer> frameCounts, long duration) {
        FpsData data = new FpsData(activityName, frameCounts, duration);
        data.computeFps();
        data.computeDropFrame();
        datas.add(data);
    }

    /**
     * The recorded histograms as a JSON array, "" when there are none; reading empties the store.
     */
    synchronized String getData() {
        if (datas.isEmpty()) {
            return "";
        }
        String json = new Gson().toJson(datas);
        // Cleared only after toJson returns, so the entries survive a serialization that throws.
        datas.clear();
        return json;
    }
}
