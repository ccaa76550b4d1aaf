/*
 * Keeps in-app purchases awaiting server delivery, keyed by order id, and drives their delivery
 * notice to a server with retries. The in-memory map is saved to shared preferences and mirrored
 * to a file on shared external storage. Tasks that run one at a time on background threads do the
 * saving and loading, so a later task sees the result of earlier ones. Delivery and inventory
 * requests are posted to a main-thread Handler, which asks the holder to act. doNotifyDelivery
 * posts a receipt; a 200 to 210 reply drops the order, and anything else schedules another attempt
 * after the order's retry delay.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.entity.RSCheckReceiptData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class RSPurchaseDeliveryQueue<T> implements Handler.Callback{

    /**
     * Handler message codes: 1 asks the holder to query inventory, 2 carries an order id in obj
     * and a force flag in arg1.
     */
    private static final int MSG_QUERY_INVENTORY = 1;
    private static final int MSG_NOTIFY_DELIVERY = MSG_QUERY_INVENTORY + 1;
    private static final String LOG_PREFIX = "RSPurchaseDeliveryQueue : ";

    /**
     * Pending purchases keyed by order id; every access synchronizes on the map itself, including
     * those from the storage threads.
     */
    private final HashMap<String, RSPurchaseData<T>> purchaseMap = new HashMap<>();
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * True while a storage task's thread runs; the task itself clears it, and runNextTask sets it
     * when starting the next one.
     */
    private boolean isTaskRunning = false;
    private Context context;
    private RSPurchaseHolder<T> holder;
    /**
     * Bound to the main looper with this class as callback, so handleMessage and the holder calls
     * it makes run on the main thread, whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private String filePath;
    private SPHelper spHelper;
    private String spName;
    private String spKey;
    /**
     * Concrete type of T, used on reload to rebuild each entry's purchase data.
     */
    private Type purchaseType;

    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_INVENTORY:
                holder.queryInventoryAsync();
                return true;

            case MSG_NOTIFY_DELIVERY:
                String orderId = (String) msg.obj;
                if (!TextUtils.isEmpty(orderId)) {
                    RSPurchaseData<T> data = getPurchase(orderId);
                    if (data != null) {
                        // arg1 is 1 only for an immediate notice sent with forceNotify set;
                        // delayed retries leave it 0. If the order has left the map by the time
                        // the message runs, nothing happens.
                        holder.doNotifyDelivery(data, msg.arg1 == 1);
                    }
                }
                return true;
        }
        return false;
    }

    public RSPurchaseDeliveryQueue(@NonNull Context context, @NonNull RSPurchaseHolder<T> holder,
                                   @NonNull String filePath,  @NonNull String spName,
                                   @NonNull String spKey, @NonNull Type type) {
        // Only the application context is kept, so a passed Activity isn't held by the queue.
        this.context = context.getApplicationContext();
        this.holder = holder;
        this.filePath = filePath;
        this.spName = spName;
        this.spKey = spKey;
        this.purchaseType = type;
    }

    // --------------------------------------------------------------------
    // 队列任务机制实现
    // --------------------------------------------------------------------
    private void enqueueTask(Runnable task) {
        // The put takes the same lock runNextTask uses, so adding and starting tasks don't
        // interleave; a null task is ignored.
        if (task != null) {
            synchronized (this.taskQueue) {
                try {
                    this.taskQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runNextTask();
        }
    }

    private void runNextTask() {
        // The flag is checked again under the lock, so a finishing task and a new enqueue cannot
        // both start a task.
        if (!this.isTaskRunning) {
            synchronized (this.taskQueue) {
                if (!this.isTaskRunning && !this.taskQueue.isEmpty()) {
                    this.isTaskRunning = true;
                    Runnable task = this.taskQueue.poll();
                    // Each task gets a fresh thread; no other starts until the running one clears
                    // isTaskRunning, so tasks run strictly in queue order.
                    new Thread(task).start();
                }
            }
        }
    }

    /**
     * Restores saved purchases in the background; loaded entries replace in-memory ones with the
     * same order id.
     */
    public void readFromStorage() {
        enqueueTask(new Runnable() {
            @Override public void run() {
                loadFromStorage();
                // Every task must end by clearing the flag and calling runNextTask, otherwise no
                // later task would ever start.
                isTaskRunning = false;
                runNextTask();
            }
        });
    }

    public void writeToStorage() {
        enqueueTask(new Runnable() {
            @Override public void run() {
                // Copy taken under purchaseMap's lock, so the map can change while the file write
                // runs.
                HashMap<String, RSPurchaseData<T>> purchaseData;
                synchronized (purchaseMap) {
                    purchaseData = new HashMap<>(purchaseMap);
                }
                saveToStorage(purchaseData);
                isTaskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * Adds one purchase unless its order id is already present, in which case the existing entry
     * is kept, not replaced. The map is saved either way, and a null purchase does nothing.
     */
    public void inQueue(RSPurchaseData<T> purchaseData) {
        if (purchaseData != null) {
            synchronized (purchaseMap) {
                if (!purchaseMap.containsKey(purchaseData.getOrderId())) {
                    purchaseMap.put(purchaseData.getOrderId(), purchaseData);
                }
                writeToStorage();
            }
        }
    }

    /**
     * The same rule is applied to each item, with a single save at the end; a null or empty
     * collection saves nothing.
     */
    public void inQueue(Collection<RSPurchaseData<T>> purchaseDataCollection) {
        if (purchaseDataCollection != null && !purchaseDataCollection.isEmpty()) {
            synchronized (purchaseMap) {
                for (RSPurchaseData<T> data : purchaseDataCollection) {
                    String orderId = data.getOrderId();
                    if (!purchaseMap.containsKey(orderId)) {
                        this.purchaseMap.put(orderId, data);
                    }
                }
                writeToStorage();
            }
        }
    }

    /**
     * Removes the order by id and saves; data must not be null.
     */
    public void outQueue(RSPurchaseData<T> data) {
        synchronized (purchaseMap) {
            purchaseMap.remove(data.getOrderId());
            writeToStorage();
        }
    }

    /**
     * Works on a snapshot so the map lock isn't held while posting. Each order gets its own
     * message after its own retry delay, skipped if one is already pending for that id.
     */
    public void notifyAllDeliveryDelay() {
        Collection<RSPurchaseData<T>> purchases = getAllPurchases();
        for (RSPurchaseData<T> data : purchases) {
            if (!handler.hasMessages(MSG_NOTIFY_DELIVERY, data.getOrderId())) {
                Message message = handler.obtainMessage(MSG_NOTIFY_DELIVERY, data.getOrderId());
                handler.sendMessageDelayed(message, data.getNotifyRetryDelay());
            }
        }
    }

    /**
     * With isDelay, a notice is scheduled after the order's retry delay unless one is pending, and
     * forceNotify is ignored. Otherwise any pending notice for the order is cancelled and a new
     * one is posted at once, with forceNotify carried in arg1.
     */
    public void notifyDelivery(RSPurchaseData<T> purchaseData, boolean isDelay, boolean forceNotify) {
        if (isDelay) {
            if (!handler.hasMessages(MSG_NOTIFY_DELIVERY, purchaseData.getOrderId())) {
                Message message = handler.obtainMessage(MSG_NOTIFY_DELIVERY, purchaseData.getOrderId());
                handler.sendMessageDelayed(message, purchaseData.getNotifyRetryDelay());
            }
        } else {
            removeDeliveryMessage(purchaseData);
            Message message = handler.obtainMessage(MSG_NOTIFY_DELIVERY, forceNotify ? 1: 0, 0,
                    purchaseData.getOrderId());
            handler.sendMessage(message);
        }
    }

    /**
     * Delayed mode waits 60 * 1000 = 60000 ms and doesn't add a second pending query. Immediate
     * mode cancels any pending query before posting one now, so at most one is queued either way.
     */
    public void queryInventory(boolean isDelay) {
        if (isDelay) {
            if (!handler.hasMessages(MSG_QUERY_INVENTORY)) {
                handler.sendEmptyMessageDelayed(MSG_QUERY_INVENTORY, 60 * 1000);
            }
        } else {
            if (handler.hasMessages(MSG_QUERY_INVENTORY)) {
                handler.removeMessages(MSG_QUERY_INVENTORY);
            }
            handler.sendEmptyMessage(MSG_QUERY_INVENTORY);
        }
    }

    /**
     * Returns a new list holding the map's own entries whose product id matches; a null or empty
     * id gives an empty list.
     */
    public List<RSPurchaseData<T>> getPurchaseByProductId(String productId) {
        List<RSPurchaseData<T>> purchases = new ArrayList<>();
        if (!TextUtils.isEmpty(productId)) {
            synchronized (purchaseMap) {
                for (RSPurchaseData<T> purchase: purchaseMap.values()) {
                    if (productId.equals(purchase.getProductId())) {
                        purchases.add(purchase);
                    }
                }
            }
        }
        return purchases;
    }

    /**
     * Looks the order up by id and flags the stored entry, which may be a different object from
     * the one passed; an unknown id changes nothing but still triggers a save.
     */
    public void setConsumed(RSPurchaseData<T> purchaseData, boolean isConsumed) {
        synchronized (purchaseMap) {
            String orderId = purchaseData.getOrderId();
            if (purchaseMap.containsKey(orderId)) {
                purchaseMap.get(orderId).setConsumed(isConsumed);
            }
            writeToStorage();
        }
    }

    /**
     * Posts one purchase's receipt to the notify URL from its payload and settles the order from
     * the reply. isFromLocal lets an order past its day limit, or marked invalid, still be sent.
     * Without it, a day-limited order is skipped silently, and an invalid one is dropped with
     * result 5007.
     */
    public void doNotifyDelivery(@NonNull final RSPurchaseData<T> purchase,
                                 @NonNull final RSPayloadData payloadData,
                                 @NonNull String base64Receipt,
                                 @NonNull String base64Sign, boolean isFromLocal) {
        if (purchase.isDayLimit() && !isFromLocal) {
            return;
        }
        if (purchase.isInvalid() && !isFromLocal) {
            outQueue(purchase);
            notifyDeliveryResult(5007, "Order out of date", purchase);
            return;
        }

        // Counts this attempt on the stored entry and saves before the request goes out.
        plusPurchaseTime(purchase);

        HashMap<String, String> params = new HashMap<>();

        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        params.put("uid", payloadData.getUid());
        params.put("product_id", payloadData.getProduct_id());
        params.put("product_name", payloadData.getProduct_name());
        params.put("r_order_no", payloadData.getOrder_no());
        params.put("receipt_data", base64Receipt);
        params.put("receipt_sign", base64Sign);

        InternalAPI.postRequestNoCommonParams(payloadData.getNotify_url(), params, new ApiCallback() {
            @Override public void onSuccess(int statusCode, ResponseData responseData) {

                try {
                    Gson gson = new Gson();
                    RSCheckReceiptData checkReceiptData = gson
                            .fromJson(responseData.getData(), RSCheckReceiptData.class);

                    if (checkReceiptData != null) {
                        LogUtils.d(LOG_PREFIX + "notify delivery --> receiptData -> " + checkReceiptData.toString());

                        // The item is consumed only when the reply's consume_code is 200 and the
                        // stored entry isn't already flagged consumed. Data that fails to parse is
                        // only logged, and the status check below still runs.
                        if (200 == checkReceiptData.getConsume_code() && !isConsumedInQueue(purchase)) {
                            holder.consumeItem(purchase);
                        }
                    }

                }catch (JsonSyntaxException e){
                    LogUtils.d(LOG_PREFIX + "notify receipt --> parse receiptData exception -> " + e.toString());
                    e.printStackTrace();
                }

                // A code from 200 to 210 inclusive counts as delivered: the order number is
                // recorded, the order leaves the map and the holder may hear 5001. Any other code,
                // such as 500, schedules a delayed retry and reports 5007.
                if (responseData.getCode() >= 200 && responseData.getCode() <= 210) {
                    LogUtils.d(LOG_PREFIX + "Do the process of out queue.");
                    InternalAPI.addPaySuccessOrderId(payloadData.getOrder_no());
                    outQueue(purchase);
                    notifyDeliveryResult(5001, "Pay successfully.", purchase);
                    RastarSdkTrack.getInstance().channelEventTracking("pay_success", null);
                } else {
                    LogUtils.d(LOG_PREFIX + "notify delivery --> server error.");
                    notifyDelivery(purchase, true, false);
                    notifyDeliveryResult(5007, "Pay failed: notify delivery failed：" + responseData.toString(), purchase);
                }

            }

            // A request failure is handled like a rejected reply: a delayed retry and a 5007
            // report.
            @Override public void onFailure(Throwable throwable) {
                LogUtils.d(LOG_PREFIX + "Notify delivery fail -> " + throwable.toString() + "\npurchase -> " + purchase.toString());
                // 失败的处理
                notifyDelivery(purchase, true, false);
                notifyDeliveryResult(5007, "Pay failed: notify delivery failed: " + throwable.getMessage(), purchase);
            }

            @Override public void onStart() {
            }
        });

    }

    // --------------------------------------------------------------------
    // Private API
    // --------------------------------------------------------------------
    private void notifyDeliveryResult(int rastarCode, String resultString, RSPurchaseData<T> purchaseData) {
        // The holder hears a result only while getNotifyTimes() on the passed purchase is at most
        // 1; past that, results are dropped silently.
        if (purchaseData.getNotifyTimes() <= 1) {
            this.holder.onDeliveryResult(rastarCode, resultString, purchaseData);
        }
    }

    private void removeDeliveryMessage(RSPurchaseData<T> purchaseData) {
        String orderId = purchaseData.getOrderId();
        if (handler.hasMessages(RSPurchaseDeliveryQueue.MSG_NOTIFY_DELIVERY, orderId)) {
            handler.removeMessages(RSPurchaseDeliveryQueue.MSG_NOTIFY_DELIVERY, orderId);
        }
    }

    /**
     * Reads the consumed flag from the stored entry, not from the object passed in; an order no
     * longer in the map counts as not consumed.
     */
    private boolean isConsumedInQueue(RSPurchaseData<T> purchaseData) {
        synchronized (purchaseMap) {
            boolean isConsumed = false;
            String orderId = purchaseData.getOrderId();
            if (purchaseMap.containsKey(orderId)) {
                isConsumed = purchaseMap.get(orderId).isConsumed();
            }
            return isConsumed;
        }
    }

    /**
     * Raises the stored entry's counter via timePlus; an order not in the map is left alone, but a
     * save is still queued.
     */
    private void plusPurchaseTime(RSPurchaseData<T> purchaseData) {
        synchronized (purchaseMap) {
            String orderId = purchaseData.getOrderId();
            if (purchaseMap.containsKey(orderId)) {
                purchaseMap.get(orderId).timePlus();
            }
        }
        writeToStorage();
    }

    private List<RSPurchaseData<T>> getAllPurchases() {
        synchronized (purchaseMap) {
            return new ArrayList<RSPurchaseData<T>>(purchaseMap.values());
        }
    }

    private RSPurchaseData<T> getPurchase(String orderId) {
        synchronized (purchaseMap) {
            return purchaseMap.get(orderId);
        }
    }

    /**
     * Runs on a storage task thread. The snapshot is serialized with Gson, passed through
     * SDKUtils.encodeSpecial and stored in preferences under spKey. The same text is then written
     * to filePath under the shared data directory, if write permission is granted and external
     * storage is available.
     */
    private void saveToStorage(@NonNull HashMap<String, RSPurchaseData<T>> purchaseData) {
        Gson gson = new Gson();
        String purchaseQueueJson = gson.toJson(purchaseData);
        LogUtils.d(LOG_PREFIX + "writeStorageData -> purchaseQueueJson -> " + purchaseQueueJson);
        String base64Data = SDKUtils.encodeSpecial(purchaseQueueJson);

        if (spHelper == null) {
            spHelper = new SPHelper(context, spName);
        }
        spHelper.put(spKey, base64Data);

        // --------------------------------------------------------------------
        // 本地文件存储
        // --------------------------------------------------------------------
        int result = ContextCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            LogUtils.w(LOG_PREFIX + "Write pay order info to SP file failed: No SDCard write permission");
        } else {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String googleLocalFilePath = SDCardUtils.getShareDataPath() + filePath;
                    LogUtils.d(LOG_PREFIX + "filePath -> " + googleLocalFilePath);
                    // The old file is deleted and recreated so the write replaces its contents;
                    // any failure here is only logged, so the preference copy is the only one
                    // saved.
                    FileUtils.createFileByDeleteOldFile(googleLocalFilePath);
                    if (FileUtils
                            .writeFileFromString(googleLocalFilePath, base64Data, false, "UTF-8")) {
                        LogUtils.d("Write google pay order info to SDCard success");
                    } else {
                        LogUtils.e("Write google pay order info to SDCard failed");
                    }
                }
            } catch (Exception e) {
                LogUtils.e("Write google pay order info to SDCard failed with exception: " + e.getMessage());
            }
        }
    }

    /**
     * Prefers the preference copy; the file copy is read only when preferences hold nothing.
     */
    private void loadFromStorage() {
        String purchaseQueueJson;

        if (spHelper == null) {
            spHelper = new SPHelper(context, spName);
        }
        purchaseQueueJson = spHelper.getString(spKey);

        // --------------------------------------------------------------------
        // 本地文件存储
        // --------------------------------------------------------------------
        if (TextUtils.isEmpty(purchaseQueueJson) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            // READ_EXTERNAL_STORAGE was added in API 16 (Jelly Bean), so older devices read the
            // file without a permission check.
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String googleLocalFilePath = SDCardUtils.getShareDataPath() + filePath;
                    if (FileUtils.isFileExists(googleLocalFilePath)) {
                        purchaseQueueJson = FileUtils.readFile2String(googleLocalFilePath, "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(purchaseQueueJson)) {
            // Text from either source goes through SDKUtils.decodeSpecial before parsing,
            // mirroring the encodeSpecial step on save.
            String data = SDKUtils.decodeSpecial(purchaseQueueJson);
            LogUtils.d(LOG_PREFIX + "data -> " + data);
            try {
                Gson gson = new Gson();
                HashMap<String, RSPurchaseData<T>> typePurchaseData = gson.fromJson(data,
                        new TypeToken<HashMap<String, RSPurchaseData<T>>>() {
                        }.getType());
                if (typePurchaseData != null) {
                    for (Map.Entry<String, RSPurchaseData<T>> entry : typePurchaseData.entrySet()) {
                        // T is only a type variable inside the TypeToken, so Gson can't build real
                        // T objects; each entry's purchase data is turned back into JSON and
                        // parsed again with purchaseType.
                        T obj = gson.fromJson(gson.toJson(entry.getValue().getPurchaseData()), purchaseType);
                        entry.getValue().setPurchaseData(obj);
                    }
                    synchronized (purchaseMap) {
                        // putAll replaces in-memory entries that share an order id with loaded
                        // ones, unlike inQueue, which keeps the existing entry; a parse error
                        // leaves the map unchanged.
                        purchaseMap.putAll(typePurchaseData);
                    }
                    LogUtils.d(LOG_PREFIX + "purchaseQueueJson -> " + data);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
