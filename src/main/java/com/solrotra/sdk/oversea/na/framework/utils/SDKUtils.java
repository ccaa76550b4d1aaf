package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

public final class SDKUtils {
    private SDKUtils() {
    }

    /** Local Unix time in seconds. */
    public static long getTimeStamp() {
        // Truncated to whole seconds: 1700000000999 ms gives 1700000000. It follows the device
        // clock.
        return System.currentTimeMillis() / 1000;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppDev(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** Masks an address for display: the first two characters of the name, then the domain. */
    public static String encryptEmail(String email) {
        if (TextUtils.isEmpty(email)) return "";
        int at = email.indexOf('@');
        String name = at < 0 ? email : email.substring(0, at);
        String keep = name.length() > 2 ? name.substring(0, 2) : name.substring(0, Math.min(1, name.length()));
        return keep + "****" + (at < 0 ? "" : email.substring(at));
    }

    /** Data for the wire and for storage: Base64 of the UTF-8 text. */
    public static String encodeSpecial(String data) {
        if (TextUtils.isEmpty(data)) return "";
        // NO_WRAP keeps the result on one line, with no line breaks. Example: "hi" gives "aGk=".
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The text of encodeSpecial's Base64; "" for empty or malformed input. */
    public static String decodeSpecial(String data) {
        if (TextUtils.isEmpty(data)) return "";
        try {
            // DEFAULT decoding also accepts NO_WRAP output. Base64.decode throws
            // IllegalArgumentException on bad input.
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The account file on the SD card, in the same Base64 form. */
    public static String encodeLocalInfo(String data) {
        return encodeSpecial(data);
    }

    public static String decodeLocalInfo(String data) {
        return decodeSpecial(data);
    }
}
