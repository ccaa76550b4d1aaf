/*
 * The public entry point a game calls into the SDK. It is a lazily created singleton that forwards
 * each call to feature singletons for core, user, payment, tracking, sharing, push and forum work,
 * and for login, pay and exit it supplies the activity and global callback read back from the
 * core. Constructing it registers an anonymous UI holder with the core, so core code can show this
 * module's permission, payment, frozen-account, forbidden-payment and exit dialogs. A static block
 * overwrites two ApiUrl endpoint fields when the class loads, before any instance exists.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.CommonAlertDialog;
import com.solrotra.sdk.oversea.en.module.dialog.ExitDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.module.permission.PermissionRationaleDialog;
import com.solrotra.sdk.oversea.en.module.permission.PermissionSettingDialog;
import com.solrotra.sdk.oversea.en.module.permission.PermissionStatementDialog;
import com.solrotra.sdk.oversea.en.pay.selector.PaymentSelectorDialog;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.activity.ServiceCenterActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.share.RastarSdkShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.List;
import java.util.Map;

public class RastarSDKProxy {
    /**
     * Fully qualified class name, used as the tag for the Log.d calls here.
     */
    public static final String TAG = RastarSDKProxy.class.getName();
    /**
     * Region key written to the shared config in init; a different stored value makes init drop
     * the cached init URL.
     */
    private static final String region = "en";
    /**
     * Lazily created singleton; it is assigned only inside createInstance while holding the class
     * lock.
     */
    private static RastarSDKProxy instance;

    public static final String REPORT_TUTORIAL_COMPLETION = "af_tutorial completion";

    /**
     * Callbacks the core uses for user-visible UI. Each show method builds its dialog, shows it at
     * once and returns it as a BaseDialog; the other methods delegate to the LoginUser singleton
     * or read a string resource.
     */
    private final RSUIHolder uiHolder = new RSUIHolder() {
        @Override
        public void dispose() {
            // Releases the LoginUser singleton's state when the core calls dispose on the holder.
            LoginUser.getInstance().dispose();
        }

        @Override
        public String getCommonErrorMsg(@NonNull Context context) {
            // Generic network-failure text, resolved through the given context's resources.
            return context.getString(R.string.rastar_sdk_network_exception);
        }

        @Override
        public BaseDialog showPermissionStatementDialog(@NonNull Context context,
                                                        @NonNull List<RSPermissionWrapper> permissionWrappers,
                                                        DialogInterface.OnClickListener cancelClickListener) {
            // The cancel listener is handed to the dialog unchanged; this method adds no behaviour
            // of its own.
            PermissionStatementDialog dialog = new PermissionStatementDialog(context, permissionWrappers, cancelClickListener);
            dialog.show();
            return dialog;
        }

        @Override
        public BaseDialog showPermissionRationaleDialog(@NonNull Context context,
                                                        @NonNull List<RSPermissionWrapper> permissionWrappers,
                                                        DialogInterface.OnClickListener refuseClickListener) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog(context, permissionWrappers, refuseClickListener);
            dialog.show();
            return dialog;
        }

        @Override
        public BaseDialog showPermissionSettingDialog(@NonNull Context context, @NonNull List<RSPermissionWrapper> permissionWrapper,
                                                      DialogInterface.OnClickListener cancelClickListener, int requestCode) {
            // requestCode is passed to the settings dialog untouched, alongside the permission
            // list and cancel listener.
            PermissionSettingDialog settingDialog = new PermissionSettingDialog(context, permissionWrapper, cancelClickListener, requestCode);
            settingDialog.show();
            return settingDialog;
        }

        @Override
        public void showLoginSuccessView(int state, UserDetail userDetail) {
            LoginUser.getInstance().showUserDetail(state, userDetail);
        }

        @Override
        public BaseDialog showPaymentSelectedDialog(@NonNull Context context,
                                                    @NonNull PayInfo payInfo,
                                                    DialogInterface.OnClickListener cancelClickListener,
                                                    RastarCallback callback) {
            // PaymentSelectorDialog.show builds and shows the dialog itself, so its return value
            // is passed straight back.
            return PaymentSelectorDialog.show(context, payInfo, cancelClickListener, callback);
        }

        @Override
        public BaseDialog showAccountFrozenDialog(@NonNull Context context,
                                                  @NonNull CharSequence msg,
                                                  DialogInterface.OnClickListener thawClickListener,
                                                  DialogInterface.OnClickListener cancelClickListener) {
            // Thaw and cancel buttons under a prompt title; with setDismissOnClick(false), closing
            // the dialog is left to the two listeners.
            CommonAlertDialog dialog = new CommonAlertDialog(context)
                    .setTitleRes(R.string.rastar_sdk_prompt)
                    .setMessage(msg)
                    .setPositiveButtonRes(R.string.rastar_sdk_thaw_account, thawClickListener)
                    .setNegativeButtonRes(R.string.rastar_sdk_cancel, cancelClickListener)
                    .setDismissOnClick(false);
            dialog.show();
            return dialog;
        }

        @Override
        public BaseDialog showForbidPayDialog(@NonNull Context context,
                                              @NonNull CharSequence msg,
                                              DialogInterface.OnClickListener confirmClickListener) {
            // A single confirm button; unlike the frozen-account dialog, the dismiss-on-click
            // setting is left at the dialog's default.
            CommonAlertDialog dialog = new CommonAlertDialog(context)
                    .setTitleRes(R.string.rastar_sdk_prompt)
                    .setMessage(msg)
                    .setPositiveButtonRes(R.string.rastar_sdk_confirm, confirmClickListener);
            dialog.show();
            return dialog;
        }

        @Override
        public BaseDialog showExitDialog(@NonNull Context context,
                                         @Nullable LogoutDialogData dialogData,
                                         DialogInterface.OnClickListener exitClickListener) {
            // dialogData may be null, as the annotation allows, and is handed to ExitDialog
            // unchanged.
            ExitDialog exitDialog =
                    new ExitDialog(context)
                            .setDialogData(dialogData)
                            .setExitListener(exitClickListener);
            exitDialog.show();
            return exitDialog;
        }
    };

    /**
     * Registers the UI holder as soon as the singleton is built, so core calls made before init
     * already have it.
     */
    private RastarSDKProxy() {
        RastarSdkCore.getInstance().setUIHolder(uiHolder);
    }

    /**
     * Locks on the class and re-checks instance, so callers racing past the unlocked check in
     * getInstance still end up with one proxy.
     */
    private static RastarSDKProxy createInstance() {
        synchronized (RastarSDKProxy.class) {
            if (instance == null) {
                instance = new RastarSDKProxy();
            }
            return instance;
        }
    }

    /**
     * Unlocked fast path; only when no instance is set yet does it fall into the locked
     * createInstance.
     */
    public static RastarSDKProxy getInstance() {
        if (instance == null) {
            return createInstance();
        } else {
            return instance;
        }
    }

    static {
        // Runs once at class load, overwriting ApiUrl.API_INIT and API_CHECK_UNAME before any
        // instance or init call can read them.
        ApiUrl.API_INIT = "https://sy.rastargames.com/v1/init/index/";
        ApiUrl.API_CHECK_UNAME = "https://sy.rastargames.com/v1/user/valid-uname/";
    }

    //---------------------------------------------- 开放接口 ----------------------------------------------------------------//

    public void onApplicationCreate(Application application) {
        // Application-level setup forwarded to the core; it needs no activity, so it can run
        // before init.
        RastarSdkCore.getInstance().onApplicationCreate(application);
    }

    /**
     * Steps run in a fixed order: register the UI holder again, reconcile the cached init URL with
     * the region, start the float manager, and only then call the core's init with the caller's
     * key and callback.
     */
    public void init(Activity activity, String openAppKey, @NonNull RastarCallback callback) {
        Log.d(TAG, "init called.");
        // 确保提前初始化UIHolder
        RastarSdkCore.getInstance().setUIHolder(uiHolder);

        //每个地区使用单独的配置
        SPHelper spHelper = SPHelper.newInstance(activity, "rs_sdk_config");
        String savedRegion = spHelper.getString("rs_sdk_region", "");
        String init_url = spHelper.getString("init_url", "");
        // A cached init_url survives only if it was saved under this same region. Example: stored
        // region "" with a URL cached means the URL is removed; stored "en" keeps it.
        if (!TextUtils.isEmpty(init_url)) {
            if (!region.equals(savedRegion)) {//如果保存的地区不是当前地区，则清空init_url，走默认配置
                spHelper.remove("init_url");
            }
        }

        // Written after the comparison, so the next init checks against this region.
        spHelper.put("rs_sdk_region", region);

        //悬浮球初始化
        FloatManager.getInstance().init(activity);
        // Core init runs last, after the config and float manager are prepared.
        RastarSdkCore.getInstance().init(activity, openAppKey, callback);
    }

    /**
     * Logs in on the core's current activity with empty user data, reporting to the global
     * callback.
     */
    public void userLogin() {
        Log.d(TAG, "userLogin called.");
        LoginUser.getInstance().login(RastarSdkCore.getInstance().getActivity(),
                "",
                RastarSdkCore.getInstance().getGlobalCallback());
    }

    /**
     * Unlike the no-argument form, it passes the game's userData through and a null callback
     * instead of the global one.
     */
    public void userLogin(String userData) {
        Log.d(TAG, "userLogin called.");
        LoginUser.getInstance().login(RastarSdkCore.getInstance().getActivity(),
                userData, null);
    }

    /**
     * Same arguments as the no-argument userLogin, routed to switchAccount instead.
     */
    public void userSwitchAccount() {
        Log.d(TAG, "userSwitchAccount called.");
        LoginUser.getInstance().switchAccount(RastarSdkCore.getInstance().getActivity(),
                "",
                RastarSdkCore.getInstance().getGlobalCallback());
    }

    public void userLogout() {
        LogUtils.d("User logout called");
        // Logout takes no activity, only the global callback.
        LoginUser.getInstance().logout(RastarSdkCore.getInstance().getGlobalCallback());
    }

    public void userPay(PayInfo payInfo) {
        Log.d(TAG, "userPay called.");
        // Payment runs on the core's current activity, and its outcome goes to the global
        // callback.
        RastarSdkPay.getInstance().pay(RastarSdkCore.getInstance().getActivity(), payInfo,
                RastarSdkCore.getInstance().getGlobalCallback());
    }

    public void userExit() {
        Log.d(TAG, "userExit called.");
        // Exit is handled by the core and reported to the global callback.
        RastarSdkCore.getInstance().userExit(RastarSdkCore.getInstance().getGlobalCallback());
    }

    public void onStart() {
        Log.d(TAG, "onStart called.");
        RastarSdkCore.getInstance().onStart();
    }

    public void onRestart() {
        Log.d(TAG, "onRestart called.");
        RastarSdkCore.getInstance().onRestart();
    }

    public void onResume() {
        Log.d(TAG, "onStart called.");
        // The float manager is resumed only for a logged-in user, and that call is posted to the
        // UI thread; the core is resumed in every case.
        if (RastarSdkUser.getInstance().hadLogin()) {
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FloatManager.getInstance().onResume();
                }
            });
        }

        RastarSdkCore.getInstance().onResume();
    }

    public void onPause() {
        Log.d(TAG, "onStop called.");
        // Mirrors onResume: the float manager pauses on the UI thread only when a user is logged
        // in, while the core always pauses.
        if (RastarSdkUser.getInstance().hadLogin()) {
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FloatManager.getInstance().onPause();
                }
            });
        }

        RastarSdkCore.getInstance().onPause();
    }

    public void onStop() {
        Log.d(TAG, "onStop called.");
        RastarSdkCore.getInstance().onStop();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy called.");
        RastarSdkCore.getInstance().onDestroy();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult called.");
        // Returns whatever boolean the core reports for this request code.
        return RastarSdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent called.");
        RastarSdkCore.getInstance().onNewIntent(intent);
    }

    public void roleCreate(RoleInfo roleInfo) {
        Log.d(TAG, "roleCreate called.");
        // Role create, enter and upgrade each forward the RoleInfo unchanged to the tracking
        // singleton.
        RastarSdkTrack.getInstance().roleCreate(roleInfo);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        Log.d(TAG, "roleEnterGame called");
        RastarSdkTrack.getInstance().roleEnterGame(roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        Log.d(TAG, "roleUpgrade called.");
        RastarSdkTrack.getInstance().roleUpgrade(roleInfo);
    }

    public void eventTracking(String eventName, @Nullable Map<String, Object> eventValues) {
        Log.d(TAG, "event tracking called.");
        // eventValues may be null, as annotated, and is forwarded with the name to
        // channelEventTracking.
        RastarSdkTrack.getInstance().channelEventTracking(eventName, eventValues);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "handleOnRequestPermissionsResult.");
        // The host activity's permission results are passed to the core with all three arguments
        // unchanged.
        RastarSdkCore.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void addGameInitPermissions(RSPermissionWrapper... permissions) {
        Log.d(TAG, "addGameInitPermissions.");
        // The varargs array goes straight to the core; nothing is checked or copied here.
        RastarSdkCore.getInstance().addGameInitPermissions(permissions);
    }

    public void checkSelfPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissions) {
        // Unlike most calls here, it takes the activity and callback from the caller instead of
        // from the core.
        RastarSdkCore.getInstance().checkSelfPermissions(activity, callback, permissions);
    }

    public String getAppKey() {
        // These identifier getters read from the core on each call; this class caches none of
        // them.
        return RastarSdkCore.getInstance().getAppKey();
    }

    public String getAppID() {
        return RastarSdkCore.getInstance().getAppID();
    }

    public String getCCHID() {
        return RastarSdkCore.getInstance().getCCHID();
    }

    public String getMDID() {
        return RastarSdkCore.getInstance().getMDID();
    }

    public String getSDKVersion() {
        return RastarSdkCore.getInstance().getSDKVersion();
    }

    public String getSDKDeviceId() {
        return RastarSdkCore.getInstance().getSDKDeviceId();
    }

    /**
     * 发送文字翻译请求.
     *
     * @param text     待翻译的文字
     * @param srcLang  待翻译的文字原始语言
     * @param destLang 翻译到的目标语言
     * @param callback 翻译结果回调
     */
    public void translateText(String text, String srcLang, String destLang, RastarCallback callback) {
        Log.d(TAG, "translateText");
        // Text, languages and callback go to the core unchanged; the result arrives only through
        // the callback.
        RastarSdkCore.getInstance().translateText(text, srcLang, destLang, callback);
    }

    /**
     * 检查文字原始语言.
     *
     * @param text     待检查的文字
     * @param callback 文字原始语言检查结果.
     */
    public void detectText(String text, RastarCallback callback) {
        Log.d(TAG, "detectTextLanguage");
        RastarSdkCore.getInstance().detectText(text, callback);
    }

    /**
     * 翻译支持的语言类型.
     *
     * @param callback 翻译支持的语言类型结果回调
     */
    public void supportLanguage(RastarCallback callback) {
        Log.d(TAG, "supportLanguage");
        RastarSdkCore.getInstance().supportLanguage(callback);
    }

    /**
     * 调用Facebook分享功能
     *
     * @param activity     调用分享操作的activity
     * @param path         分享内容的Uri
     * @param requestCode  请求码
     * @param rastarCallback 分享结果回调
     */
    public void shareToFacebook(Activity activity, Uri path, int requestCode, RastarCallback rastarCallback) {
        Log.d(TAG, "shareToFacebook");
        // Only the share singleton handles sharing; requestCode is passed through for its
        // activity-result handling.
        RastarSdkShare.getInstance().shareToFacebook(activity, path, requestCode, rastarCallback);
    }

    /**
     * 通用接口，支持分享到各个平台
     *
     * @param activity    调用分享操作的activity
     * @param content     需要分享的内容
     * @param shareType   分享类型
     * @param callback    分享结果回调
     */
    public void share(Activity activity, RSShareContent content, String shareType, RastarCallback callback) {
        RastarSdkShare.getInstance().share(activity, content, shareType, callback);
    }

    public void openServiceCenter(Activity activity) {
        // The request code comes from the callback manager's offset enum, so the launched
        // activity's result maps to the callback registered below.
        int offset = RSCallbackManagerImpl.RequestCodeOffset.RSServiceCenter.toRequestCode();
        // Nothing happens if the service-center URL is empty, or if building it with the account's
        // parameters yields an empty string.
        if (!TextUtils.isEmpty(ApiUrl.API_SERVICE_CENTER)) {
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            String url = SDKWebUtils.buildWebUrlWithParams(activity, ApiUrl.API_SERVICE_CENTER, accountInfo);
            if (!TextUtils.isEmpty(url)) {
                // The registered callback returns true for any result code without reading the
                // returned data.
                RSCallbackManager.getInstance().registerCallbackImpl(offset, new RSCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return true;
                    }
                });
                // Launch failures are caught and printed, so the game sees no exception; the
                // callback registered above stays in place.
                try {
                    Intent intent = new Intent(activity, ServiceCenterActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivityForResult(intent, offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void showFloatBall() {
        // The ball shows only for a logged-in user, and only when the core has no channel config;
        // otherwise the call does nothing.
        if (RastarSdkUser.getInstance().hadLogin()) {
            if (RastarSdkCore.getInstance().getChannelConfig() == null) {
                FloatManager.getInstance().showFloatBall();
            }
        }
    }

    public void hideFloatBall() {
        // Hiding has no login check, unlike showing.
        FloatManager.getInstance().hideFloatBall();
    }

    public void openFlowWindow(RSFunctionViewType functionViewType) {
        // Opens the requested panel on the UI thread, only for a logged-in user; functionViewType
        // is captured by the Runnable.
        if (RastarSdkUser.getInstance().hadLogin()) {
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FloatManager.getInstance().openFloatWindow(functionViewType);
                }
            });
        }
    }

    public void showExitDialog() {
        // Forwards to the core with no activity or callback of its own.
        RastarSdkCore.getInstance().showExitDialog();
    }

    /**
     * Sets normal client push event.
     *
     * @param notifyId      the notify id
     * @param title         the title
     * @param content       the content
     * @param delaySeconds  the delay seconds
     * @param needRepeation the need repeation
     */
    public void setNormalClientPushEvent(int notifyId, String title, String content, int delaySeconds, boolean needRepeation) {
        // Arguments go to the push singleton unchanged; the same notifyId is what
        // cancelNormalClientPushEvent takes.
        RastarSdkPush.getInstance().setNormalClientPushEvent(notifyId, title, content, delaySeconds, needRepeation);
    }

    /**
     * Cancel normal client push event.
     *
     * @param notifyId the notify id
     */
    public void cancelNormalClientPushEvent(int notifyId) {
        RastarSdkPush.getInstance().cancelNormalClientPushEvent(notifyId);
    }

    public void startNaverHome(Context context) {
        // Each forum method forwards the context, plus any image or video payload, to the bbs
        // singleton unchanged.
        RastarSdkBbs.getInstance().startNaverHome(context);
    }

    public void startNaverWidget(Context context) {
        RastarSdkBbs.getInstance().startNaverWidget(context);
    }

    public void stopNaverWidget(Context context) {
        RastarSdkBbs.getInstance().stopNaverWidget(context);
    }

    public void startNaverWrite(Context context) {
        RastarSdkBbs.getInstance().startNaverWrite(context);
    }

    public void startNaverImageWrite(Context context, String encodedImage) {
        RastarSdkBbs.getInstance().startNaverImageWrite(context, encodedImage);
    }
    public void startNaverVideoWrite(Context context, String videoId) {
        RastarSdkBbs.getInstance().startNaverVideoWrite(context, videoId);
    }

    public void stopNaver(Context context) {
        RastarSdkBbs.getInstance().stopNaver(context);
    }

    public void setNaverCallback(RastarCallback callback) {
        // The callback is not kept here; it is handed to the bbs singleton.
        RastarSdkBbs.getInstance().setNaverCallback(callback);
    }
}
