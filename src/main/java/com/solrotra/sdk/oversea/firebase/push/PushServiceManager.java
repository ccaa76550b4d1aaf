package com.solrotra.sdk.oversea.firebase.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

public class PushServiceManager {

    private static PushServiceManager instance = null;

    private Context context;
    private RSFirebasePushService service = null;
    private boolean bound = false;
    /**
     * bound and service are set only by these callbacks, so calls made before the connection
     * arrives see an unbound state.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            bound = true;
            service = ((RSFirebasePushService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            service = null;
        }
    };

    private PushServiceManager() {}

    public static PushServiceManager getInstance() {
        synchronized (PushServiceManager.class) {
            if(instance == null) {
                instance = new PushServiceManager();
            }
            return instance;
        }
    }

    /**
     * 绑定服务
     * @param context 上下文
     */
    public void bindService(@NonNull Context context) {
        // The application context is kept so the binding does not hold on to an Activity.
        this.context = context.getApplicationContext();
        // A second call while the first bind is still pending binds again, because service is
        // still null.
        if (service == null) {
            Intent intent = new Intent(this.context, RSFirebasePushService.class);
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解绑服务
     */
    public void unbindService() {
        // bound and service are reset here, since onServiceDisconnected is not called for an
        // explicit unbind; a later bindService then binds again.
        if (context != null && bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {}
            bound = false;
            service = null;
        }
    }

    /**
     * 显示Notification
     *
     * @param context 上下文
     * @param tag     消息Tag
     * @param id      消息ID
     * @param title   消息标题
     * @param content 消息内容
     */
    public void showNotification(@NonNull Context context, String tag, int id, String title, String content) {
        if (bound && service != null) {
            try {
                service.showNotification(context, tag, id, title, content);
            } catch (Exception ignored) {}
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
        if(bound && service != null) {
            try {
                service.addEvent(eventId, title, msg, delayTime, showOnForeground);
            } catch (Exception ignored) {}
        }
    }

    /**
     * 根据EventId取消Notification推送
     * @param eventId 事件ID
     */
    public void cancelEvent(int eventId) {
        // Unlike addEvent, this checks only service, which unbindService clears.
        if(service != null) {
            service.cancelEvent(eventId);
        }
    }
}
