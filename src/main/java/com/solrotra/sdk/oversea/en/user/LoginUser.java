/*
 * Routes SDK login and account switching to one of four paths: channel login, guest registration,
 * silent device login, or a full-screen login activity. Results go either to the caller's callback
 * or to the global callback, depending on the path. One shared instance holds a dialogShowing flag
 * that stops the login activity from being opened twice. RSLoginActivity clears that flag through
 * setDialogShowing when it is destroyed. Initialisation must have succeeded before login or
 * switchAccount does anything. reLogin logs out first and only then reopens the login activity in
 * switch mode.
 */
package com.solrotra.sdk.oversea.en.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.CommonAlertDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.en.user.userinfo.UserInfoDialog;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * 功能描述:账号管理
 */
public class LoginUser extends RSAbsUser {
    private static LoginUser instance = null;

    /**
     * The same code both starts RSLoginActivity and keys the result callback registered in
     * showLoginDialog, so the two must stay identical for the cancel result to be matched.
     */
    private final static int REQUEST_CODE_LOGIN_DIALOG =
            RSCallbackManagerImpl.RequestCodeOffset.RSLoginDialog.toRequestCode();

    /**
     * Set in showLoginDialog. Cleared by the result callback, by a failed activity start, and by
     * RSLoginActivity.onDestroy.
     */
    private boolean dialogShowing = false;
    private UserInfoDialog userDetailDialog;

    /**
     * Used by the guest registration and silent device login paths. It shows the float ball after
     * a login or switch success, then forwards every result to the global callback, so those paths
     * never report to the caller's rastarCallback.
     */
    private RastarCallback loginCallback = new RastarCallback() {
        @Override
        public void onResult(@NonNull RastarResult rastarResult) {
            if (StatusCode.SDK_LOGIN_SUCCESS == rastarResult.code
                    || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == rastarResult.code
                    ) {
                showFloatWindowIfNeeded();
            }
            InternalAPI.globalCallback(rastarResult.code,rastarResult.msg,rastarResult.data);
        }
    };

    public static LoginUser getInstance() {
        // Locks on RastarSdkUser's class object so concurrent first calls build a single instance.
        // After dispose nulls it, the next call creates a fresh one with the flag false and no
        // detail dialog.
        synchronized (RastarSdkUser.class) {
            if (instance == null) {
                instance = new LoginUser();
            }
            return instance;
        }
    }

    @Override
    public void login(final Activity activity, final String languageCode, final RastarCallback rastarCallback) {
        // If initialisation failed, no login is attempted and SDK_NOT_INIT goes to the global
        // callback rather than to rastarCallback.
        if (RastarSdkCore.getInstance().isInitSuccess()) {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            // A channel config flagged for channel-only login takes precedence over the device
            // paths, and only this branch passes the caller's callback on.
            if (channelConfig != null && channelConfig.isOnlyChannelLogin()) {
                // login by channel
                RastarSdkUser.getInstance().channelLogin(activity, channelConfig.getChannelName(),
                        languageCode, rastarCallback);
            } else if (RastarSdkUser.getInstance().isDeviceFirstLogin(activity)) {
                // On the device's first login a guest account is registered; on later logins a
                // silent device login is used instead.
                RastarSdkUser.getInstance().guestRegisterLogin(activity, true, true, loginCallback);
            } else {
                RastarSdkUser.getInstance().deviceSilentLogin(activity, true, loginCallback);
            }
        } else {
            LogUtils.d("user login fail, sdk not init.");
            InternalAPI.globalCallback(StatusCode.SDK_NOT_INIT, "please init first.", null);
        }
    }

    @Override
    public void logout(RastarCallback listener) {
        // The float ball is hidden before the logout is delegated.
        FloatManager.getInstance().hideFloatBall();
        RastarSdkUser.getInstance().logout(listener);
    }

    @Override
    public void switchAccount(final Activity activity, final String languageCode, final RastarCallback callback) {
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            LogUtils.d("user switch account fail, sdk not int.");
            // Unlike login, the not-initialised case is reported to the given callback, and only
            // when that callback is non-null.
            if (callback != null) {
                callback.onResult(new RastarResult(
                        StatusCode.SDK_NOT_INIT, null, "please init first."));
            }
            return;
        }

        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        if (config != null && config.isOnlyChannelLogin()) {
            RastarSdkUser.getInstance().channelSwitchAccount(activity, config.getChannelName(), languageCode, callback);
        } else {
            // The logged-in check runs on the UI thread and is made again inside the second posted
            // runnable, just before the dialog is built.
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (RastarSdkUser.getInstance().hadLogin()) {
                        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (RastarSdkUser.getInstance().hadLogin()) {
                                    // A user with a bound account is asked to confirm sign-out; a
                                    // guest gets the guest switch warning.
                                    CommonAlertDialog alertDialog = new CommonAlertDialog(activity)
                                            .setTitleRes(R.string.rastar_sdk_prompt)
                                            .setMessageRes(RastarSdkUser.getInstance().hadBoundAccount() ?
                                                    R.string.rastar_sdk_ask_confirm_sign_out : R.string.rastar_sdk_guest_switch_account_tips)
                                            .setPositiveButtonRes(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming starts reLogin. The cancel button and
                                                    // dismissing the dialog both report
                                                    // SDK_SWITCH_ACCOUNT_CANCEL.
                                                    reLogin(activity, languageCode, callback);
                                                }
                                            }).setNegativeButtonRes(R.string.rastar_sdk_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    RastarResult.onResult(callback, StatusCode.SDK_SWITCH_ACCOUNT_CANCEL, "User canceled",null);
                                                }
                                            });
                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            RastarResult.onResult(callback, StatusCode.SDK_SWITCH_ACCOUNT_CANCEL, "User canceled",null);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        });
                    } else {
                        // With no user logged in, no confirmation is shown and the login activity
                        // opens directly in switch mode.
                        showLoginDialog(activity, RSLoginActivity.TYPE_SWITCH_ACCOUNT, callback);
                    }
                }
            });

        }
    }

    public void showFloatWindowIfNeeded() {
        // The float ball is shown only when there is no channel config and the autoShowFlowBall
        // property allows it; the property defaults to true when absent.
        if (RastarSdkCore.getInstance().getChannelConfig() == null
                && RSProperties.getInstance().getBoolean(
                "autoShowFlowBall",true)) {
            FloatManager.getInstance().showFloatBall();
        }
    }

    @Override
    public void dispose() {
        FloatManager.getInstance().release();
        // Nulling the instance makes the next getInstance build a new object.
        instance = null;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public void showUserDetail(int type, UserDetail userDetail) {
        Activity activity = InternalAPI.getMainActivity();
        if (activity != null) {
            // The dialog is built once with the first main activity and reused afterwards. Nothing
            // happens when there is no main activity.
            if (userDetailDialog == null) userDetailDialog = new UserInfoDialog(activity);
            userDetailDialog.show(activity, type,userDetail);
        }
    }

    private void showLoginDialog(final Activity activity, final int dialogType, final RastarCallback rastarCallback) {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Returns early while a login activity is already open, so repeated calls start
                // only one.
                if (dialogShowing) {
                    return;
                }
                dialogShowing = true;

                // Registered before the activity starts so its result can be matched by
                // REQUEST_CODE_LOGIN_DIALOG.
                RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_LOGIN_DIALOG,
                        new RSCallbackManagerImpl.Callback() {
                            @Override
                            public boolean onActivityResult(int resultCode, Intent data) {
                                switch (resultCode) {
                                    case Activity.RESULT_CANCELED:
                                        // Null data or a missing type extra counts as a new login.
                                        // For example, a back press in switch mode returns type 2,
                                        // so the cancel is reported as SDK_SWITCH_ACCOUNT_CANCEL.
                                        boolean isNewLoginCanceled = (data == null || RSLoginActivity.TYPE_LOGIN == data.getIntExtra(RSLoginActivity.EXTRA_DIALOG_TYPE, RSLoginActivity.TYPE_LOGIN));
                                        String cancelMessage = (isNewLoginCanceled ? "login account user canceled" : "switch account user canceled.");
                                        LogUtils.d(cancelMessage);
                                        // The float ball is shown again on cancel.
                                        FloatManager.getInstance().showFloatBall();
                                        RastarResult.onResult(rastarCallback, isNewLoginCanceled ? StatusCode.SDK_LOGIN_CANCEL : StatusCode.SDK_SWITCH_ACCOUNT_CANCEL, cancelMessage, null);
                                        break;
                                    // Any other result code reports nothing from this callback.
                                    default:
                                        break;
                                }
                                // The flag is cleared for every result code, and the result is
                                // always claimed as handled.
                                dialogShowing = false;
                                return true;
                            }
                        }
                );

                try {
                    Intent intent = new Intent(activity, RSLoginActivity.class);
                    intent.putExtra(RSLoginActivity.EXTRA_DIALOG_TYPE, dialogType);
                    activity.startActivityForResult(intent, REQUEST_CODE_LOGIN_DIALOG);
                    // Zero animations make the activity appear without a transition.
                    activity.overridePendingTransition(0,0);
                } catch (Exception e) {
                    // If the start throws, the flag is reset so a later call can try again; the
                    // callback is not told.
                    dialogShowing = false;
                }
            }
        });
    }

    public void reLogin(@NonNull final Activity activity, final String languageCode, final RastarCallback callback) {
        // The logout, which also hides the float ball, runs before the switch-mode login activity
        // opens. The same callback is handed to both calls.
        logout(callback);
        showLoginDialog(activity, RSLoginActivity.TYPE_SWITCH_ACCOUNT, callback);
    }

}
