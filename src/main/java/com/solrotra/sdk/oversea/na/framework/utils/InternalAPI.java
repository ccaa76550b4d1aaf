package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

/** The core's services for the channel modules, each handed to the class that does the work. */
public final class InternalAPI {
    /**
     * Static entry points only; never instantiated.
     */
    private InternalAPI() {
    }

    /** Reports to the game's global callback, if there is one. */
    public static void globalCallback(int code, String msg, String data) {
        // The core's global callback is passed on as it is, null included.
        RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), code, msg, data);
    }

    public static void runOnUIThread(Runnable action) {
        RastarSdkCore.getInstance().runOnUIThread(action);
    }

    public static Activity getMainActivity() {
        return RastarSdkCore.getInstance().getActivity();
    }

    public static AccountInfo getCurrentAccountInfo() {
        return RastarSdkCore.getInstance().getCurrentAccountInfo();
    }

    public static boolean isDebugStatus() {
        return RastarSdkCore.getInstance().isDebugStatus();
    }

    /** Shows the float ball when a user is logged in and no channel config replaces it. */
    public static void showFlowBall() {
        RastarSDKProxy.getInstance().showFloatBall();
    }

    public static void trackingErrorLog2RS(String errorType, String message) {
        RastarSdkTrack.getInstance().collectError(errorType, message);
    }

    public static void showDebugDialog(Activity activity, String title, String msg) {
        // DebugDialog shows nothing unless Debug_Switch is set, and it posts to the main thread
        // itself, so any thread may call this.
        DebugDialog.showDebugDialog(activity, title, msg);
    }

    /** Lets PayAnalyzer confirm the queued orders with the server. */
    public static void queryOrderStatus() {
        PayAnalyzer.getInstance().scheduleOrderCheck();
    }

    /** Queues a delivered order so that PayAnalyzer confirms and reports it. */
    public static void addPaySuccessOrderId(String orderNo) {
        PayAnalyzer.getInstance().enqueueOrder(orderNo);
    }

    /** A form POST of exactly the given parameters. */
    public static void postRequestNoCommonParams(String url, HashMap<String, String> params, ApiCallback callback) {
        // Unlike the SDK's other requests, nothing is added to params; the map goes to ApiClient
        // as given.
        ApiClient.getInstance().post(url, params, callback);
    }
}
