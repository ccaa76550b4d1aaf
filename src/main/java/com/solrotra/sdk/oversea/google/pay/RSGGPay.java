/*
 * Public pay entry that hands every call to the one shared GooglePayManager, so all RSGGPay
 * objects share the same billing state, callback and queue.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;

public class RSGGPay extends RSAbsPay {

    /**
     * Must run before pay, since it builds the manager's queue and billing helper.
     */
    public void init(Activity activity, RastarCallback callback) {
        GooglePayManager.getInstance().init(activity, callback);
    }

    @Override
    public void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback) {
        GooglePayManager.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void dispose() {
        GooglePayManager.getInstance().dispose();
    }

    @Override
    public void notifySupplementDelivery() {
        GooglePayManager.getInstance().notifySupplementDelivery();
    }

    @Override
    public boolean isBillingServiceAvailable(Context context) {
        return GooglePayManager.getInstance().isBillingServiceAvailable(context);
    }
}
