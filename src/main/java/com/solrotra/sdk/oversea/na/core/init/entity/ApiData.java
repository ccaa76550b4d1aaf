package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * The init reply's api section: the endpoint URLs.
 */
public class ApiData {

    private String init_api;

    public String getInit_api() {
        return init_api;
    }
}
