/*
 * Resolves resource ids at run time from a name and a type string in the context's own package,
 * not through compiled R fields. Every typed getter delegates to getResourcesID with its fixed
 * type name.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/** Resources looked up by name in the app's package; a missing one gives 0 (or "" for text). */
public final class ResourcesUtils {
    private ResourcesUtils() {
    }

    public static int getResourcesID(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0; for example, getLayoutID("absent", context) gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name, Context context) {
        int id = getStringID(name, context);
        // Testing for 0 first avoids the Resources.NotFoundException that context.getString would
        // throw, and a missing string reads as "".
        return id == 0 ? "" : context.getString(id);
    }

    public static int getLayoutID(String name, Context context) {
        return getResourcesID(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getResourcesID(name, "id", context);
    }

    public static int getStyleID(String name, Context context) {
        return getResourcesID(name, "style", context);
    }

    public static int getAnimationID(String name, Context context) {
        return getResourcesID(name, "anim", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getResourcesID(name, "drawable", context);
    }

    public static int getColorID(String name, Context context) {
        return getResourcesID(name, "color", context);
    }

    public static int getStringID(String name, Context context) {
        return getResourcesID(name, "string", context);
    }
}
