/*
 * Gson-bound model of a translation reply; each getter returns the nested member as read, and Gson
 * leaves a member null when the JSON lacks it, so callers step from data to translations to each
 * item and check each level for null.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import java.util.List;

/**
 * A translation reply: {"data":{"translations":[{"translatedText":...}]}} (read with Gson).
 */
public class TranslateData {

    private ResultData data;

    public ResultData getData() {
        return data;
    }

    public static class ResultData {

        private List<Translations> translations;

        public List<Translations> getTranslations() {
            return translations;
        }

        public static class Translations {

            private String translatedText;

            public String getTranslatedText() {
                return translatedText;
            }
        }
    }
}
