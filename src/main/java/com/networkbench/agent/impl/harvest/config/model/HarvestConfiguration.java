package com.networkbench.agent.impl.harvest.config.model;

/**
 * Configuration handed to an agent module when it is initialised.
 */
public class HarvestConfiguration {
}
