/*
 * Every module reports its name and its data as strings, is set up through initModule with
 * context, log, configuration and an int limit, and is told of harvest restarts and stops.
 */
package com.networkbench.agent.impl.module;

import android.content.Context;

import com.networkbench.agent.impl.format.AgentLog;
import com.networkbench.agent.impl.harvest.config.model.HarvestConfiguration;

/**
 * A part of the agent that collects one kind of data between harvests.
 */
public interface AgentModule {

    void initModule(Context context, AgentLog agentLog, HarvestConfiguration config, int portKeyLimit);

    String getModuleName();

    String getModuleData();

    void harvestRestart();

    void harvestStop();
}
