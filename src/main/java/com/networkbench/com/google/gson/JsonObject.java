package com.networkbench.com.google.gson;

public final class JsonObject extends JsonElement {

    public JsonObject() {
        super(new com.google.gson.JsonObject());
    }

    public void add(String property, JsonElement value) {
        ((com.google.gson.JsonObject) element).add(property, value == null ? null : value.element);
    }

    public void addProperty(String property, String value) {
        ((com.google.gson.JsonObject) element).addProperty(property, value);
    }
}
