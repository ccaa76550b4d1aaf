/*
 * Exposes push operations through a singleton that looks up a push component on every call and
 * forwards to it, and also uploads the Firebase token for the logged-in account and role. Live Ops
 * calls go to the component registered under "LIVEOPS"/"PUSH", and scheduled client events go to
 * "FIREBASE"/"PUSH". When the lookup returns null, the call silently does nothing. Token reporting
 * chains two asynchronous requests: first it fetches a common API token, then it posts device, app
 * and role fields together with user detail carrying the Firebase token. Any failure restarts the
 * whole chain until an attempt cap is reached.
 */
package com.solrotra.sdk.oversea.na.push;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RastarSdkPush {

    /**
     * Created lazily in getInstance and never reset.
     */
    private static RastarSdkPush instance = null;

    private RastarSdkPush() {
    }


    public static RastarSdkPush getInstance() {
        // The whole check-and-create runs under the class lock, so concurrent first calls build
        // only one instance; every later call also takes the lock.
        synchronized ( RastarSdkPush.class ){
            if (instance == null) {
                instance = new RastarSdkPush();
            }
            return instance;
        }
    }

    public void enableService( Context context, boolean isEnable ) {
        // The component is looked up on every call and not cached in this class.
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");
        if ( rsAbsPush != null ) {
            rsAbsPush.enableLiveOpsService( context, isEnable );
        }
    }

    public void setTargetUserDate( Context context, String uid, String gid ){
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");

        if ( rsAbsPush != null ) {
            rsAbsPush.setLiveOpsTargetUserDate( context, uid, gid );
        }
    }

    public void setNotificationOption( Context context, int channelId, int notificationId ) {
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");

        if ( rsAbsPush != null ) {
            rsAbsPush.setLiveOpsNotificationOption( context, channelId, notificationId );
        }
    }

    public void requestPopupResources( Context context,  RastarCallback callback ){
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");
        if ( rsAbsPush != null ) {
            rsAbsPush.requestLiveOpsPopupResources( context, callback );
        }
    }

    public void setLiveOpsNormalClientPushEvent( Context context, int count, String tag, int id, boolean isRepeat ){
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");
        if ( rsAbsPush != null ) {
            rsAbsPush.setLiveOpsNormalClientPushEvent( context, count, tag, id, isRepeat );
        }
    }

    /**
     * Uses the FIREBASE component instead of LIVEOPS, so scheduled client events and Live Ops
     * settings can be served by different implementations.
     */
    public void setNormalClientPushEvent( int eventId, String title, String msg, int delayTime, boolean showRunOnForeground ) {
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("FIREBASE", "PUSH");

        if ( rsAbsPush != null ) {
            rsAbsPush.setNormalClientPushEvent( eventId, title, msg, delayTime, showRunOnForeground );
        }
    }

    public void cancelNormalClientPushEvent( int eventId ) {
        RSAbsPush rsAbsPush = (RSAbsPush) ComponentLoader.createComponent("FIREBASE", "PUSH");

        if ( rsAbsPush != null ) {
            rsAbsPush.cancelNormalClientPushEvent( eventId );
        }
    }

    /**
     * sendTimes counts attempts so far, and any value above 3 returns at once; starting from 0
     * allows four attempts, numbered 0, 1, 2 and 3.
     */
    public void reportFirebaseToken( Context context, RoleInfo roleInfo, int sendTimes ) {
        if ( sendTimes > 3 ) {
            return;
        }
        // Without a logged-in user, a role, or a stored token, the method returns silently and
        // schedules no retry, because the role and server ids and the token are all required in
        // the upload.
        if ( !RastarSdkUser.getInstance().hadLogin() ) {
            return;
        }
        if ( roleInfo == null ) {
            return;
        }
        // The Firebase token must already be stored under firebase_token in the rs_sdk_config
        // preferences; the empty default stops the upload.
        String token = SPHelper.newInstance(context, "rs_sdk_config")
                .getString("firebase_token", "");
        if ( TextUtils.isEmpty(token) ) {
            return;
        }
        // Try to get common token first
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int httpCode, ResponseData responseData) {
                // Both the HTTP status and the body code must be 200; any other pair is logged and
                // retried in the else branch.
                if ( 200 == httpCode && 200 == responseData.getCode() ) {
                    String apiToken = responseData.getData();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", apiToken);
                    params.put("tm", SDKUtils.getTimeStamp() + "");
                    params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
                    params.put("app_id", RastarSdkCore.getInstance().getAppID());
                    params.put("md_id", RastarSdkCore.getInstance().getMDID());
                    params.put("sys_language", SDKUtils.getLanguageCode());
                    params.put("time_zone", SDKUtils.getTimeZoneID());
                    // The device id comes from the SDK core's application context, not from the
                    // context parameter.
                    params.put("device_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getAppContext()));
                    params.put("role_id", roleInfo.getRoleId());
                    params.put("server_id", roleInfo.getServerId());
                    AccountInfo info = RastarSdkUser.getInstance().getAccountInfo();
                    JSONObject jsonObject;
                    try {
                        // The user detail is copied by parsing its toString output as JSON, and
                        // the Firebase token is then put under "token", replacing any existing key
                        // of that name; if toString does not produce valid JSON, the exception
                        // goes to the catch below.
                        if ( info != null && info.getUserDetail() != null ) {
                            jsonObject = new JSONObject( info.getUserDetail().toString() );
                        } else {
                            jsonObject = new JSONObject();
                        }
                        jsonObject.put("token", token);
                    } catch ( Exception e ) {
                        LogUtils.e( String.format("Upload firebase token failed in times %d: %s", sendTimes, e.getMessage()) );
                        // Recurses with sendTimes + 1 and returns, so only the attempt cap ends
                        // repeated JSON failures.
                        reportFirebaseToken(context, roleInfo, sendTimes + 1);
                        return;
                    }
                    params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
                    // The outcome of this post decides whether the chain ends or restarts from the
                    // common token fetch.
                    ApiClient.getInstance().postSafely(ApiUrl.API_REPORT_FIREBASE_TOKEN, params, new ApiCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int httpCode, ResponseData responseData) {
                            if ( 200 == httpCode && 200 == responseData.getCode() ) {
                                LogUtils.d( "Upload firebase token success: " + responseData.toString() );
                            } else {
                                LogUtils.e(String.format("Upload firebase token failed in times %d: %s", sendTimes, responseData.toString()));
                                // A non-200 reply restarts the full chain, including a new common
                                // token fetch, with the count raised by one; a failure at
                                // sendTimes 3 calls again with 4, which returns at the first
                                // check.
                                reportFirebaseToken(context, roleInfo, sendTimes + 1);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogUtils.e( String.format("Upload firebase token failed in times %d: %s", sendTimes, throwable.getMessage()) );
                            reportFirebaseToken(context, roleInfo, sendTimes + 1);
                        }
                    });
                } else {
                    LogUtils.e(String.format("Upload firebase token failed in times %d: %s", sendTimes, responseData.toString()));
                    reportFirebaseToken(context, roleInfo, sendTimes + 1);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Each failure path makes exactly one recursive call with sendTimes + 1, so
                // starting from 0 there are at most four token fetches.
                LogUtils.e( String.format("Upload firebase token failed in times %d: %s", sendTimes, throwable.getMessage()) );
                reportFirebaseToken(context, roleInfo, sendTimes + 1);
            }
        });
    }
}
