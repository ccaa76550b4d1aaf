/*
 * Runs an in-game purchase: checks that the SDK is initialized, the user is logged in and no
 * purchase started within the last 3000 ms, fetches a common token, then posts an order-creation
 * request built from core config, device data and the PayInfo. The returned OrderData is routed to
 * a PAY channel component in one of three ways: straight to the configured channel when the
 * channel config says so, through a payment-selection dialog offering the GOOGLE channel or a web
 * page, or directly to GOOGLE. Every outcome is reported through the caller's RastarCallback, and
 * errors are also sent to RastarSdkTrack. Shared state is the singleton, the paying flag cleared
 * by a delayed handler post, and lastPayClickTime used to debounce dialog taps. initialize reloads
 * the PayAnalyzer order queue that dispose saves.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.pay.dialog.PayingDialog;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块：Pay（支付)
 * 功能：对外提供三方支付SDK功能
 */
public class RastarSdkPay extends RSAbsPay {

    /**
     * 上一次支付点击时间
     */
    public long lastPayClickTime = 0;
    /**
     * Created lazily by getInstance and set back to null by dispose, so the next getInstance after
     * dispose builds a fresh object with paying false and lastPayClickTime 0.
     */
    private static RastarSdkPay instance = null;
    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread must have a
     * Looper; the paying reset runs on that thread.
     */
    private final Handler handler;
    /**
     * Set to true when a purchase passes the checks and cleared only by the 3000 ms delayed post,
     * not when the purchase finishes.
     */
    private boolean paying = false;

    private RastarSdkPay() {
        this.handler = new Handler(Looper.myLooper());
    }

    /**
     * Creation is guarded by the class lock, but the read in the return is outside it.
     */
    public static RastarSdkPay getInstance() {
        synchronized (RastarSdkPay.class) {
            if (instance == null) {
                instance = new RastarSdkPay();
            }
        }
        return instance;
    }

    /**
     * Reloads the order queue that dispose persists with PayAnalyzer.saveOrders, so order numbers
     * enqueued for web payment carry over between the two calls.
     */
    public void initialize(Activity activity, RastarCallback callback) {
        PayAnalyzer.getInstance().restoreOrders();
    }

    @Override
    public void pay(@NonNull final Activity activity, @NonNull final PayInfo payInfo, final RastarCallback callback) {
        // The three checks run in this order and each returns before paying is set, so a call
        // rejected for init or login does not block the next call.
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            LogUtils.d("user pay fail. sdk not int.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_NOT_INIT, null, "please init first."));
            }
            return;
        }

        if (!RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.d("user pay fail. sdk not login.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "please login first."));
            }
            return;
        }

        if (paying) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_OPERATE_BUSY, null, "please try again later."));
            }
            return;
        }

        // The flag works as a time window rather than a lock: a purchase at 0 ms sets it, a call
        // at 2000 ms gets SDK_PAY_OPERATE_BUSY, and a call at 3100 ms goes ahead even if the first
        // order request is still pending.
        paying = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paying = false;
            }
        }, 3000);


        // The token is the first network step; its data string becomes the "token" parameter of
        // the order request in buildOrderParams.
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData result) {
                // An empty token ends the flow with SDK_PAY_FAIL and no order request is made.
                String token = result.getData();
                if (StringUtils.isEmpty(token)) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "Get token failed"));
                    }
                } else {
                    createOrder(activity, payInfo, token, callback);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, t.getMessage()));
                }

                // The callback gets the throwable's message, while tracking records its toString,
                // which also includes the exception class.
                RastarSdkTrack.getInstance().collectError("error_pay", t.toString());

            }
        });
    }

    @Override
    public void dispose() {
        // Orders are saved before the singleton is cleared, so a later initialize on the new
        // instance can restore them.
        PayAnalyzer.getInstance().saveOrders();
        instance = null;
    }

    @Override
    public void notifySupplementDelivery() {
        // Each key registered under the PAY module names a component; a new component is created
        // per key on every call and told to do its supplement delivery, and keys that yield no
        // component are skipped.
        Map<String, ?> components = RastarSdkCore.getInstance().getComponentsByModule("PAY");
        for (Map.Entry<String, ?> entry : components.entrySet()) {
            RSAbsPay component = (RSAbsPay) ComponentLoader.createComponent(entry.getKey(), "PAY");
            if (component != null) {
                component.notifySupplementDelivery();
            }
        }
    }

    /**
     * The order response is branched on result.getCode(): 1524 shows the forbid-pay dialog, any
     * other code but HTTP_SUCCESS is a generic failure, and HTTP_SUCCESS leads to parsing
     * OrderData and choosing a channel.
     */
    private void createOrder(final Activity activity, final PayInfo payInfo, String token, final RastarCallback callback) {
        HashMap<String, String> params = buildOrderParams(activity, payInfo, token);
        ApiClient.getInstance().postSafely(ApiUrl.API_PAY_ORDER, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, final ResponseData result) {
                // With a UI holder the failure callback fires only when the user clicks the
                // dialog; without one it fires at once. Tracking records the message in both
                // cases.
                if (1524 == result.getCode()) {
                    RSUIHolder holder = RastarSdkCore.getInstance().getUIHolder();
                    if (holder == null) {
                        RastarResult.onResult(callback, StatusCode.SDK_PAY_FAIL, result.getMsg(), null);
                    } else {
                        holder.showForbidPayDialog(activity, result.getMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, result.getMsg()));
                                }
                            }
                        });
                    }

                    RastarSdkTrack.getInstance().collectError("error_pay", result.getMsg());

                } else if (result.getCode() != StatusCode.HTTP_SUCCESS) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, result.getMsg()));
                    }
                    RastarSdkTrack.getInstance().collectError("error_pay", result.getMsg());

                    // For code 2 and message "x" this gives "code : 2,\nmsg : x", shown by
                    // DebugDialog under the "error_pay" tag.
                    String message = String.format("code : %d,\nmsg : %s", result.getCode(), result.getMsg());
                    DebugDialog.showDebugDialog(activity, "error_pay", message);

                } else {
                    OrderData order;

                    try {
                        // Gson returns null for a null or empty data string, which the check below
                        // handles; malformed JSON throws JsonSyntaxException instead.
                        order = new Gson().fromJson(result.getData(), OrderData.class);
                        // Empty order data ends the flow here with 5002.
                        if (order == null) {
                            RastarResult.onResult(callback, StatusCode.SDK_PAY_FAIL, "create order data is empty.", null);
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                        LogUtils.d("handle create order data exception -> " + e.toString());
                        if (callback != null) {
                            callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "create order data parse exception."));
                        }
                        e.printStackTrace();
                        return;
                    }

                    // A channel-only config sends the order straight to the configured channel's
                    // component, with no device decoding and no selection dialog.
                    SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
                    if (channelConfig != null && channelConfig.isOnlyChannelPay()) { //直接调起三方支付
                        // The "pay_operation_mode" extra, or -1 when it is absent, is passed
                        // through unchanged to the channel component.
                        channelPay(activity, channelConfig.getChannelName(), payInfo.getGoodsName(), payInfo.getMoney(),
                                order, payInfo.getIntExtra("pay_operation_mode", -1), callback);


                    } else {
                        if (!TextUtils.isEmpty(order.getDevice())) {
                            // The device field is run through SDKUtils.decodeSpecial before JSON
                            // parsing; a value that is not valid JSON after decoding throws
                            // JSONException and ends in the GOOGLE fallback.
                            String trueDevice = SDKUtils.decodeSpecial(order.getDevice());
                            LogUtils.d("create order. trueDevice --> " + trueDevice);
                            try {
                                JSONObject deviceJSON = new JSONObject(trueDevice);
                                final String deviceID = deviceJSON.optString("id", "");
                                final String payUrl = deviceJSON.optString("rs_url", "");
                                // The web payment choice is offered only when the decoded device
                                // JSON has a non-empty "rs_url" and an "id" equal to this exact
                                // value. Otherwise, or if parsing the device JSON throws, control
                                // falls through to the direct Google payment below.
                                if (!TextUtils.isEmpty(deviceID)
                                        && !TextUtils.isEmpty(payUrl)
                                        && deviceID.equals("0FGX3kuc")) {
                                    // The URL is built before the dialog is shown, so the web
                                    // button opens a URL that is already complete; buildPayUrl
                                    // also adds showTitlebar to this trade data map.
                                    final Map<String, String> tradeData = order.getTrade_data();
                                    final String url = buildPayUrl(activity, payUrl, tradeData);

                                    // Only this dialog step is posted to the UI thread, and the
                                    // method returns right after posting, so here a channel
                                    // payment starts only when the user taps a button.
                                    RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RSUIHolder holder = RastarSdkCore.getInstance().getUIHolder();
                                            if (holder != null) {
                                                holder.showPaymentSelectedDialog(activity, payInfo, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Both buttons compare against the same
                                                        // lastPayClickTime, so a GOOGLE tap at 0 ms followed
                                                        // by a web tap at 500 ms ignores the web tap (500 is
                                                        // not over 1000).
                                                        long clickTime = System.currentTimeMillis();

                                                        switch (which) {

                                                            case RSUIHolder.BUTTON_GOOGLE_PAY: { //google支付
                                                                // Taps less than 1000 ms apart are ignored, and the
                                                                // assignment after the check updates the time even for an ignored tap, so
                                                                // rapid tapping keeps extending the window. Taps at
                                                                // 0, 800 and 1600 ms start only one payment, because
                                                                // each gap is 800 ms.
                                                                if ((clickTime - getInstance().lastPayClickTime) > 1000) {
                                                                    getInstance().lastPayClickTime = clickTime;
                                                                    getInstance().channelPay(activity, "GOOGLE", payInfo.getGoodsName(),
                                                                            payInfo.getMoney(), order, payInfo.getIntExtra("pay_operation_mode", -1), callback);

                                                                }
                                                                getInstance().lastPayClickTime = clickTime;
                                                            }
                                                            break;
                                                            case RSUIHolder.BUTTON_OTHER_PAY: { //网页支付

                                                                // Same 1000 ms debounce as the Google case, and the
                                                                // assignment after the check refreshes the time on every tap as well.
                                                                if ((clickTime - getInstance().lastPayClickTime) > 1000) {
                                                                    getInstance().lastPayClickTime = clickTime;
                                                                    // The paying dialog gets the caller's callback
                                                                    // together with the web URL.
                                                                    PayingDialog payingDialog = new PayingDialog(activity);
                                                                    payingDialog.setCallbackAndUrl(callback, url);
                                                                    if (payingDialog.isShowing()) {
                                                                        payingDialog.dismiss();
                                                                    }
                                                                    // The server order number is queued in PayAnalyzer
                                                                    // before the web dialog opens, so it is among the
                                                                    // orders that dispose saves.
                                                                    PayAnalyzer.getInstance().enqueueOrder(order.getR_order_no());
                                                                    payingDialog.show();
                                                                }

                                                                getInstance().lastPayClickTime = clickTime;

                                                            }
                                                            break;

                                                        }
                                                    }
                                                }, callback);

                                            }
                                        }
                                    });
                                    // Returning here keeps the GOOGLE fallback below from also
                                    // starting a payment while the selection dialog is shown.
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 最后直接去调用google支付
                        channelPay(activity, "GOOGLE", payInfo.getGoodsName(),
                                payInfo.getMoney(), order, payInfo.getIntExtra("pay_operation_mode", -1), callback);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure reports the throwable's toString to both the callback and
                // tracking.
                LogUtils.d("create order fail -> " + t.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, t.toString()));
                }
                RastarSdkTrack.getInstance().collectError("error_pay", t.toString());
            }
        });
    }

    /**
     * Creates the component named by channel from the PAY module and fills a new PayInfo from the
     * server order: goodsDesc is cch_data's product_id, orderId is the server's r_order_no rather
     * than the game's order id, and orderExt is cch_data's notify_url. An unknown channel gives
     * SDK_PAY_FAIL with the channel name in the message.
     */
    public void channelPay(Activity activity, String channel, String goodsName, String money, OrderData orderData, int operationMode, RastarCallback callback) {
        RSAbsPay channelPay = (RSAbsPay) ComponentLoader.createComponent(channel, "PAY");
        if (channelPay == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, String.format("%s channel payment not supported", channel)));
            }
        } else {
            PayInfo param = new PayInfo();
            param.setGoodsDesc(orderData.getCch_data().getProduct_id());
            param.setGoodsName(goodsName);
            param.setOrderId(orderData.getR_order_no());
            param.setMoney(money);
            param.setOrderExt(orderData.getCch_data().getNotify_url());
            param.putIntExtra("pay_operation_mode", operationMode);
            channelPay.pay(activity, param, callback);
        }
    }


    /**
     * Merges core config (channel, app and md ids, SDK version), locale, time zone, device
     * identifiers, the token, role and server fields, and the PayInfo amount, order id, subject,
     * extension and currency into one form map. PayInfo's order id and extension go out as
     * app_order_no and app_ext.
     */
    private HashMap<String, String> buildOrderParams(Context context, PayInfo param, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());
        params.put("sys_language", SDKUtils.getLanguageCode());
        params.put("time_zone", SDKUtils.getTimeZoneID());
        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        params.put("token", token);
        params.put("role_id", param.getRoleId());
        params.put("role_name", param.getRoleName());
        params.put("role_level", param.getRoleLevel());
        params.put("server_id", param.getServerId());
        params.put("server_name", param.getServerName());

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();

        // With no account info, access_token is sent as an empty string instead of being left out.
        params.put("access_token", accountInfo == null ? "" : accountInfo.getAccess_token());
        params.put("order_amt", param.getMoney());
        params.put("app_order_no", param.getOrderId());
        params.put("app_subject", param.getGoodsName());
        params.put("app_ext", param.getOrderExt());
        params.put("currency", param.getCurrency());
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("os", "android");
        params.put("android_id", DeviceUtils.getAndroidID(context));
        // cch_pay_data is always sent, and always empty.
        params.put("cch_pay_data", "");

        // ad_id is read from the "rs_sdk_config" preferences and added only when it is non-empty,
        // so the key is absent otherwise.
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adId = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);

        }

        return params;
    }

    /**
     * Adds showTitlebar=1 to tradeData, which changes the caller's map, then joins the query with
     * "&" if payUrl already holds a "?" and with "?" otherwise. For payUrl "p?x=1" and a map with
     * only showTitlebar this gives "p?x=1&showTitlebar=1".
     */
    private String buildPayUrl(Context context, String payUrl, Map<String, String> tradeData) {
        tradeData.put("showTitlebar", "1");
        String param = toQueryString(tradeData);
        if (payUrl.contains("?")) {
            payUrl = payUrl + "&" + param;
        } else {
            payUrl = payUrl + "?" + param;
        }
        LogUtils.d("payUrl --> " + payUrl);
        return payUrl;
    }


    /**
     * Appends each entry as key=value followed by "&" in the map's iteration order, with no URL
     * encoding; a null map gives null and an empty map gives "". For {a=1, b=2} the builder holds
     * "a=1&b=2&" and the trailing "&" is cut to give "a=1&b=2".
     */
    private String toQueryString(Map<String, String> data) {
        String queryString = null;
        if (data != null) {
            StringBuilder queryBuilder = new StringBuilder();
            for (Map.Entry<String, String> pair : data.entrySet()) {
                String key = pair.getKey();
                String value = pair.getValue();
                queryBuilder.append(key + "=" + value).append("&");
            }
            // strip the trailing '&'
            if (queryBuilder.length() > 0) {
                queryBuilder.replace(queryBuilder.length() - 1, queryBuilder.length(), "");
            }
            queryString = queryBuilder.toString();
        }
        return queryString;
    }

}
