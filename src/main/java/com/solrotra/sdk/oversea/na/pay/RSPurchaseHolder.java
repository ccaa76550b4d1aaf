package com.solrotra.sdk.oversea.na.pay;

import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

/**
 * Callbacks from RSPurchaseDeliveryQueue to the payment channel; doNotifyDelivery and
 * queryInventoryAsync are invoked from the main-looper handler.
 */
public interface RSPurchaseHolder<T> {

    /**
     * Consume In-app Item to server.
     *
     * @param purchase data that contains product, purchase and signature
     */
    void consumeItem(RSPurchaseData<T> purchase);

    /**
     * Notify In-app Item Delivery to server.
     *
     * @param purchase data that contains product, purchase and signature
     */
    void doNotifyDelivery(@NonNull final RSPurchaseData<T> purchase, boolean isFromLocal);

    /**
     * Called only on the first notify attempt, with 5001 for success or 5007 for failure or
     * expiry.
     */
    void onDeliveryResult(int resultCode, String message, RSPurchaseData<T> purchase);

    /**
     * Query In-app Item in async mode.
     */
    void queryInventoryAsync();

}
