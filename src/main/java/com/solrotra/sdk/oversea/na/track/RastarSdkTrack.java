/*
 * Collects gameplay and device telemetry for the SDK's server endpoints and for every registered
 * channel tracking component. initialize must run first: it loads the report-level list from an
 * asset, snapshots the "TRACK" components and creates the role cache. Role create, enter and
 * upgrade send events to the channels, report role actions when a user is logged in, and update
 * the cache. Entering the game starts an online loop that fetches a token and re-sends a hold
 * request every 40 seconds through a Handler message, resyncing server time on code 1002. A
 * time-tick receiver sends a second-day login report when the calendar day changes.
 */
package com.solrotra.sdk.oversea.na.track;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSComponent;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.entity.OnlineInitData;
import com.solrotra.sdk.oversea.na.track.params.TrackRequestParams;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.RoleInfoCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SDK event tracking mechanism.
 */
public class RastarSdkTrack extends RSAbsTrack implements Handler.Callback{

    private static final String LOG_TAG = "RastarSdkTrack : ";

    /**
     * Created lazily; dispose sets it to null, so the next getInstance builds a fresh instance
     * with empty state that must be initialized again.
     */
    private static RastarSdkTrack instance = null;

    /**
     * Levels are held as strings from the asset's JSON array; roleUpgrade uses contains, so "10"
     * matches only a role level of exactly "10".
     */
    private final List<String> reportLevels = new ArrayList<>();
    /**
     * Keys are component names handed back to ComponentLoader; the TreeMap keeps the channel
     * fan-out in name order.
     */
    private final SortedMap<String, RSComponent> trackComponents = new TreeMap<>();
    /**
     * -1 means collectEnterGame has not run yet; the time-tick receiver ignores ticks until this
     * is set.
     */
    private long enterGameTime = -1;
    /**
     * Cleared by stopTrackOnlineData; scheduleOnlineTrack posts the next hold only while this is
     * true.
     */
    private boolean onlineTrackActive = false;
    /**
     * Null until initialize; the role methods dereference it, so they require initialize to have
     * run.
     */
    private RoleInfoCache roleInfoHolder;
    /**
     * Bound to the Looper of the thread that first calls getInstance, so that thread must have
     * one, as the main thread does; every hold message and device-info retry runs there.
     */
    private Handler handler;

    /**
     * Offsets within ±1000 ms count as in sync, and getTimeStamp then ignores them.
     */
    private static final int TIME_SYNC_THRESHOLD = 1000;
    /**
     * Server time minus local time in milliseconds; positive when the server clock is ahead.
     */
    private long serverTimeOffset = 0l;//Local time and server time deviation

    /**
     * Time broadcast receiver, to do different things relative of time.
     */
    private TimeTickReceiver timeTickReceiver = new TimeTickReceiver();

    /**
     * The only message kind handled; msg.obj carries the hold token.
     */
    private static final int MSG_ONLINE_TRACK = 1;

    // Delay in milliseconds between online data hold requests
    private static final int ONLINE_TRACK_INTERVAL = 40000;

    /**
     * Get the singleInstance.
     *
     * @return RastarSdkTrack.
     */
    public static RastarSdkTrack getInstance() {
        // Locking on the class makes concurrent first calls create exactly one instance.
        synchronized (RastarSdkTrack.class) {
            if (null == instance) {
                instance = new RastarSdkTrack();
            }
            return instance;
        }
    }

    private RastarSdkTrack() {
        handler = new Handler(Looper.myLooper(), this);
    }

    public void initialize(Context context) {
        loadReportLevels(context);
        trackComponents.clear();
        // Entries are copied into this map, so components added to core later are not seen until
        // initialize runs again.
        trackComponents.putAll(RastarSdkCore.getInstance().getComponentsByModule("TRACK"));
        // A repeated initialize replaces the cache, so roles cached before are dropped.
        roleInfoHolder = new RoleInfoCache(context);
    }

    /**
     * The role create.
     *
     * @param roleInfo information the user creating.
     */
    @Override
    public void roleCreate(RoleInfo roleInfo) {
        // The channel event is sent whatever the login state; only the server report below needs a
        // login.
        channelEventTracking(ChannelTrackEventType.EVENT_TYPE_ROLE_CREATE, null);
        final Activity activity = RastarSdkCore.getInstance().getActivity();
        if (RastarSdkUser.getInstance().hadLogin() && null != activity) {
            // The role action is reported to the server only when a user is logged in and an
            // activity exists; the cache is saved in either case.
            collectRoleAction(activity, "create", roleInfo);
        }
        roleInfoHolder.saveRoleInfo(roleInfo);

    }

    /**
     * The role enter game.
     *
     * @param roleInfo information the roleInfo entering game.
     */
    @Override
    public void roleEnterGame(RoleInfo roleInfo) {
        final Activity activity = RastarSdkCore.getInstance().getActivity();
        if (RastarSdkUser.getInstance().hadLogin() && null != activity) {
            collectRoleAction(activity, "enter", roleInfo);

            //Report Firebase token when the role enters the game
            RastarSdkPush.getInstance().reportFirebaseToken(activity.getApplicationContext(),roleInfo,1);
        }

        // The cache must be refreshed first because startTrackOnlineData reads the role from it.
        roleInfoHolder.refreshRoleInfo(roleInfo);
        //Start to track online data after entering game
        startTrackOnlineData();
    }

    /**
     * The role upgrade level.
     *
     * @param roleInfo information the roleInfo Upgrading.
     */
    @Override
    public void roleUpgrade(RoleInfo roleInfo) {
        // Channel payload built from the role; for example a role at level "12" sends role_Level
        // "12" with the "Level_Up" event.
        Map<String, Object> track = new HashMap<>();
        track.put("role_ID", roleInfo.getRoleId());
        track.put("role_Name", roleInfo.getRoleName());
        track.put("role_Level", roleInfo.getRoleLevel());
        track.put("server_ID", roleInfo.getServerId());
        track.put("server_Name", roleInfo.getServerName());
        channelEventTracking(ChannelTrackEventType.EVENT_TYPE_LEVEL_UP, track);

        // A milestone event is added on top: with "10" configured and a role level of "10", the
        // channels receive both "Level_Up" and "level_10".
        if (!reportLevels.isEmpty()) {
            String level = roleInfo.getRoleLevel();
            if (reportLevels.contains(level)) {
                channelEventTracking(ChannelTrackEventType.EVENT_TYPE_LEVEL_PREFIX + level, null);
            }
        }
        final Activity activity = RastarSdkCore.getInstance().getActivity();
        if (RastarSdkUser.getInstance().hadLogin() && null != activity) {
            collectRoleAction(activity, "up_level", roleInfo);
        }
        roleInfoHolder.saveRoleLevelUpInfo(roleInfo);
    }

    /**
     * Set event tracking.
     * @param eventName event name
     * @param payload event data
     */
    public void eventTracking(String eventName, @Nullable Map<String, Object> payload) {
        // Uses the application context from core; if that is null the overload returns without
        // sending.
        eventTracking(RastarSdkCore.getInstance().getAppContext(), eventName, payload);
    }

    @Override
    public void eventTracking(Context context, String eventName, @Nullable Map<String, Object> payload) {
        if (context == null) {
            return;
        }
        // Sent without waiting; the result is only logged and never retried.
        ApiClient.getInstance().get(ApiUrl.API_RUN_LOG,
                TrackRequestParams.commonParams(context, eventName),
                new ApiCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect run log onSuccess -> " + responseData.toString());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogUtils.d(LOG_TAG + "collect run log onFailure -> " + error.toString());
                    }
                });
    }

    @Override
    public void dispose() {
        // Pending hold messages would keep this disposed instance reporting.
        stopTrackOnlineData();
        // Unregistering fails when collectEnterGame never registered the receiver or there is no
        // activity; the catch swallows either case.
        if (null != timeTickReceiver) {
            try {
                RastarSdkCore.getInstance().getActivity().unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                //No need to handle
            }
        }
        // Each channel component is loaded again by name and module and told to dispose.
        for (Map.Entry<String, RSComponent> entry : trackComponents.entrySet()) {
            RSAbsTrack platformTrack = (RSAbsTrack) ComponentLoader.createComponent(entry.getKey(), entry.getValue().getModule());
            if (null != platformTrack) {
                platformTrack.dispose();
            }
        }
        // Clears the singleton so the next getInstance returns a new instance instead of this
        // disposed one.
        instance = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ONLINE_TRACK: {
                // A null or empty token ends the loop, because nothing is rescheduled.
                String token = null == msg.obj ? "" : (String) msg.obj;
                if (TextUtils.isEmpty(token)) {
                    //Illegal state, token is empty
                    break;
                }
                // Each cycle starts its hold attempt counter at zero.
                holdOnlineData(0, token);
            }
            break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage for other
                // message kinds.
                return false;
        }
        return true;
    }

    /**
     * Collect device info.
     */
    public void collectDeviceInfo(Context context) {
        // Starts the retry counter at 0, which allows up to three delayed retries.
        uploadDeviceInfo(context, 0);
    }

    /**
     * Collect op data when entering the game.
     */
    public void collectEnterGame() {
        //Send enter game log
        final Activity activity = RastarSdkCore.getInstance().getActivity();
        if (null != activity) {
            ApiClient.getInstance().get(ApiUrl.API_ENTER_GAME,
                    TrackRequestParams.accessTokenParams(activity),
                    new ApiCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            LogUtils.d(LOG_TAG + "enter game collect onSuccess -> " + responseData.toString());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            LogUtils.d(LOG_TAG + "enter game collect fail --> " + error.toString());
                        }

                    });
            //Listen to the per-minute time tick to detect a change of day.
            RastarSdkCore.getInstance().getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            // The receiver compares the day of this timestamp with the current day on every tick.
            enterGameTime = System.currentTimeMillis();
        }
    }

    /**
     * Report an error message and its stack.
     */
    public void collectError(String errMessage, String errStack) {
        // Sent without waiting; the outcome is only logged.
        ApiClient.getInstance().get(ApiUrl.API_ERROR_LOG,
                TrackRequestParams.errorParams(errMessage, errStack),
                new ApiCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect error msg onSuccess -> " + responseData.toString());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogUtils.d(LOG_TAG + "collect error msg onFailure -> " + error.toString());
                    }

                });
    }

    /**
     * Each registered component is loaded and given the event with the application context; a
     * component the loader cannot create is skipped.
     */
    public void channelEventTracking(String eventType, @Nullable Map<String, Object> payload) {
        for (Map.Entry<String, RSComponent> entry : trackComponents.entrySet()) {
            RSAbsTrack platformTrack = (RSAbsTrack) ComponentLoader.createComponent(entry.getKey(), entry.getValue().getModule());
            if (null != platformTrack) {
                platformTrack.eventTracking(RastarSdkCore.getInstance().getAppContext(), eventType, payload);
            }
        }
    }

    /**
     * Track a purchase on all channels.
     *
     * @param price    the revenue.
     * @param currency the currency of the revenue.
     */
    public void trackingPurchase(String price, String currency) {
        // Nothing is sent when either value is empty; price "0.99" with currency "USD" sends
        // "rs_purchase" with rs_revenue "0.99" and rs_currency "USD".
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("rs_revenue", price);
        extras.put("rs_currency", currency);
        channelEventTracking(RSTrackEventType.PURCHASE, extras);
    }

    /**
     * Get time stamp.
     *
     * @return timestamp.
     */
    public long getTimeStamp() {
        // Result is in seconds: with a local time of 10,000 ms and an offset of 2,500, (10,000 +
        // 2,500) / 1000 gives 12. An offset of 800 falls inside the threshold, so SDKUtils
        // supplies the value instead.
        if (Math.abs(serverTimeOffset) > TIME_SYNC_THRESHOLD) {
            return (System.currentTimeMillis() + serverTimeOffset) / 1000l;
        } else {
            return SDKUtils.getTimeStamp();
        }
    }

    public void setServerTimeMillis(long serverTimeMillis) {
        // Zero or negative values are ignored and the previous offset is kept.
        if (serverTimeMillis > 0) {
            serverTimeOffset = serverTimeMillis - System.currentTimeMillis();
            LogUtils.d(String.format(Locale.getDefault(), "Update time from server: %d, dt: %d", serverTimeMillis, serverTimeOffset));
        }
    }

    public void startTrackOnlineData() {
        // Starts only when a role is cached and no hold message is queued; a queued message means
        // a loop is already waiting for its next hold.
        if (null != roleInfoHolder.getRoleInfo() && !handler.hasMessages(MSG_ONLINE_TRACK)) {
            onlineTrackActive = true;
            requestOnlineDataInit(0);
        }
    }

    public void stopTrackOnlineData() {
        // The flag is cleared before removing messages, so callbacks still in flight that reach
        // scheduleOnlineTrack will not post again.
        onlineTrackActive = false;
        if (null != handler && handler.hasMessages(MSG_ONLINE_TRACK)) {
            handler.removeMessages(MSG_ONLINE_TRACK);
        }
        LogUtils.d("Stop tracking online data.......");
    }

    /**
     * times is used only for logging; any failure, non-200 status or unparsable body triggers
     * another request, and the callback is invoked only on success.
     */
    private void syncServerTime(final int times, final RastarCallback callback) {
        LogUtils.d("Start to get time from server....." + "times = " + times);
        ApiClient.getInstance().postWithTimeout(
                3,
                ApiUrl.API_GET_SERVER_TIMESTAMP,
                null,
                new ApiCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        if (200 == statusCode && 200 == responseData.getCode()) {
                            try {
                                // The data is expected to be server milliseconds as a string; a
                                // parse failure falls through to the retry below.
                                long serverMillis = Long.parseLong(responseData.getData());
                                setServerTimeMillis(serverMillis);
                                if (null != callback) {
                                    callback.onResult(new RastarResult(200, null, "success"));
                                }
                                return;
                            } catch (Exception e) {
                                //No handle
                            }

                        }
                        syncServerTime(times + 1, callback);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        syncServerTime(times + 1, callback);
                    }
                });
    }

    private void requestOnlineDataInit(final int times) {
        LogUtils.d("Online data init request: times = " + times);
        final RoleInfo roleInfo = roleInfoHolder.getRoleInfo();
        // The loop ends quietly when the user is logged out or no role is cached.
        if (!RastarSdkUser.getInstance().hadLogin() || null == roleInfo) {
            return;
        }
        ApiClient.getInstance().getWithTimeout(
                3,
                ApiUrl.API_ONLINE_DATA_INIT,
                TrackRequestParams.roleParams(roleInfo),
                new ApiCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        if (200 == statusCode) {
                            if (200 == responseData.getCode()) {
                                OnlineInitData onlineInitData;
                                try {
                                    // The token for the hold requests comes from the JSON data of
                                    // the response.
                                    onlineInitData = new Gson().fromJson(responseData.getData(), OnlineInitData.class);
                                    // scheduleOnlineTrack only posts while the flag set by
                                    // startTrackOnlineData holds, so a stop during this request
                                    // ends the loop.
                                    scheduleOnlineTrack(onlineInitData.getToken());
                                    return;
                                } catch (Exception e) {
                                    //the response data not matched, then request again.
                                    requestOnlineDataInit(0);
                                    return;
                                }
                            } else if (1002 == responseData.getCode()) {
                                // Code 1002 triggers a clock resync first, then the init request
                                // is repeated with times increased by one.
                                syncServerTime(0, new RastarCallback() {
                                    @Override
                                    public void onResult(@NonNull RastarResult result) {
                                        if (200 == result.code) {
                                            requestOnlineDataInit(times + 1);
                                        } else {
                                            syncServerTime(0, this);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        // Any other status or code retries at once; times only grows the logged
                        // count.
                        requestOnlineDataInit(times + 1);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        requestOnlineDataInit(times + 1);
                    }
                });
    }

    /**
     * times counts the failed hold attempts within one 40-second cycle.
     */
    private void holdOnlineData(final int times, final String token) {
        // Attempts 0, 1 and 2 call the server; once times reaches 3, the loop keeps going by
        // scheduling the next cycle with the same token instead of stopping.
        if (times < 3) {
            final RoleInfo roleInfo = roleInfoHolder.getRoleInfo();
            if (null == roleInfo) {
                return;
            }
            ApiClient.getInstance().getWithTimeout(
                    3,
                    ApiUrl.API_ONLINE_DATA_HOLD,
                    TrackRequestParams.roleActionParams(token, roleInfo),
                    new ApiCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            if (200 == statusCode) {
                                if (200 == responseData.getCode()) {
                                    // A successful hold schedules the next one
                                    // ONLINE_TRACK_INTERVAL later.
                                    scheduleOnlineTrack(token);
                                    return;
                                } else if (1002 == responseData.getCode()) {
                                    syncServerTime(0, new RastarCallback() {
                                        @Override
                                        public void onResult(@NonNull RastarResult result) {
                                            if (200 == result.code) {
                                                // After a resync the same token is retried with the
                                                // attempt counter reset.
                                                holdOnlineData(0, token);
                                            } else {
                                                syncServerTime(0, this);
                                            }
                                        }
                                    });
                                    return;
                                } else if (200001 == responseData.getCode()) {
                                    // Code 200001 makes the loop fetch a new token through the
                                    // init request instead of retrying the hold.
                                    requestOnlineDataInit(0);
                                    return;
                                }
                            }
                            holdOnlineData(times + 1, token);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            holdOnlineData(times + 1, token);
                        }
                    });
        } else {
            // For example, if attempts 0, 1 and 2 all fail, times becomes 3 and the next hold is
            // queued 40000 ms later.
            scheduleOnlineTrack(token);
        }
    }

    private void scheduleOnlineTrack(String token) {
        // Removing the old message first keeps at most one hold message pending.
        if (handler.hasMessages(MSG_ONLINE_TRACK)) {
            handler.removeMessages(MSG_ONLINE_TRACK);
        }
        if (onlineTrackActive) {
            // The token rides in msg.obj and comes back to handleMessage.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_ONLINE_TRACK, token), ONLINE_TRACK_INTERVAL);
        }
    }

    private void collectRoleAction(Context context, String actType, RoleInfo roleInfo) {
        // actType is "create", "enter" or "up_level" from the role methods, and the role is sent
        // as its toString text.
        ApiClient.getInstance().get(ApiUrl.API_ROLE_ACTION,
                TrackRequestParams.userInfoParams(context, actType, roleInfo.toString()),
                new ApiCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect role info onSuccess -> " + responseData.toString());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogUtils.d(LOG_TAG + "collect role info onFailure -> " + error.toString());
                    }
                });
    }

    /**
     * Load the list of role levels to report from the assets config.
     */
    private void loadReportLevels(Context context) {
        StringBuilder builder = new StringBuilder();
        AssetManager assets = context.getAssets();
        // try-with-resources closes the reader; a missing asset raises an IOException that is only
        // printed, leaving the builder empty.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(SDKConstants.REPORT_LEVEL_CONFIG)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared before parsing so a repeated initialize replaces the list rather than adding to
        // it.
        reportLevels.clear();
        try {
            // Lines are joined without separators before parsing; for example ["5","10"] or [5,10]
            // both give "5" and "10" through optString. Empty or invalid text throws a
            // JSONException, leaving the list empty and turning level milestones off.
            JSONArray levels = new JSONArray(builder.toString());
            for (int i = 0; i < levels.length(); i++) {
                reportLevels.add(levels.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadDeviceInfo(final Context context, final int times) {
        ApiClient.getInstance().get(ApiUrl.API_DEVICE_COLLECT,
                TrackRequestParams.appInfoParams(context),
                new ApiCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        LogUtils.d(LOG_TAG + "collect device msg onSuccess -> " + responseData.toString());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        //Retry a few times with a delay
                        if (times < 3) {
                            // Retries run on the handler thread after 3 s: failures at times 0, 1
                            // and 2 each schedule one more try, so at most four requests are made.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDeviceInfo(context, times + 1);
                                }
                            }, 3000L);
                        }
                        LogUtils.d(LOG_TAG + "collect device msg onFailure -> " + error.toString());
                    }
                });
    }

    /**
     * Called by the time-tick receiver when the calendar day differs from the recorded enter-game
     * day.
     */
    private void collectTwoDayLogin() {
        final Activity activity = RastarSdkCore.getInstance().getActivity();
        if (null != activity) {
            ApiClient.getInstance().get(ApiUrl.API_TOW_DAY_LOGIN,
                    TrackRequestParams.accessTokenParamsWithAd(activity),
                    new ApiCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            LogUtils.d(LOG_TAG + "collect enter game tow days onSuccess -> " + responseData.toString());
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            LogUtils.d(LOG_TAG + "collect enter game tow days onFailure -> " + error.toString());
                        }
                    });
        }
    }

    /**
     * Static, so it holds no outer reference and reads the state through getInstance; after
     * dispose, a fresh instance has enterGameTime -1 and the ticks are ignored.
     */
    private static final class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK is broadcast once a minute, so a day change is noticed within about
            // a minute.
            if (null != intent && Intent.ACTION_TIME_TICK.equals(intent.getAction())
                    && RastarSdkTrack.getInstance().enterGameTime >= 0
                    && RastarSdkUser.getInstance().hadLogin()) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(RastarSdkTrack.getInstance().enterGameTime);
                int enterDay = cal.get(Calendar.DAY_OF_YEAR);
                cal.setTimeInMillis(System.currentTimeMillis());
                int today = cal.get(Calendar.DAY_OF_YEAR);
                // Any day-of-year difference counts: entering on day 120 and ticking on day 121
                // sends a report, and day 365 followed by day 1 also does.
                if (today - enterDay != 0) {
                    RastarSdkTrack.getInstance().collectTwoDayLogin();
                    // Resetting to now means the next report needs another change of day, so one
                    // is sent per day change.
                    RastarSdkTrack.getInstance().enterGameTime = System.currentTimeMillis();
                }
            }
        }
    }
}
