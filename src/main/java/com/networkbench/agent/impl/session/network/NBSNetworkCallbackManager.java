/*
 * Holds registered hooks that can rewrite request and response headers and bodies, plus a flag
 * that, together with the agent's network content config, gates their use. Other code reaches it
 * through the shared static instance, registers callbacks with the setters, checks the
 * is...Enabled methods and then calls the invoke methods, which pass the URL and data to the
 * matching callback. Header results are turned into a Gson JsonObject, and body results come back
 * as strings that are never null.
 */
package com.networkbench.agent.impl.session.network;

import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.callback.INBSNetworkBody;
import com.networkbench.agent.impl.instrumentation.callback.INBSNetworkHeader;
import com.networkbench.agent.impl.util.AgentContext;

import java.util.Map;

public class NBSNetworkCallbackManager {
    private static final String TAG = "NBSNetworkCallbackManager";
    /**
     * Single shared instance, so callbacks and the flag set on it are seen by every caller that
     * uses this field.
     */
    public static NBSNetworkCallbackManager instance = new NBSNetworkCallbackManager();
    private boolean enableNetworkContentRecord = false;
    private INBSNetworkBody requestBodyCallback;
    private INBSNetworkHeader requestHeaderCallback;
    private INBSNetworkBody respBodyCallback;
    private INBSNetworkHeader respHeaderCallback;

    public void setRequestHeaderCallback(INBSNetworkHeader requestHeaderCallback) {
        this.requestHeaderCallback = requestHeaderCallback;
    }

    public void setRequestBodyCallback(INBSNetworkBody requestBodyCallback) {
        this.requestBodyCallback = requestBodyCallback;
    }

    public void setRespHeaderCallback(INBSNetworkHeader respHeaderCallback) {
        this.respHeaderCallback = respHeaderCallback;
    }

    public void setRespBodyCallback(INBSNetworkBody respBodyCallback) {
        this.respBodyCallback = respBodyCallback;
    }

    /**
     * Entries with a null key or value are skipped, and a null or empty map yields an empty
     * object, so the result is never null.
     */
    public JsonObject headerToJsonObj(Map<String, String> sourceMap) {
        JsonObject jsonObject = new JsonObject();
        if (sourceMap != null && !sourceMap.isEmpty()) {
            for (Map.Entry<String, String> entry : sourceMap.entrySet()) {
                if (!(entry.getKey() == null || entry.getValue() == null)) {
                    jsonObject.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return jsonObject;
    }

    /**
     * With no URL, no headers or no registered callback, the headers are dropped entirely and an
     * empty object is returned, unlike the body methods, which pass the input through.
     */
    public JsonObject invokeRequestHeaderCallback(String url, Map<String, String> requestHeaders) {
        if (url == null || requestHeaders == null || this.requestHeaderCallback == null) {
            return new JsonObject();
        }
        INBSNetworkHeader callback = this.requestHeaderCallback;
        if (callback != null) {
            // The callback's returned map replaces the input, and if it returns null,
            // headerToJsonObj turns that into an empty object.
            requestHeaders = callback.processHeaderMap(url, requestHeaders);
        }
        return headerToJsonObj(requestHeaders);
    }

    public JsonObject invokeRespHeaderCallback(String url, Map<String, String> respHeaders) {
        if (url == null || respHeaders == null || this.respHeaderCallback == null) {
            return new JsonObject();
        }
        INBSNetworkHeader callback = this.respHeaderCallback;
        if (callback != null) {
            respHeaders = callback.processHeaderMap(url, respHeaders);
        }
        return headerToJsonObj(respHeaders);
    }

    public String invokeRequestBodyCallback(String url, String requestBody) {
        if (url == null || requestBody == null || this.requestBodyCallback == null) {
            // Without a callback the body passes through unchanged, and null maps to an empty
            // string, as it does when a callback returns null.
            return requestBody == null ? "" : requestBody;
        }
        INBSNetworkBody callback = this.requestBodyCallback;
        if (callback != null) {
            requestBody = callback.processBody(url, requestBody);
        }
        return requestBody == null ? "" : requestBody;
    }

    public String invokeRespBodyCallback(String url, String respBody) {
        if (url == null || respBody == null || this.respBodyCallback == null) {
            return respBody == null ? "" : respBody;
        }
        INBSNetworkBody callback = this.respBodyCallback;
        if (callback != null) {
            respBody = callback.processBody(url, respBody);
        }
        return respBody == null ? "" : respBody;
    }

    public void setEnableNetworkContentRecord(boolean enableNetworkContentRecord) {
        this.enableNetworkContentRecord = enableNetworkContentRecord;
    }

    public boolean isEnableNetworkContentRecord() {
        // Recording needs both this local flag and the agent's network content config to be
        // enabled.
        return this.enableNetworkContentRecord && AgentContext.getInstance().getNetworkContentConfig().isEnabled();
    }

    /**
     * The invoke methods do not consult these checks, so a registered callback still runs when
     * recording is off unless callers test here first.
     */
    public boolean isRequestBodyCallbackEnabled() {
        return this.requestBodyCallback != null && isEnableNetworkContentRecord();
    }

    public boolean isRespBodyCallbackEnabled() {
        return this.respBodyCallback != null && isEnableNetworkContentRecord();
    }

    public boolean isRequestHeaderCallbackEnabled() {
        return this.requestHeaderCallback != null && isEnableNetworkContentRecord();
    }

    public boolean isRespHeaderCallbackEnabled() {
        return this.respHeaderCallback != null && isEnableNetworkContentRecord();
    }
}
