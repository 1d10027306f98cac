/*
 * Relays each send() to the current Receiver; when none is set, the result is dropped, not queued.
 */
package com.sylarix.zjtest.xincheng.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries UpfileService's results (on the handler's thread) to the Receiver set on it.
 */
public class UpfileResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public UpfileResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Replaces any earlier receiver; passing null stops the forwarding.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
