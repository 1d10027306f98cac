/*
 * An implementation gets the request URL with the body and returns the text kept in its place.
 */
package com.networkbench.agent.impl.instrumentation.callback;

/**
 * Gives the body text to record for a request or response.
 */
public interface INBSNetworkBody {
    String processBody(String url, String body);
}
