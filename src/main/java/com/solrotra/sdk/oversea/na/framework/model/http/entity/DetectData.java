package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import com.google.gson.Gson;

/**
 * One detection of a language detection reply (read with Gson).
 */
public class DetectData {

    private String language;

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        // Serialises with Gson, so a null language is left out of the JSON.
        return new Gson().toJson(this);
    }
}
