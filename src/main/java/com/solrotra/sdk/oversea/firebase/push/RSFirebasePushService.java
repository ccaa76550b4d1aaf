/*
 * Bound service that holds delayed local notifications keyed by the String form of their event id
 * and mirrors them to SharedPreferences as Gson JSON. addEvent stores an event and schedules a
 * main-looper Handler message. handleMessage fires it, shows the notification and deletes the
 * event. cancelEvent clears the posted notification, the pending message and the stored entry.
 * Whenever the service is created, it reloads the saved map and reschedules each entry, and
 * entries already past their time are deleted unshown.
 */
package com.solrotra.sdk.oversea.firebase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.firebase.push.entity.RSPushEvent;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送后台管理服务
 */
public class RSFirebasePushService extends Service implements Handler.Callback {

    /**
     * Manifest meta-data keys read here so that these local notifications take their small icon,
     * accent color and channel id from the same entries Firebase Messaging reads.
     */
    private static final String ICON_META_KEY = "com.google.firebase.messaging.default_notification_icon";
    private static final String COLOR_META_KEY = "com.google.firebase.messaging.default_notification_color";
    private static final String CHANNEL_META_KEY = "com.google.firebase.messaging.default_notification_channel_id";

    /**
     * The whole eventMap is stored as one JSON string under this key in this preferences file, and
     * every change rewrites it in full.
     */
    private static final String SP_CACHE_NAME = "sp_client_push_cache";
    private static final String CACHE_DATA_KEY = "client_push_cache_data";

    /**
     * The obj of these messages is the interned event-id String, which both handleMessage and
     * removeEvent use as the key.
     */
    private static final int MSG_WHAT_EXPIRE = 1;

    /* 管理通知 */
    private NotificationManager notificationManager;
    /* Binder对象 */
    private LocalBinder binder = new LocalBinder();
    /* 请求数据缓存 */
    private final Map<String, RSPushEvent> eventMap = new HashMap<>(0);
    /* 缓存SharedPreference */
    private SPHelper spHelper;
    /* 消息通知Handler */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Runs before any binding is returned. It sets up storage, resolves the channel id and creates
     * the channel on API 26 and later. restoreEvents must run before rescheduleAll, which works
     * only on what is already in eventMap.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化缓存工具
        spHelper = SPHelper.newInstance(this, SP_CACHE_NAME);

        // The default channel id is the package name, and showNotification uses the same fallback,
        // so both name the same channel when no meta-data key is set.
        String channelId = getPackageName();
        String channelName = AppUtils.getAppName(this);
        String metaChannelId = "";

        try {
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // metaData is null when the manifest declares no meta-data; the package name is kept.
            if (metaData != null && metaData.containsKey(CHANNEL_META_KEY)) {
                metaChannelId = metaData.getString(CHANNEL_META_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure only logs, and channelId keeps the package name.
            LogUtils.e("Get application meta data white exception: " + e.getLocalizedMessage());
        }

        // An empty meta value also falls back to the package name.
        if(!TextUtils.isEmpty(metaChannelId)) {
            channelId = metaChannelId;
        }

        NotificationChannel channel;
        // Channels exist only from API 26. Creating a channel whose id already exists leaves the
        // existing channel in place instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // IMPORTANCE_DEFAULT lets these notifications play a sound without appearing as a
                // heads-up popup.
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // 重启自身时执行
        // 重新读取持久化缓存
        restoreEvents();
        // 重新读取持久化配置，继续推送消息
        rescheduleAll();
    }

    /**
     * PushServiceManager only binds this service and never starts it, so the base behavior is
     * kept.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true for a handled MSG_WHAT_EXPIRE message, including when the event is skipped or
     * already gone. Returns false for a null obj or any other what.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj != null) {
            switch (msg.what) {
                case MSG_WHAT_EXPIRE: // 推送消息缓存到达过期时间
                    // A key missing from eventMap means the event was cancelled or replaced before
                    // its message ran.
                    String key = (String) msg.obj;
                    if (eventMap.containsKey(key)) {
                        RSPushEvent event = eventMap.get(key);
                        // In the foreground, an event not flagged to show there stays in eventMap
                        // and storage with no new message. The next rescheduleAll finds it out of
                        // date and deletes it without showing it.
                        if (AppUtils.isAppForeground(this) && !event.isShowRunOnForeground()) {
                            break;
                        }
                        // 发送操作通知
                        showNotification(RSFirebasePushService.this, "", event.getEventId(), event.getTitle(), event.getMsg());
                        // 清除操作缓存
                        removeEvent(key);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder; // 每次服务重新绑定时，返回Binder对象
    }

    /**
     * 显示Notification
     *
     * @param tag     消息Tag
     * @param id      消息ID
     * @param title   消息标题
     * @param content 消息内容
     */
    public void showNotification(@NonNull Context context, String tag, int id, String title, String content) {
        // If onCreate obtained no NotificationManager, nothing is shown.
        if (notificationManager != null) {
            String packageName = context.getPackageName();
            PendingIntent pendingIntent;
            // A tap opens the app's launch intent. Request code 0 with FLAG_UPDATE_CURRENT makes
            // every notification share one PendingIntent.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Zero or empty means not configured. The icon and channel fall back below, and the
            // color is simply not applied.
            int iconRes = 0;
            int colorRes = 0;
            String channelId = "";
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data.
                Bundle metaData = applicationInfo.metaData == null ? new Bundle() : applicationInfo.metaData;
                if (metaData.containsKey(ICON_META_KEY)) {
                    // getInt returns the resource id that a manifest android:resource reference
                    // resolves to.
                    iconRes = metaData.getInt(ICON_META_KEY, 0);
                }
                if (metaData.containsKey(COLOR_META_KEY)) {
                    colorRes = metaData.getInt(COLOR_META_KEY, 0);
                }
                if (metaData.containsKey(CHANNEL_META_KEY)) {
                    channelId = metaData.getString(CHANNEL_META_KEY, "");
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("Get application meta data white exception: " + e.getLocalizedMessage());
            }

            // Falls back to the application icon declared in the manifest.
            if (iconRes == 0) {
                iconRes = context.getApplicationInfo().icon;
            }
            if (TextUtils.isEmpty(channelId)) {
                channelId = packageName;
            }

            // The channel id is resolved the same way as in onCreate, so it names the channel
            // created there.
            android.app.Notification.Builder builder = new android.app.Notification.Builder(context, channelId)
                    .setSmallIcon(iconRes)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);

            if (colorRes != 0) {
                // colorRes is a color resource id and is resolved here to an ARGB value.
                builder.setColor(context.getResources().getColor(colorRes));
            }

            // Posting with the same tag and id replaces an earlier notification; cancelEvent
            // cancels with the same empty tag that handleMessage posts with.
            notificationManager.notify(tag, id, builder.build());
        }
    }

    /**
     * 增加一条Notification推送事件
     *
     * @param eventId    事件ID，事件ID可用于取消事件
     * @param title      事件标题
     * @param msg        事件内容
     * @param delayTime  延迟时间（秒）
     * @param showOnForeground 应用前台是否显示
     */
    public void addEvent(int eventId, String title, String msg, int delayTime, boolean showOnForeground) {
        // createTime is taken now, so the delay counts from this call. An existing id is replaced
        // along with its pending message.
        RSPushEvent event = new RSPushEvent(eventId, title, msg, delayTime, showOnForeground);
        // 持久化事件
        persistEvent(event);
    }

    /**
     * 根据EventId取消Notification推送
     * @param eventId 事件ID
     */
    public void cancelEvent(int eventId) {
        // Cancels any notification already posted for this id with the empty tag, then drops its
        // pending message and stored entry. An unknown id changes nothing.
        if (notificationManager != null) {
            notificationManager.cancel("", eventId);
        }
        removeEvent(String.valueOf(eventId));
    }

    /**
     * 持久化事件对象
     * @param event {@link RSPushEvent}
     */
    private void persistEvent(@NonNull RSPushEvent event) {
        // The put and the JSON snapshot share one lock so the saved copy includes this event.
        // Scheduling runs after the lock is released.
        synchronized (eventMap) {
            eventMap.put(String.valueOf(event.getEventId()), event);
            if (spHelper != null) {
                // Keys are the String ids, for example two events give a JSON object with members
                // "5" and "7", each holding that event's fields.
                spHelper.put(CACHE_DATA_KEY, new Gson().toJson(eventMap));
            }
        }
        // 发送延期事件
        scheduleEvent(event);
    }

    /**
     * 取消事件
     * @param key 传入事件Key，在此项目是EventId的String
     */
    private void removeEvent(String key) {
        // The handler matches a message's obj by identity, so messages are queued with the
        // interned String form of the id and removed with the same.
        if (handler.hasMessages(MSG_WHAT_EXPIRE, key.intern())) {
            handler.removeMessages(MSG_WHAT_EXPIRE, key.intern());
        }
        // 从缓存中删除数据
        synchronized (eventMap) {
            // Removing an absent key still rewrites storage with the unchanged map.
            eventMap.remove(key);
            if (spHelper != null) {
                spHelper.put(CACHE_DATA_KEY, new Gson().toJson(eventMap));
            }
        }
    }

    /**
     * 发送延期事件
     * @param event {@link RSPushEvent}
     */
    private void scheduleEvent(@NonNull RSPushEvent event) {
        // An earlier message for this id is removed, so only the new delay counts.
        String key = String.valueOf(event.getEventId()).intern();
        if (handler.hasMessages(MSG_WHAT_EXPIRE, key)) {
            handler.removeMessages(MSG_WHAT_EXPIRE, key);
        }
        // An event past its time is deleted instead of fired, e.g. one created at t with delayTime
        // 60 and checked at t + 61 s. Otherwise the delay is clamped at zero, so an event that is
        // due but not past runs on the next loop pass.
        if(event.isOutOfDate()) {
            // 当前Event已超过时间，删除缓存
            removeEvent(String.valueOf(event.getEventId()));
        } else {
            // 发送一个延迟任务，在超过延迟时间后执行
            handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_EXPIRE, key), event.getCurrentDelayTime());
        }
    }

    /**
     * 读取缓存数据，如果不为空保存到Map中
     */
    private void restoreEvents() {
        // A missing or empty cache leaves eventMap unchanged. Restored entries keep their saved
        // createTime, so their remaining delay is measured from the original add.
        if (spHelper != null) {
            String cacheData = spHelper.getString(CACHE_DATA_KEY, "");
            if (!TextUtils.isEmpty(cacheData)) {
                // Gson builds each RSPushEvent through its no-argument constructor and then
                // overwrites every field, including createTime, with the stored values.
                Map<String, RSPushEvent> tempMap = new Gson().fromJson(cacheData, new TypeToken<Map<String, RSPushEvent>>() {}.getType());
                synchronized (eventMap) {
                    eventMap.putAll(tempMap);
                }
            }
        }
    }

    /**
     * 将缓存中的事件逐一重新计划
     */
    private void rescheduleAll() {
        // Iterates over a copy because scheduleEvent may call removeEvent, which changes eventMap;
        // iterating the map itself would throw ConcurrentModificationException.
        HashMap<String, RSPushEvent> curEventMap = new HashMap<>(eventMap);
        for (Map.Entry<String, RSPushEvent> item : curEventMap.entrySet()) {
            scheduleEvent(item.getValue());
        }
    }

    /** 用于Service和Activity进行交互的Binder对象 */
    class LocalBinder extends Binder {
        /**
         * Hands out the service object directly, so the cast in PushServiceManager works only when
         * the caller runs in this process.
         */
        RSFirebasePushService getService() {
            return RSFirebasePushService.this;
        }
    }
}
