package com.networkbench.com.google.gson;

/**
 * The agent's Gson package: thin classes that hand on to com.google.gson. Each holds the
 * com.google.gson element it stands for.
 */
public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
