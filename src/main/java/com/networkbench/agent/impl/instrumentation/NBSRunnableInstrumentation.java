/*
 * Both hooks ignore their target, which may be any object, so instrumented code runs exactly as if
 * unhooked.
 */
package com.networkbench.agent.impl.instrumentation;

/**
 * Hooks around the run of an instrumented Runnable, AsyncTask or Handler. Nothing is recorded.
 */
public class NBSRunnableInstrumentation {

    public static void preRunMethod(Object target) {
    }

    public static void sufRunMethod(Object target) {
    }
}
