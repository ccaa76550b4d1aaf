/*
 * Runs a Google Play in-app billing pay flow through one shared instance. init builds a delivery
 * queue stored per app package and a billing helper, and routes activity results for the purchase
 * request code back to that helper. pay checks availability, then startPay stores the order fields
 * and either runs billing setup or launches the purchase. A purchase that succeeds is queued and
 * passed to the queue for delivery notification; the manager hands itself to the queue as holder,
 * and its overridden delivery, consume and inventory methods are where that work continues. The
 * payInProgress flag marks the one running flow, and finishPay reports to the callback only while
 * that flag is set.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.pay.billing.IabBroadcastReceiver;
import com.solrotra.sdk.oversea.google.pay.billing.IabHelper2;
import com.solrotra.sdk.oversea.google.pay.billing.IabResult2;
import com.solrotra.sdk.oversea.google.pay.billing.Inventory;
import com.solrotra.sdk.oversea.google.pay.billing.Purchase;
import com.solrotra.sdk.oversea.google.pay.billing.SkuDetails;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseHolder;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also implements RSPurchaseHolder for Purchase, so the delivery queue built in init can work with
 * this manager's Purchase objects.
 */
final class GooglePayManager extends RSAbsPay implements RSPurchaseHolder<Purchase> {

    private static final String LOG_TAG = "GG iab-billing : ";

    // Request code for purchase
    private static final int PURCHASE_REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.GGIabBilling.toRequestCode();

    /**
     * This key, the queue key and the path format below are passed to RSPurchaseDeliveryQueue in
     * init.
     */
    private static final String PURCHASE_DATA_KEY = "rs_purchase_data";
    private static final String QUEUE_STORAGE_KEY = "rs_purchase_queue_data_2";
    /**
     * Filled with the app package name in init, e.g. package com.example.game gives
     * pay/.com.example.game_google_iab_data.
     */
    private static final String STORAGE_PATH_FORMAT = "pay/.%s_google_iab_data";

    // the broadcast receiver to listen to Google Play changes
    private IabBroadcastReceiver broadcastReceiver;
    // The helper object
    private IabHelper2 iabHelper;

    // is in pay flow
    private boolean payInProgress = false;

    // is in inventory query flow
    private boolean inventoryQueryInProgress = false;

    // instance get by synchronized get method
    private static GooglePayManager instance = null;
    /**
     * Used to launch the purchase flow and to register or unregister the broadcast receiver; pay
     * only sets it when init has not.
     */
    private Activity activity;
    /**
     * finishPay reports the flow result here; pay replaces it with each accepted pay's callback.
     */
    private RastarCallback callback;

    // current pay flow data
    private String orderId;
    /**
     * Read by launchPurchaseFlow and by purchaseListener, which uses it to find queued purchases
     * for the same product.
     */
    private String productId;
    private String productName;
    private String amount;
    /**
     * Sent as the notify_url field of the payload; finishPay clears the other order fields but not
     * this one, and the next startPay overwrites it.
     */
    private String orderExt;

    @Override
    public boolean isBillingServiceAvailable(Context context) {
        // False for a null context; true only when Play services reports SUCCESS.
        return context != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Created in init; dispose, the listeners and notifySupplementDelivery's success branch call
     * it directly, so init must run before them.
     */
    private RSPurchaseDeliveryQueue<Purchase> purchaseQueue;

    private GooglePayManager() {
    }

    /**
     * Lazy singleton under the class lock, so callers on any thread share one instance.
     */
    static GooglePayManager getInstance() {
        synchronized (GooglePayManager.class) {
            if (instance == null) {
                instance = new GooglePayManager();
            }
            return instance;
        }
    }

    /**
     * Billing setup is not started here; it starts on the first startPay, or on
     * notifySupplementDelivery while setup is not done.
     */
    void init(Activity activity, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        String storagePath = String.format(STORAGE_PATH_FORMAT, AppUtils.getAppPackageName(activity));
        this.purchaseQueue = new RSPurchaseDeliveryQueue<>(activity, this, storagePath
                , QUEUE_STORAGE_KEY, PURCHASE_DATA_KEY, new TypeToken<Purchase>() {
        }.getType());
        // Loads stored purchases before any new ones are queued.
        this.purchaseQueue.readFromStorage();
        // Create the helper, passing it our context
        iabHelper = new IabHelper2(activity);
        iabHelper.enableDebugLogging(InternalAPI.isDebugStatus(), LOG_TAG);

        // launchPurchaseFlow uses the same request code, so the result of the Play purchase screen
        // comes back through this handler to the helper.
        RSCallbackManager.getInstance().registerCallbackImpl(PURCHASE_REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                LogUtils.d(LOG_TAG + "handleActivityResult.");
                // Pass on the activity result to the helper for handling
                iabHelper.handleActivityResult(PURCHASE_REQUEST_CODE, resultCode, data);
                // show float bar
                InternalAPI.showFlowBall();
                return true;
            }
        });
    }

    @Override
    public void pay(@NonNull Activity activity, @NonNull PayInfo payInfo, RastarCallback callback) {
        // An activity set by init is kept, so the receiver and the purchase flow keep using it.
        if (this.activity == null) {
            this.activity = activity;
        }
        // A pay that arrives while a flow runs is refused on its own callback, before the callback
        // is replaced, so the running flow keeps its callback, flag and order data.
        if (payInProgress) {
            // Reported straight to the passed callback, not through finishPay, which would clear
            // the running flow's order data.
            RastarResult.onResult(callback, 5004, "Pay failed: another pay flow is dealing", null);
            return;
        }
        this.callback = callback;
        // The flow counts as started, so that finishPay reports the failure to the callback.
        if (!isBillingServiceAvailable(activity)) {
            payInProgress = true;
            finishPay(5002, "Google iab billing service not available.", null);
            InternalAPI.trackingErrorLog2RS("error_pay", "Google iab billing service not available.");
            return;
        }
        // The goods description becomes the product id, used as the SKU in the purchase flow, and
        // the goods name becomes the product name.
        startPay(payInfo.getGoodsDesc(), payInfo.getGoodsName(), payInfo.getOrderId(), payInfo.getMoney(), payInfo.getOrderExt());
    }

    /**
     * After dispose the helper is null, so a later pay ends in startPay with 5002 until init runs
     * again.
     */
    @Override
    public void dispose() {
        LogUtils.d(LOG_TAG + "dispose");
        // write purchase data to cache
        purchaseQueue.writeToStorage();
        // unregister broadcast receiver
        if (broadcastReceiver != null) {
            try {
                activity.unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            // Cleared so that the setup after a new init registers a receiver again.
            broadcastReceiver = null;
        }
        // dispose of the helper to release resources
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IllegalArgumentException e) {
                // Disposal errors are only printed; the helper is dropped either way.
                e.printStackTrace();
            }
            iabHelper = null;
        }
    }

    /**
     * set up Google Play IAB billing
     */
    private void setupBilling() {
        // Returning early when setup is already done keeps repeated calls from restarting it.
        if (iabHelper == null || iabHelper.setupDone) {
            return;
        }
        iabHelper.startSetup(new IabHelper2.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult2 result) {
                // if setup fails, finish with setup failed
                if (result.isFailure()) {
                    LogUtils.d(LOG_TAG + "Problem setting up in-app billing.");
                    // finishPay reports this only during a pay flow; outside one it just clears
                    // the order fields.
                    finishPay(5002, "Problem setting up in-app billing.", null);
                    InternalAPI.trackingErrorLog2RS("error_pay", "Problem setting up in-app billing--" + result.toString());
                    return;
                }
                // helper object has not been startup
                if (iabHelper == null) {
                    finishPay(5002,
                            "Pay failed internal error: IabHelper not startup.", null);
                    return;
                }
                // register broadcast receiver for purchase updates
                if (broadcastReceiver == null) {
                    // Created only once; the null check keeps a second successful setup from
                    // registering another receiver.
                    broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.BroadcastListener() {
                        public void receivedBroadcast() {
                            // If we get notified that Google Play has completed a purchase, then we do the process of query purchase
                            LogUtils.d(LOG_TAG + "Received broadcast notification. Querying inventory.");
                            try {
                                LogUtils.d(LOG_TAG + "Do process of query purchase.");
                                iabHelper.queryInventoryAsync(inventoryListener);
                            } catch (IabHelper2.IabAsyncInProgressException e) {
                                LogUtils.d(LOG_TAG + "Error querying inventory. Another async operation in progress.");
                            } catch (IllegalStateException e) {
                                // An IllegalStateException from the helper leads to running setup
                                // again.
                                setupBilling();
                            }
                        }
                    });
                    // Without an activity the receiver object is kept but not registered.
                    if (activity != null) {
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        activity.registerReceiver(broadcastReceiver, broadcastFilter);
                    }
                }
                LogUtils.d(LOG_TAG + "Google iab-billing Setup successful. ");
                // if payInProgress is true, it must be in the payment process, so directly do process of launch purchase.
                if (payInProgress) {
                    LogUtils.d(LOG_TAG + "Do process of launch purchase.");
                    // Reached when startPay found setup not done: the flag it set tells this
                    // callback to go on to the purchase.
                    InternalAPI.runOnUIThread(new Runnable() {
                        public void run() {
                            launchPurchaseFlow();
                        }
                    });
                } else {
                    LogUtils.d(LOG_TAG + "Do process of query purchase.");
                    // With no flow running, setup ends by having the queue query inventory.
                    purchaseQueue.queryInventory(false);
                }
            }

            @Override
            public void onServiceDisconnected() {
                // retry the setup while a pay flow is running
                if (payInProgress) {
                    setupBilling();
                }
            }
        });
    }

    /**
     * start the pay flow by judge Google iab-billing setup status.
     */
    private void startPay(@NonNull String productId, @NonNull String productName, @NonNull String orderId
            , @NonNull String amount, @NonNull String orderExt) {
        // pay refuses a pay that arrives while a flow runs, before it replaces the callback.
        if (payInProgress) {
            // Kept as a second check; finishPay here reports on the callback pay has already set.
            finishPay(5004, "Pay failed: another pay flow is dealing", null);
            return;
        }
        // Set before the branch below, so the setup callback sees a running flow and launches the
        // purchase; e.g. the first pay after init goes through setupBilling, later ones launch
        // directly.
        payInProgress = true;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.amount = amount;
        this.orderExt = orderExt;
        // No helper (init never ran, or dispose released it): the pay fails.
        if (iabHelper == null) {
            finishPay(5002, "Pay failed internal error: IabHelper not startup.", null);
        } else if (!iabHelper.setupDone) {
            // Setup finishes asynchronously; its listener launches the purchase or reports 5002.
            setupBilling();
        } else {
            InternalAPI.runOnUIThread(new Runnable() {
                public void run() {
                    launchPurchaseFlow();
                }
            });
        }
    }

    @Override
    public void doNotifyDelivery(@NonNull RSPurchaseData<Purchase> purchaseData, boolean isNow) {
        // Reads the developer payload that buildPayload wrote into this purchase.
        Purchase data = purchaseData.getPurchaseData();
        RSPayloadData payloadData;
        try {
            payloadData = new Gson().fromJson(data.getDeveloperPayload(), RSPayloadData.class);
        } catch (JsonSyntaxException e) {
            // A payload that is not valid JSON ends the flow with 5007 and the purchase is not
            // passed to the queue for notification.
            finishPay(5007, "Pay failed: notify delivery failed, developer payload data error.", null);
            return;
        }
        // Hands the parsed payload, the raw purchase JSON and its signature to the queue; isNow is
        // true on the direct purchase path.
        purchaseQueue.doNotifyDelivery(purchaseData, payloadData, data.getOriginalJson(), data.getSignature(), isNow);
    }

    /**
     * consume item
     *
     * @param purchaseData purchase info
     */
    @Override
    public void consumeItem(RSPurchaseData<Purchase> purchaseData) {
        try {
            // When the helper is missing or not set up, nothing is consumed and no result is
            // reported.
            if (iabHelper != null && iabHelper.setupDone) {
                iabHelper.consumeAsync(purchaseData.getPurchaseData(), consumeListener);
            }
        } catch (IabHelper2.IabAsyncInProgressException e) {
            LogUtils.d(LOG_TAG + "Error consuming purchase. Another async operation in progress.");
            // Only a busy helper ends the flow with 5006; the consume result otherwise arrives in
            // consumeListener.
            finishPay(5006, "Pay failed: consume item failed.", null);
        }
    }

    /**
     * do process of launch pay.
     */
    private void launchPurchaseFlow() {
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        // A login is required because the payload carries the user id.
        if (accountInfo == null) {
            LogUtils.e(LOG_TAG + "Account info is null. please login again");
            finishPay(5002, "Account info is null. please login again", null);
            return;
        }
        // orderExt fills the notify_url field of the payload.
        String payload = buildPayload(accountInfo.getUserDetail().getUid(), orderId, amount, productId, productName, orderExt);
        try {
            // start launch purchase flow
            iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, purchaseListener, payload);
        } catch (IabHelper2.IabAsyncInProgressException e) {
            LogUtils.d(LOG_TAG + "Error launching purchase flow. Another async operation in progress.");
            // Both a busy helper and any other launch error report 5004.
            finishPay(5004, "Operation busy, please try later.", null);
        } catch (Exception e) {
            finishPay(5004, "Operation busy, please try later.", null);
        }
    }

    /**
     * notify to do the supplement of delivery.
     */
    @Override
    public void notifySupplementDelivery() {
        // When billing is not ready, the old receiver is dropped and setup re-runs, which
        // registers a new one on the current activity; after a successful setup the queue is
        // re-queried.
        if (iabHelper == null || !iabHelper.setupDone || purchaseQueue == null) {
            // Errors from unregistering, such as a receiver that was never registered, are
            // ignored.
            if (broadcastReceiver != null) {
                try {
                    activity.unregisterReceiver(broadcastReceiver);
                } catch (Exception ignored) {
                }
                broadcastReceiver = null;
            }
            setupBilling();
            return;
        }
        purchaseQueue.queryInventory(false);
    }

    @Override
    public void queryInventoryAsync() {
        // Skipped when billing is not ready or a query is already out; the flag is cleared again
        // on each exit of inventoryListener.
        if (iabHelper == null
                || !iabHelper.setupDone
                || inventoryQueryInProgress) {
            return;
        }
        inventoryQueryInProgress = true;
        try {
            LogUtils.d(LOG_TAG + "Do process of query purchase.");
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper2.IabAsyncInProgressException e) {
            LogUtils.d(LOG_TAG + "Error querying inventory. Another async operation in progress.");
            // Both exception paths clear the flag, since inventoryListener will not run to clear
            // it.
            inventoryQueryInProgress = false;
        } catch (IllegalStateException e) {
            inventoryQueryInProgress = false;
            setupBilling();
        }
    }

    private IabHelper2.OnConsumeFinishedListener consumeListener = new IabHelper2.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult2 result) {
            LogUtils.d(LOG_TAG + "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // On success the queue marks the purchase consumed; the queued entry is identified by
            // the Play order id and SKU.
            if (result.isSuccess()) {
                purchaseQueue.setConsumed(new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getSku()), true);
                LogUtils.d(LOG_TAG + "consume successful.");
            } else {
                LogUtils.d(LOG_TAG + "Error consuming: " + result);
            }
            // The inventory is queried again whatever the consume result.
            purchaseQueue.queryInventory(true);
            LogUtils.d(LOG_TAG + "End the process of consumption.");
        }
    };

    private IabHelper2.OnIabPurchaseFinishedListener purchaseListener = new IabHelper2.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult2 result, Purchase purchase) {
            LogUtils.d(LOG_TAG + "Purchase finished: " + result + ", purchase: " + purchase);

            // if helper object has not been startup
            if (iabHelper == null) {
                finishPay(5002, "Pay failed internal error: IabHelper not startup.", null);
                return;
            }

            // if any pay error finish with failed.
            if (result.isFailure()) {
                int resultCode;
                String resultMsg;
                switch (result.getResponse()) {
                    // Codes -1005 and 1 are reported as a user cancel (5003); while a flow runs,
                    // purchases already queued for the same product are sent for delivery again.
                    case -1005:
                    case 1:
                        if (payInProgress) {
                            List<RSPurchaseData<Purchase>> purchases = purchaseQueue.getPurchaseByProductId(productId);
                            for (RSPurchaseData<Purchase> item : purchases) {
                                purchaseQueue.notifyDelivery(item, false, true);
                            }
                        }
                        resultCode = 5003;
                        resultMsg = "Google in-app billing purchase user canceled.";
                        break;
                    // Code 7, already owned, also re-notifies queued purchases for the product,
                    // queries inventory again and reports 5004.
                    case 7:
                        if (payInProgress) {
                            List<RSPurchaseData<Purchase>> purchases = purchaseQueue.getPurchaseByProductId(productId);
                            for (RSPurchaseData<Purchase> item : purchases) {
                                purchaseQueue.notifyDelivery(item, false, true);
                            }
                        }
                        purchaseQueue.queryInventory(false);
                        resultCode = 5004;
                        resultMsg = "Google in-app billing purchase busy, item already owned";
                        InternalAPI.trackingErrorLog2RS("error_pay", resultMsg);
                        break;
                    // Any other response code is reported as 5002 with the billing message.
                    default:
                        resultCode = 5002;
                        resultMsg = "Google in-app billing purchase error: " + result.getMessage();
                        InternalAPI.trackingErrorLog2RS("error_pay", resultMsg);
                        InternalAPI.showDebugDialog(activity, "error_pay", resultMsg);
                }
                LogUtils.d(LOG_TAG + "Error purchasing: " + result);
                finishPay(resultCode, resultMsg, null);
                return;
            }

            LogUtils.d(LOG_TAG + "Purchase successful.");
            RSPurchaseData<Purchase> purchaseData = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getSku());
            // Queued before delivery, so the queue already holds the purchase when
            // doNotifyDelivery passes it on.
            purchaseQueue.inQueue(purchaseData);
            doNotifyDelivery(purchaseData, true);
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper2.QueryInventoryFinishedListener inventoryListener = new IabHelper2.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult2 result, Inventory inventory) {
            LogUtils.d(LOG_TAG + "Query inventory finished.");

            // Has the helper been disposed of in the meantime?
            if (iabHelper == null) {
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                LogUtils.d(LOG_TAG + "Failed to query inventory: " + result);
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }

            LogUtils.d(LOG_TAG + "Query inventory was successful.");
            LogUtils.d(LOG_TAG + "Do the process of verify purchase.");

            List<Purchase> purchaseList = inventory.getAllPurchases();
            LogUtils.d(LOG_TAG + "Query inventory purchases size -> " + purchaseList.size());
            if (purchaseList.isEmpty()) {
                inventoryQueryInProgress = false;
                purchaseQueue.notifyAllDeliveryDelay();
                return;
            }
            // Each owned purchase is wrapped with its order id and SKU, and the whole list is
            // queued before delayed delivery runs.
            List<RSPurchaseData<Purchase>> list = new ArrayList<>();
            for (Purchase p : purchaseList) {
                list.add(new RSPurchaseData<>(p, p.getOrderId(), p.getSku()));
            }
            purchaseQueue.inQueue(list);
            purchaseQueue.notifyAllDeliveryDelay();
            inventoryQueryInProgress = false;
        }
    };

    /**
     * The payload fields are the ones doNotifyDelivery later reads back with Gson.
     */
    private String buildPayload(@NonNull String uid, @NonNull String orderNo, @NonNull String orderAmt
            , @NonNull String productId, @NonNull String productName, @NonNull String notifyUrl) {
        RSPayloadData payloadData = new RSPayloadData();
        payloadData.setUid(uid);
        payloadData.setOrder_no(orderNo);
        payloadData.setOrder_amt(orderAmt);
        payloadData.setProduct_id(productId);
        payloadData.setProduct_name(productName);
        payloadData.setNotify_url(notifyUrl);

        // The toString result becomes the developer payload given to the purchase flow.
        return payloadData.toString();
    }

    private void finishPay(final int resultCode, String msg, String data) {
        // Only a running flow reports, so a duplicate finish, or a setup failure outside a flow,
        // reaches no callback.
        if (payInProgress) {
            payInProgress = false;
            if (callback != null) {
                InternalAPI.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread; resultCode, data and msg are captured when
                        // finishPay is called.
                        callback.onResult(new RastarResult(resultCode, data, msg));
                    }
                });
            }
        }
        // Cleared on every call, even when no flow was running.
        orderId = null;
        productId = null;
        productName = null;
        amount = null;
        InternalAPI.queryOrderStatus();
    }

    /**
     * Queries SKU details for one product: 200 with the details as JSON, or null data when the
     * product is unknown; 400 when the query fails or the helper is busy.
     */
    private void queryProductInventory(final String productId, final RastarCallback callback) {
        try {
            iabHelper.queryInventoryAsync(true, Collections.singletonList(productId), null, new IabHelper2.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult2 result, Inventory inv) {
                    if (result.isSuccess()) {
                        SkuDetails skuDetails = inv.getSkuDetails(productId);
                        if (callback != null)
                            callback.onResult(new RastarResult(
                                    200,
                                    skuDetails != null ? new Gson().toJson(skuDetails) : null
                                    , "Query inventory success."));
                    } else {
                        if (callback != null)
                            callback.onResult(new RastarResult(400
                                    , null, "Query inventory failed: " + result.getResponse() + " - " + result.getMessage()));
                    }
                }
            });
        } catch (IabHelper2.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResult(new RastarResult(400
                        , null, "Query inventory failed with exception: " + e.getMessage()));
        } catch (IllegalStateException e) {
            // An IllegalStateException runs setup instead and gives the callback no result.
            setupBilling();
        }
    }

    @Override
    public void onDeliveryResult(int resultCode, String msg, RSPurchaseData<Purchase> purchaseData) {
        switch (resultCode) {
            // Only 5001 counts as a delivered purchase; any other code ends the flow with 5007.
            case 5001:
                finishPay(5001
                        , "Pay successfully.", null);
                break;
            default:
                // finishPay clears the pay flow flag, so remember it first
                boolean wasPaying = payInProgress;
                finishPay(5007
                        , "Pay failed: notify delivery failed.", null);
                if (wasPaying)
                    InternalAPI.trackingErrorLog2RS("error_pay", "Google Pay failed: notify delivery failed: " + purchaseData);
                break;
        }
    }
}
