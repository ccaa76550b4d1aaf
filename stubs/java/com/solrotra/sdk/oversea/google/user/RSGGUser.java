/*
 * Stand-in for Google Sign-In, the GOOGLE/USER channel component. It signs in the device's first
 * Google account (else the device itself) and answers 2001 with the keys ApiParamBuilder reads,
 * "id_token" and "display_name"; it (and the Facebook stand-in built on it) answers 2003 when a
 * test has called setCancelled(true).
 */
package com.solrotra.sdk.oversea.google.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;

public class RSGGUser extends RSAbsUser {
    private static boolean cancelled = false;

    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    @Override
    public void login(Activity activity, String param, RastarCallback callback) {
        if (cancelled) {
            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_CANCEL, "User canceled", null);
            return;
        }
        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_SUCCESS, "Login success", new Gson().toJson(signIn(activity)));
    }

    /**
     * The signed-in user's data, under the keys the platform's SDK would give.
     */
    protected Map<String, String> signIn(Activity activity) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        String name = accounts.length > 0 ? accounts[0].name : "google-" + deviceId(activity);
        Map<String, String> data = new HashMap<>();
        data.put("id_token", "gg:" + name);
        data.put("display_name", name);
        return data;
    }

    protected static String deviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void dispose() {
    }
}
