/*
 * Receives notice-state updates: whether a new message is now waiting.
 */
package com.solrotra.sdk.oversea.na.user.observer;

public interface CSNoticeObserver {
    void onNoticeStateUpdate(boolean hasNewMessage);
}
