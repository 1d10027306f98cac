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

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
