/*
 * Builds the string-to-string request parameter maps that the user module sends for login,
 * registration, binding, unbinding, email verification and user-name changes. Most methods read
 * the current account from the RastarSdkUser singleton, parse its UserDetail text into a
 * JSONObject, overwrite call-specific keys, and store the result under "uinfo" after passing it
 * through SDKUtils.encodeSpecial. Device-facing methods also add brand, model, an Android or SDK
 * device id, and an "ad_id" read from the "rs_sdk_config" preferences. The class keeps no state of
 * its own, so results depend only on the arguments, the account singleton and those preferences at
 * the moment of the call. Methods that catch JSONException and reset their map return null on
 * failure; the others still return a map.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and allocates a new HashMap per call, so callers can add to or change the
 * returned map without affecting other calls.
 */
public class ApiParamBuilder {
    /**
     * 手机信息参数
     */
    public static HashMap<String, String> getDeviceParams(Context context, String token) {
        // Produces only device and token keys, with no "uinfo".
        HashMap<String, String> params = new HashMap<>();
        //手机品牌
        params.put("device_brand", Build.BRAND);
        //手机型号
        params.put("device_model", DeviceUtils.getModel());
        //系统ID
        params.put("android_id", DeviceUtils.getAndroidID(context));
        // token
        params.put("token", token);

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        // The preference default is "", and TextUtils.isEmpty is true for both "" and null, so
        // with no stored ad id the key is left out and the map holds four entries.
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);
        return params;
    }

    /**
     * 账号信息及手机信息参数
     */
    public static HashMap<String, String> getAccountDeviceParams(Context context, String token) {
        HashMap<String, String> params = new HashMap<>();

        // Unlike the JSON-based builders below, a missing account or missing detail sends an empty
        // "uinfo" string here rather than an encoded "{}".
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (null == accountInfo)
            params.put("uinfo", "");
        else {
            UserDetail ud = accountInfo.getUserDetail();
            if (null == ud)
                params.put("uinfo", "");
            else
                params.put("uinfo", SDKUtils.encodeSpecial(ud.toString()));
        }

        //手机品牌
        params.put("device_brand", Build.BRAND);
        //手机型号
        params.put("device_model", DeviceUtils.getModel());
        // token
        params.put("token", token);
        //系统ID
        params.put("android_id", DeviceUtils.getAndroidID(context));
        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);
        return params;
    }

    /**
     * 生成用户登录接口参数
     */
    public static HashMap<String, String> getLoginParams(Context context, Bundle bindInfo, String token, int currentSelectIndex) {
        // The map stays null until the try block starts; any JSONException sets it back to null,
        // so callers must handle a null result rather than a partial map.
        HashMap<String, String> params = null;
        try {
            params = new HashMap<>();
            JSONObject obj;
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            // Starting from the stored detail keeps every existing user field in the request. The
            // detail's toString must be valid JSON text, or the constructor throws and the method
            // returns null.
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            // Each index reads different Bundle keys, so bindInfo must be non-null for indices 2
            // to 5. Any other index adds only bind_type to the stored fields.
            if (currentSelectIndex == 2) {
                // "id_token" takes priority. Only if that key is absent is "player_id" used, and a
                // missing player_id makes Bundle.getString return null, which org.json's put
                // treats as removing bind_v.
                if (bindInfo.containsKey("id_token"))
                    obj.put("bind_v", bindInfo.getString("id_token"));
                else
                    obj.put("bind_v", bindInfo.getString("player_id"));
            } else if (currentSelectIndex == 3) {
                obj.put("bind_v", bindInfo.getString("access_token"));
            } else if (currentSelectIndex == 4) {
                // "code" is checked before "pwd". A bundle holding both sends email plus vcode and
                // no password, while a bundle holding neither adds no bind_v at all.
                if (bindInfo.containsKey("code")) {
                    obj.put("bind_v", bindInfo.getString("email"));
                    obj.put("vcode", bindInfo.getString("code"));
                } else if (bindInfo.containsKey("pwd")) {
                    obj.put("bind_v", bindInfo.getString("email"));
                    obj.put("pwd", bindInfo.getString("pwd"));
                }
            } else if (currentSelectIndex == 5) {
                obj.put("oauth_token", bindInfo.getString("oauth_token"));
                obj.put("oauth_token_secret", bindInfo.getString("oauth_token_secret"));
            }
            // Written after the branch so it replaces any bind_type already present in the stored
            // detail.
            obj.put("bind_type", currentSelectIndex);
            // The "ltype" name comes from UserApiUtils, keyed by the same index that chose the
            // uinfo fields, so both always describe the same login path.
            String type = UserApiUtils.getLoginTypeName(currentSelectIndex);
            params.put("ltype", type);

            LogUtils.d("make login api param uinfo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));

            //手机品牌
            params.put("device_brand", Build.BRAND);
            //手机型号
            params.put("device_model", DeviceUtils.getModel());

            params.put("token", token);
            // Unlike getDeviceParams, the id here comes from SDKDeviceUtils and the Activity
            // registered with RastarSdkCore, not from the context argument.
            params.put("android_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getActivity()));

            // adid
            SPHelper sp = new SPHelper(context, "rs_sdk_config");
            String adid = sp.getString("ad_id", "");
            if (!TextUtils.isEmpty(adid))
                params.put("ad_id", adid);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make login api param exception -> " + e.toString());
            params = null;
        }
        return params;
    }


    /**
     * No JSON is parsed and nothing is caught, so this builder never returns null. The uinfo key
     * is not sent.
     */
    public static HashMap<String, String> getCchLoginParams(@NonNull Context context, @NonNull Map<String, String> channelParams, String token) {
        HashMap<String, String> params = new HashMap<>();
        // Only "cch_login_data" is copied from channelParams. If that key is missing, the value stored
        // is null.
        params.put("cch_login_data", channelParams.get("cch_login_data"));

        //手机品牌
        params.put("device_brand", Build.BRAND);
        //手机型号
        params.put("device_model", DeviceUtils.getModel());

        params.put("token", token);
        params.put("android_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getActivity()));

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);
        return params;
    }

    /**
     * 发送邮件参数
     *
     * @param email
     * @param token
     * @param type 类型
     */
    public static HashMap<String, String> getSendEmailParams(String email, String token, String type) {

        // Same null-on-JSONException contract as getLoginParams.
        HashMap<String, String> params = null;
        try {
            params = new HashMap<>();
            JSONObject obj;
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            // An empty or null email leaves the stored detail's own bind_v, if any, untouched
            // instead of clearing it.
            if (!TextUtils.isEmpty(email))
                obj.put("bind_v", email);

            LogUtils.d("make send email api param. uinfo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            // "type" is a top-level parameter here, whereas getVerifyEmailTypeParams places it
            // inside uinfo.
            params.put("type", type);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make send email api param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * Builds uinfo from a fresh object, not the stored user detail. JSONException is logged and
     * swallowed, so a map is still returned with whatever keys were written before the failure.
     */
    public static HashMap<String, String> getEmailBindParams(Context context, final String token, String name, String email, String vcode, String pwd) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            // The new name is optional. An empty or null name simply leaves the key out.
            if (!TextUtils.isEmpty(name))
                obj.put("new_uname", name);

            // With org.json, putting a null value removes the key, so a null email yields uinfo
            // without bind_v or bind_vinfo.
            obj.put("bind_v", email);

            // The email type is hard-coded as 4 both in bind_type and in the ltype lookup,
            // matching the email keys read by getLoginParams for index 4.
            obj.put("bind_type", 4);

            obj.put("vcode", vcode);
            obj.put("pwd", pwd);
            obj.put("bind_vinfo", email);

            LogUtils.d("make send email api param. uinfo -> " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make send email api param. exception -> " + e.toString());
        }
        params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
        String type = UserApiUtils.getLoginTypeName(4);
        params.put("ltype", type);
        params.put("token", token);
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        // The device id source matches getLoginParams: the SDK id from the core Activity, not the
        // passed context.
        params.put("android_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getActivity()));

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);

        return params;
    }

    /**
     * 绑定邮箱
     *
     * @param token
     * @param uname
     * @param email
     * @param vcode
     * @param pwd
     */
    public static HashMap<String, String> getBindEmailParams(Context context, final String token, String uname, final String email, String vcode, String pwd) {
        // Produces the same keys as getEmailBindParams. Only the order of the JSON puts differs,
        // which does not change the resulting parameters.
        HashMap<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("bind_v", email);
            obj.put("bind_type", 4);
            obj.put("vcode", vcode);
            obj.put("pwd", pwd);
            obj.put("bind_vinfo", email);

            if (!TextUtils.isEmpty(uname)) {
                obj.put("new_uname", uname);
            }

            LogUtils.d("make send email api param. uinfo -> " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make send email api param. exception -> " + e.toString());
        }
        params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
        String type = UserApiUtils.getLoginTypeName(4);
        params.put("ltype", type);
        params.put("token", token);
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("android_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getActivity()));

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);

        return params;
    }

    /**
     * 构造绑定接口参数
     */
    public static HashMap<String, String> getBindParams(Bundle info, String token, int newTypeSelection) {
        // The map is created only after all JSON work succeeds, so a JSONException returns null
        // rather than a partially filled map.
        HashMap<String, String> params = null;
        try {
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            JSONObject obj;

            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            // Starts as "", so indices outside 2 to 5 send an empty bind_vinfo rather than none.
            String bindVInfo = "";
            if (newTypeSelection == 2) {
                if (info.containsKey("id_token")) {
                    obj.put("bind_v", info.getString("id_token"));
                } else {
                    obj.put("bind_v", info.getString("player_id"));
                }
                // Bundle.getString returns null for a missing "display_name". HashMap accepts
                // that, so bind_vinfo is then present with a null value.
                bindVInfo = info.getString("display_name");
            } else if (newTypeSelection == 3) {
                obj.put("bind_v", info.getString("access_token"));
                bindVInfo = info.getString("name");
            } else if (newTypeSelection == 4) {
                obj.put("bind_v", info.getString("email"));
                obj.put("pwd", info.getString("pwd"));
                obj.put("vcode", info.getString("vcode"));
                // For this index the email is sent twice, once inside uinfo as bind_v and once at
                // the top level as bind_vinfo.
                bindVInfo = info.getString("email");
            } else if (newTypeSelection == 5) {
                // The two-argument getString supplies "" when "screen_name" is missing or null, so
                // this branch never stores null for bind_vinfo.
                bindVInfo = info.getString("screen_name", "");
                obj.put("oauth_token", info.getString("oauth_token"));
                obj.put("oauth_token_secret", info.getString("oauth_token_secret"));
            }
            // Overrides any stored bind_type, as in getLoginParams.
            obj.put("bind_type", newTypeSelection);

            params = new HashMap<>();
            String type = UserApiUtils.getLoginTypeName(newTypeSelection);

            // Bind requests use "btype" instead of "ltype" and carry no device fields or ad id.
            params.put("btype", type);

            LogUtils.d("make bind api param. unifo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));

            params.put("token", token);
            params.put("bind_vinfo", bindVInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make bind api param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * 解绑参数
     *
     * @param bindInfo
     * @param token
     * @param currentSelectIndex
     */
    public static HashMap<String, String> getUnbindParams(Bundle bindInfo, String token, int currentSelectIndex) {
        // The token is added before the try, but a JSONException still replaces the whole map with
        // null.
        HashMap<String, String> params = null;
        params = new HashMap<>();
        params.put("token", token);
        try {
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            // With no account, the request carries only token and btype, without uinfo.
            if (null != accountInfo) {
                JSONObject obj;
                if (null == accountInfo.getUserDetail()) {
                    obj = new JSONObject();
                } else {
                    obj = new JSONObject(accountInfo.getUserDetail().toString());
                }

                // bindInfo is read only in this branch, so it may be null for any other index.
                // Here the stored bind_v is replaced by the bundle's value, which becomes absent
                // if the bundle lacks "bind_v".
                if (currentSelectIndex == 5) {
                    if (obj.has("bind_v"))
                        obj.remove("bind_v");

                    obj.put("bind_v", bindInfo.getString("bind_v"));
                }

                obj.put("bind_type", currentSelectIndex);

                LogUtils.d("make unbind api param. unifo -> " + obj.toString());
                params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            }
            String type = UserApiUtils.getLoginTypeName(currentSelectIndex);
            params.put("btype", type);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make unbind api param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * 绑定邮箱和密码
     *
     * @param token
     * @param email
     * @param vcode
     * @param pwd
     * @param name
     */
    public static HashMap<String, String> getBindEmailPasswordParams(String token, String email, String vcode,
                                                                     String pwd, String name) {
        // Builds the same keys as getBindParams does for index 4, plus new_uname. Failure returns
        // null.
        HashMap<String, String> params = null;
        try {
            //先拼装json
            JSONObject obj;
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            //邮箱
            obj.put("bind_v", email);
            //密码
            obj.put("pwd", pwd);
            //验证码
            obj.put("vcode", vcode);
            //新用户名
            obj.put("new_uname", name);
            //绑定类型
            obj.put("bind_type", 4);
            // As in getBindParams, the map is allocated after the JSON is complete, and btype
            // comes from the hard-coded type 4. A null name removes new_uname from uinfo.
            params = new HashMap<>();
            String type = UserApiUtils.getLoginTypeName(4);
            params.put("btype", type);
            LogUtils.d("make bind api param. unifo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            params.put("token", token);
            // bind_vinfo repeats the email at the top level, as in getBindParams for index 4.
            params.put("bind_vinfo", email);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make bind api param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * 校验邮箱
     *
     * @param email
     * @param vcode
     * @param token
     * @param type
     */
    public static HashMap<String, String> getVerifyEmailParams(String email, String vcode, String token, String type) {
        // Null-on-JSONException contract, with the map allocated before parsing.
        HashMap<String, String> params = null;
        try {
            params = new HashMap<>();
            JSONObject obj;

            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            // The check is for null, not emptiness, so "" is still written. The key is "email"
            // here, not bind_v as in the other email builders.
            if (null != email)
                obj.put("email", email);
            LogUtils.d("make verify email api param. uinfo -> " + obj.toString());
            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            params.put("type", type);
            // The verification code is sent at the top level, not inside uinfo.
            params.put("vcode", vcode);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make verify email api param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * 修改绑定参数
     *
     * @param info
     * @param token
     * @param newTypeSelection
     */
    public static HashMap<String, String> getChangeBindParams(Bundle info, String token, int newTypeSelection) {
        // Catches any Exception, not just JSONException, so a null info Bundle or any other
        // runtime failure also results in null.
        HashMap<String, String> params = null;
        try {
            params = new HashMap<>();
            JSONObject obj;
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null != accountInfo && null != accountInfo.getUserDetail())
                obj = new JSONObject(accountInfo.getUserDetail().toString());
            else
                obj = new JSONObject();

            obj.put("bind_v", info.getString("email"));
            // A missing old_email becomes "", while a missing email or pwd removes that key from
            // uinfo.
            obj.put("old_bind_v", info.getString("old_email", ""));
            obj.put("pwd", info.getString("pwd"));
            obj.put("bind_type", newTypeSelection);
            // vcode is a top-level parameter here, while the bind builders above put it inside
            // uinfo.
            params.put("vcode", info.getString("vcode"));
            LogUtils.d("make change bind param. unifo -> " + obj.toString());
            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            params.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("make change bind param. exception -> " + e.toString());
            params = null;
        }

        return params;
    }

    /**
     * 修改邮箱和密码
     *
     * @param email
     * @param pwd
     * @param token
     */
    public static HashMap<String, String> getChangeEmailPasswordParams(String email, String pwd, String token) {
        // Sends only uinfo and token; failure returns null.
        HashMap<String, String> params = null;
        try {
            //声明uinfo json
            JSONObject obj;
            params = new HashMap<>();

            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            //密码
            obj.put("pwd", pwd);
            //邮箱号
            obj.put("bind_v", email);

            // Uses the same email type value, 4, as the other email builders.
            obj.put("bind_type", 4);

            LogUtils.d("make change bind param. unifo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));

            // token
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make email change password param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }

    /**
     * 校验邮箱
     *
     * @param email
     * @param token
     * @param type
     */
    public static HashMap<String, String> getVerifyEmailTypeParams(String email, String token, String type) {
        // Same shape as getSendEmailParams, except every value except the token goes inside uinfo.
        HashMap<String, String> params = null;
        try {
            params = new HashMap<>();
            JSONObject obj;

            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            if (null == accountInfo || null == accountInfo.getUserDetail())
                obj = new JSONObject();
            else
                obj = new JSONObject(accountInfo.getUserDetail().toString());

            // Here email is written unconditionally, so a null email removes any stored bind_v
            // instead of keeping it.
            obj.put("bind_v", email);
            obj.put("bind_type", 4);
            obj.put("type", type);

            LogUtils.d("make verify email param. unifo -> " + obj.toString());

            params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make verify email param. exception -> " + e.toString());
            params = null;
        }
        return params;
    }


    /**
     * 修改用户名param
     *
     * @param name
     * @param token
     */
    public static HashMap<String, String> getNewUnameParams(String name, String token) {
        // Never returns null. Any JSON failure falls back to an empty object, so uinfo then
        // encodes "{}" and the new name is lost.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);

        JSONObject obj;
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // Without an account, uinfo carries only the new name.
        if (null == accountInfo || null == accountInfo.getUserDetail()) {
            obj = new JSONObject();
            try {
                obj.put("new_uname", name);
            } catch (JSONException e) {
                obj = new JSONObject();
            }
        } else {
            try {
                obj = new JSONObject(accountInfo.getUserDetail().toString());
                obj.put("new_uname", name);
            } catch (JSONException e) {
                obj = new JSONObject();
            }
        }

        params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));

        return params;
    }

    public static HashMap<String, String> getNewUnameUpdateParams(String name, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        JSONObject obj;
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // Unlike getNewUnameParams, no account means new_uname is not sent at all: uinfo encodes
        // "{}".
        if (null == accountInfo || null == accountInfo.getUserDetail())
            obj = new JSONObject();
        else {
            try {
                obj = new JSONObject(accountInfo.getUserDetail().toString());
                obj.put("new_uname", name);
            } catch (JSONException e) {
                obj = new JSONObject();
            }
        }

        params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
        return params;
    }

    /**
     * Sends the stored detail unchanged, with "{}" when there is no account or parsing fails.
     */
    public static HashMap<String, String> getStateParams(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        JSONObject obj;
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (null == accountInfo || null == accountInfo.getUserDetail())
            obj = new JSONObject();
        else {
            try {
                obj = new JSONObject(accountInfo.getUserDetail().toString());
            } catch (JSONException e) {
                obj = new JSONObject();
            }
        }
        params.put("uinfo", SDKUtils.encodeSpecial(obj.toString()));
        // The state value is fixed for every call.
        params.put("state", "2");
        return params;
    }

    /**
     * uinfo is built only from the given name and password, not from the stored detail. The app
     * version is added, which the login builders omit.
     */
    public static HashMap<String, String> getRegisterParams(Context context,
                                                            String token, String access, String pwd) {
        HashMap<String, String> params = new HashMap<>();

        params.put("token", token);

        //手机品牌
        params.put("device_brand", Build.BRAND);

        //手机型号
        params.put("device_model", DeviceUtils.getModel());

        //android id
        params.put("android_id", DeviceUtils.getAndroidID(context));

        //游戏版本号
        params.put("app_ver", AppUtils.getAppVersionName(context));

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // Sent only when an account exists. If its token is null, the HashMap stores a null value
        // under access_token.
        if (null != accountInfo)
            params.put("access_token", accountInfo.getAccess_token());

        JSONObject uinfo = new JSONObject();
        try {
            // With org.json, a null access or pwd removes that key, so uinfo can encode as little
            // as "{}". The catch ignores failures, so a map is always returned.
            uinfo.put("uname", access);
            uinfo.put("pwd", pwd);
        } catch (JSONException e) {
            // ignored
        }
        params.put("uinfo", SDKUtils.encodeSpecial(uinfo.toString()));

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);

        return params;
    }

    /**
     * 获取绑定/登录邮箱接口邮箱/密码的参数
     *
     * @param token
     * @param access //用户名
     * @param pwd
     */
    public static HashMap<String, String> getAccountCredentialParams(Context context,
                                                                     String token, String access, String pwd) {
        // Produces the same keys as getRegisterParams, minus access_token. The result therefore
        // does not depend on whether an account is loaded.
        HashMap<String, String> params = new HashMap<>();

        params.put("token", token);

        //手机品牌
        params.put("device_brand", Build.BRAND);

        //手机型号
        params.put("device_model", DeviceUtils.getModel());

        //android id
        params.put("android_id", DeviceUtils.getAndroidID(context));

        //游戏版本号
        params.put("app_ver", AppUtils.getAppVersionName(context));

        JSONObject uinfo = new JSONObject();
        try {
            uinfo.put("uname", access);
            uinfo.put("pwd", pwd);
        } catch (JSONException e) {
            // ignored
        }
        params.put("uinfo", SDKUtils.encodeSpecial(uinfo.toString()));

        // adid
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        String adid = sp.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid))
            params.put("ad_id", adid);

        return params;
    }

}
