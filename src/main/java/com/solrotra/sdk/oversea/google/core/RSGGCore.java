package com.solrotra.sdk.oversea.google.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;

/**
 * Google core component: at init it gives Google pay its billing helper and purchase queue, and
 * it answers whether Google Play services are available.
 */
public class RSGGCore extends RSAbsCore {

    @Override
    public void init(Activity activity, String appKey, RastarCallback callback) {
        // appKey is not used; the callback is kept by Google pay until a pay call replaces it.
        new RSGGPay().init(activity, callback);
    }

    /**
     * Only SUCCESS counts. Missing, disabled or outdated services all give false.
     */
    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Left empty on purpose. Disposing Google pay here would fail for a core disposed before init.
     */
    @Override
    public void dispose() {
        // Google pay is not disposed here: a core is disposed on every exit, also one before init,
        // and GooglePayManager.dispose needs init to have run. Its queue is stored at each change.
    }
}
