/*
 * Stand-in for the SDK's in-app billing helper (IabHelper2) over the in-memory Play store
 * standin.PlayStore instead of the Play Store's billing service. Setup always succeeds. As with
 * Play, one asynchronous operation runs at a time; inventory and consume results come back on the
 * main thread, and the purchase screen's answer comes back to the activity's onActivityResult
 * (as Android delivers it), which hands it to handleActivityResult: cancelled (-1005) unless the
 * store has been set to pay.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.PlayStore;

public class IabHelper2 {

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult2 result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult2 result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult2 result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult2 result);
    }

    public boolean setupDone = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    private String debugTag = "IabHelper2";
    private String asyncOperation;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The activity is ignored: no connection to Play's billing service is made, though a real
     * billing helper needs one before any operation.
     */
    public IabHelper2(Activity activity) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * Setup marks the helper ready and calls the listener at once, on the caller's thread, with
     * OK; Play's helper connects asynchronously and can report billing as unavailable, which never
     * happens here, and onServiceDisconnected is never called.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        logDebug("Setup successful.");
        listener.onIabSetupFinished(new IabResult2(PlayStore.OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned purchases, and with querySkuDetails the details of their SKUs and of moreItemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult2 result = new IabResult2(PlayStore.OK, "Inventory refresh successful.");
                try {
                    List<String> skus = new ArrayList<>();
                    for (String[] owned : PlayStore.getOwned()) {
                        inventory.addPurchase(new Purchase(owned[0], owned[1]));
                        skus.add(owned[2]);
                    }
                    if (querySkuDetails) {
                        if (moreItemSkus != null) {
                            skus.addAll(moreItemSkus);
                        }
                        for (String sku : skus) {
                            String details = PlayStore.getSkuDetails("inapp", sku);
                            if (details != null) {
                                inventory.addSkuDetails(new SkuDetails(details));
                            }
                        }
                    }
                } catch (JSONException e) {
                    result = new IabResult2(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                endAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        int response = PlayStore.checkBuy(sku);
        if (response != PlayStore.OK) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult2(response, "Unable to buy item"), null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        final Intent data = PlayStore.buy(activity.getPackageName(), sku, extraData);
        // The purchase screen closes: Android hands its answer to the activity that started it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // In place of Play's purchase screen, which Android would start for a result,
                    // the activity's protected onActivityResult is called reflectively on the next
                    // main-loop turn, with RESULT_OK when the store returned purchase data and
                    // RESULT_CANCELED when it returned none.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode,
                            data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The purchase screen's answer: true when it belongs to the running purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        if (resultCode != Activity.RESULT_OK || data == null) {
            logDebug("Purchase canceled.");
            listener.onIabPurchaseFinished(new IabResult2(-1005, "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(new IabResult2(PlayStore.OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult2(-1002, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                int response = PlayStore.consume(purchase.token);
                endAsync();
                listener.onConsumeFinished(purchase, new IabResult2(response,
                        response == PlayStore.OK ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
        asyncOperation = null;
    }

    /** Throws IllegalStateException before setup, and IabAsyncInProgressException while another operation runs. */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
