/*
 * Process-wide buffer of session events: producers add under the instance lock, and a harvester
 * takes and clears them in one locked step.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.session.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Events collected for the next harvest.
 */
public class HarvestData {
    private static final HarvestData SPAN_DATAS = new HarvestData();
    private final List<Event> events = new ArrayList<>();

    public static HarvestData getSpanDatas() {
        return SPAN_DATAS;
    }

    public synchronized void addEvent(Event event) {
        events.add(event);
    }

    /**
     * The collected events; taking them empties the list.
     */
    public synchronized List<Event> takeEvents() {
        // Copying before clearing hands back the batch while the shared list starts empty for the
        // next harvest.
        List<Event> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
