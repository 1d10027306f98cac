/*
 * Enum singleton that collects one JSON object per ended custom page and hands them out in
 * batches. Both methods lock the instance, so a page recorded while another thread takes the batch
 * lands in that batch or the next one.
 */
package com.networkbench.agent.impl.asyncaction.page;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom pages ended since the last read, each as {name, endTime, auto}; auto is true when the
 * agent ended the page rather than the app.
 */
public enum CustomPageRecorder {
    INSTANCE;

    private final List<JsonObject> pages = new ArrayList<>();

    public synchronized void recordPageEnd(long endTime, String name, boolean auto) {
        JsonObject page = new JsonObject();
        page.add("name", new JsonPrimitive(name));
        page.add("endTime", new JsonPrimitive(endTime));
        page.add("auto", new JsonPrimitive(auto));
        pages.add(page);
    }

    /**
     * The recorded pages; reading empties the list.
     */
    public synchronized List<JsonObject> takePages() {
        // A copy is returned so the caller can use it after the lock is released, while new pages
        // go into the emptied list.
        List<JsonObject> taken = new ArrayList<>(pages);
        pages.clear();
        return taken;
    }
}
