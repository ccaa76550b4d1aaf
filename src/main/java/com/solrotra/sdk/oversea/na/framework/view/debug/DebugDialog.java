package com.solrotra.sdk.oversea.na.framework.view.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.view.TipsDialog;

/**
 * Shows an error to the developer (title = tag, message) when the SDK runs in debug mode
 * (Debug_Switch); callers may be on any thread.
 */
public class DebugDialog {

    public static void showDebugDialog(final Context context, final String tag, final String message) {
        // Checked on the caller's thread, before posting; a null context shows nothing.
        if (context == null || !RSProperties.getInstance().getBoolean("Debug_Switch", false)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity may finish before the post runs, and showing a dialog on a
                // finishing activity can throw WindowManager.BadTokenException.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new TipsDialog(context, tag, message, null).show();
            }
        });
    }
}
