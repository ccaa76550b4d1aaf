/*
 * Builds the string-to-string parameter maps that tracking requests send, and each static method
 * returns a new HashMap for the caller. Most methods add the device brand and model. Those given a
 * Context also add the ad id stored in the "rs_sdk_config" preferences when one is present.
 * Account values come from the RastarSdkUser singleton, and the access token and openid fall back
 * to the empty string when there is no account. SDK identifiers, the track timestamp and the
 * current activity come from the RastarSdkCore and RastarSdkTrack singletons.
 */
package com.solrotra.sdk.oversea.na.track.params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.HashMap;
import java.util.Random;

public class TrackRequestParams {

    /**
     * Tags a request with a fresh run id and the action name. When no ad id is stored, the ad_id
     * key is left out of the map rather than sent empty.
     */
    public static HashMap<String, String> commonParams(Context context, String action) {
        HashMap<String, String> params = new HashMap<>();

        // The seed joins the app id, the current time in milliseconds and a random int, so calls
        // made in the same millisecond still usually differ. For example, app "100" at 1000 ms
        // with random 7 gives the seed "10010007".
        String randStr = RastarSdkCore.getInstance().getAppID() + System.currentTimeMillis() + new Random().nextInt();
        String runid = EncryptUtils.encryptMD5ToString(randStr);

        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("run_id", runid);// 会话id
        params.put("action", action);

        // Reads the ad id with "" as the default. TextUtils.isEmpty also treats a null result as
        // absent.
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
             params.put("ad_id", adId);// 广告id
         }
        return params;
    }

    /**
     * The screen width, screen height and app_device value are read through the core's current
     * activity rather than the passed context, so they reflect whichever activity the core holds.
     */
    public static HashMap<String, String> appInfoParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", AppUtils.getAppPackageName(context));
        params.put("wpi", String.valueOf(ScreenUtils.getScreenWidth(RastarSdkCore.getInstance().getActivity())));
        params.put("hpi", String.valueOf(ScreenUtils.getScreenHeight(RastarSdkCore.getInstance().getActivity())));
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        // The network type is turned into text with toString(), so getNetworkType must not return
        // null here.
        params.put("net", NetworkUtils.getNetworkType(context).toString());
        params.put("app_device", SDKUtils.getAppDev(RastarSdkCore.getInstance().getActivity()));
        params.put("os", "android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("android_id", DeviceUtils.getAndroidID(context));
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * role_info is stored exactly as passed, without the encodeSpecial step that uinfo goes
     * through.
     */
    public static HashMap<String, String> userInfoParams(Context context, String action, String roleInfoStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("role_info", roleInfoStr);
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // With no account or no user detail the user info is the empty string. Otherwise it is
        // the UserDetail's toString() passed through encodeSpecial.
        UserDetail userDetail = accountInfo == null ? null : accountInfo.getUserDetail();
        String userinfo = userDetail == null ? "" : userDetail.toString();
        params.put("uinfo", SDKUtils.encodeSpecial(userinfo));
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("action", action);
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
             params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * This builder takes no Context, so unlike the other device-tagged builders it never adds
     * ad_id.
     */
    public static HashMap<String, String> errorParams(String actionName, String actionError) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("error_msg", actionError);
        params.put("action", actionName);
        return params;
    }

    /**
     * access_token is "" when there is no account; otherwise the account's token is copied as
     * returned.
     */
    public static HashMap<String, String> accessTokenParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        params.put("access_token", accountInfo == null ? "" : accountInfo.getAccess_token());
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * Produces the same keys and values as accessTokenParams, including the conditional ad_id.
     */
    public static HashMap<String, String> accessTokenParamsWithAd(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        params.put("access_token", accountInfo == null ? "" : accountInfo.getAccess_token());
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * roleInfo must be non-null. The role fields are copied as returned and may be null. openid is ""
     * when there is no account or no user detail.
     */
    public static HashMap<String, String> roleParams(RoleInfo roleInfo) {
        HashMap<String, String> params = new HashMap<>();
        // tm comes from RastarSdkTrack's getTimeStamp, the same source that roleActionParams uses.
        params.put("tm", String.valueOf(RastarSdkTrack.getInstance().getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());
        params.put("time_zone", SDKUtils.getTimeZoneID());
        // The device id is derived from the core's current activity, not from a passed context.
        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getActivity()));
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        UserDetail userDetail = accountInfo == null ? null : accountInfo.getUserDetail();
        params.put("openid", userDetail == null ? "" : userDetail.getUid());
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_level", roleInfo.getRoleLevel());
        params.put("role_name", roleInfo.getRoleName());
        params.put("server_id", roleInfo.getServerId());
        params.put("server_name", roleInfo.getServerName());
        return params;
    }

    /**
     * Sends only tm and the packed ar string. The token is inserted as-is, so a null token appears
     * as "null" inside ar.
     */
    public static HashMap<String, String> roleActionParams(String token,RoleInfo roleInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(RastarSdkTrack.getInstance().getTimeStamp()));
        // Pipe-joined "cch|app|token|level"; for example channel "1", app "2", token "t1" and
        // level "10" give "1|2|t1|10". A "|" inside any field would shift the parts.
        String ar = String.format("%s|%s|%s|%s",RastarSdkCore.getInstance().getCCHID(),RastarSdkCore.getInstance().getAppID(),token,roleInfo.getRoleLevel());
        params.put("ar", ar);
        return params;
    }
}
