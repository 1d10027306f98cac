package com.networkbench.agent.impl.format;

/**
 * Log handed to an agent module when it is initialised.
 */
public interface AgentLog {
}
