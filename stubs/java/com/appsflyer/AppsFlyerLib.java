/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (only the members the app calls).
 * It sends nothing: it keeps each tracked event (name and values) in memory and prints it, so a
 * run or a test can read what would have been reported.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One tracked event: its name and a copy of its values (empty when none were given). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity);
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    public void enableUninstallTracking(String senderId) {
        Log.d(TAG, "enableUninstallTracking " + senderId);
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
    }

    public void startTracking(Application application, String key) {
        // Ignores the key and starts nothing, unlike the real SDK, which begins reporting here.
        Log.d(TAG, "startTracking");
    }

    public void setCustomerUserId(String uid) {
        customerUserId = uid;
        Log.d(TAG, "setCustomerUserId " + uid);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        synchronized (events) {
            events.add(new Event(eventName, values));
        }
        System.out.println("AppsFlyer event: " + eventName + " " + values + " (user " + customerUserId + ")");
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
