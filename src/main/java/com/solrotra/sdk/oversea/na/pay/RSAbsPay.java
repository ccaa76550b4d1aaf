/*
 * Base type for a payment channel: subclasses must implement pay and dispose. Unless overridden,
 * the billing-availability check returns false, and the async support check and
 * supplement-delivery hook do nothing.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

public abstract class RSAbsPay {

    public abstract void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback);

    public abstract void dispose();

    public boolean isBillingServiceAvailable(Context context) {
        return false;
    }

    public void isBillingSupportedAsync(Activity activity, RastarCallback callback) {

    }

    public void notifySupplementDelivery(){

    }

}
