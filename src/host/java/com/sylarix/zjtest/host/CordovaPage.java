package com.sylarix.zjtest.host;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's side of Cordova's bridge in a CordovaActivity: sends a plugin action the way the page's cordova.exec
 * does and reads back the results the plugin sends, as the page's polling does.
 */
public class CordovaPage {

    /** A result the plugin sent back: its callback, success or error, and the message as JSON text. */
    public static class Result {
        public final String callbackId;
        public final boolean success;
        public final String message;

        Result(String callbackId, boolean success, String message) {
            this.callbackId = callbackId;
            this.success = success;
            this.message = message;
        }

        @Override
        public String toString() {
            return callbackId + " " + (success ? "success " : "error ") + message;
        }
    }

    private final CordovaBridge bridge;
    private int secret = -1;
    private int callbacks;
    private final StringBuilder returned = new StringBuilder();

    public CordovaPage(CordovaActivity activity) {
        try {
            CordovaWebView appView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
            bridge = (CordovaBridge) field(appView.getEngine().getClass(), "bridge").get(appView.getEngine());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Sends the action with its arguments (a JSON array as text) and returns the callback id it was given. */
    public String exec(String service, String action, String args) throws Exception {
        if (!bridge.isSecretEstablished()) {
            // Bridge mode 0 keeps the results queued until they are retrieved.
            secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
        }
        String callbackId = service + (++callbacks);
        // Results sent during the call come back with it, as they do to the page.
        String packed = bridge.jsExec(secret, service, action, callbackId, args);
        if (packed != null) {
            returned.append(packed);
        }
        return callbackId;
    }

    /** The results sent back since the last call, oldest first. */
    public List<Result> results() throws Exception {
        List<Result> results = new ArrayList<>();
        if (secret < 0) {
            return results;
        }
        // Results sent later (from background work) are waiting in the bridge's queue.
        String packed = returned.length() > 0 ? returned.toString() : bridge.jsRetrieveJsMessages(secret, false);
        returned.setLength(0);
        for (; packed != null && !packed.isEmpty(); packed = bridge.jsRetrieveJsMessages(secret, false)) {
            // Each message is "<length> <message>"; a plugin result is "S|F", keepCallback, status, " id ", payload.
            int at = 0;
            while (at < packed.length() && packed.charAt(at) != '*') {
                int space = packed.indexOf(' ', at);
                int end = space + 1 + Integer.parseInt(packed.substring(at, space));
                String message = packed.substring(space + 1, end);
                at = end;
                if (message.charAt(0) == 'J') {
                    continue;
                }
                int idStart = message.indexOf(' ') + 1;
                int idEnd = message.indexOf(' ', idStart);
                results.add(new Result(message.substring(idStart, idEnd), message.charAt(0) == 'S',
                        payload(message.substring(idEnd + 1))));
            }
        }
        return results;
    }

    private static String payload(String encoded) {
        switch (encoded.isEmpty() ? 'N' : encoded.charAt(0)) {
            case 's':
                return JSONObject.quote(encoded.substring(1));
            case 'n':
                return encoded.substring(1);
            case 't':
                return "true";
            case 'f':
                return "false";
            case 'N':
                return "null";
            default:
                return encoded;
        }
    }
}
