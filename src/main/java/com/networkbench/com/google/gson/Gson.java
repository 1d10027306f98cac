package com.networkbench.com.google.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class Gson {
    /**
     * Elements of this package inside src are written as the com.google.gson elements they hold.
     */
    private final com.google.gson.Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(JsonElement.class,
                    (JsonSerializer<JsonElement>) (src, typeOfSrc, context) -> src.element)
            .create();

    public JsonElement toJsonTree(Object src, Type typeOfSrc) {
        return new JsonElement(gson.toJsonTree(src, typeOfSrc));
    }
}
