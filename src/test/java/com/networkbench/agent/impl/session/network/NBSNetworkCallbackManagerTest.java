/*
 * Checks that NBSNetworkCallbackManager passes request and response headers and bodies through
 * callbacks the app registers, which may drop, add or rewrite what is recorded. Without a
 * callback, headers come back as an empty map and bodies come back unchanged, with null turned
 * into an empty string. The response body callback counts as enabled only once network content
 * recording is switched on.
 */
package com.networkbench.agent.impl.session.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class NBSNetworkCallbackManagerTest {

    @Test
    public void callbacksDecideTheRecordedHeadersAndBodies() {
        NBSNetworkCallbackManager manager = new NBSNetworkCallbackManager();
        manager.setRequestHeaderCallback((url, headers) -> {
            // Copying into a TreeMap leaves the caller's map untouched and keeps the keys sorted,
            // which the expected string's order depends on.
            Map<String, String> kept = new TreeMap<>(headers);
            kept.remove("Cookie");
            kept.put("X-Url", url);
            return kept;
        });
        manager.setRespBodyCallback((url, body) -> body.replace("secret", "***"));
        Map<String, String> headers = new TreeMap<>(Map.of("Accept", "*/*", "Cookie", "sid=1"));

        assertEquals("{\"Accept\":\"*/*\",\"X-Url\":\"http://h/a\"}", manager.invokeRequestHeaderCallback("http://h/a", headers).toString());
        assertEquals("{\"pin\":\"***\"}", manager.invokeRespBodyCallback("http://h/a", "{\"pin\":\"secret\"}"));
        assertFalse(manager.isRespBodyCallbackEnabled());
        manager.setEnableNetworkContentRecord(true);
        assertTrue(manager.isRespBodyCallbackEnabled());
    }

    @Test
    public void withoutACallbackHeadersAreEmptyAndBodiesPassUnchanged() {
        NBSNetworkCallbackManager manager = new NBSNetworkCallbackManager();
        assertEquals("{}", manager.invokeRespHeaderCallback("http://h/a", Map.of("Accept", "*/*")).toString());
        assertEquals("body", manager.invokeRequestBodyCallback("http://h/a", "body"));
        assertEquals("", manager.invokeRequestBodyCallback("http://h/a", null));
    }
}
