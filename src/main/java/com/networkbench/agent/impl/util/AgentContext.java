/*
 * A single instance, created at class load, holds the application context set by the
 * attachBaseContext hook; the rage-click and network-content switches are final and always true.
 */
package com.networkbench.agent.impl.util;

import android.content.Context;

/**
 * The agent's shared state: the application context and the switches of its optional features.
 */
public class AgentContext {
    private static final AgentContext INSTANCE = new AgentContext();

    /**
     * 0 in the app's main process.
     */
    public static int processType = 0;

    /**
     * Null until setContext runs, so early callers of getContext receive null.
     */
    private Context context;
    private final boolean rageClickEnabled = true;
    private final NetworkContentConfig networkContentConfig = new NetworkContentConfig();

    public static AgentContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Prefers the application context, so an activity passed in is not held; a null context
        // throws NullPointerException.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Event time on the agent's clock. There is no server clock to correct by, so it is the
     * device time.
     */
    public long getTimestamp(long time) {
        // Returns its argument unchanged, so 1000 gives 1000.
        return time;
    }

    public boolean isRageClickEnabled() {
        return rageClickEnabled;
    }

    public NetworkContentConfig getNetworkContentConfig() {
        return networkContentConfig;
    }

    /**
     * Whether request and response contents may be recorded at all.
     */
    public static class NetworkContentConfig {
        private final boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
