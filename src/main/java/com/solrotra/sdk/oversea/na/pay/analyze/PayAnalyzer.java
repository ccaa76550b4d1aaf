/*
 * Keeps a persisted map of order ids that still need a server status check, and polls the server
 * for them. Orders enter through enqueueOrder and leave through dequeueOrder. Each change queues a
 * task that copies the map and writes it, encoded, to shared preferences and, when permitted, to a
 * file on shared storage; restoreOrders merges that data back. These tasks run one at a time, each
 * on its own thread. scheduleOrderCheck waits ten seconds, then queries each order once, counting
 * every attempt and dropping an order when it succeeds, passes the attempt limit, or is reported
 * unknown after several attempts.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单分析器
 * 1. 查询过程中要持久化订单信息
 * 2. 实现定时查询订单，直到查询成功后剔除待查询队列
 */
public class PayAnalyzer {
    private static final String TAG = "PayAnalyze : ";
    private static final String SP_FILE_NAME = "rs_order_bill_data";
    private static final String SP_KEY_ORDER_BILL = "rs_order_bill";
    /**
     * The %s is filled with the app package name and the result is appended to the shared storage
     * path, so each app gets its own hidden order file.
     */
    private static final String ORDER_BILL_FILE_FORMAT = "pay/.%s_order_bill_data";

    private static PayAnalyzer instance;

    /**
     * Created from the current activity on the first persist or restore, then reused.
     */
    private SPHelper spHelper;

    //缓存所有待查询的订单
    private final HashMap<String, OrderBill> orderBills = new HashMap();
    //任务执行队列
    private final LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();

    //支付查询最大轮询次数
    private static final int MAX_CHECK_TIMES = 120;
    //避免执行多个任务
    private boolean running = false;

    /**
     * Bound to the main looper, so the delayed status check in scheduleOrderCheck starts on the
     * main thread.
     */
    private Handler mainHandler;

    private PayAnalyzer() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The null check is repeated under the class lock, so concurrent first callers all get the
     * same object.
     */
    private static PayAnalyzer createInstance() {
        synchronized (PayAnalyzer.class) {
            if (instance == null) {
                instance = new PayAnalyzer();
            }
        }
        return instance;
    }

    public static PayAnalyzer getInstance() {
        // Returns an existing instance without locking; only a null read goes through
        // createInstance.
        return instance == null ? createInstance() : instance;
    }

    /**
     * 从服务器获取到订单ID后，将订单添加进队列，避免订单丢失
     *
     * @param orderId
     */
    public void enqueueOrder(String orderId) {
        // Null or empty ids are ignored, as in dequeueOrder.
        if (TextUtils.isEmpty(orderId)) return;

        synchronized (orderBills) {
            // A duplicate id keeps its existing bill and retry count rather than resetting to
            // zero; a save is queued either way.
            if (!orderBills.containsKey(orderId)) {
                orderBills.put(orderId, new OrderBill(orderId, 0));
            }
            // This only queues a save task; the write happens later on a task thread, using a copy
            // of the map taken when that task runs.
            saveOrders();
        }

        LogUtils.d(TAG + "inQueue -> " + orderBills.toString());
    }

    /**
     * 从队列中取出订单
     *
     * @param orderId
     */
    public void dequeueOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) return;

        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                // Removing an unknown id leaves the map unchanged, but a save is still queued.
                orderBills.remove(orderId);
            }
            saveOrders();
        }

        LogUtils.d(TAG + "outQueue -> " + orderBills.toString());
    }

    /**
     * 读取本地持久化的订单到队列
     */
    public void restoreOrders() {
        // Reading runs as a queued task, so it cannot interleave with a pending save.
        submitTask(new Runnable() {
            @Override
            public void run() {
                readStoredOrders();
                // Every task must clear running and call runNextTask when done; otherwise the
                // queue stalls and later saves never run.
                running = false;
                runNextTask();
            }
        });
    }

    /**
     * 入队、出队的时候将当前缓存在队列中的所有订单持久化到本地
     */
    public void saveOrders() {
        submitTask(new Runnable() {
            @Override
            public void run() {
                // The map is copied under its lock so that serialization and disk writes run
                // without holding it.
                HashMap<String, OrderBill> tmp;
                synchronized (orderBills) {
                    tmp = new HashMap<>(orderBills);
                }
                persistOrders(tmp);
                running = false;
                runNextTask();
            }
        });
    }

    /**
     * 延迟10秒后查询队列中所有订单的状态
     */
    public void scheduleOrderCheck() {
        // The delay is in milliseconds. Each call posts its own check, so several calls give
        // several full passes over the orders.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrderStatus();
            }
        }, 10000);
    }

    /**
     * 更新当前查询订单次数
     *
     * @param orderId
     */
    public void incrementRetryCount(String orderId) {
        // The bill is changed in place, so the value snapshot taken in queryOrderStatus sees the
        // new count.
        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                OrderBill orderBill = orderBills.get(orderId);
                if (orderBill != null) {
                    orderBill.setTimes(orderBill.getTimes() + 1);
                }
            }
        }

        // The new count is persisted, so the attempts carry over to a later restoreOrders.
        saveOrders();
    }

    private void submitTask(Runnable task) {
        // A null task never reaches the queue.
        if (task == null) return;

        synchronized (pendingTasks) {
            try {
                // put on this unbounded queue does not wait for space; if interrupted, the task is
                // lost and the exception is only printed.
                pendingTasks.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Starts the task at once when nothing is running; otherwise it waits for the running
        // task's own runNextTask call.
        runNextTask();
    }

    private void runNextTask() {
        // Returns early without the lock while a task is running.
        if (running) {
            return;
        } else {
            synchronized (pendingTasks) {
                // Checked again under the lock, so a finishing task and a new submit cannot both
                // start a task.
                if (!running && !pendingTasks.isEmpty()) {
                    running = true;
                    Runnable runnable = pendingTasks.poll();
                    // Each task gets a new thread. Because running stays true until the task
                    // clears it, tasks run one at a time in queue order.
                    new Thread(runnable).start();
                }
            }
        }
    }

    /**
     * 持久化订单
     *
     * @param tmp
     */
    private void persistOrders(@NonNull HashMap<String, OrderBill> tmp) {
        // The whole map is serialized as a JSON object keyed by order id, then encoded with
        // SDKUtils before it is stored.
        String orderBillQueueJson = new Gson().toJson(tmp);
        LogUtils.d(TAG + "writeStorageData -> orderBillQueueJson -> " + orderBillQueueJson);
        String data = SDKUtils.encodeSpecial(orderBillQueueJson);

        Activity activity = RastarSdkCore.getInstance().getActivity();
        // With no current activity, nothing is written to preferences or to the file.
        if (activity != null) {
            //Write to Shaper Preference
            if (spHelper == null) {
                spHelper = new SPHelper(activity, SP_FILE_NAME);
            }
            spHelper.put(SP_KEY_ORDER_BILL, data);

            //Write to SDCard, NOTE: Permission
            if (PermissionManager.getInstance().hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    //判断SDCARD是否有效(true为可用)
                    boolean isSdCardEnable = SDCardUtils.isSDCardEnable();
                    if (isSdCardEnable) {
                        //获取SDCARD的根目录
                        String filename = SDCardUtils.getShareDataPath() + String.format(ORDER_BILL_FILE_FORMAT, AppUtils.getAppPackageName(activity));
                        LogUtils.d(TAG + "filePath -> " + filename);
                        //删除旧文件并创建新文件
                        FileUtils.createFileByDeleteOldFile(filename);
                        boolean flag = FileUtils.writeFileFromString(filename, data, false, "UTF-8");
                        if (flag) {
                            LogUtils.d("Write order bill data to SDCard success");
                        } else {
                            LogUtils.e("Write order bill data to SDCard failed");
                        }
                    }
                } catch (Exception e) {
                    // A failed file copy is only logged; the preferences copy has already been
                    // written.
                    LogUtils.e("Write order bill data to SDCard failed with exception: " + e.getMessage());
                }
            } else {
                LogUtils.w(TAG + "Write order bill data to SDCard file failed: No SDCard write permission");
            }
        }
    }

    /**
     * 读取订单
     */
    private void readStoredOrders() {
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (activity != null) {
            String data = null;

            //Read from Shaper Preference
            if (spHelper == null) {
                spHelper = new SPHelper(activity, SP_FILE_NAME);
            }
            // Preferences take priority; the file is read only when they hold nothing.
            data = spHelper.getString(SP_KEY_ORDER_BILL);

            //If SP has no data try to read from SDCard
            //But read from SDCard should require READ_EXTERNAL_STORAGE Permission from Android 4.1
            if (TextUtils.isEmpty(data) &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                            PermissionManager.getInstance().hasPermissions(
                                    activity, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                //Read from SDCard
                try {
                    //判断SDCARD是否有效(true为可用)
                    boolean isSdCardEnable = SDCardUtils.isSDCardEnable();
                    if (isSdCardEnable) {
                        //获取SDCARD的根目录
                        String filename = SDCardUtils.getShareDataPath() + String.format(ORDER_BILL_FILE_FORMAT, AppUtils.getAppPackageName(activity));
                        if (FileUtils.isFileExists(filename)) {
                            data = FileUtils.readFile2String(filename, "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(data)) {
                // Reverses the encoding applied in persistOrders before parsing.
                String orderBillQueueJson = SDKUtils.decodeSpecial(data);
                LogUtils.d(TAG + "data -> " + orderBillQueueJson);

                try {
                    // TypeToken keeps the generic map type, so Gson builds OrderBill values
                    // instead of plain maps.
                    Type type = new TypeToken<HashMap<String, OrderBill>>() {
                    }.getType();
                    HashMap<String, OrderBill> tmp = new Gson().fromJson(orderBillQueueJson, type);
                    synchronized (orderBills) {
                        // Merges rather than replaces: stored bills overwrite in-memory bills with
                        // the same id, and ids held only in memory stay.
                        orderBills.putAll(tmp);
                    }

                    LogUtils.d(TAG + "orderBillQueueJson -> " + new Gson().toJson(orderBills));
                } catch (JsonSyntaxException e) {
                    // Malformed stored data is only printed and leaves the in-memory map
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 查询订单状态
     */
    private void queryOrderStatus() {
        ArrayList<OrderBill> orderBills;
        synchronized (this.orderBills) {
            // The loop runs over a copy of the values, so the dequeue and increment calls below
            // can change the map mid-loop. The copy shares the same OrderBill objects.
            orderBills = new ArrayList<>(this.orderBills.values());
        }
        for (OrderBill item : orderBills) {
            // The count is checked before it is raised. A bill starting at 0 is queried on passes
            // where its count reads 0 through 120, 121 queries in all, and is dropped on the next
            // pass when it reads 121.
            if (item.getTimes() > MAX_CHECK_TIMES) {
                dequeueOrder(item.getOrderId());
                continue;
            }
            LogUtils.d(TAG + "getOrderInfo --> orderId --> " + item.getOrderId());

            //更新订单查询次数
            incrementRetryCount(item.getOrderId());

            //发起轮询
            HashMap<String, String> params = new HashMap<>();
            // The request carries the order id, the current language code and the SDK version from
            // properties, with "sdkversion" as the fallback.
            params.put("order_no", item.getOrderId());
            params.put("sys_language", SDKUtils.getLanguageCode());
            params.put("sdk_ver", RSProperties.getInstance().getString("sdk_version", "sdkversion"));

            // One asynchronous request is sent per order, and the loop does not wait for replies.
            // Failures reach the empty onFailure, so the order stays queued for the next pass.
            ApiClient.getInstance().put(ApiUrl.API_QUERY_ORDER_STATUS, params, new ApiCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, ResponseData responseData) {
                    // Code 200 means the order is settled: its amount and currency are tracked as
                    // a purchase, and the order id the server returns is dequeued.
                    if (responseData.getCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(responseData.getData());
                            String orderAmount = json.getString("order_amt");
                            String currency = json.getString("currency");
                            String orderId = json.getString("order_no");

                            //上报计费点
                            RastarSdkTrack.getInstance().trackingPurchase(orderAmount, currency);

                            //订单成功后从队列中取出，不再查询
                            PayAnalyzer.getInstance().dequeueOrder(orderId);
                        } catch (JSONException e) {
                            // A missing field throws before the dequeue, so the order stays queued
                            // and is queried again.
                            e.printStackTrace();
                        }
                    } else {
                        // For 400001 the data field is taken as the order id. The order is dropped
                        // only once its count is above 5, that is after at least six queries; any
                        // other code leaves it queued.
                        if (responseData.getCode() == 400001) {
                            //If no order info found, check order times in queue
                            String orderId = responseData.getData();
                            // synchronized is reentrant, so dequeueOrder can take this same lock
                            // again while it is held here.
                            synchronized (PayAnalyzer.this.orderBills) {
                                if (PayAnalyzer.this.orderBills.containsKey(orderId)) {
                                    OrderBill orderBill = PayAnalyzer.this.orderBills.get(orderId);
                                    if (orderBill != null && orderBill.getTimes() > 5) {
                                        dequeueOrder(orderId);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
    }

}
