/*
 * Record for one scheduled local notification, stored as Gson JSON by the push service. Its due
 * time is createTime plus delayTime seconds, and getCurrentDelayTime and isOutOfDate both measure
 * against that point on the wall clock.
 */
package com.solrotra.sdk.oversea.firebase.push.entity;

import com.google.gson.Gson;

public class RSPushEvent {
    /**
     * Set when the object is built and replaced by Gson on restore, so a reloaded event keeps its
     * original start.
     */
    private long createTime = System.currentTimeMillis();
    private int eventId;
    private String title;
    private String msg;
    private int delayTime;
    private boolean showRunOnForeground;

    public RSPushEvent() {}

    public RSPushEvent(int eventId, String title, String msg, int delayTime, boolean showRunOnForeground) {
        this.eventId = eventId;
        this.title = title;
        this.msg = msg;
        this.delayTime = delayTime;
        this.showRunOnForeground = showRunOnForeground;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public boolean isShowRunOnForeground() {
        return showRunOnForeground;
    }

    public void setShowRunOnForeground(boolean showRunOnForeground) {
        this.showRunOnForeground = showRunOnForeground;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCurrentDelayTime() {
        // The seconds-to-milliseconds product is long arithmetic; for example delayTime 60 gives
        // 60000 ms.
        long d = createTime + getDelayTime() * 1000L - System.currentTimeMillis();
        // A past due time is clamped to zero, e.g. created 70 s ago with delayTime 60 gives
        // -10000, which returns 0.
        if(d < 0) d = 0;
        return d;
    }

    public boolean isOutOfDate() {
        // True only strictly after the due time; at exactly the due millisecond the event is not
        // yet out of date.
        return System.currentTimeMillis() > createTime + getDelayTime() * 1000L;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
