package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.List;
import java.util.Map;

/**
 * Process-wide facade that forwards user and account calls to one AccountController or to
 * UserApiUtils.
 */
public class RastarSdkUser {
    private static RastarSdkUser instance = null;


    private final AccountController delegate = new AccountController();

    /**
     * Lazy singleton created under the class lock, so concurrent first calls share one instance.
     */
    public static RastarSdkUser getInstance() {
        synchronized (RastarSdkUser.class) {
            if (instance == null) {
                instance = new RastarSdkUser();
            }
            return instance;
        }
    }

    /**
     * user init
     *
     * @param activity
     * @param callback
     */
    public void init(Activity activity, RastarCallback callback) {
        // The "saveUserInfoToSDCard" property defaults to true when it is not set.
        boolean saveUserInfoToSDCard = RSProperties.getInstance().getBoolean(RSProperties.SAVE_USER_INFO_TO_SDCARD, true);
        delegate.init(activity, saveUserInfoToSDCard, callback);
    }

    /**
     * logout
     *
     * @param callback
     */
    public void logout(final RastarCallback callback) {
        // The local session is cleared and online tracking is stopped before any channel logout,
        // so both happen even when the channel path returns early.
        delegate.logout();
        RastarSdkTrack.getInstance().stopTrackOnlineData();
        SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
        // When the channel config allows only channel login and its USER component loads, that
        // component gets the callback and the 2010 result below is not sent. If the component is
        // missing, the default result is sent instead.
        if (channelConfig != null && channelConfig.isOnlyChannelLogin()) {
            RSAbsUser rsAbsUser = (RSAbsUser) ComponentLoader.createComponent(channelConfig.getChannelName(), "USER");
            if (rsAbsUser != null) {
                rsAbsUser.logout(callback);
                return;
            }
        }
        if (callback != null) {
            RastarResult.onResult(callback, StatusCode.SDK_LOGOUT, "Logout success", null);
        }
    }

    /**
     * Clears the singleton field, so the next getInstance() builds a new facade with a fresh
     * AccountController.
     */
    public void dispose() {
        delegate.dispose();
        instance = null;
    }

    /**
     * If had login
     *
     * @return
     */
    public boolean hadLogin() {
        return delegate.hadLogin();
    }

    /**
     * If had binded an guest-account
     *
     * @return
     */
    public boolean hadBoundAccount() {
        return delegate.hadBoundAccount();
    }

    /**
     * Returns null when no account is held, so callers must check before use.
     */
    @Nullable
    public AccountInfo getAccountInfo() {
        return delegate.getAccountInfo();
    }

    /**
     * If had binded an guest-account
     *
     * @return
     */
    public boolean hadBoundAccount(int platformType) {
        return delegate.hadBoundAccount(platformType);
    }

    /**
     * Whether this is the device's first login is decided by the controller from the given
     * context.
     */
    public boolean isDeviceFirstLogin(Context context) {
        return delegate.isDeviceFirstLogin(context);
    }

    /* 游客相关接口 */

    /**
     * 游客注册登录
     */
    public void guestRegisterLogin(Activity activity, boolean isLogin, boolean autoBind,
                                   RastarCallback loginCallback) {
        delegate.guestRegisterLogin(activity, isLogin, autoBind, loginCallback);
    }

    /**
     * 游客登录
     */
    public void deviceSilentLogin(Activity activity, boolean isLogin, RastarCallback loginCallback) {
        delegate.loginWithChannel(activity, isLogin, loginCallback);
    }

    /**
     * 进行rastarsdk登录
     */
    public void loginRastar(Activity activity, int loginType, Bundle userInfo, boolean isLogin,
                            RastarCallback loginCallback) {
        delegate.loginWithPlatformData(activity, loginType, userInfo, isLogin, loginCallback);
    }

    /**
     * 账号密码登录
     */
    public void accountPwdLogin(Activity activity, String userName, String password, boolean isLogin,
                                RastarCallback loginCallback) {
        delegate.accountPwdLogin(activity, userName, password, isLogin, loginCallback);
    }

    /**
     * 三方平台登录
     */
    public void platformLogin(@NonNull Activity activity, @NonNull String channelName, String channelSign, int loginType,
                              boolean isLogin, RastarCallback loginCallback) {
        delegate.platformLogin(activity, channelName, channelSign, loginType, isLogin, loginCallback);
    }

    /**
     * 邮箱注册
     */
    public void emailRegister(@NonNull Activity activity, String uName, String email, String pwd, String verificationCode,
                              boolean isLogin, RastarCallback loginCallback) {
        delegate.emailRegister(activity, uName, email, pwd, verificationCode, isLogin, loginCallback);
    }

    /**
     * 邮箱注册
     */
    public void accountAndEmailRegister(@NonNull Activity activity, String uName, String email, String pwd, String verificationCode,
                                        boolean isLogin, RastarCallback loginCallback) {
        delegate.accountAndEmailRegister(activity, uName, email, pwd, verificationCode, isLogin, loginCallback);
    }

    /**
     * call when bind account success
     *
     * @param context context
     * @param info    account info
     */
    public void handleBindSuccess(@NonNull Context context, AccountInfo info, int type) {
        delegate.onBindSuccess(context, info, type);
    }

    /**
     * call when unbind account success
     *
     * @param context context
     * @param info    account info
     */
    public void handleUnbindSuccess(@NonNull Context context, AccountInfo info, int type) {
        delegate.handleUnbindSuccess(context, info, type);
    }


    /**
     * update account info
     *
     * @param context context
     * @param info    account info
     */
    public void updateAccountInfo(@NonNull Context context, @NonNull AccountInfo info) {
        delegate.saveAccountInfo(context, info);
    }

    /**
     * get login type code
     *
     * @return type code
     */
    public int getLoginTypeCode(int sdkLoginType) {
        return UserApiUtils.toInternalLoginType(sdkLoginType);
    }

    /**
     * get login type name
     *
     * @param loginTypeCode login type code
     * @return type name
     */
    public String getLoginTypeName(int loginTypeCode) {
        return UserApiUtils.getLoginTypeName(loginTypeCode);
    }

    /**
     * request token
     *
     * @param context
     * @param callback
     */
    public void requestToken(@NonNull final Context context, final RastarCallback callback) {
        delegate.requestToken(context, callback);
    }

    /**
     * verifyBindEmail
     *
     * @param context  context
     * @param email    email
     * @param type     type
     * @param callback callback
     */
    public void verifyBindEmail(Context context, String email, String type, RastarCallback callback) {
        UserApiUtils.verifyBindEmail(context, email, type, callback);
    }

    /**
     * send verification code
     *
     * @param context  context
     * @param email    email
     * @param type     type
     * @param callback callback
     */
    public void sendVerificationCode(Context context, String email, String type, RastarCallback callback) {
        UserApiUtils.sendVerificationCode(context, email, type, callback);
    }

    public void sendVerificationCodeWithVerifyEmail(Context context, String email, String type, RastarCallback callback) {
        UserApiUtils.sendVerificationCodeWithVerifyEmail(context, email, type, callback);
    }

    /**
     * verify email captcha
     *
     * @param context  context
     * @param email    email
     * @param type     type
     * @param callback callback
     */
    public void verifyEmailVerificationCode(Context context, String email, String digits, String type, RastarCallback callback) {
        UserApiUtils.verifyEmailVerificationCode(context, email, digits, type, callback);
    }

    /**
     * bind account
     *
     * @param context  context
     * @param callback callback
     */
    public void bindAccount(Context context, Bundle data, int bindType, RastarCallback callback) {
        UserApiUtils.bindAccount(context, data, bindType, callback);
    }

    /**
     * unbind sdk account
     *
     * @param context  context
     * @param bindType bind type
     * @param callback callback
     */
    public void unbindAccount(Context context, Bundle data, int bindType, RastarCallback callback) {
        UserApiUtils.unbindAccount(context, data, bindType, callback);
    }

    /**
     * bind email with account
     *
     * @param context  context
     * @param callback callback
     */
    public void bindEmailWithAccount(@NonNull Context context, @NonNull String emailOrMobile, @NonNull String digits, @NonNull String password, String userName, RastarCallback callback) {
        UserApiUtils.bindEmailWithAccount(context, emailOrMobile, digits, password, userName, callback);
    }

    /**
     * bind platform account
     *
     * @param context   context
     * @param channelName channel name
     * @param callback  callback
     */
    public void bindPlatformAccount(@NonNull Activity context, @NonNull String channelName, int loginType, RastarCallback callback) {
        delegate.bindPlatformAccount(context, channelName, loginType, callback);
    }

    /**
     * change bind
     *
     * @param context  context
     * @param callback callback
     */
    public void changeBind(Context context, Bundle data, int bindType, RastarCallback callback) {
        UserApiUtils.changeBind(context, data, bindType, callback);
    }

    /**
     * reset password
     *
     * @param context  context
     * @param emailOrMobile    email  mobile
     * @param newPwd new pwd
     * @param callback callback
     */
    public void resetPwd(Context context, String emailOrMobile, String newPwd, RastarCallback callback) {
        UserApiUtils.resetEmailPassword(context, emailOrMobile, newPwd, callback);
    }

    /**
     * user name check
     *
     * @param context  context
     * @param callback callback
     */
    public void checkUserName(@NonNull Context context, String uName, RastarCallback callback) {
        UserApiUtils.checkUserName(context, uName, callback);
    }

    /**
     * change user name
     *
     * @param context  context
     * @param callback callback
     */
    public void changeUserName(@NonNull Context context, String uName, RastarCallback callback) {
        UserApiUtils.changeUserName(context, uName, callback);
    }

    /**
     * 用户密码修改
     */
    public void changePwd(Context context, String account, String newPwd, RastarCallback callback) {
        UserApiUtils.resetPassword(context, account, newPwd, callback);
    }

    /**
     * 游客绑定用户名，密码
     */
    public void guestBindUname(Context context, String uname, String pwd, RastarCallback callback) {
        UserApiUtils.guestBindUname(context, uname, pwd, callback);
    }

    /* 渠道平台相关接口 */

    /**
     * channel login
     *
     * @param activity
     * @param channelName 渠道名
     * @param loginConfig 渠道登录类型
     * @param callback    渠道回调
     */
    public void channelLogin(Activity activity, String channelName, String loginConfig, RastarCallback callback) {
        delegate.channelLogin(activity, channelName, loginConfig, callback);
    }

    /**
     * channel switch account
     *
     * @param activity
     * @param channelName 渠道名
     * @param loginConfig 渠道登录类型
     * @param callback    渠道回调
     */
    public void channelSwitchAccount(Activity activity, String channelName, String loginConfig, RastarCallback callback) {
        delegate.channelSwitchAccount(activity, channelName, loginConfig, callback);
    }

    /**
     * call when use channel-login
     *
     * @param activity
     * @param params   login params
     * @param callback callback
     */
    public void channelLoginRastar(Activity activity, Map<String, String> params, RastarCallback callback) {
        delegate.verifyLogin(activity, params, callback);
    }

    /* Menu */

    public List<MenuItemData> getInsideMenuDataList() {
        return delegate.getInsideMenuDataList();
    }

    public void setInsideMenuData(List<MenuItemData> menuItemDataList) {
        delegate.setInsideMenuData(menuItemDataList);
    }

    public List<MenuItemData> getOutsideMenuDataList() {
        return delegate.getOutsideMenuDataList();
    }

    public void setOutsideMenuData(List<MenuItemData> menuItemDataList) {
        delegate.setOutsideMenuData(menuItemDataList);
    }

    /* 客服消息提醒 */
    public void startCSNotice(boolean force) {
        delegate.startCSNotice(force);
    }

    public void pauseCSNotice() {
        delegate.pauseCSNotice();
    }

    public void stopCSNotice() {
        delegate.stopCSNotice();
    }

    public void registerCSNoticeObserver(CSNoticeObserver observer) {
        delegate.registerCSNoticeObserver(observer);
    }

    public void unregisterCSNoticeObserver(CSNoticeObserver observer) {
        delegate.unregisterCSNoticeObserver(observer);
    }

    public boolean hasCSNewMsg() {
        return delegate.hasCSNewMsg();
    }

    public void clearCSMsgFlag() {
        delegate.clearCSMsgFlag();
    }
}
