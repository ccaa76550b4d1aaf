package com.solrotra.sdk.oversea.na.api;

import com.google.gson.Gson;

/**
 * One SDK result: a StatusCode, its data (JSON text or a plain value) and a message.
 */
public class RastarResult {

    /**
     * A StatusCode value.
     */
    public final int code;
    public final String data;
    public final String msg;

    /**
     * Note the order: data before msg, unlike onResult.
     */
    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * Reports a result to the callback, if there is one. Note the order: msg before data.
     */
    public static void onResult(RastarCallback callback, int code, String msg, String data) {
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    /**
     * Gson writes the three public fields as a JSON object, with a new Gson for each call.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
