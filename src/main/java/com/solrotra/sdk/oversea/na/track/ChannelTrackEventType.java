/*
 * String keys for events that RastarSdkTrack forwards to every channel tracking component; the
 * private constructor keeps the class from being instantiated.
 */
package com.solrotra.sdk.oversea.na.track;

/**
 * Constant holder for all kinds of event will be tracked
 */

public class ChannelTrackEventType {

    /**
     * Joined with a configured role level, so level "10" becomes the event "level_10".
     */
    public static final String EVENT_TYPE_LEVEL_PREFIX = "level_";
    public static final String EVENT_TYPE_LEVEL_UP = "Level_Up";
    public static final String EVENT_TYPE_ROLE_CREATE = "Create_Role";


    /**
     * These values match the same-named entries in RSTrackEventType.
     */
    public static final String EVENT_TYPE_INIT_SUCCESS = "init_success";
    public static final String EVENT_TYPE_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_TYPE_VS_LOGIN_SUCCESS = "vs_login_success";
    public static final String EVENT_TYPE_SWITCH_VS_LOGIN_SUCCESS = "switch_vs_login_success";
    public static final String EVENT_TYPE_PAY_SUCCESS = "pay_success";


    private ChannelTrackEventType() {

    }

}
