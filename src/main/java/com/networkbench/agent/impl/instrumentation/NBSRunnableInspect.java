package com.networkbench.agent.impl.instrumentation;

/**
 * Per-object marker held by instrumented runnables, tasks and handlers.
 */
public class NBSRunnableInspect {
}
