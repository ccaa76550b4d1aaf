/*
 * Polls the customer-service endpoint for new messages and tells registered observers whether one
 * is waiting. A poll runs only when polling is not paused, SDK init has succeeded, a user is
 * logged in and no request is already in flight. Each response schedules the next poll ten minutes
 * later through a Handler message. Polling starts paused, so startPolling must be called before
 * anything happens, and newMessage keeps the last known result.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.observable.ObserverRegistry;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

public class CSNoticePoller extends ObserverRegistry<CSNoticeObserver> implements Handler.Callback {
    private static final int MSG_POLL = 1;

    private Handler handler;
    private boolean requesting;
    private boolean newMessage;
    private boolean paused;

    public CSNoticePoller() {
        // The handler is bound to the main looper, so handleMessage and every scheduled poll run
        // on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        requesting = false;
        newMessage = false;
        paused = true;
    }


    public void startPolling(boolean force) {
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            return;
        }
        paused = false;
        // With force set, a poll runs now even if one is already queued. Otherwise a queued poll
        // is left to fire on its own schedule.
        if (force || !handler.hasMessages(MSG_POLL)) {
            checkNewMessage();
        }
    }

    /**
     * Only sets the flag. The queued poll still fires, sees paused and schedules nothing further,
     * which ends the chain until startPolling is called.
     */
    public void pausePolling() {
        paused = true;
    }

    /**
     * Removes the queued poll and clears the flag, but neither notifies observers nor sets paused.
     * A request already in flight will still schedule a new poll when it returns.
     */
    public void stopPolling() {
        if (handler.hasMessages(MSG_POLL)) {
            handler.removeMessages(MSG_POLL);
        }
        newMessage = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled;
        if (msg.what == MSG_POLL) {
            checkNewMessage();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private void notifyObservers(boolean hasNew) {
        synchronized (this.observers) {
            // Calls observers from the last registered to the first while holding the list's lock.
            int i = this.observers.size() - 1;

            while (i >= 0) {
                this.observers.get(i).onNoticeStateUpdate(hasNew);
                --i;
            }
        }
    }

    private void checkNewMessage() {
        if (!paused && RastarSdkUser.getInstance().hadLogin() && !this.requesting) {
            requesting = true;
            UserApiUtils.checkCSNewMsg(new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    requesting = false;
                    // Only a result code of 200 counts as a new message; any other code clears the
                    // flag.
                    newMessage = 200 == result.code;
                    notifyObservers(newMessage);

                    if (newMessage) {
                        InternalAPI.globalCallback(StatusCode.SDK_NEW_MESSAGE, "Has new message.", null);
                    }

                    if (handler.hasMessages(MSG_POLL)) {
                        handler.removeMessages(MSG_POLL);
                    }

                    // The delay is 600000 ms, which is ten minutes. Removing any queued poll first
                    // keeps at most one poll pending.
                    handler.sendEmptyMessageDelayed(MSG_POLL, 10 * 60 * 1000);
                }
            });
        }
    }

    public boolean hasNewMessage() {
        return this.newMessage;
    }

    public void clearNewMessage() {
        this.newMessage = false;
        notifyObservers(false);
    }
}
