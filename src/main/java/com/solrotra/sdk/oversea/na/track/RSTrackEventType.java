/*
 * String names for SDK-level tracking events, grouped by the login flow they belong to, as a start
 * event and its success or bind outcomes. The class is a constant holder with a private
 * constructor.
 */
package com.solrotra.sdk.oversea.na.track;

/**
 * Constant holder for all kinds of event will be tracked
 */

public class RSTrackEventType {


    /**
     * Start events and their "_success" forms come in pairs, so a flow can be counted from both
     * its start and its completion.
     */
    public static final String INIT = "init";
    public static final String INIT_SUCCESS = "init_success";
    public static final String LOGIN = "login";
    public static final String FB_LOGIN = "fb_login";
    public static final String FB_LOGIN_SUCCESS = "fb_login_success";
    public static final String FB_BIND_SUCCESS = "fb_bind_success";
    public static final String TWITTER_LOGIN = "twitter_login";
    public static final String TWITTER_BIND_SUCCESS = "email_bind_success";

    public static final String GP_LOGIN = "gp_login";
    public static final String GP_LOGIN_SUCCESS = "gp_login_success";
    public static final String GP_BIND_SUCCESS = "gp_bind_success";

    public static final String SL_LOGIN = "sl_login";
    public static final String SL_LOGIN_SUCCESS = "sl_login_success";

    /**
     * Shared success event that is not tied to one login flow prefix.
     */
    public static final String ACCOUNT_LOGIN_SUCCESS = "account_login_success";


    public static final String EMAIL_LOGIN = "email_login";
    public static final String EMAIL_LOGIN_SUCCESS = "email_login_success";
    public static final String EMAIL_BIND_SUCCESS = "email_bind_success";

    public static final String FORGET_PWD = "forget_pwd";
    public static final String FORGET_PWD_SUCCESS = "forget_pwd_success";

    public static final String VS_LOGIN = "vs_login";
    public static final String VS_LOGIN_SUCCESS = "vs_login_success";
    /**
     * Same string as the matching constant in ChannelTrackEventType.
     */
    public static final String SWITCH_VS_LOGIN_SUCCESS = "switch_vs_login_success";



    /**
     * Event name that trackingPurchase sends to the channels, together with the rs_revenue and
     * rs_currency extras.
     */
    public static final String PURCHASE = "rs_purchase";

    /**
     * Private so the constant holder is never instantiated.
     */
    private RSTrackEventType() {

    }

}
