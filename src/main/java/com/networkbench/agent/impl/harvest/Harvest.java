/*
 * Eager singleton that gives every caller the same HarvestConfiguration, created once with the
 * class.
 */
package com.networkbench.agent.impl.harvest;

/**
 * Holds the configuration the agent works with.
 */
public class Harvest {
    private static final Harvest INSTANCE = new Harvest();
    private final HarvestConfiguration configuration = new HarvestConfiguration();

    public static Harvest getInstance() {
        return INSTANCE;
    }

    public HarvestConfiguration getConfiguration() {
        return configuration;
    }
}
