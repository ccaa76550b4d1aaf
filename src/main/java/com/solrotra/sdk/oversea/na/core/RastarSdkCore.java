/*
 * Central singleton of the SDK: it holds the game activity, the global callback, the channel
 * config, and a registry of components keyed first by channel and then by module.
 * onApplicationCreate fills the registry and starts activity tracking, and init later validates
 * its arguments and hands off to SdkInitializer. Lifecycle events and several other calls are
 * forwarded to the CORE component of each registered channel, each one created fresh through
 * ComponentLoader, so onApplicationCreate must run before any of these forwards can reach a
 * component. Most public calls are posted to the main looper and run later in posting order.
 * dispose tears everything down and clears the singleton.
 */
package com.solrotra.sdk.oversea.na.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.init.SdkInitializer;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.common.SdkPreferences;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RSAbsPush;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class RastarSdkCore extends RSAbsCore {

	/**
	 * Protected, so only subclasses and same-package code can construct it directly; everyone else
	 * goes through getInstance.
	 */
	protected RastarSdkCore() {}

	/**
	 * volatile makes the double-checked locking in getInstance see a fully built object; dispose
	 * sets it back to null.
	 */
	private static volatile RastarSdkCore instance = null;

	/**
	 * The unlocked first check keeps the common path free of locking, and the second check inside
	 * the lock stops two threads that both saw null from creating two instances.
	 */
	public static RastarSdkCore getInstance() {
		if(instance == null) {
			synchronized (RastarSdkCore.class) {
				if (instance == null) {
					instance = new RastarSdkCore();
				}
			}
		}

		return instance;
	}

	/**
	 * Set inside init's posted runnable; getAppContext, the asset fallbacks of the id getters and
	 * the exit dialog all read it, so they rely on init having run.
	 */
	public Activity activity = null;
	private RastarCallback globalCallback = null;
	private SDKChannelConfig channelConfig = null;//此对象存储SDK渠道数据
	private LogoutDialogData exitDialogData;//此对象存储退出弹框数据
	/**
	 * Outer key is the channel, inner key is the module; because both levels are TreeMaps, the
	 * forwarding loops visit channels in sorted order.
	 */
	private final SortedMap<String, SortedMap<String, RSComponent>> componentMap = new TreeMap<>();
	private boolean initSuccess = false;
	private boolean initStarted = false;
	/**
	 * Holds the exit dialog while it is shown; cleared when one of its buttons is clicked, and
	 * cancelled when the last tracked activity is destroyed.
	 */
	private BaseDialog exitDialog = null;
	/**
	 * Bound to the main looper, so runOnUIThread always posts, even when called from the main
	 * thread, and the work runs on a later turn of the loop.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled and emptied by lifecycleCallbacks; dispose finishes every activity still listed here.
	 */
	private final List<Activity> activities = new ArrayList<>();//存储打开的Activity对象
	private RSUIHolder uiHolder = null;

	@Override
	public void init(final Activity activity, final String solroTraId, final RastarCallback callback) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					throw new IllegalStateException("RastarSDK init exception, activity is null!");
				}
				if (solroTraId == null || solroTraId.isEmpty()) {
					throw new IllegalStateException("RastarSDK init exception, appKey is null or illegal!");
				}
				if (callback == null) {
					throw new IllegalStateException("RastarSDK init exception, mGlobalCallback is null!");
				}

				globalCallback = callback;
				RastarSdkCore.this.activity = activity;

				// Picasso.setSingletonInstance throws if a singleton is already set, for example
				// on a second init; the empty catch lets initialization continue.
				try {
					Picasso.setSingletonInstance(new Picasso.Builder(RastarSdkCore.this.activity.getApplicationContext()).build());
				} catch (Exception e) {

				}

				// Stores the key in the rs_sdk_config preferences, the same file that
				// getGoogleAdvertisingID and onFirebaseTokenRefresh use.
				SPHelper helper = new SPHelper(RastarSdkCore.this.activity, "rs_sdk_config");
				helper.put("app_key", solroTraId);

				// initSuccess is not changed here; it only changes through setInitSuccess.
				SdkInitializer initializer = new SdkInitializer();
				initializer.initSdk(activity, solroTraId, callback);
			}
		});
	}

	/**
	 * Optional; without a holder, showExitDialog exits directly and getCommonErrorMsg returns an
	 * empty string.
	 */
	public void setUIHolder(@NonNull RSUIHolder uiHolder) {
		this.uiHolder = uiHolder;
	}

	@Override
	public void dispose() {
		PermissionManager.getInstance().reset();
		RastarSdkUser.getInstance().dispose();
		RastarSdkPay.getInstance().dispose();
		RastarSdkTrack.getInstance().dispose();

		if(uiHolder != null) {
			uiHolder.dispose();
		}

		Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
		for(String key: coreMap.keySet()) {
			RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
			if(core != null) core.dispose();
		}

		// Uses the activity stored by init to reach the Application on which onApplicationCreate
		// registered the callbacks.
		if(activity != null)
			activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

		if(!activities.isEmpty()) {
			// finish() only asks the activity to close; each one leaves the list later, in
			// onActivityDestroyed.
			for(Activity activityItem : activities) {
				activityItem.finish();
			}
		}

		// Reset on this object, so code still holding the old reference sees it as uninitialized.
		this.initSuccess = false;
		instance = null;
	}

	@Override
	public void userExit(final RastarCallback callback) {
		RastarSdkTrack.getInstance().stopTrackOnlineData();
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(channelConfig != null && channelConfig.hasExitApi()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(channelConfig.getChannelName(), "CORE");
					if(core != null) {
						core.userExit(new RastarCallback() {
							@Override
							public void onResult(@NonNull RastarResult result) {
								// dispose runs before the result is delivered, so the caller's
								// callback already finds the singleton cleared.
								dispose();
								RastarResult.onResult(callback, StatusCode.SDK_EXIT_SUCCESS, "exit game success.", null);
							}
						});
					} else {
						dispose();
						RastarResult.onResult(callback, StatusCode.SDK_EXIT_SUCCESS, "exit game success.", null);
					}
				} else {
					dispose();
					RastarResult.onResult(callback, StatusCode.SDK_EXIT_SUCCESS, "exit game success.", null);
				}
			}
		});
	}

	@Override
	public void onApplicationCreate(@NonNull Application application) {
		super.onApplicationCreate(application);
		SdkInitializer initializer = new SdkInitializer();
		Map<String, SortedMap<String, RSComponent>> componentMap = initializer.loadChannelConfigs(application);
		// The merge is a putAll on the outer map, so a channel that is loaded again replaces its
		// whole inner map instead of merging modules.
		initSupportedComponent(componentMap);

		Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
		for(String key: coreMap.keySet()) {
			RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
			if(core != null) core.onApplicationCreate(application);
		}

		// These callbacks keep the activities list and start, pause and stop the CS notice.
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	@Override
	public void onStart() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if (core != null) core.onStart();
				}
			}
		});
	}

	@Override
	public void onRestart() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if (core != null) core.onRestart();
				}
			}
		});
	}

	@Override
	public void onResume() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if(core != null) core.onResume();
				}
			}
		});
	}

	@Override
	public void onPause() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if(core != null) core.onPause();
				}
			}
		});
	}

	@Override
	public void onStop() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if(core != null) core.onStop();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if(core != null) core.onDestroy();
				}
			}
		});
	}

	@Override
	public void onNewIntent(final Intent intent) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
				for(String key: coreMap.keySet()) {
					RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
					if(core != null) core.onNewIntent(intent);
				}
			}
		});
	}

	@Override
	public void handleOnRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		});
	}

	@Override
	public void addGameInitPermissions(final RSPermissionWrapper... permissions) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				PermissionManager.getInstance().addPermissions(Arrays.asList(permissions), true);
			}
		});
	}

	/**
	 * Reports SDK_NOT_INIT when init has not succeeded. Otherwise the list is cleared before
	 * adding, so only the permissions passed in this call are checked.
	 */
	public void checkSelfPermissions(final Activity activity, final RastarCallback callback, final RSPermissionWrapper... permissions) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(!initSuccess) {
					if(callback != null) callback.onResult(new RastarResult(StatusCode.SDK_NOT_INIT, null, "Sdk not initialized"));
					return;
				}

				PermissionManager.getInstance().clearPermissions();
				PermissionManager.getInstance().addPermissions(Arrays.asList(permissions), true);
				PermissionManager.getInstance().checkPermissions(activity, false, callback);
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getAppID() {
		String appId = RSProperties.getInstance().getString("app_id", "");
		return TextUtils.isEmpty(appId) ? readAssetProperty(activity, "app_id") : appId;
	}

	@Override
	public String getAppKey() {
		return RSProperties.getInstance().getString("app_key", "");
	}

	@Override
	public String getCCHID() {
		String cchId = RSProperties.getInstance().getString("cch_id", "");
		return TextUtils.isEmpty(cchId) ? readAssetProperty(activity, "cch_id") : cchId;
	}

	@Override
	public String getMDID() {
		String mdId = RSProperties.getInstance().getString("md_id", "");
		return TextUtils.isEmpty(mdId) ? readAssetProperty(activity, "md_id") : mdId;
	}

	@Override
	public String getSDKVersion() {
		String sdkVersion = RSProperties.getInstance().getString("sdk_version", "");
		return TextUtils.isEmpty(sdkVersion) ? readAssetProperty(activity, "sdk_version") : sdkVersion;
	}

	/**
	 * Posts run in FIFO order, so a call posted after init runs after init's body.
	 */
	public void runOnUIThread(Runnable action) {
		mainHandler.post(action);
	}

	/**
	 * Returns null before init has stored an activity, or while that activity is finishing.
	 */
	public String getSDKDeviceId() {
		if(activity == null || activity.isFinishing()) return null;
		return SDKDeviceUtils.getSDKDeviceId(activity);
	}

	public boolean isInitSuccess() {
		return initSuccess;
	}

	public void setInitSuccess(boolean success) {
		initSuccess = success;
	}

	@Nullable
	public RastarCallback getGlobalCallback() {
		return globalCallback;
	}

	@Nullable
	public RSUIHolder getUIHolder() {
		return uiHolder;
	}

	public String getCommonErrorMsg(@NonNull Context context) {
		if(uiHolder == null) return "";
		return uiHolder.getCommonErrorMsg(context);
	}

	public void setChannelConfig(SDKChannelConfig channelConfig) {
		this.channelConfig = channelConfig;
	}

	@Override
	public SDKChannelConfig getChannelConfig() {
		return channelConfig;
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getAppContext() {
		return activity.getApplicationContext();
	}

	@Nullable
	public AccountInfo getCurrentAccountInfo() {
		return RastarSdkUser.getInstance().getAccountInfo();
	}

	/**
	 * Defaults to false when the Debug_Switch property is missing.
	 */
	public boolean isDebugStatus() {
		return RSProperties.getInstance().getBoolean("Debug_Switch", false);
	}

	/**
	 * Before initSuccess, this method and the two below return silently without calling the
	 * callback, so the caller gets no result at all.
	 */
	public void translateText(String srcLanguage, String tarLanguage, String content, RastarCallback callback) {
		if(!initSuccess) return;
		TranslateManager.getInstance().translateText(srcLanguage, tarLanguage, content, callback);
	}

	public void detectText(String srcText, RastarCallback callback) {
		if(!initSuccess) return;
		TranslateManager.getInstance().detectTextLanguage(srcText, callback);
	}

	public void supportLanguage(RastarCallback callback) {
		if(!initSuccess) return;
		TranslateManager.getInstance().getSupportedLanguage(callback);
	}

	public void setExitDialogData(LogoutDialogData exitDialogData) {
		this.exitDialogData = exitDialogData;
	}

	/**
	 * Exits at once with the global callback when init has not succeeded or there is no UI holder.
	 * Otherwise only the negative button exits; any other button just drops the stored dialog and
	 * the game keeps running.
	 */
	public void showExitDialog() {
		if(!initSuccess) {
			userExit(globalCallback);
			return;
		}

		if(uiHolder != null) {
			exitDialog = uiHolder.showExitDialog(activity, exitDialogData, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitDialog = null;
					if(DialogInterface.BUTTON_NEGATIVE == which) {
						userExit(globalCallback);
					}
				}
			});
		} else {
			userExit(globalCallback);
		}
	}

	/**
	 * Takes both the instance lock and the map's lock, the same pair every registry accessor
	 * takes, so readers never see a half-merged registry.
	 */
	public synchronized void initSupportedComponent(@NonNull Map<String, SortedMap<String, RSComponent>> componentMap) {
		synchronized (this.componentMap) {
			this.componentMap.putAll(componentMap);
		}
	}

	/**
	 * Null or empty names are never supported. For example, channel GOOGLE with module CORE counts
	 * as supported only when the GOOGLE inner map has a CORE key.
	 */
	public synchronized boolean isComponentSupported(String channel, String module) {
		if(TextUtils.isEmpty(channel) || TextUtils.isEmpty(module)) return false;
		boolean isSupported;
		synchronized (componentMap) {
			isSupported = componentMap.containsKey(channel) && componentMap.get(channel).containsKey(module);
		}
		return isSupported;
	}

	/**
	 * Returns null both for empty arguments and for pairs that are not registered.
	 */
	public synchronized RSComponent getComponent(String channel, String module) {
		if(TextUtils.isEmpty(channel) || TextUtils.isEmpty(module)) return null;
		RSComponent component = null;
		synchronized (componentMap) {
			if(componentMap.containsKey(channel)) {
				component = componentMap.get(channel).get(module);
			}
		}

		return component;
	}

	/**
	 * Returns the registry's own inner map, not a copy, and null for an unknown channel; only an
	 * empty argument yields a new empty map.
	 */
	public synchronized SortedMap<String, RSComponent> getComponentsByChannel(String channel) {
		if(TextUtils.isEmpty(channel)) return new TreeMap<>();
		synchronized (componentMap) {
			return componentMap.get(channel);
		}
	}

	/**
	 * Turns the registry around for one module. For example, {FIREBASE: {CORE, PUSH}, GOOGLE:
	 * {CORE}} gives both channels for CORE but only FIREBASE for PUSH. The forwarding loops
	 * iterate this new map, so no lock is held while components run.
	 */
	public synchronized SortedMap<String, RSComponent> getComponentsByModule(String module) {
		if(TextUtils.isEmpty(module)) return new TreeMap<>();
		SortedMap<String, RSComponent> map;
		synchronized (componentMap) {
			map = new TreeMap<>();
			for(String channel: componentMap.keySet()) {
				SortedMap<String, RSComponent> channelComponents = componentMap.get(channel);
				if(channelComponents.containsKey(module)) {
					map.put(channel, channelComponents.get(module));
				}
			}
		}

		return map;
	}

	@Override
	public void getGoogleAdvertisingID(Context context, final RastarCallback callback){
		final SPHelper helper = new SPHelper(context, "rs_sdk_config");
		String cachedAdId = helper.getString("ad_id","");
		if(TextUtils.isEmpty(cachedAdId)){
			new AdIdTask(context, new RastarCallback() {
				@Override
				public void onResult(@NonNull RastarResult result) {
					// AdIdTask reports failure with empty data, so the emptiness of the data, not
					// the status code, decides this branch.
					if(TextUtils.isEmpty(result.data)){
						//Get advertising id failed
						if(callback != null) callback.onResult(new RastarResult(400, null, "error"));
					}else {
						helper.put("ad_id",result.data);
						if(callback != null) callback.onResult(new RastarResult(200, result.data, "success"));
					}
				}
			}).execute();
		}else {
			//Get adId from local caching
			if(callback != null) callback.onResult(new RastarResult(200, cachedAdId, "Get adId success from shared preference cache"));
		}
	}

	/**
	 * Does nothing when no PUSH component is registered for the LIVEOPS channel.
	 */
	public void setLiveOpsNotificationIconStyle(Context context, String title, String body, int style){
		RSAbsPush absPush = (RSAbsPush) ComponentLoader.createComponent("LIVEOPS", "PUSH");
		if(absPush != null)
			absPush.setLiveOpsNotificationIconStyle(context, title, body,  style);
	}

	@Override
	public boolean isGooglePlayServiceAvailable(Context context){
		RSAbsCore absCore = (RSAbsCore) ComponentLoader.createComponent("GOOGLE", "CORE");
		return absCore != null && absCore.isGooglePlayServiceAvailable(context);
	}

	@Override
	public void onLoginSuccess(AccountInfo accountInfo) {
		Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
		for(String key: coreMap.keySet()) {
			RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
			if(core != null) core.onLoginSuccess(accountInfo);
		}
	}

	@Override
	public void onFirebaseTokenRefresh(final Context context, final String token){
		SPHelper helper = SPHelper.newInstance(context, "rs_sdk_config");
		helper.put("firebase_token", token);
		//sdk初始化成功后，将token发给渠道sdk
		if(isInitSuccess()){
			Map<String, RSComponent> coreMap = getComponentsByModule("CORE");
			for(String key: coreMap.keySet()) {
				RSAbsCore core = (RSAbsCore) ComponentLoader.createComponent(key, "CORE");
				if(core != null) core.onFirebaseTokenRefresh(context, token);
			}

			// Posted so that the game's global callback runs on the main thread even when the
			// refresh arrives on another thread.
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					RastarResult.onResult(globalCallback, StatusCode.SDK_FIREBASE_TOKEN_REFRESHED, "Firebase token refreshed", token);
				}
			});

			//上报游戏逻辑服firebase token
			SdkPreferences rolePref = new SdkPreferences(context);
			RoleInfo roleInfo = new RoleInfo();
			roleInfo.setRoleId(rolePref.getRoleId(context));
			roleInfo.setServerId(rolePref.getServerId(context));
			RastarSdkPush.getInstance().reportFirebaseToken(context, roleInfo, 1);
		}else {
			// Before init has succeeded, only this flag is recorded in the same preferences file,
			// next to the saved token.
			helper.put("firebase_token_refreshed", true);
		}
	}

	@Nullable
	@Override
	public String getFirebaseToken() {
		// Returns an empty string when init has not succeeded or no FIREBASE CORE component
		// exists.
		if(isInitSuccess() && isComponentSupported("FIREBASE", "CORE")) {
			RSAbsCore absCore = (RSAbsCore) ComponentLoader.createComponent("FIREBASE", "CORE");
			if (absCore != null) {
				return absCore.getFirebaseToken();
			}
		}

		return "";
	}

	/**
	 * Sees every activity of the application, not only the one passed to init; each resume and
	 * pause restarts or pauses the CS notice.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// The contains check keeps each activity in the list at most once.
			if(!activities.contains(activity))
				activities.add(activity);

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			RastarSdkUser.getInstance().startCSNotice(false);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			RastarSdkUser.getInstance().pauseCSNotice();
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
			// The CS notice is stopped as well once no tracked activity is left.
			if(activities.size() < 1) {
				//退出弹框存在时需要关闭
				if(exitDialog != null && exitDialog.isShowing()) {
					exitDialog.cancel();
				}

				RastarSdkUser.getInstance().stopCSNotice();
			}
		}
	};

	/**
	 * Opens and parses the whole config asset on every call, closing the stream through
	 * try-with-resources. Returns null when the key is absent and an empty string when the asset
	 * cannot be read; needs a non-null activity.
	 */
	private String readAssetProperty(Activity activity, String key) {
		Properties properties = new Properties();
		try {
			AssetManager assetManager = activity.getResources().getAssets();
			try (InputStream inputStream = assetManager.open(SDKConstants.CONFIG_FILE_NAME)) {
				properties.load(inputStream);
			}
			return properties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Static, so it keeps no reference to the core instance; AsyncTask runs the fetch on a
	 * background thread and delivers the result on the main thread.
	 */
	private static class AdIdTask extends AsyncTask<Void, Void, String> {

		@SuppressLint("StaticFieldLeak")
		private Context context;
		private RastarCallback callback;

		AdIdTask(Context context,RastarCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchAdvertisingId();
		}

		@Override
		protected void onPostExecute(String adId) {
			deliverAdvertisingId(adId);
		}

		/**
		 * Any Play Services or IO failure leaves adInfo null, and the method then returns null, as
		 * it also does when the id itself is null.
		 */
		protected String fetchAdvertisingId(){
			String adId = null;
			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(adInfo!=null){
				try {
					adId = adInfo.getId();
				}catch (NullPointerException e){
					e.printStackTrace();
				}
			}

			return adId;
		}

		/**
		 * A null or empty id gives code 400 with that id as the data; any other id gives 200.
		 */
		protected void deliverAdvertisingId(String adId) {
			if(null == callback) return;

			if(TextUtils.isEmpty(adId)){
				callback.onResult(new RastarResult(400, adId, "Get advertising id failed"));
			}else {
				callback.onResult(new RastarResult(200, adId, "Get advertising id success"));
			}
		}
	}
}
