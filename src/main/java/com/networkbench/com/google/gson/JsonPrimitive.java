package com.networkbench.com.google.gson;

public final class JsonPrimitive extends JsonElement {

    public JsonPrimitive(Boolean bool) {
        super(new com.google.gson.JsonPrimitive(bool));
    }

    public JsonPrimitive(Number number) {
        super(new com.google.gson.JsonPrimitive(number));
    }

    public JsonPrimitive(String string) {
        super(new com.google.gson.JsonPrimitive(string));
    }
}
