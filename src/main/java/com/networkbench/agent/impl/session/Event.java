/*
 * Holds a name, an int type and a Gson JsonObject of attributes; toString prints all three.
 */
package com.networkbench.agent.impl.session;

import com.google.gson.JsonObject;

/**
 * A user-experience event with its attributes.
 */
public class Event {
    private final String name;
    private final int type;
    private final JsonObject attributes;

    public Event(String name, int type, JsonObject attributes) {
        this.name = name;
        this.type = type;
        // Null becomes an empty object, so getAttributes never returns null; callers change the
        // stored object itself, not a copy.
        this.attributes = attributes != null ? attributes : new JsonObject();
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "Event{name=" + name + ", type=" + type + ", attributes=" + attributes + "}";
    }
}
