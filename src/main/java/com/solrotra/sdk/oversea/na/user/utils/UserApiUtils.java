/*
 * Wraps the SDK's account server calls in static methods that report through a RastarCallback. The
 * calls cover guest, silent, credential and channel login; email codes and registration; binding
 * and unbinding; password resets; user-name changes; thawing; and a customer-service message
 * count. Nearly every method works in two asynchronous steps. First, fetchCommonToken posts app
 * and channel identifiers for a short-lived token. Only when that reply's own body code is 200
 * does the method pass the token to an ApiParamBuilder method and post the real request as JSON.
 * Each outcome, including a network failure at either step, ends in one result call. Replies to
 * bind, unbind, rename and guest-bind are parsed with AccountInfoParser and pushed into the shared
 * RastarSdkUser singleton before the caller is told.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps no state of its own. Every method is static and relies only on the ApiClient,
 * RastarSdkCore and RastarSdkUser singletons, so callers never need an instance.
 */
public class UserApiUtils {

    /**
     * 游客登录
     * @param isLogin true：登录 false：切换
     * @param callback
     */
    public static void loginWithGuest(final Activity activity, final boolean isLogin, final RastarCallback callback){
        // The token request runs first, and the register endpoint is posted with device parameters
        // only inside its success branch, so the two requests never overlap. isLogin does not
        // change what is sent. It only chooses between the login and the switch failure code and
        // message.
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Checks the code inside the response body, not the statusCode argument. A reply
                // that arrives fine but carries a body code of, say, 500 still stops here and
                // reports SDK_LOGIN_FAIL or SDK_SWITCH_ACCOUNT_FAIL with null data.
                if (200 != responseData.getCode()){
                    String errorMsg = isLogin ? "Login account with guest failed: Get common token failed" :
                            "Switch account with guest failed: Get common token failed.";
                    LogUtils.d(errorMsg);
                    notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    // Returning here keeps the register request from going out without a token.
                    // The callback has already been notified, so nothing else may call it on this
                    // path.
                    return;
                }

                // On success the token arrives as the body's data string and is used for this one
                // request only. Every public call fetches a fresh token, so a token is never
                // cached or reused between calls.
                String token = responseData.getData();
                Map<String, String> params = ApiParamBuilder.getDeviceParams(activity, token);

                // Device parameters come from getDeviceParams, which receives the activity and the
                // token. The fields it adds are decided in ApiParamBuilder, not here.
                ApiClient.getInstance().postJson(ApiUrl.API_ACCOUNT_REGISTER, params, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        // Forwards the server's code, message and data unchanged. A body code
                        // other than 200 therefore reaches the caller as the server sent it, not
                        // mapped to SDK_LOGIN_FAIL.
                        notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A transport error in the second request reports the same status code as
                        // a failed token fetch, so the code alone does not tell the caller which
                        // step failed. The exception text goes into the message and the debug log.
                        String errorMsg = isLogin ? "Login account with guest failed. exception ->" + error.toString() :
                                "Switch account with guest failed. exception -> "  + error.toString();
                        LogUtils.d(errorMsg);
                        notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    }

                    // onStart hooks are left empty throughout this class, so no progress signal
                    // reaches the caller before the final result.
                    @Override
                    public void onStart() {

                    }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                // Network failure of the token request itself. The register request is never sent,
                // and the caller gets the login or switch failure code with the exception's
                // toString in the message.
                String errorMsg = isLogin ? "Login account with guest failed. exception ->" + error.toString() :
                        "Switch account with guest failed. exception -> "  + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Follows the same two-step shape as loginWithGuest, but builds parameters with
     * getAccountDeviceParams and posts to the silent-login endpoint. isLogin again only selects
     * the failure code and message text.
     */
    public static void loginWithSilent(final Activity activity, final boolean isLogin, final RastarCallback callback){
        fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Gate on the token reply's body code. Any value other than 200 ends the flow
                // here, logged and reported with no data.
                if (200 != responseData.getCode()){
                    String errorMsg = isLogin ? "Login account with silent failed: Get common token failed" :
                            "Switch account with silent failed: Get common token failed.";
                    LogUtils.d(errorMsg);
                    notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    return;
                }

                String token = responseData.getData();
                // Uses getAccountDeviceParams rather than the guest builder getDeviceParams. Which
                // account or device fields it adds is defined in ApiParamBuilder.
                Map<String, String> params = ApiParamBuilder.getAccountDeviceParams(activity, token);

                ApiClient.getInstance().postJson(ApiUrl.API_USER_SILENT_LOGIN, params, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {

                        // Passes the server's reply through as is, so success and server-side
                        // rejection both reach the caller with the server's own code.
                        notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // For example, an IOException while isLogin is true produces "Login
                        // account with silent failed. exception ->" followed by the exception's
                        // toString, and the status SDK_LOGIN_FAIL.
                        String errorMsg = isLogin ? "Login account with silent failed. exception ->" + error.toString() :
                                "Switch account with silent failed. exception -> "  + error.toString();
                        LogUtils.d(errorMsg);
                        notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                String errorMsg = isLogin ? "Login account with silent failed. exception ->" + error.toString() :
                        "Switch account with silent failed. exception -> "  + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
            }

            @Override
            public void onStart() {

            }
        });
    }


    /**
     * 登录
     * @param isLogin    false：切换 true：登录
     * @param callback
     */
    public static void login(final Activity activity, final int loginType, final Bundle data, final boolean isLogin, final RastarCallback callback){
        // Generic login for a given loginType plus a Bundle of provider data. Both go to
        // getLoginParams together with the token, so the Bundle keys that must be present are set
        // by that builder, not checked here.
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Unlike the guest and silent paths, this branch reports a rejected token without
                // writing a debug log first.
                if (200 != responseData.getCode()){
                    String errorMsg = isLogin ? "Login account with silent failed: Get common token failed" :
                            "Switch account with silent failed: Get common token failed.";
                    notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    return;
                }

                String token = responseData.getData();
                // The activity, the caller's Bundle, the token and loginType are all handed to the
                // builder. A null or incomplete Bundle is not checked at this point.
                Map<String, String> params = ApiParamBuilder.getLoginParams(activity, data, token, loginType);

                ApiClient.getInstance().postJson(ApiUrl.API_USER_LOGIN, params, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        // Any reply from the login endpoint, success or not, is relayed with the
                        // server's code, message and data.
                        notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // For example, a timeout while isLogin is false logs "Switch account
                        // failed. exception -> " followed by the exception's toString and reports
                        // SDK_SWITCH_ACCOUNT_FAIL with null data.
                        String errorMsg;
                        if (isLogin) {
                            errorMsg = "Login account failed. exception -> " + error.toString();
                        } else {
                            errorMsg =  "Switch account failed. exception -> "  + error.toString();
                        }
                        LogUtils.d(errorMsg);
                        notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    }

                    @Override
                    public void onStart() { }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                // Same message construction as the inner failure handler, so a token-fetch network
                // error and a login network error look alike to the caller except for the
                // exception text.
                String errorMsg;
                if (isLogin) {
                    errorMsg = "Login account failed. exception -> " + error.toString();
                } else {
                    errorMsg =  "Switch account failed. exception -> "  + error.toString();
                }
                LogUtils.d(errorMsg);
                notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
            }

            @Override
            public void onStart() { }
        });
    }

    /**
     * 账号密码登录
     * @param username
     * @param password
     * @param callback
     */
    public static void loginWithPassword(final Activity activity, final String username, final String password, final boolean isLogin, final RastarCallback callback){
        // Username and password login or switch. The credentials enter a request only after a
        // token is obtained, through getAccountCredentialParams, and go only to the password-login
        // endpoint.
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // A rejected token is neither logged nor accompanied by server data here. The
                // caller gets only the status code and a fixed message chosen by isLogin.
                if (200 != responseData.getCode()){
                    notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL,
                            isLogin ? "Login account failed: Get common token failed" : "Switch account failed: Get common token failed.", null);
                    return;
                }

                String token = responseData.getData();
                // The activity, the token and the raw username and password go to the builder. Any
                // hashing or encoding of the password would happen there, not in this method.
                Map<String, String> params = ApiParamBuilder.getAccountCredentialParams(activity, token, username, password);

                ApiClient.getInstance().postJson(ApiUrl.API_ACCOUNT_PWD_LOGIN, params, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        // The login endpoint's reply is forwarded unchanged, including a body code
                        // that signals wrong credentials.
                        notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        String errorMsg;
                        if (isLogin) {
                            errorMsg = "Login account failed. exception -> " + error.toString();
                        } else {
                            errorMsg =  "Switch account failed. exception -> "  + error.toString();
                        }
                        LogUtils.d(errorMsg);
                        // Transport failure of the password-login request maps to SDK_LOGIN_FAIL
                        // or SDK_SWITCH_ACCOUNT_FAIL depending on isLogin.
                        notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
                    }

                    @Override
                    public void onStart() { }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                String errorMsg;
                if (isLogin) {
                    errorMsg = "Login account failed. exception -> " + error.toString();
                } else {
                    errorMsg =  "Switch account failed. exception -> "  + error.toString();
                }
                LogUtils.d(errorMsg);
                notifyResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, errorMsg, null);
            }

            @Override
            public void onStart() { }
        });
    }

    /**
     * 渠道登录
     * @param activity
     * @param params
     * @param callback
     */
    public static void loginWithChannel(final Activity activity, final Map<String, String> params, final RastarCallback callback){
        // Channel login always counts as a login. There is no isLogin flag, and every failure path
        // reports SDK_LOGIN_FAIL. The caller's map is not posted directly.
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // A non-200 token reply stops the flow with a fixed message and no server data.
                if (200 != responseData.getCode()){
                    notifyResult(callback, StatusCode.SDK_LOGIN_FAIL, "Login account with channel failed.: Get common token failed", null);
                    return;
                }

                String token = responseData.getData();
                // getCchLoginParams combines the caller's map and the token into a separate
                // requestParams map, and that map is the one sent.
                Map<String, String> requestParams = ApiParamBuilder.getCchLoginParams(activity, params, token);

                ApiClient.getInstance().postJson(ApiUrl.API_CHANNEL_LOGIN, requestParams, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        // The log line uses toString, which includes the exception class. The
                        // callback message uses getMessage only, so for an exception without a
                        // message the caller sees the prefix followed by "null".
                        String errorMsg = "Login account with channel failed. exception -> " + error.toString();
                        LogUtils.d(errorMsg);
                        notifyResult(callback, StatusCode.SDK_LOGIN_FAIL, "Login account with channel failed: " + error.getMessage(), null);
                    }

                    @Override
                    public void onStart() { }
                });
            }
            @Override
            public void onFailure(Throwable error) {
                // A token-fetch network error is reported with getMessage and, unlike the inner
                // handler, is not written to the log.
                notifyResult(callback, StatusCode.SDK_LOGIN_FAIL, "Login account with channel failed: " + error.getMessage(), null);
            }

            @Override
            public void onStart() { }
        });
    }

    /**
     * Asks the server to check an email against a verification type. The type "change_bind" is
     * sent as "bind", and any other string, for example "x", passes through unchanged.
     */
    public static void verifyBindEmail(final Context context, final String email, final String type, final RastarCallback callback){
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Here the success path sits inside the if. A token reply with any code other than
                // 200 reports a fixed code of 400 but still forwards the server's message and
                // data.
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // Worked case: type "change_bind" gives verifyType "bind". The mapping happens
                    // after the token arrives, but it depends only on the argument.
                    final String verifyType = "change_bind".equals(type) ? "bind" : type;
                    Map<String, String> params = ApiParamBuilder.getVerifyEmailTypeParams(email, token, verifyType);

                    ApiClient.getInstance().postJson(ApiUrl.API_USER_VERIFY_BIND_EMAIL, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // The verification result, including a server-side rejection, is
                            // relayed with the server's own code.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Verify bind email fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            // A network failure reaches the caller as code 400 with the common
                            // error text that RastarSdkCore provides for this context. The
                            // exception detail goes only to the log.
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    notifyResult(callback, 400, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                // A token-fetch network failure is also reported as 400 with the common error
                // text, so the caller cannot tell it apart from a failure of the verification
                // request.
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Asks the server to mail a verification code to email for the given type. type is sent as
     * received, with no "change_bind" mapping.
     */
    public static void sendVerificationCode(final Context context, final String email, final String type, final RastarCallback callback){
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // The builder receives the email, the token and type. No Context is needed for
                    // these parameters.
                    Map<String, String> params = ApiParamBuilder.getSendEmailParams(email, token, type);

                    ApiClient.getInstance().postJson(ApiUrl.API_SEND_CODE, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // The server's code decides whether the mail was accepted. The caller
                            // sees that code directly.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Send verification code fail: " + error.toString();
                            LogUtils.d(errorMsg);
                            // A network error becomes code 400 with the common error text,
                            // matching the other email flows in this class.
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A rejected token yields 400 with the token reply's message and data.
                    notifyResult(callback, 400, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "Send verification code fail: " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Chains two flows in order. verifyBindEmail must report code 200 before sendVerificationCode
     * runs, so the whole chain uses two tokens and up to four requests.
     */
    public static void sendVerificationCodeWithVerifyEmail(final Context context, final String email, final String type, final RastarCallback callback){
        // An anonymous RastarCallback stands between the two steps. It is the only place in this
        // class where one public method's result feeds another.
        verifyBindEmail(context, email, type, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                // The "change_bind" to "bind" mapping applies only inside verifyBindEmail.
                // sendVerificationCode receives the unmapped type.
                if (200 == rastarResult.code){
                    // The caller's callback goes straight to sendVerificationCode, so the caller
                    // receives a single result: either the relayed check failure or the send
                    // outcome.
                    sendVerificationCode(context, email, type, callback);
                } else {
                    // Any non-200 from the check is relayed with its code, message and data, and
                    // no code is mailed.
                    notifyResult(callback, rastarResult.code, rastarResult.msg, rastarResult.data);
                }
            }
        });

    }

    /**
     * Registers with username, email, mailed code and password, built by getEmailBindParams and
     * posted to the email-register endpoint. The reply is only forwarded. Nothing is stored in
     * RastarSdkUser here, unlike the bind methods.
     */
    public static void registerWithEmail(final Context context, final String username, final String email, final String code, final String password, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // The builder gets the Context as well as the token and all four user values.
                    // The Context lets it add device-side fields.
                    Map<String, String> params = ApiParamBuilder.getEmailBindParams(context, token, username, email, code, password);

                    ApiClient.getInstance().postJson(ApiUrl.API_EMAIL_REGISTER, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Register account with email password failed. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            // A registration network failure reports 400 with common error text.
                            // The cause appears only in the debug log.
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A rejected token reports the fixed code 400 rather than the token reply's
                    // own code.
                    notifyResult(callback, 400, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "Register account with email password failed. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Same flow as registerWithEmail, but uses getBindEmailParams and the account-email-register
     * endpoint. The two methods differ only in builder and URL.
     */
    public static void registerWithEmailAccount(final Context context, final String username, final String email, final String code, final String password, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    Map<String, String> params = ApiParamBuilder.getBindEmailParams(context, token, username, email, code, password);

                    // A reply from this endpoint is forwarded without parsing, so any account data
                    // it returns is left for the caller to handle.
                    ApiClient.getInstance().postJson(ApiUrl.API_ACCOUNT_EMAIL_REG, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Register account with email password failed. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // As in registerWithEmail, a token rejection is reported as 400 with the
                    // server's message and data.
                    notifyResult(callback, 400, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "Register account with email password failed. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 获取公共Token
     * @param callback
     */
    public static void fetchCommonToken(ApiCallback callback){
        // Token request shared by almost every method in this class. It posts form parameters with
        // post rather than postJson, and the raw response goes to the given ApiCallback. Callers
        // treat body code 200 as success and body data as the token string.
        HashMap<String, String> params = new HashMap<>();
        Random random = new Random();
        // nextInt(99999999) yields a value from 0 to 99999998. A new Random is made on each call,
        // so every token request carries its own random value next to the timestamp.
        int rand = random.nextInt(99999999);

        // tm comes from SDKUtils.getTimeStamp. Its unit and clock source are set there.
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("random", String.valueOf(rand));
        // cch_id, app_id and md_id are read from RastarSdkCore at call time, so a change to the
        // core's configuration applies to the next token request.
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());

        // Runs asynchronously. This method returns before the token arrives, and the result is
        // seen only through the callback.
        ApiClient.getInstance().post(ApiUrl.API_TOKEN, params, callback);
    }

    /**
     * 绑定账号
     * @param context
     * @param data
     * @param bindType
     * @param callback
     */
    public static void bindAccount(final Context context, final Bundle data, final int bindType, final RastarCallback callback){
        // Binds an identity, described by the Bundle and bindType, to the current account. Success
        // requires both a body code of 200 and a reply that AccountInfoParser turns into a
        // non-null AccountInfo. Only then is RastarSdkUser updated and SDK_ACCOUNT_BIND_SUCCESS
        // reported.
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()){
                    String token = responseData.getData();
                    // getBindParams reads the Bundle according to bindType, so the keys the Bundle
                    // needs depend on which type is bound.
                    Map<String, String> params = ApiParamBuilder.getBindParams(data, token, bindType);

                    ApiClient.getInstance().postJson(ApiUrl.API_USER_BIND, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (responseData.getCode() == 200) {
                                // Parses the reply's data string into an AccountInfo. A null
                                // result means the reply is treated as a failed bind even though
                                // its code was 200.
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    // handleBindSuccess is called before the callback, with the
                                    // same bindType that was sent to the server.
                                    RastarSdkUser.getInstance().handleBindSuccess(context, accountInfo, bindType);
                                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, responseData.getMsg(), responseData.getData());

                                    // The return ensures that a successful bind produces one
                                    // callback, not a success followed by the failure report
                                    // below.
                                    return;
                                }
                            }

                            // Reached for any non-200 reply, or for a 200 reply whose data did not
                            // parse. Both carry the server's message and raw data.
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());


                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // getLoginTypeName turns bindType into a log label. An unmapped value
                            // such as 7 gives an empty string, so the line reads "Bind  to
                            // server".
                            String errorMsg = String.format("Bind %s to server. exception -> %s", getLoginTypeName(bindType), error.toString());
                            LogUtils.d(errorMsg);
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() { }
                    });
                }else{
                    // A rejected token is reported as SDK_ACCOUNT_BIND_FAILED with the token
                    // reply's message and data.
                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());
                }
            }
            @Override
            public void onFailure(Throwable error) {
                String errorMsg = String.format("Bind %s to server. exception -> %s", getLoginTypeName(bindType), error.toString());
                LogUtils.d(errorMsg);
                notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() { }
        });
    }

    /**
     * Mirrors bindAccount against the unbind endpoint with getUnbindParams. A parsed 200 reply
     * calls handleUnbindSuccess and reports SDK_ACCOUNT_UNBIND_SUCCESS. Every other path reports
     * SDK_ACCOUNT_UNBIND_FAILED.
     */
    public static void unbindAccount(final Context context, final Bundle data, final int bindType, final RastarCallback callback){
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()){
                    String token = responseData.getData();
                    Map<String, String> params = ApiParamBuilder.getUnbindParams(data, token, bindType);

                    ApiClient.getInstance().postJson(ApiUrl.API_USER_UNBIND, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (responseData.getCode() == 200) {
                                // As with binding, a 200 reply must yield a non-null AccountInfo
                                // before local state changes.
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    RastarSdkUser.getInstance().handleUnbindSuccess(context, accountInfo, bindType);
                                    notifyResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_SUCCESS, responseData.getMsg(), responseData.getData());
                                    // The early return keeps the failure report below from also
                                    // firing.
                                    return;
                                }
                            }

                            notifyResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_FAILED, responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = String.format("Bind %s to server. exception -> %s", getLoginTypeName(bindType), error.toString());
                            LogUtils.d(errorMsg);
                            // A network failure reports the unbind failure code with common error
                            // text. The exception detail is logged only.
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                }else{
                    notifyResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_FAILED, responseData.getMsg(), responseData.getData());
                }
            }
            @Override
            public void onFailure(Throwable error) {
                String errorMsg = String.format("Bind %s to server. exception -> %s", getLoginTypeName(bindType), error.toString());
                LogUtils.d(errorMsg);
                notifyResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() { }
        });
    }

    /**
     * Binds an email, with its mailed code and password, to the named account through the
     * bind-email-with-username endpoint.
     */
    public static void bindEmailWithAccount(final Context context, final String email, final String code, final String password, final String username, final RastarCallback callback){
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // Unlike the other email builders, this one takes no Context, only the token
                    // and the four user values.
                    Map<String, String> params = ApiParamBuilder.getBindEmailPasswordParams(token, email, code, password, username);

                    ApiClient.getInstance().postJson(ApiUrl.API_BIND_EMAIL_WITH_UNAME, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (responseData.getCode() == 200) {
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    // The local update always passes type 4, which
                                    // getLoginTypeName labels Email, rather than a type supplied
                                    // by the caller.
                                    RastarSdkUser.getInstance().handleBindSuccess(context, accountInfo, 4);
                                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, responseData.getMsg(), responseData.getData());

                                    return;
                                }
                            }

                            // A non-200 reply, or a 200 reply whose data fails to parse, ends here
                            // as a bind failure with the server's message and data.
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = String.format("Bind Email to server. exception -> %s", error.toString());
                            LogUtils.d(errorMsg);
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A rejected token is reported as a bind failure, passing along the token
                    // reply's message and data.
                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = String.format("Bind Email to server. exception -> %s", error.toString());
                LogUtils.d(errorMsg);
                notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Replaces an existing binding using getChangeBindParams, then treats the outcome as a bind.
     * Success goes through handleBindSuccess and reports SDK_ACCOUNT_BIND_SUCCESS.
     */
    public static void changeBind(final Context context, final Bundle data, final int bindType, final RastarCallback callback){
        UserApiUtils.fetchCommonToken(new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    String token = responseData.getData();
                    // bindType shapes the request parameters. It is not used in the local update
                    // below.
                    Map<String, String> params = ApiParamBuilder.getChangeBindParams(data, token, bindType);

                    ApiClient.getInstance().postJson(ApiUrl.API_CHANGE_BIND, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (responseData.getCode() == 200) {
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    // The local update uses the fixed type 4 whatever bindType was
                                    // passed in.
                                    RastarSdkUser.getInstance().handleBindSuccess(context, accountInfo, 4);
                                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, responseData.getMsg(), responseData.getData());
                                    return;
                                }
                            }
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "binding email failure. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                // A token-fetch network failure reports SDK_ACCOUNT_BIND_FAILED with common error
                // text, the same as a failure of the change request.
                notifyResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);

            }

            @Override
            public void onStart() {

            }
        });
    }
    
    /**
     * Sets a new password for the account behind an email through the change-email-password
     * endpoint. Unlike the registration methods, a non-200 token reply passes the server's own
     * code through instead of 400.
     */
    public static void resetEmailPassword(final Context context, final String email, final String password, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // Argument order for the builder is email, password, token, which differs from
                    // the order used by most other builders in this class.
                    Map<String, String> params = ApiParamBuilder.getChangeEmailPasswordParams(email, password, token);

                    ApiClient.getInstance().postJson(ApiUrl.API_CHANGE_EMAIL_PWD, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // The server's code decides success. Nothing is parsed or stored
                            // locally after a reset.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "reset email password fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A rejected token is forwarded with its own code, message and data.
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Uses the same builder as resetEmailPassword but posts to the change-password endpoint. The
     * two methods differ only in that URL.
     */
    public static void resetPassword(final Context context, final String email, final String password, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    Map<String, String> params = ApiParamBuilder.getChangeEmailPasswordParams(email, password, token);

                    ApiClient.getInstance().postJson(ApiUrl.API_CHANGE_PWD, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // Relays the server's reply as is. A body code other than 200 reaches
                            // the caller unchanged.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "reset email password fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A token rejection keeps the server's code here too, so only transport
                    // failures become 400.
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "reset email password fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Verifies a code that was mailed: sends the email, the code and the code's type together.
     */
    public static void verifyEmailVerificationCode(final Context context, final String email, final String code, final String type, final RastarCallback callback) {
        // Each call fetches its own token, then posts the email, code and type to the verify-code
        // endpoint.
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // The builder receives email, code, token and type in that order. type is
                    // passed unchanged.
                    Map<String, String> params = ApiParamBuilder.getVerifyEmailParams(email, code, token, type);

                    ApiClient.getInstance().postJson(ApiUrl.API_VERIFY_CODE, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // The server's verdict on the code is forwarded directly. Only
                            // transport errors are turned into 400.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "verify email fail when reset password. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A rejected token passes its own code through, as in the reset methods.
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 校验用户名是否合法
     * @param context
     * @param username
     * @param callback
     */
    public static void checkUserName(@NonNull final Context context, final String username, final RastarCallback callback) {
        // Token first, then the user-name check. The server's verdict, valid or not, arrives as
        // its body code and message, and no local state changes.
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // getNewUnameParams needs only the name and the token.
                    Map<String, String> params = ApiParamBuilder.getNewUnameParams(username, token);

                    ApiClient.getInstance().postJson(ApiUrl.API_CHECK_UNAME, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Check user name fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    // A non-200 token reply is forwarded with the server's code, so callers must
                    // not assume a failure code is 400.
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Renames the current account. The reply is forwarded in every response case, so a 200 whose
     * data fails to parse is still reported as 200, with no local update.
     */
    public static void changeUserName(@NonNull final Context context, final String username, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    Map<String, String> params = ApiParamBuilder.getNewUnameUpdateParams(username, token);

                    ApiClient.getInstance().postJson(ApiUrl.API_CHANGE_UNAME, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // Only a 200 reply is parsed. Other codes skip straight to the
                            // pass-through report.
                            if (200 == responseData.getCode()) {
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    // updateAccountInfo runs before the callback, and only when
                                    // parsing produced a non-null AccountInfo.
                                    RastarSdkUser.getInstance().updateAccountInfo(context, accountInfo);
                                }
                            }

                            // Reached on every server reply, successful or not, after any local
                            // update above.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Change user name fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "get Token Fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);

            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Sends only the token, through getStateParams, to the thaw endpoint. The method takes no user
     * argument, so the builder decides what identifies the account.
     */
    public static void thawUser(@NonNull final Context context, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    Map<String, String> params = ApiParamBuilder.getStateParams(token);

                    ApiClient.getInstance().postJson(ApiUrl.API_USER_THAW, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            // The thaw result is passed through with the server's code, message
                            // and data.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Thaw user fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A token-fetch network failure reports 400 with common error text and, unlike
                // most other methods, writes no log line.
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);

            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Attaches a username and password to the current guest account using getRegisterParams. As in
     * changeUserName, a parsed 200 reply updates RastarSdkUser before the raw reply is forwarded.
     */
    public static void guestBindUname(@NonNull final Context context, final String username, final String password, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    // The Context, token, username and password are combined by the builder.
                    Map<String, String> params = ApiParamBuilder.getRegisterParams(context, token, username, password);

                    ApiClient.getInstance().postJson(ApiUrl.API_GUEST_BIND_UNAME, params, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (200 == responseData.getCode()) {
                                AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData.getData());

                                if (accountInfo != null) {
                                    // Local account info is replaced only when the reply both has
                                    // code 200 and parses to a non-null AccountInfo.
                                    RastarSdkUser.getInstance().updateAccountInfo(context, accountInfo);
                                }
                            }

                            // Forwarded for every server reply, so a caller should check the code
                            // before assuming the guest now has a username.
                            notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            String errorMsg = "Guest bind uname fail. exception -> " + error.toString();
                            LogUtils.d(errorMsg);
                            notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } else {
                    notifyResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network error at the token step is reported as 400 with common error text,
                // without a log entry.
                notifyResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(context), null);

            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Queries the customer-service notice count in one request, without a common token, posting
     * through postSafely. It reports through RastarResult.onResult rather than notifyResult, and
     * collapses every non-200 body code to 500.
     */
    public static void checkCSNewMsg(final RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        // sys_language comes from SDKUtils.getLanguageCode at call time, so a locale change
        // applies to the next query.
        params.put("sys_language", SDKUtils.getLanguageCode());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());

        // uinfo is added only when an account is held and it has user details. Otherwise the
        // request goes out without that entry.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                Gson gson = new Gson();
                // The detail object is serialized with Gson and then passed through
                // SDKUtils.encodeSpecial before it enters the form map.
                params.put("uinfo", SDKUtils.encodeSpecial(gson.toJson(userDetail)));
            }
        }

        ApiClient.getInstance().postSafely(ApiUrl.API_CS_NOTICE_NUM, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Only body code 200 is passed as 200. Message and data are kept in both branches.
                if (200 == responseData.getCode()) {
                    RastarResult.onResult(callback, 200, responseData.getMsg(), responseData.getData());
                } else {
                    // Example: a body code of 403 reaches the caller as 500, with the server's
                    // message and data unchanged.
                    RastarResult.onResult(callback, 500, responseData.getMsg(), responseData.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                String errorMsg = "Guest bind uname fail. exception -> " + error.toString();
                LogUtils.d(errorMsg);
                // The callback message is getMessage, which can be null. The log line holds the
                // fuller toString.
                RastarResult.onResult(callback, 500, error.getMessage(), null);
            }

            @Override
            public void onStart() {
            }
        });
    }


    /**
     * Common exit for results in this class. A null callback is allowed and drops the result
     * without error. RastarResult's constructor takes data before msg, the reverse of this
     * method's parameters, so the arguments are reordered here.
     */
    private static void notifyResult(RastarCallback callback, int code, String msg, String data){
        if (callback != null){
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    /**
     * Maps SDK login-type numbers to internal ones: -1 to 4, 2 to 1, 3 to 2 and 4 to 3. Any other
     * input, including 1 and 5, returns -1. Worked example: 3 maps to 2.
     */
    public static int toInternalLoginType(int sdkLoginType){
        switch(sdkLoginType){
            case -1:
                return 4;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Returns a log label for a type number. Each of -1 and 1 through 5 has a label, and any other
     * value returns an empty string rather than null, so format calls in this class never print
     * "null" for the type.
     */
    public static String getLoginTypeName(int loginType){
        switch(loginType){
            case -1:
                return "Guest";
            case 1:
                return "GameCenter";
            case 2:
                return "GooglePlay";
            case 3:
                return "FaceBook";
            case 4:
                return "Email";
            case 5:
                return "Twitter";
            default:
                return "";
        }
    }

}
