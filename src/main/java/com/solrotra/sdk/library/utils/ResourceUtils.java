package com.solrotra.sdk.library.utils;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The string resource of that name, or "" when there is none. */
    public static String getStringByName(String name, Context context) {
        // Note the argument order: this takes name before context, and the helper takes the same
        // order.
        return ResourcesUtils.getString(name, context);
    }
}
