/*
 * Reads size and orientation from the context's resources, so the values follow that context's
 * current configuration.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size in px for the current orientation. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        // Width and height trade places when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
