/*
 * Keeps the device's current account and the login session in memory, and reports login, switch
 * and bind outcomes to callers. Each login route asks a UserApiUtils endpoint or a channel
 * component for a result, and most of them end in handleLoginResult. On success that method calls
 * onLoginSuccess, which sets the logged-in flag, saves the parsed AccountInfo to preferences and,
 * when enabled, to a shared-storage file, runs the tracking and UI steps and starts notice
 * polling. The class also holds two sorted menu lists and a notice poller. init must run first,
 * because it creates the preferences helper and sets the storage flag and the callback that bind
 * results go to.
 */
package com.solrotra.sdk.oversea.na.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoParser;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class AccountController {
    /**
     * Account type handed to AccountManager; autoLoginGoogle binds Google silently only when the
     * device holds at least one account of this type.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Fallback file name under SDCardUtils.getDataPath(); readAccountInfo reads it only when the
     * per-package file is absent, and nothing in this class writes it.
     */
    private static final String ACCOUNT_STORAGE_FILE_NAME = ".rastar_games_account_info_storage";
    /**
     * Formatted with the app package name and appended to getShareDataPath(); for example, package
     * "com.example.game" gives "user/.com.example.game_account_info".
     */
    private static final String ACCOUNT_INFO_FILE_FORMAT = "user/.%s_account_info";

    /**
     * Set by init and used only by onBindSuccess and handleUnbindSuccess; the login methods take
     * their own callback parameter of the same name, which hides this field inside them.
     */
    private RastarCallback callback;
    /**
     * Last account loaded from storage or saved after login or bind; it stays null until one of
     * those happens, and setAccountInfo cannot set it back to null.
     */
    private AccountInfo accountInfo;
    /**
     * In-memory session flag only: onLoginSuccess sets it and logout clears it; it is not restored
     * from storage, so an account loaded at init does not count as logged in.
     */
    private boolean loggedIn = false;
    /**
     * Whether account data is also mirrored to an external-storage file; it stays true until init
     * replaces it.
     */
    private boolean writeToSdCard = true;

    /**
     * Stays null until init; while it is null, writeAccountInfo and readAccountInfo skip
     * preferences and use only the file path.
     */
    private SPHelper spHelper = null;

    /**
     * Both lists are final and refilled in place, so the references the getters return stay valid
     * and show every later set or clear.
     */
    private final ArrayList<MenuItemData> insideMenuItems = new ArrayList(0);
    private final ArrayList<MenuItemData> outsideMenuItems = new ArrayList(0);

    /**
     * Started with true on every login success, stopped on logout and reset on dispose.
     */
    private final CSNoticePoller noticeManager = new CSNoticePoller();

    /**
     * The fields are set before readAccountInfo because the read depends on spHelper and
     * writeToSdCard; with init done, a stored account from an earlier run is back in accountInfo.
     * The helper gets the application context, so it holds no reference to the activity.
     */
    public void init(@NonNull Activity activity, boolean writeToSdCard, RastarCallback action) {
        this.callback = action;
        this.writeToSdCard = writeToSdCard;

        spHelper = new SPHelper(activity.getApplicationContext(), "rs_account_data");
        readAccountInfo(activity);
    }

    /**
     * Clears only menus and notice state; accountInfo and loggedIn keep their values.
     */
    public void dispose() {
        insideMenuItems.clear();
        outsideMenuItems.clear();
        noticeManager.reset();
    }

    /**
     * Ends the session without touching accountInfo or its stored copies, so isDeviceFirstLogin
     * still returns false afterwards.
     */
    public void logout() {
        loggedIn = false;
        insideMenuItems.clear();
        outsideMenuItems.clear();
        noticeManager.stopPolling();
    }

    public boolean hadLogin() {
        return loggedIn;
    }

    /**
     * Returns false when there is no account or no user detail; otherwise UserDetail decides.
     */
    public boolean hadBoundAccount() {
        boolean flag = false;
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                flag = userDetail.hadBoundAccount();
            }
        }
        return flag;
    }

    /**
     * Only replaces the in-memory account; unlike saveAccountInfo it persists nothing, and a null
     * argument is ignored.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            this.accountInfo = accountInfo;
        }
    }

    @Nullable
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Maps a platform code to a binding key: 2 is "google_play", 3 is "face_book", 4 is "email",
     * -2 is "xh_account" and 5 is "twitter". Any other code, a missing account or a missing user
     * detail gives false.
     */
    public boolean hadBoundAccount(int platformType) {
        boolean flag = false;
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                if (2 == platformType) {
                    flag = userDetail.hadBoundAccount("google_play");
                } else if (3 == platformType) {
                    flag = userDetail.hadBoundAccount("face_book");
                } else if (4 == platformType) {
                    flag = userDetail.hadBoundAccount("email");
                } else if (-2 == platformType) {
                    flag = userDetail.hadBoundAccount("xh_account");
                } else if (5 == platformType) {
                    flag = userDetail.hadBoundAccount("twitter");
                }
            }
        }
        return flag;
    }

    /**
     * Loads from storage lazily if nothing is in memory, so calling this can fill accountInfo as a
     * side effect. When the channel config is channel-only, the read does nothing, and the method
     * keeps returning true until a login saves an account.
     */
    public boolean isDeviceFirstLogin(Context context) {
        if (accountInfo == null) {
            readAccountInfo(context);
        }
        return accountInfo == null;
    }

    /**
     * The token request is sent even when callback is null; the answer is then dropped.
     */
    public void requestToken(@NonNull final Context context, final RastarCallback callback) {
        UserApiUtils.fetchCommonToken(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (callback != null) {
                    // A server 200 with an empty token is reported as 400, so a caller that sees
                    // 200 always gets a non-empty token; any other server code passes through
                    // unchanged.
                    if (200 == responseData.getCode()) {
                        String token = responseData.getData();
                        if (TextUtils.isEmpty(token)) {
                            callback.onResult(new RastarResult(400, responseData.getData(), responseData.getMsg()));
                        } else {
                            callback.onResult(new RastarResult(200, token, responseData.getMsg()));
                        }
                    } else {
                        callback.onResult(new RastarResult(responseData.getCode(), responseData.getData(), responseData.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures become 500 with the common error text, not the exception
                // message.
                LogUtils.d("Request token fail. exception -> " + t.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(500, null, RastarSdkCore.getInstance().getCommonErrorMsg(context)));
                }
            }
        });
    }

    /**
     * handleLoginResult runs first, so the guest account is saved before the silent Google bind
     * starts. The bind's outcome never reaches this method's callback; on success it goes through
     * onBindSuccess to the init callback.
     */
    public void guestRegisterLogin(final Activity activity, final boolean isLogin, final boolean autoBind, final RastarCallback callback) {
        UserApiUtils.loginWithGuest(activity, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, 4, isLogin, callback);
                if (200 == result.code && autoBind) {
                    LogUtils.d("do silent bind google account flow.");
                    autoLoginGoogle(activity);
                }
            }
        });
    }

    /**
     * Login type 5 is the only one that handleLoginResult sends again after an account is
     * unfrozen.
     */
    public void loginWithChannel(final Activity activity, final boolean isLogin, final RastarCallback callback) {
        UserApiUtils.loginWithSilent(activity, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, 5, isLogin, callback);
            }
        });
    }

    /**
     * The public platform code is converted with toInternalLoginType, so onLoginSuccess sees
     * internal types, not the codes used by hadBoundAccount(int).
     */
    public void loginWithPlatformData(final Activity activity, final int platformType, Bundle platformData, final boolean isLogin, final RastarCallback callback) {
        UserApiUtils.login(activity, platformType, platformData, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, UserApiUtils.toInternalLoginType(platformType), isLogin, callback);
            }
        });
    }

    /**
     * Type 7 shows the success view and tracks "account_login_success" in onLoginSuccess.
     */
    public void accountPwdLogin(final Activity activity, String userName, String password, final boolean isLogin, final RastarCallback callback) {
        UserApiUtils.loginWithPassword(activity, userName, password, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, 7, isLogin, callback);
            }
        });
    }

    /**
     * Two stages: the channel component logs in and returns JSON, each entry of which is copied
     * into a Bundle as a string; the Bundle is then sent to the server through
     * loginWithPlatformData. An unknown channel name fails at once with SDK_LOGIN_FAIL.
     */
    public void platformLogin(@NonNull final Activity activity, final String channelName, String channelSign, final int platformType, final boolean isLogin, final RastarCallback callback) {
        RSAbsUser channel = (RSAbsUser) ComponentLoader.createComponent(channelName, "USER");
        if (channel == null) {
            String err = String.format("Login %s failed: %s login not supported!", channelName, channelName);
            LogUtils.e(err);
            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, err, null);
            return;
        }

        channel.login(activity, channelSign, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                switch (result.code) {
                    case StatusCode.SDK_LOGIN_SUCCESS:
                        try {
                            // Malformed JSON is caught and reported as a failure that names the
                            // channel, and no server request is made.
                            Map platformInfo = new Gson().fromJson(result.data, new TypeToken<Map>() {
                            }.getType());
                            Bundle platformData = new Bundle();
                            for (Map.Entry entry : (Set<Map.Entry>) platformInfo.entrySet()) {
                                platformData.putString((String) entry.getKey(), (String) entry.getValue());
                            }
                            loginWithPlatformData(activity, platformType, platformData, isLogin, callback);
                        } catch (JsonSyntaxException e) {
                            String err = String.format("Login %s failed: get platform data failed!", channelName);
                            LogUtils.e(err);
                            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, err, null);
                        }
                        break;
                    case StatusCode.SDK_LOGIN_CANCEL:
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_CANCEL, "User canceled", null);
                        break;
                    // Any other channel code is logged and forwarded as SDK_LOGIN_FAIL with the
                    // channel's own message.
                    default:
                        LogUtils.e(result.msg);
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, result.msg, null);
                        break;
                }

            }
        });

    }

    /**
     * Same first stage as platformLogin, with an empty sign, but the platform data is bound to the
     * current account instead of logging in. The server's bind result goes straight to callback;
     * nothing here calls onBindSuccess or updates accountInfo. Every failure is reported with the
     * common error text, not the channel's message.
     */
    public void bindPlatformAccount(@NonNull final Activity activity, @NonNull String channelName, final int platformType, final RastarCallback callback) {
        RSAbsUser channel = (RSAbsUser) ComponentLoader.createComponent(channelName, "USER");
        if (channel == null) {
            LogUtils.e(String.format("Login %s failed: %s login not supported!", channelName, channelName));
            RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(activity), null);
            return;
        }

        channel.login(activity, "", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                switch (result.code) {
                    case StatusCode.SDK_LOGIN_SUCCESS:
                        try {
                            Map platformInfo = new Gson().fromJson(result.data, new TypeToken<Map>() {
                            }.getType());
                            final Bundle platformData = new Bundle();
                            for (Map.Entry entry : (Set<Map.Entry>) platformInfo.entrySet()) {
                                platformData.putString((String) entry.getKey(), (String) entry.getValue());
                            }
                            // The bind request is started from the UI thread, whichever thread
                            // delivered the channel result.
                            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserApiUtils.bindAccount(activity, platformData, platformType, callback);
                                }
                            });
                        } catch (JsonSyntaxException e) {
                            RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(activity), null);
                        }
                        break;
                    case StatusCode.SDK_LOGIN_CANCEL:
                        RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_CANCEL, ResourcesUtils.getString("rastar_sdk_user_canceled", activity), null);
                        break;
                    default:
                        RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(activity), null);
                        break;
                }
            }
        });

    }

    /**
     * A successful registration is handled as an email login (type 3), so the account is saved and
     * "email_login_success" is tracked. The verification code goes to UserApiUtils before the
     * password, the reverse of this method's parameter order.
     */
    public void emailRegister(@NonNull final Activity activity, String userName, String email, String password, String code, final boolean isLogin, final RastarCallback callback) {
        UserApiUtils.registerWithEmail(activity, userName, email, code, password, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, 3, isLogin, callback);
            }
        });
    }

    /**
     * Same handling as emailRegister, through the endpoint that registers an account name together
     * with an email.
     */
    public void accountAndEmailRegister(@NonNull final Activity activity, String userName, String email, String password, String code, final boolean isLogin, final RastarCallback callback) {
        UserApiUtils.registerWithEmailAccount(activity, userName, email, code, password, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                handleLoginResult(activity, result, 3, isLogin, callback);
            }
        });
    }

    /**
     * Server code 200 with data that AccountInfoParser can parse counts as success: onLoginSuccess
     * runs on the calling thread, then the caller gets SDK_LOGIN_SUCCESS or
     * SDK_SWITCH_ACCOUNT_SUCCESS on the UI thread. A 200 whose data parses to null falls through
     * to the failure mapping, where it is reported as a generic failure.
     */
    public void handleLoginResult(@NonNull final Activity activity, @NonNull final RastarResult result, final int loginType, final boolean isLogin, final RastarCallback callback) {
        if (200 == result.code) {
            final AccountInfo info = AccountInfoParser.parseAccountInfo(result.data);
            if (info != null) {
                onLoginSuccess(activity, info, loginType, isLogin);
                String message;
                if (isLogin) {
                    message = "Login account success.";
                } else {
                    message = "Switch account success.";
                }
                LogUtils.d(message);
                final String resultMessage = message;
                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller receives the result JSON built from the parsed account, not
                        // the raw server data.
                        RastarResult.onResult(callback, isLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, resultMessage, AccountInfoParser.toResultJson(info));
                    }
                });
                return;
            }
        }
        // Failure codes are mapped in this order: 6001 is invalid, 6002 is a frozen account, 6003
        // is a destroyed account, 6004 to 6100 inclusive are invalid, and anything else is a
        // tracked generic failure. For example, 6100 becomes SDK_LOGIN_INVALID, while 6101 becomes
        // SDK_LOGIN_FAIL or SDK_SWITCH_ACCOUNT_FAIL and is recorded as an error.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            public void run() {
                LogUtils.d((isLogin ? "Login account failed: " : "Switch account failed: ") + result.msg);
                if (6001 == result.code) {
                    RastarResult.onResult(callback, StatusCode.SDK_LOGIN_INVALID, result.msg, result.data);
                } else if (6002 == result.code) {
                    // Without a UI holder the frozen dialog cannot be shown, so the result is
                    // reported as invalid instead.
                    RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
                    if (uiHolder == null) {
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_INVALID, result.msg, result.data);
                        return;
                    }
                    // The first listener asks the server to unfreeze the account and the second
                    // gives up. A null return means no dialog was shown, so the caller is told
                    // invalid instead, and neither listener will run.
                    if (uiHolder.showAccountFrozenDialog(activity, result.msg, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            // When unfreezing succeeds, the dialog is dismissed, the server
                            // message is shown, and the caller then gets either a new silent login
                            // or a failure. When it fails, only a toast is shown; the dialog is
                            // not dismissed here and callback is not called yet.
                            UserApiUtils.thawUser(activity, new RastarCallback() {
                                public void onResult(@NonNull RastarResult result) {
                                    if (200 == result.code) {
                                        dialogInterface.dismiss();
                                        // The toast is posted through InternalAPI so it is created
                                        // on the UI thread, whatever thread delivers the unfreeze
                                        // result.
                                        InternalAPI.runOnUIThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                        if (5 == loginType) {
                                            // The same callback is passed on, so the caller gets
                                            // the outcome of the repeated silent login instead of
                                            // this one.
                                            loginWithChannel(activity, isLogin, callback);
                                        } else {
                                            // Only the silent login can be sent again from here; the
                                            // caller is told, and the player logs in once more.
                                            RastarResult.onResult(callback, isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL, result.msg, result.data);
                                        }
                                        return;
                                    }
                                    InternalAPI.runOnUIThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Cancelling reports SDK_LOGIN_FAIL even when isLogin is false.
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, result.msg, result.data);
                        }
                    }) == null) {
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_INVALID, result.msg, result.data);
                    }
                } else if (6003 == result.code) {
                    RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_DESTROYED, result.msg, result.data);
                } else if (result.code >= 6004 && result.code <= 6100) {
                    RastarResult.onResult(callback, StatusCode.SDK_LOGIN_INVALID, result.msg, result.data);
                } else {
                    // Only this generic path records an error event; the 6001 to 6100 codes do
                    // not.
                    if (isLogin) {
                        RastarSdkTrack.getInstance().collectError("error_login", result.msg);
                    } else {
                        RastarSdkTrack.getInstance().collectError("error_switch", result.msg);
                    }
                    int errCode = isLogin ? StatusCode.SDK_LOGIN_FAIL : StatusCode.SDK_SWITCH_ACCOUNT_FAIL;
                    RastarResult.onResult(callback, errCode, result.msg, result.data);
                }
            }
        });
    }

    /**
     * info must not be null: writeAccountInfo serialises the field by calling toString on it.
     */
    public void saveAccountInfo(@NonNull Context context, @NonNull AccountInfo info) {
        accountInfo = info;
        writeAccountInfo(context);
    }

    /**
     * The flag and storage are updated on the calling thread before anything else. The UI runnable
     * then shows the success view, notifies the SDK core, schedules the order check and records
     * tracking events. Polling starts last, on the calling thread.
     */
    private void onLoginSuccess(final Context context, final AccountInfo accountInfo, final int loginType, final boolean isLogin) {
        loggedIn = true;
        saveAccountInfo(context, accountInfo);

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
                if (uiHolder != null) {
                    switch (loginType) {
                        // Types 2, 3, 4, 5 and 7 always show the success view. Type 1 shows it
                        // only when the Google server client id resource is set, and type 6
                        // (verified channel login) shows none.
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            // Inside this runnable, accountInfo means the parameter, not the
                            // field.
                            uiHolder.showLoginSuccessView(loginType, accountInfo.getUserDetail());
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(ResourcesUtils.getString("rastar_google_server_client_id", context))) {
                                uiHolder.showLoginSuccessView(loginType, accountInfo.getUserDetail());
                            }
                            break;
                    }
                }

                RastarSdkTrack.getInstance().collectEnterGame();

                // The SDK core receives the same account object that was just saved.
                RastarSdkCore.getInstance().onLoginSuccess(accountInfo);

                PayAnalyzer.getInstance().scheduleOrderCheck();

                // isFirstLogin reads the field, which saveAccountInfo has already replaced with
                // the new account. So a new account whose getFirstLogin() is 0 records
                // "vs_login_success" or "switch_vs_login_success", and any other value records
                // "login_success".
                if (isFirstLogin()) {
                    if (isLogin) {
                        RastarSdkTrack.getInstance().channelEventTracking("vs_login_success", null);
                    } else {
                        RastarSdkTrack.getInstance().channelEventTracking("switch_vs_login_success", null);
                    }
                } else {
                    RastarSdkTrack.getInstance().channelEventTracking("login_success", null);
                }

                // Login type 6 has no case here, so it records no per-type event.
                switch (loginType) {
                    case 1:
                        RastarSdkTrack.getInstance().eventTracking("gp_login_success", null);
                        break;
                    case 2:
                        RastarSdkTrack.getInstance().eventTracking("fb_login_success", null);
                        break;
                    case 3:
                        RastarSdkTrack.getInstance().eventTracking("email_login_success", null);
                        break;
                    case 4:
                        if (isLogin) {
                            RastarSdkTrack.getInstance().eventTracking("vs_login_success", null);
                        } else {
                            RastarSdkTrack.getInstance().eventTracking("switch_vs_login_success", null);
                        }
                        break;
                    case 5:
                        RastarSdkTrack.getInstance().eventTracking("sl_login_success", null);
                        break;
                    case 7:
                        RastarSdkTrack.getInstance().eventTracking("account_login_success", null);
                        break;
                }
            }
        });

        // Polling is started with true on every successful login, including repeated ones, and on
        // whatever thread called this method.
        noticeManager.startPolling(true);
    }

    /**
     * Saves the updated account, records an event for bind types 2 to 5, and reports
     * SDK_ACCOUNT_BIND_SUCCESS to the callback given to init, not to a per-call callback. Any
     * other bind type records nothing but is still reported.
     */
    public void onBindSuccess(@NonNull Context context, final AccountInfo accountInfo, final int bindType) {
        LogUtils.d("handle bind success.");

        saveAccountInfo(context, accountInfo);

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Bind types here are 2 Google, 3 Facebook, 4 email and 5 Twitter; they are not
                // the same as the platform codes in hadBoundAccount(int).
                if (bindType == 2) {
                    LogUtils.d("handle bind success:Google");
                    RastarSdkTrack.getInstance().eventTracking("gp_bind_success", null);
                } else if (bindType == 3) {
                    LogUtils.d("handle bind success:Facebook");
                    RastarSdkTrack.getInstance().eventTracking("fb_bind_success", null);
                } else if (bindType == 4) {
                    LogUtils.d("handle bind success:Email");
                    RastarSdkTrack.getInstance().eventTracking("email_bind_success", null);
                } else if (bindType == 5) {
                    LogUtils.d("handle bind success:Twitter");
                    RastarSdkTrack.getInstance().eventTracking("email_bind_success", null);
                }

                RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, "bind account success", AccountInfoParser.toResultJson(accountInfo));
            }
        });
    }

    /**
     * Does the same saving and reporting as onBindSuccess with the same result code, so the init
     * callback cannot tell the two apart. Bind type 5 records no event here.
     */
    public void handleUnbindSuccess(@NonNull Context context, final AccountInfo accountInfo, final int bindType) {
        LogUtils.d("handle bind success.");

        saveAccountInfo(context, accountInfo);

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (bindType == 2) {
                    LogUtils.d("handle bind success:Google");
                    RastarSdkTrack.getInstance().eventTracking("gp_bind_success", null);
                } else if (bindType == 3) {
                    LogUtils.d("handle bind success:Facebook");
                    RastarSdkTrack.getInstance().eventTracking("fb_bind_success", null);
                } else if (bindType == 4) {
                    LogUtils.d("handle bind success:Email");
                    RastarSdkTrack.getInstance().eventTracking("email_bind_success", null);
                } else if (bindType == 5) {

                }

                RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, "bind account success", AccountInfoParser.toResultJson(accountInfo));
            }
        });
    }

    /**
     * A null account counts as a first login, and so does a getFirstLogin() value of 0.
     */
    private boolean isFirstLogin() {
        return accountInfo == null || accountInfo.getFirstLogin() == 0;
    }

    /**
     * The component is looked up on the calling thread and its login is started on the UI thread;
     * the result goes through handleCchResult. An unsupported channel with a null callback ends
     * silently.
     */
    public void channelLogin(final Activity activity, String channelName, final String channelSign, final RastarCallback callback) {
        final RSAbsUser channel = (RSAbsUser) ComponentLoader.createComponent(channelName, "USER");
        if (channel == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, String.format("Unsupported login channel: %s", channelName)));
                return;
            }
            return;
        }
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                channel.login(activity, channelSign, new RastarCallback() {
                    @Override
                    public void onResult(@NonNull RastarResult result) {
                        handleCchResult(activity, result, callback);
                    }
                });
            }
        });
    }

    /**
     * Same flow as channelLogin but calls switchAccount on the component. Both end in verifyLogin,
     * which reports SDK_LOGIN_SUCCESS, not a switch code, on success.
     */
    public void channelSwitchAccount(final Activity activity, String channelName, final String channelSign, final RastarCallback callback) {
        final RSAbsUser channel = (RSAbsUser) ComponentLoader.createComponent(channelName, "USER");
        if (channel == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, String.format("Unsupported login channel: %s", channelName)));
                return;
            }
            return;
        }
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                channel.switchAccount(activity, channelSign, new RastarCallback() {
                    @Override
                    public void onResult(@NonNull RastarResult result) {
                        handleCchResult(activity, result, callback);
                    }
                });
            }
        });
    }

    /**
     * On success, reads "cch_login_data" from the result JSON and sends it to verifyLogin as a
     * one-entry map. optString gives an empty string when the key is absent, so the server is
     * asked to verify an empty value rather than failing here. Any non-success result, including a
     * cancel, is passed to the caller unchanged.
     */
    private void handleCchResult(@NonNull final Activity activity, @NonNull RastarResult result, final RastarCallback callback) {
        if (result.code == StatusCode.SDK_LOGIN_SUCCESS) {
            try {
                String token = new JSONObject(result.data).optString("cch_login_data");
                HashMap<String, String> data = new HashMap();
                data.put("cch_login_data", token);
                verifyLogin(activity, data, callback);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login failed"));
                    return;
                }
                return;
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Uses login type 6 and isLogin false, so a first login records "switch_vs_login_success".
     * Every failure, including data that does not parse, collapses to "Login verify Fail" without
     * the server message. The result is not re-posted to the UI thread here, unlike
     * handleLoginResult.
     */
    public void verifyLogin(final Activity activity, Map<String, String> loginInfo, final RastarCallback callback) {
        UserApiUtils.loginWithChannel(activity, loginInfo, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    AccountInfo info = AccountInfoParser.parseAccountInfo(result.data);
                    if (info != null) {
                        onLoginSuccess(activity, info, 6, false);
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_SUCCESS, "Login success", AccountInfoParser.toResultJson(info));
                        return;
                    }
                }
                RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, "Login verify Fail", null);
            }
        });
    }

    /**
     * Returns the live list, not a copy: callers see later updates, and any change they make
     * alters this class's state.
     */
    public List<MenuItemData> getInsideMenuDataList() {
        return insideMenuItems;
    }

    /**
     * Replaces the contents and sorts by order, highest first; for example, orders 1, 5, 3 become
     * 5, 3, 1. Collections.sort is stable, so equal orders keep their input order. A null list
     * throws from addAll after the old items are already cleared.
     */
    public void setInsideMenuData(List<MenuItemData> list) {
        insideMenuItems.clear();
        insideMenuItems.addAll(list);
        Collections.sort(insideMenuItems, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByOrder((MenuItemData) object1, (MenuItemData) object2);
            }

            public int compareByOrder(MenuItemData order1, MenuItemData order2) {
                return order2.getOrder() - order1.getOrder();
            }
        });

        LogUtils.d("insideArrayList ==" + insideMenuItems.size());
    }

    public List<MenuItemData> getOutsideMenuDataList() {
        return outsideMenuItems;
    }

    /**
     * Uses the same highest-first ordering as the inside list, with explicit comparisons instead
     * of subtraction.
     */
    public void setOutsideMenuData(List<MenuItemData> list) {
        outsideMenuItems.clear();
        outsideMenuItems.addAll(list);
        Collections.sort(outsideMenuItems, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByOrder((MenuItemData) object1, (MenuItemData) object2);
            }

            public int compareByOrder(MenuItemData order1, MenuItemData order2) {
                if (order1.getOrder() > order2.getOrder()) {
                    return -1;
                } else if (order1.getOrder() < order2.getOrder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        LogUtils.d("outsideArrayList ==" + outsideMenuItems.size());
    }

    /**
     * Unlike onLoginSuccess, which always passes true, this lets the caller choose the flag.
     */
    public void startCSNotice(boolean enabled) {
        noticeManager.startPolling(enabled);
    }

    public void pauseCSNotice() {
        noticeManager.pausePolling();
    }

    public void stopCSNotice() {
        noticeManager.stopPolling();
    }

    /**
     * Checked first so the same observer is never added twice; a duplicate call is ignored.
     */
    public void registerCSNoticeObserver(CSNoticeObserver observer) {
        if (!noticeManager.containsObserver(observer)) {
            noticeManager.addObserver(observer);
        }
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void unregisterCSNoticeObserver(CSNoticeObserver observer) {
        if (noticeManager.containsObserver(observer)) {
            noticeManager.removeObserver(observer);
        }
    }

    /**
     * The flag belongs to the poller; clearCSMsgFlag resets it.
     */
    public boolean hasCSNewMsg() {
        return noticeManager.hasNewMessage();
    }

    public void clearCSMsgFlag() {
        noticeManager.clearNewMessage();
    }

    /**
     * Runs only with the GET_ACCOUNTS permission and at least one Google account on the device. It
     * logs in through the Google component on the SDK's current activity, not the activity passed
     * in, then binds the result as type 2. Each outcome is only logged or tracked, except a
     * successful bind, which goes through onBindSuccess.
     */
    private void autoLoginGoogle(@NonNull final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            LogUtils.e("Login Google", "Login Google failed: No GET_ACCOUNTS permission!");
            return;
        } else if (hasGoogleAccount(activity)) {
            final RSAbsUser channel = (RSAbsUser) ComponentLoader.createComponent("GOOGLE", "USER");
            if (channel == null) {
                LogUtils.e("Login Google", "Login Google failed: google login not supported!");
                return;
            } else {
                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                    public void run() {
                        channel.login(RastarSdkCore.getInstance().getActivity(), "", new RastarCallback() {
                            public void onResult(@NonNull RastarResult result) {
                                switch (result.code) {
                                    case StatusCode.SDK_LOGIN_SUCCESS:
                                        try {
                                            Map platformInfo = new Gson().fromJson(result.data, new TypeToken<Map>() {
                                            }.getType());
                                            Bundle platformData = new Bundle();
                                            for (Map.Entry entry : (Set<Map.Entry>) platformInfo.entrySet()) {
                                                platformData.putString((String) entry.getKey(), (String) entry.getValue());
                                            }
                                            // Binds to the account just created by the guest
                                            // login; bind type 2 matches the Google case in
                                            // onBindSuccess.
                                            UserApiUtils.bindAccount(activity, platformData, 2, new RastarCallback() {
                                                public void onResult(@NonNull RastarResult result) {
                                                    if (result.code == 200) {
                                                        AccountInfo info = AccountInfoParser.parseAccountInfo(result.data);
                                                        if (info != null) {
                                                            onBindSuccess(activity, info, 2);
                                                            return;
                                                        }
                                                    }
                                                    // A failed bind, or bind data that does not parse,
                                                    // is only logged and never reported to a caller.
                                                    LogUtils.d("do silent bind google account fail. msg -> " + result.msg);
                                                }
                                            });
                                            return;
                                        } catch (JsonSyntaxException e) {
                                            return;
                                        }
                                    // A cancelled Google login ends the flow without logging or
                                    // tracking.
                                    case StatusCode.SDK_LOGIN_CANCEL:
                                        return;
                                    default:
                                        // Other Google login failures are recorded as "error_bind"
                                        // events with the full result text.
                                        RastarSdkTrack.getInstance().collectError("error_bind", "google login fail. exception -> " + result.toString());
                                        return;
                                }
                            }
                        });
                    }
                });
                return;
            }
        } else {
            LogUtils.e("Login Google", "Login Google failed: No Google account in this devices!");
            return;
        }
    }

    /**
     * Does nothing when the channel config is channel-only. Otherwise it writes the account to
     * preferences key "account_info" and, when enabled and permitted, to the per-package shared
     * file, deleting the old file first. The storage permission is checked against the SDK's
     * current activity, not context. File errors are only logged, so a login still succeeds when
     * storage fails.
     */
    private void writeAccountInfo(@NonNull Context context) {
        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        if (config == null || !config.isOnlyChannelLogin()) {
            // readAccountInfo parses this text with Gson as AccountInfo, so the two must stay
            // compatible.
            String data = accountInfo.toString();
            LogUtils.d("writeAccountInfo");

            // Preferences use encodeSpecial and the file uses encodeLocalInfo; readAccountInfo
            // applies the matching decoder to each.
            String encodeData = SDKUtils.encodeSpecial(data);
            if (spHelper != null) {
                spHelper.put("account_info", encodeData);
            }

            if (writeToSdCard) {
                if (PermissionManager.getInstance().hasPermissions(RastarSdkCore.getInstance().getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    try {
                        if (SDCardUtils.isSDCardEnable()) {
                            String filePath = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));
                            LogUtils.d("filePath -> " + filePath);
                            FileUtils.createFileByDeleteOldFile(filePath);
                            boolean isSuccess = FileUtils.writeFileFromString(filePath, SDKUtils.encodeLocalInfo(data), false, "UTF-8");
                            if (isSuccess) {
                                LogUtils.d("Write account info to SDCard success");

                            } else {
                                LogUtils.e("Write account info to SDCard failed");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("Write account info to SDCard failed with exception: "
                                + e.getMessage());
                    }
                } else {
                    LogUtils.w("Write account info to SDCard file failed: No SDCard write permission");
                }
            }
        }
    }

    /**
     * Reads preferences first and stops at the first successful parse. It falls back to the file
     * when preferences are missing or empty, when decoding gives an empty string, or when parsing
     * fails. A failed parse leaves accountInfo as it was, and an account read from the file is not
     * copied back into preferences.
     */
    private void readAccountInfo(@NonNull Context context) {
        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        if (config == null || !config.isOnlyChannelLogin()) {
            String userStr = null;

            if (spHelper != null) {
                userStr = spHelper.getString("account_info", null);
                if (!TextUtils.isEmpty(userStr)) {
                    userStr = SDKUtils.decodeSpecial(userStr);
                }
                if (!TextUtils.isEmpty(userStr)) {
                    try {
                        LogUtils.d("Read account info from SP file success");
                        accountInfo = new Gson().fromJson(userStr, AccountInfo.class);
                        return;
                    } catch (JsonSyntaxException je) {
                        LogUtils.e("Read account info from SP file failed with exception --> "
                                + je.getLocalizedMessage());
                    }
                }
            }

            if (writeToSdCard) {
                // READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so older devices skip the
                // permission check.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                        PermissionManager.getInstance().hasPermissions(RastarSdkCore.getInstance().getActivity(), "android.permission.READ_EXTERNAL_STORAGE"))) {
                    try {
                        if (SDCardUtils.isSDCardEnable()) {
                            String path = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));
                            String data;
                            // The per-package file written by writeAccountInfo is preferred; the
                            // shared data-path file is read only when it is absent.
                            if (FileUtils.isFileExists(path)) {
                                LogUtils.d("path == " + path);
                                data = FileUtils.readFile2String(path, "UTF-8");
                            } else {
                                // fall back to the shared storage file in the data path
                                path = SDCardUtils.getDataPath() + ACCOUNT_STORAGE_FILE_NAME;
                                LogUtils.d("path == " + path);
                                data = FileUtils.readFile2String(path, "UTF-8");
                            }

                            // Empty file contents leave userStr as it was, which may be the
                            // decoded preferences text whose parse just failed.
                            if (!TextUtils.isEmpty(data)) {
                                userStr = SDKUtils.decodeLocalInfo(data);
                            }
                            if (!TextUtils.isEmpty(userStr)) {
                                try {
                                    LogUtils.d("Read account info from SP file success");
                                    accountInfo = new Gson().fromJson(userStr, AccountInfo.class);
                                } catch (JsonSyntaxException je) {
                                    LogUtils.e("Read account info from SDCard file failed with exception --> "
                                            + je.getLocalizedMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("Read account info from SDCard file failed with exception --> "
                                + e.getLocalizedMessage());
                    }
                } else {
                    LogUtils.w("Read account info from SDCard file failed: No SDCard read permission");
                }
            }
        }
    }

    /**
     * A null array, caused by a thrown exception or an empty type, counts the same as no accounts.
     */
    private boolean hasGoogleAccount(Context context) {
        Account[] accounts = getAccountsByType(context, GOOGLE_ACCOUNT_TYPE);
        return accounts != null && accounts.length > 0;
    }

    /**
     * The lint warning is suppressed here; autoLoginGoogle is the only caller shown, and it checks
     * GET_ACCOUNTS before calling. Any exception from AccountManager is swallowed and gives null.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    private Account[] getAccountsByType(Context context, String type) {
        Account[] accounts = null;
        if (!TextUtils.isEmpty(type)) {
            try {
                accounts = AccountManager.get(context).getAccountsByType(type);
            } catch (Exception e) {
                // No Account
            }
        }
        return accounts;
    }
}
