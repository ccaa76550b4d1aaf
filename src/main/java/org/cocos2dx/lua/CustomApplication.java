/*
 * Hooks the SDK proxy into application startup after the multidex base class has initialised.
 */
package org.cocos2dx.lua;

import android.support.multidex.MultiDexApplication;

import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

public class CustomApplication extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        RastarSDKProxy.getInstance().onApplicationCreate(this);
    }



}
