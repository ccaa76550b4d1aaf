/*
 * Reads two screen facts: whether the activity's window carries the fullscreen flag, and the
 * height of the system status bar in pixels.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public final class SDKScreenUtils {
    private SDKScreenUtils() {
    }

    /** Whether the host activity's window is fullscreen; false without an activity. */
    public static boolean isFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) return false;
        int flags = activity.getWindow().getAttributes().flags;
        // Only the window flag is tested, so fullscreen set through system UI visibility reads as
        // not fullscreen here.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension; when the id is missing the result
        // is 0, otherwise the size is converted to whole pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
