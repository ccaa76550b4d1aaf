/*
 * Holds what a channel's CORE component reports about its channel, filled by Gson from that
 * component's JSON. Read-only after parsing; the three booleans stay false when the JSON leaves
 * them out.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * What a channel's CORE component says of its channel (read with Gson).
 */
public class SDKChannelConfig {

    private String channelId;
    private String channelName;
    private boolean onlyChannelLogin;
    private boolean onlyChannelPay;
    private boolean exitApi;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isOnlyChannelLogin() {
        return onlyChannelLogin;
    }

    public boolean isOnlyChannelPay() {
        return onlyChannelPay;
    }

    public boolean hasExitApi() {
        return exitApi;
    }
}
