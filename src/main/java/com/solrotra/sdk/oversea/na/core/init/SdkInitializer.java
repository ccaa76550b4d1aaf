/*
 * Runs SDK start-up from the host Activity. It loads the app config asset into RSProperties, sets
 * up logging and validates the required ids and the global callback. It then registers channel
 * components from the rsdk assets, picks the channel config matching cch_id, and starts the
 * APPSFLYER core before asking for permissions. Only after permissions succeed are the other CORE
 * components started, tracking set up and init data requested from the server, with up to three
 * attempts. When every attempt fails it falls back to cached data, then to a bundled default
 * asset; applyInitData then finishes user and pay set-up and reports success.
 */
package com.solrotra.sdk.oversea.na.core.init;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.core.RSComponent;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.ApiData;
import com.solrotra.sdk.oversea.na.core.init.entity.DialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.InitData;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：SDK初始化类
 *
 */
public class SdkInitializer {

    /**
     * Tag for the success log written by cacheInitData.
     */
    private String logTag = "InitManager";

    /**
     * Bound to the main looper, so retries scheduled by retryInit run requestInitData on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The order of steps matters. Properties must be loaded before logging and validation read
     * them, and channel components must be registered before selectChannelConfig and the CORE
     * lookups can find them. A failed validation reports SDK_INIT_FAIL and stops, while a missing
     * config asset throws instead. The final result reaches callback later, from the permission
     * and network steps.
     */
    public void initSdk(@NonNull final Activity activity, String appKey, RastarCallback callback) {
        try {
            //1.加载AppConfig中的配置信息
            loadAppConfig(activity, appKey);
        } catch (IOException e) {
            //配置文件缺失时直接抛出异常来提醒
            RastarSdkCore.getInstance().setInitSuccess(false);
            // A missing config asset becomes an unchecked exception, which stops the caller
            // instead of being reported through callback.
            throw new IllegalStateException(String.format(
                    "RastarSdk config file '%s' not found on assets resource, " +
                            "please check it.", SDKConstants.CONFIG_FILE_NAME));
        }
        //2.根据AppConfig的配置信息初始化LogUtils工具
        setupLogger(activity);
        //3.校验初始化参数
        if (!checkInitParams(callback)) return;
        //4.加载ChannelConfig文件至RastarSdkCore中
        Map<String, SortedMap<String, RSComponent>> channelRSComponents = loadChannelConfigs(activity);
        // The map merged from every matching asset file is handed to RastarSdkCore before any CORE
        // component lookup below.
        RastarSdkCore.getInstance().initSupportedComponent(channelRSComponents);
        //5.根据cch_id选取对应渠道的配置
        String cch_id = RSProperties.getInstance().getString("cch_id", "");
        // cch_id was stored by loadAppConfig; an empty value skips selection.
        selectChannelConfig(cch_id);
        //6.初始化AppFlyer数据收集工具
        RSAbsCore appFlyerCore = (RSAbsCore) ComponentLoader.createComponent("APPSFLYER", "CORE");
        // A null result from createComponent skips this step.
        if (appFlyerCore != null) {
            appFlyerCore.init(activity, appKey, callback);
        }
        //7.判断当前设备是否已经拥有了必须的权限
        requestPermissions(activity, callback);
    }

    /**
     * Copies selected keys from the config asset into RSProperties. Missing string keys are stored
     * as null, while boolean flags use the defaults shown, so an absent autoShowFlowBall becomes
     * true and an absent Debug_Switch becomes false. The app key comes from the caller, not from
     * the file.
     */
    private void loadAppConfig(@NonNull Activity activity, String appKey) throws IOException {
        Properties config = new Properties();
        // try-with-resources closes the asset stream even when load fails, and an IOException from
        // open or load reaches initSdk.
        try (InputStream in = activity.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            config.load(in);
        }
        String cch_id = config.getProperty("cch_id");
        RSProperties.getInstance().set("app_id", config.getProperty("app_id"));
        RSProperties.getInstance().set("app_key", appKey);
        RSProperties.getInstance().set("cch_id", cch_id);
        RSProperties.getInstance().set("md_id", config.getProperty("md_id"));
        RSProperties.getInstance().set("sdk_version", "3.0.9");
        RSProperties.getInstance().set("Appflyer_key", config.getProperty("Appflyer_key"));
        RSProperties.getInstance().set("sdk_style", config.getProperty("sdk_style"));
        // Boolean.parseBoolean treats anything but a case-insensitive true as false, so a value
        // such as yes turns the flag off.
        RSProperties.getInstance().set("autoShowFlowBall", Boolean.parseBoolean(config.getProperty("autoShowFlowBall", "true")));
        RSProperties.getInstance().set("isHKType", Boolean.parseBoolean(config.getProperty("isHKType", "false")));
        RSProperties.getInstance().set("autoLogin", Boolean.parseBoolean(config.getProperty("autoLogin", "false")));
        RSProperties.getInstance().set("autoShowLoinAgreement", Boolean.parseBoolean(config.getProperty("autoShowLoinAgreement", "false")));
        RSProperties.getInstance().set("Debug_Switch", Boolean.parseBoolean(config.getProperty("Debug_Switch", "false")));
    }

    /**
     * Checks each required value in turn and stops at the first empty one, reporting SDK_INIT_FAIL
     * with a message naming that value. The global callback must already be set on RastarSdkCore
     * before initSdk is called.
     */
    private boolean checkInitParams(RastarCallback callback) {
        String appId = RSProperties.getInstance().getString("app_id", "");
        if (TextUtils.isEmpty(appId)) {
            LogUtils.d("checkInit -> appId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "appId is illegal", null);
            return false;
        }
        String appKey = RSProperties.getInstance().getString("app_key", "");
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.d("checkInit -> appKey is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "appKey is illegal", null);
            return false;
        }
        String cchId = RSProperties.getInstance().getString("cch_id", "");
        if (TextUtils.isEmpty(cchId)) {
            LogUtils.d("checkInit -> cchId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "cchId is illegal", null);
            return false;
        }
        String mdId = RSProperties.getInstance().getString("md_id", "");
        if (TextUtils.isEmpty(mdId)) {
            LogUtils.d("checkInit -> mdId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "mdId is illegal", null);
            return false;
        }
        String sdkVersion = RSProperties.getInstance().getString("sdk_version", "");
        if (TextUtils.isEmpty(sdkVersion)) {
            LogUtils.d("checkInit -> sdkVersion is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "sdkVersion is illegal", null);
            return false;
        }
        // applyInitData later initializes the user and pay modules with this callback, so it is
        // required up front.
        if (RastarSdkCore.getInstance().getGlobalCallback() == null) {
            LogUtils.d("checkInit -> globalCallback is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL,
                    "Global callback should not be null.", null);
            return false;
        }
        return true;
    }

    /**
     * Debug_Switch from the config decides whether logs print. The builder's toString result is
     * itself logged.
     */
    private void setupLogger(Activity activity) {
        LogUtils.d(new LogUtils.Builder(activity)
                .setLogSwitch(RSProperties.getInstance().getBoolean("Debug_Switch", false))
                .setGlobalTag("rs_sdk_na")
                .setLog2FileSwitch(false)
                .setLogHeadSwitch(true)
                .setBorderSwitch(true)
                .toString());
    }

    /**
     * Lists the rsdk asset folder, parses each file whose name matches the channel config pattern,
     * and merges the results by channel. A file that fails to open or parse is logged and skipped,
     * so the remaining files are still read. If the folder cannot be listed, the result is an
     * empty map.
     */
    public Map<String, SortedMap<String, RSComponent>> loadChannelConfigs(Context context) {
        Map<String, SortedMap<String, RSComponent>> supportedComponent = new HashMap<>();
        try {
            String[] assetFiles = context.getAssets().list("rsdk");
            if (assetFiles != null) {
                for (String assetFile : assetFiles) {
                    try {
                        // For example, rsdk_channel_config_gp.xml matches, while a file without
                        // the rsdk_channel_config_ prefix is ignored.
                        if (assetFile.matches("rsdk_channel_config_\\w*.xml")) {
                            ModuleConfig channelConfig = ChannelConfigParser.parseChannelConfig(
                                    context.getAssets().open("rsdk" + File.separator + assetFile));
                            if (channelConfig != null) {
                                // putAll replaces whole channels. If two files both define channel
                                // a, the module map from the file read later replaces the earlier
                                // one instead of merging with it.
                                supportedComponent.putAll(channelConfig.getSupportedComponents());
                            }
                        }
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                        LogUtils.e("rs_sdk_na", String.format(
                                "Parse channel config file '%s' error: %s",
                                assetFile, e.getMessage()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("rs_sdk_na", "Load channel config error: " + e.getMessage());
        }
        return supportedComponent;
    }

    private void requestPermissions(@NonNull final Activity activity, final RastarCallback callback) {
        // The rest of init continues only from inside this callback.
        PermissionManager.getInstance().checkPermissions(activity, true, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                switch (result.code) {
                    case StatusCode.SDK_REQUEST_PERMISSION_SUCCESS:
                        LogUtils.d("init permissions request success. called onFinish.");
                        // The app key is read back from RSProperties, where loadAppConfig stored
                        // the value given to initSdk.
                        String appKey = RSProperties.getInstance().getString("app_key", "");
                        initAfterPermissions(activity, appKey, callback);
                        break;
                    // Any result other than success, including a denial, ends through userExit
                    // with the caller's callback instead of continuing init.
                    default:
                        RastarSdkCore.getInstance().userExit(callback);
                        break;
                }
            }
        });
    }

    /**
     * Core modules start first. The advertising ID lookup then gates tracking set-up and the first
     * init request.
     */
    private void initAfterPermissions(final Activity activity, final String appKey, final RastarCallback callback) {
        //初始化各个基础模块
        initCoreModules(activity, appKey, callback);
        //获取Google广告ID后初始化数据统计并请求初始化数据
        RastarSdkCore.getInstance().getGoogleAdvertisingID(activity, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // This runs whatever result the lookup returned, so a failed ID lookup still
                // continues init. Tracking is initialized before the init event is recorded.
                RastarSdkTrack.getInstance().initialize(activity);
                RastarSdkTrack.getInstance().collectDeviceInfo(activity);
                RastarSdkTrack.getInstance().eventTracking("init", null);
                // Starts the attempt counter at 0. retryInit allows useCount values 0, 1 and 2,
                // which gives three attempts.
                requestInitData(activity, 0, callback);
            }
        });
    }

    /**
     * Starts every registered CORE component except APPSFLYER, which initSdk already started
     * before permissions, so that component is not initialized twice.
     */
    private void initCoreModules(Activity activity, String appKey, RastarCallback callback) {
        Set<String> coreComponentIds = RastarSdkCore.getInstance().getComponentsByModule
                ("CORE").keySet();
        // getComponentsByModule builds a new map, so this removal leaves the registry as it is.
        coreComponentIds.remove("APPSFLYER");
        for (String coreComponentId : coreComponentIds) {
            RSAbsCore coreComponentInstance = (RSAbsCore) ComponentLoader
                    .createComponent(coreComponentId, "CORE");
            // Components that cannot be created are skipped without any report.
            if (coreComponentInstance == null) continue;
            //调用各个模块的初始化方法
            coreComponentInstance.init(activity, appKey, callback);
        }
    }

    /**
     * Asks each CORE component for its channel config and stores the first one whose channel id
     * equals cch_id; later matches are ignored. If none matches, no channel config is set here.
     */
    private void selectChannelConfig(String cch_id) {
        if (TextUtils.isEmpty(cch_id)) return;
        Set<String> coreComponentIds = RastarSdkCore.getInstance().getComponentsByModule
                ("CORE").keySet();
        for (String coreComponentId : coreComponentIds) {
            RSAbsCore channel = (RSAbsCore) ComponentLoader.createComponent
                    (coreComponentId, "CORE");
            if (channel == null) continue;
            SDKChannelConfig config = channel.getChannelConfig();
            if (config == null) continue;
            if (cch_id.equals(config.getChannelId())) {
                RastarSdkCore.getInstance().setChannelConfig(config);
                break;
            }
        }
    }

    /**
     * 网络请求初始化数据
     *
     * @param useCount 用于重试机制控制重试次数
     */
    private void requestInitData(final @NonNull Activity activity, final int useCount,
                                 final RastarCallback callback) {
        // Sends the app version name and code and the Android ID. ad_id is added only when a
        // non-empty value is saved under rs_sdk_config.
        Map<String, String> params = new HashMap<>();
        params.put("app_ver", AppUtils.getAppVersionName(activity));
        params.put("app_vercode", String.valueOf(AppUtils.getAppVersionCode(activity)));
        params.put("android_id", DeviceUtils.getAndroidID(activity));

        SPHelper spHelper = new SPHelper(activity, "rs_sdk_config");
        String ad_id = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }

        String savedInitUrl = spHelper.getString("init_url", null);
        // An init URL saved by cacheInitData from an earlier response takes priority over the
        // built-in ApiUrl.API_INIT.
        String initUrl = TextUtils.isEmpty(savedInitUrl) ? ApiUrl.API_INIT : savedInitUrl;
        ApiClient.getInstance().putWithTimeout(5, initUrl, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // Only a body code of 200 counts as success. Any other code goes to retry, even
                // when the HTTP call itself succeeded.
                if (responseData.getCode() == 200) {
                    try {
                        InitData initData = new Gson().fromJson(responseData.getData(), InitData.class);
                        // Data is applied before it is cached, so success is reported to callback
                        // before the response is saved for later fallbacks.
                        applyInitData(activity, initData, callback);
                        cacheInitData(activity, initData);
                        RastarSdkPay.getInstance().notifySupplementDelivery();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogUtils.d("handle init data exception -> " + e.toString());
                        retryInit(activity, useCount, e, callback);
                        // The debug dialog appears only on the last attempt (useCount 2), after
                        // retryInit has already fallen back to cached or default data. It is shown
                        // on the activity held by RastarSdkCore.
                        if (useCount == 2) {
                            String msg = String.format("code : %d,\n" +
                                            "msg : %s",
                                    responseData.getCode(),
                                    responseData.getMsg());
                            DebugDialog.showDebugDialog(RastarSdkCore.getInstance().activity, "error_init", msg);
                        }
                    }
                } else {
                    retryInit(activity, useCount, null, callback);
                    if (useCount == 2) {
                        String msg = String.format("code : %d,\n" +
                                        "msg : %s",
                                responseData.getCode(),
                                responseData.getMsg());
                        DebugDialog.showDebugDialog(RastarSdkCore.getInstance().activity, "error_init", msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Network failures retry in the same way, but they record an error event on every
                // attempt instead of showing the debug dialog.
                retryInit(activity, useCount, error, callback);
                RastarSdkTrack.getInstance().collectError("error_init", error.toString());
            }

        });
    }

    /**
     * While useCount is below 2 another request is scheduled, with a delay that grows by one
     * second each time: attempt 0 fails, attempt 1 follows after 1000 ms, and attempt 2 follows
     * after 2000 ms. When attempt 2 also fails, cached data is tried first and then the default
     * asset. Only if both are missing is SDK_INIT_FAIL reported, with the error text or an empty
     * message.
     */
    private void retryInit(final @NonNull Activity activity, final int useCount, @Nullable Throwable error, RastarCallback callback) {

        if (useCount < 2) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInitData(activity, useCount + 1, callback);
                }
            }, (useCount + 1) * 1000);//延迟(useCount + 1)秒后再次请求服务器
        } else {
            // Cached data holds only the api and web parts saved by cacheInitData, so every other
            // field comes back unset when it is applied.
            InitData initData = loadCachedInitData(activity);
            if (initData == null) {
                initData = loadDefaultInitData(activity);
            }

            if (initData == null) {
                RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, error == null ? "" : error.toString(), null);
            } else {
                applyInitData(activity, initData, callback);
                RastarSdkPay.getInstance().notifySupplementDelivery();
            }
        }
    }

    /**
     * Saves the server-provided init URL for the next requestInitData. It also stores a reduced
     * copy of the response, holding only the api and web parts, under sdk_cached_init_data for
     * loadCachedInitData.
     */
    private void cacheInitData(@NonNull Context context, @NonNull InitData initData) {
        ApiData apiData = initData.getApi();

        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        // getApi must be non-null here, since apiData is read without a check. An empty init_api
        // keeps any URL saved earlier.
        if (!TextUtils.isEmpty(apiData.getInit_api())) {
            spHelper.put("init_url", initData.getApi().getInit_api());
        }

        InitData cachedInitData = new InitData();
        cachedInitData.setApi(apiData);
        cachedInitData.setWeb(initData.getWeb());

        try {
            String json = new Gson().toJson(cachedInitData);
            spHelper.put("sdk_cached_init_data", json);
        } catch (JsonSyntaxException e) {
        }

        LogUtils.d(logTag, "init response success");
    }

    /**
     * Returns null when nothing was cached or when the cached JSON cannot be parsed.
     */
    private InitData loadCachedInitData(@NonNull Context context) {
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String cachedInitData = spHelper.getString("sdk_cached_init_data", "");
        InitData initData = null;
        if (TextUtils.isEmpty(cachedInitData)) {
            return initData;
        } else {
            try {
                initData = new Gson().fromJson(cachedInitData, InitData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return initData;
    }

    /**
     * Reads the whole default init asset in 1024-byte chunks, decodes it as UTF-8 and parses it
     * with Gson. Returns null on a read or parse failure, and both streams are closed in finally
     * either way.
     */
    private InitData loadDefaultInitData(@NonNull Activity activity) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        InitData initData = null;
        try {
            AssetManager assetManager = activity.getAssets();
            bis = new BufferedInputStream(assetManager.open(SDKConstants.DATA_DEFAULT_FILE_NAME));
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
            String jsonContent = byteArrayOutputStream.toString("UTF-8");
            initData = new Gson().fromJson(jsonContent, InitData.class);
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return initData;
    }

    /**
     * Called from both the network success path and the retry fallback. Server time and API URLs
     * are applied first, then user and pay are initialized and the logout dialog data is stored.
     * Only then is init marked successful and SDK_INIT_SUCCESS sent to callback, followed by the
     * push token refresh, tracking and order checks.
     */
    private void applyInitData(@NonNull Activity activity, InitData initData, RastarCallback callback) {
        RastarSdkTrack.getInstance().setServerTimeMillis(initData.getLocal_timestamp());
        ApiUrl.applyInitData(initData);
        //init translate manager
        String text_encode_key = initData.getTranslation_key();
        if (!TextUtils.isEmpty(text_encode_key)) {
            // The translation key arrives encoded and goes through SDKUtils.decodeSpecial before
            // TranslateManager is set up. Without a key, translation is not initialized.
            String key = SDKUtils.decodeSpecial(text_encode_key);
            TranslateManager.getInstance().init(key);
        }
        // A test device turns logging on for the rest of the session, overriding a Debug_Switch of
        // false from the config.
        if (initData.getIs_test_device() == 1) {
            RSProperties.getInstance().set("Debug_Switch", true);
            LogUtils.sLogSwitch = true;
        }

        RastarSdkUser.getInstance().init(activity, RastarSdkCore.getInstance().getGlobalCallback());
        RastarSdkPay.getInstance().initialize(activity, RastarSdkCore.getInstance().getGlobalCallback());
        // --------------- 初始化完成 ---------------
        DialogData dialogData = initData.getDialog();
        if (dialogData != null) {
            //预加载登出弹框插画
            LogoutDialogData logout = dialogData.getLogout();
            // This is passed even when logout is null, as long as a dialog section exists.
            RastarSdkCore.getInstance().setExitDialogData(logout);
            if (logout != null) {
                String dialog_url = logout.getDialog_url();
                if (!TextUtils.isEmpty(dialog_url)) {
                    // fetch only downloads the image into Picasso's cache, so the logout dialog
                    // can show it without waiting.
                    Picasso.with(activity).load(Uri.parse(dialog_url)).fetch();
                }
            }
        }
        LogUtils.d("congratulation init success");
        // Marked before the callback fires, so code run from the success callback sees the SDK as
        // initialized.
        RastarSdkCore.getInstance().setInitSuccess(true);
        RastarResult.onResult(callback, StatusCode.SDK_INIT_SUCCESS, "init success.", null);
        //刷新Google推送的Token
        SPHelper spHelper = SPHelper.newInstance(activity, "rs_sdk_config");
        String token = spHelper.getString("firebase_token", "");
        boolean refresh = spHelper.getBoolean("firebase_token_refreshed", false);
        // A token saved while the refresh flag was set is delivered now and the flag is cleared,
        // so each refresh is reported once after init.
        if (refresh) {
            RastarSdkCore.getInstance().onFirebaseTokenRefresh(activity.getApplicationContext(), token);
            spHelper.put("firebase_token_refreshed", false);
        }
        RastarSdkTrack.getInstance().channelEventTracking("init_success", null);
        RastarSdkTrack.getInstance().eventTracking("init_success", null);
        // Runs after init success, once pay has been initialized above.
        PayAnalyzer.getInstance().scheduleOrderCheck();
    }

}
