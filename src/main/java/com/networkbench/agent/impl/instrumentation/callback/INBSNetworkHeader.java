/*
 * An implementation gets the URL and its header map and returns the map to record in its place.
 */
package com.networkbench.agent.impl.instrumentation.callback;

import java.util.Map;

/**
 * Gives the headers to record for a request or response.
 */
public interface INBSNetworkHeader {
    Map<String, String> processHeaderMap(String url, Map<String, String> headers);
}
