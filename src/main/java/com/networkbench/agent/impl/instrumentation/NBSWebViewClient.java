package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

/**
 * Base of the app's instrumented web view clients; behaves as a plain WebViewClient.
 */
public class NBSWebViewClient extends WebViewClient {
}
