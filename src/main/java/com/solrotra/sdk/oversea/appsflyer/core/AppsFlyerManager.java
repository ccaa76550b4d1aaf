/*
 * Sets up AppsFlyer tracking once per process and forwards user IDs, deep-link data and events to
 * the AppsFlyer library. init reads a dev key, from a string resource or else from the assets
 * config file, and sets the shared enabled flag. trackEvent checks that flag, so events sent
 * before a successful init are dropped. setUser and sendDeepLink call the library without checking
 * the flag.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * AppsFlyer 初始化及用户设置
 */
public class AppsFlyerManager {

    /**
     * Eagerly created single instance; every caller shares its enabled flag through getInstance.
     */
    private final static AppsFlyerManager instance = new AppsFlyerManager();

    private AppsFlyerManager() {}

    /**
     * Stays false until init finds a non-empty dev key and starts tracking.
     */
    private boolean enabled = false;

    public static AppsFlyerManager getInstance() {
        return instance;
    }

    public void sendDeepLink(Activity activity,String appLinkId,RastarCallback callback) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * 优先使用资源中的 dev key，为空时回退到 assets 配置文件中的 key
     */
    public void init(@NonNull Application application) {
        String devKey = ResourcesUtils.getString("rastar_appsflyer_dev_key", application);
        // The config file is opened even when the resource key is set, because the debug switch
        // comes from it; if the file cannot be opened, the IOException branch leaves tracking
        // disabled.
        try (InputStream config = application.getResources().getAssets()
                .open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(config);
            // parseBoolean gives false for a missing property or for any value other than "true"
            // in any letter case, so debug logging is off by default.
            boolean debugable = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));
            if (TextUtils.isEmpty(devKey)) {
                // With no resource key and no Appflyer_key entry, init returns quietly with
                // nothing logged; an entry that is present but empty falls through to the logged
                // check below.
                if (properties.containsKey("Appflyer_key")) {
                    devKey = properties.getProperty("Appflyer_key");
                } else {
                    enabled = false;
                    return;
                }
            }

            if (TextUtils.isEmpty(devKey)) {
                enabled = false;
                InternalAPI.trackingErrorLog2RS("error_init", "AppsFlyer devKey not setting, AppsFlyer tracking is disabled");
                return;
            }

            enabled = true;
            AppsFlyerLib.getInstance().setDebugLog(debugable);

            String pushKey = ResourcesUtils.getString("rastar_firbase_sender_id", application);
            if (!TextUtils.isEmpty(pushKey)) {
                AppsFlyerLib.getInstance().enableUninstallTracking(pushKey);
            }
            // A failure to read the Android ID is only printed, so tracking still starts.
            try {
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID(application));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppsFlyerLib.getInstance().startTracking(application, devKey);
        } catch (IOException e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    public void setUser(AccountInfo accountInfo) {
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                String uid = userDetail.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    AppsFlyerLib.getInstance().setCustomerUserId(uid);
                }
            }
        }
    }

    /**
     * Events are dropped while tracking is disabled (no dev key).
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (enabled) {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
