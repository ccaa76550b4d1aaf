package com.solrotra.sdk.oversea.na.core.init.entity;

import java.util.HashMap;

/**
 * The init reply's api section: the endpoint URLs by key ("init_api", "token_api", ...; see
 * ApiUrl.applyInitData).
 */
public class ApiData extends HashMap<String, String> {

    /**
     * Null when the reply has no init_api key.
     */
    public String getInit_api() {
        return get("init_api");
    }
}
