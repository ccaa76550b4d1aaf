/*
 * Abstract base for the SDK core, which receives the game activity's lifecycle events, activity
 * and permission results, login and shutdown. Only init and dispose must be implemented. Every
 * other method is a no-op or returns an empty string, false or null, so a subclass overrides just
 * the hooks it needs.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Function: interfaces for sdk core realization
 */
public abstract class RSAbsCore {
    public abstract void init(Activity activity, String param, RastarCallback callback);
    public void onApplicationCreate(@NonNull Application app){}
    public void onStart(){}
    public void onRestart(){}
    public void onResume(){}
    public void onPause(){}
    public void onStop(){}
    public void onDestroy(){}
    /**
     * The default returns false for every request code, so no result counts as handled unless a
     * subclass overrides this.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    public void onNewIntent(Intent intent){}
    public void userExit(RastarCallback callback){}
    public void handleOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){}
    public void addGameInitPermissions(RSPermissionWrapper... wrappers){}
    public String getAppKey(){return "";}
    public String getAppID(){return "";}
    public String getCCHID(){return "";}
    public String getMDID(){return "";}
    public String getSDKVersion(){return "";}
    public boolean isGooglePlayServiceAvailable(Context context){return false;}
    public void getGoogleAdvertisingID(Context context, RastarCallback callback){}
    public void onLoginSuccess(AccountInfo accountInfo){}
    /**
     * The default returns null, so callers must allow for a missing channel config.
     */
    public SDKChannelConfig getChannelConfig(){return null;}
    public abstract void dispose();
    public void onFirebaseTokenRefresh(Context context, String firebaseToken){}
    /**
     * Marked nullable although the default returns an empty string, so overrides may return null.
     */
    @Nullable
    public String getFirebaseToken(){
        return "";
    }
}
