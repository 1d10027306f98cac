/*
 * Calls build() on the app's builder and returns that client, adding no interceptor or listener.
 */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

/**
 * OkHttp client creation of the app, handed on unchanged.
 */
public class NBSOkHttp3Instrumentation {

    public static OkHttpClient builderInit(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
