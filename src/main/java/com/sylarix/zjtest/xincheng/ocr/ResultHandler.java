/*
 * Binds to a ShowIdInfActivity and ends it when a message with what 100000 arrives, giving result
 * code 200 and an empty Intent; other messages reach only the base Handler and the instrumentation
 * hooks around it.
 */
package com.sylarix.zjtest.xincheng.ocr;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
class ResultHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final ShowIdInfActivity activity;
    ResultHandler(ShowIdInfActivity activity){
        nbsHandler = new NBSRunnableInspect();
        this.activity=activity;
    }
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);
        // Code 200 with no extras lets the caller tell this exit apart from the activity's own
        // exits, which all use 1001 with a "rejson" extra.
        if (msg.what == 100000) {
            Intent intent = new Intent();
            activity.setResult(200,intent);
            activity.finish();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
