package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import com.google.gson.Gson;

/**
 * The backend's reply envelope {code, msg, data}. data holds the JSON text of the reply's data
 * member, or the string itself when it is a string; null when absent.
 */
public class ResponseData {

    private int code;
    private String msg;
    private String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Gson writes the three fields under their own names; a default Gson leaves a null msg or
        // data out of the text.
        return new Gson().toJson(this);
    }
}
