/*
 * Holds the init reply's data as read from JSON: the api section of endpoint URLs and the web
 * section of page URLs, both copied into ApiUrl by applyInitData, plus the dialog section and
 * three scalar values. Only api and web have setters.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

import java.util.Map;

/**
 * The init reply's data.
 */
public class InitData {

    /**
     * When null, ApiUrl.applyInitData keeps every api URL as it was.
     */
    private ApiData api;
    private Map<String, String> web;
    private DialogData dialog;
    private String translation_key;
    private int is_test_device;
    private long local_timestamp;

    public ApiData getApi() {
        return api;
    }

    public void setApi(ApiData api) {
        this.api = api;
    }

    public Map<String, String> getWeb() {
        return web;
    }

    public void setWeb(Map<String, String> web) {
        this.web = web;
    }

    public DialogData getDialog() {
        return dialog;
    }

    public String getTranslation_key() {
        return translation_key;
    }

    public int getIs_test_device() {
        return is_test_device;
    }

    public long getLocal_timestamp() {
        return local_timestamp;
    }
}
