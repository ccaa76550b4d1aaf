package com.solrotra.sdk.oversea.na.track.entity;

/**
 * The online-time init reply.
 */
public class OnlineInitData {

    /**
     * Filled only from the reply, as there is no setter.
     */
    private String token;

    public String getToken() {
        return token;
    }

}
