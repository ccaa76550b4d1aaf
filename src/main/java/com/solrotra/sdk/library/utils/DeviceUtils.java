/*
 * Reads device identity values, turning a null model or Android ID into an empty string so callers
 * never get null.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getModel() {
        // Trimmed of surrounding whitespace.
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
