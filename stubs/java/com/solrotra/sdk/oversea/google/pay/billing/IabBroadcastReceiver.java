/*
 * Stand-in for the in-app billing helper's receiver (IabBroadcastReceiver) of the Play Store's
 * "purchases updated" broadcast: it tells its listener. The in-memory store (standin.PlayStore)
 * sends no broadcast of its own.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void receivedBroadcast();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
