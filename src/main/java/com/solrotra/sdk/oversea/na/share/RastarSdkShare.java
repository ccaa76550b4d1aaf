/*
 * Routes share requests to a platform-specific share component through one entry point. Both entry
 * methods first require that the SDK core reports a successful initialization. They then ask
 * ComponentLoader for the component registered under a platform name and the "SHARE" module, and
 * post the real share onto the UI thread through RastarSdkCore. Failures before that hand-off are
 * reported at once through the callback with SDK_SHARE_FAILED. After the hand-off, the platform
 * component answers the callback. The singleton keeps no state of its own, so dispose has nothing
 * to release.
 */
package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

/**
 * Helper class to share content to multi platform.
 *
 * Sample:
 * {@code
 *
 * RSShareContent sc = new RSShareLinkContent.Builder()
 * .setContentUrl(Uri.parse("https://developers.facebook.com")).build();
 *
 * RastarSdkShare.getInstance().share(this, sc, RSShareLinkContent.ShareFBPlatform.FACEBOOK, new RastarCallback() {
 * @Override public void onResult(@NonNull RastarResult result) {
 * if (RastarResult.CODE_SUCCESS == result.code) {
 * Object data = result.data;
 * } else {
 * Log.d("Share", "Result ==> error:" + result.code + ":" + result.msg);
 * }
 * }
 * });
 *
 * }
 */
public class RastarSdkShare extends RSAbsShare {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final RastarSdkShare instance = new RastarSdkShare();

    public static RastarSdkShare getInstance() {
        return instance;
    }

    private RastarSdkShare() {

    }

    @Override
    public void shareToFacebook(final Activity activity, final Uri imageUri, final int requestCode, final RastarCallback callback) {
        // Without a successful init no component is looked up; with a null callback the failure is
        // dropped without any report.
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "Sdk not initialize!"));
            }
            return;
        }

        // The platform key is fixed here, while share() takes it from the caller; the cast
        // requires the loaded component to extend RSAbsShare.
        final RSAbsShare platformShare = (RSAbsShare) ComponentLoader.createComponent("FACEBOOK", "SHARE");
        if (platformShare == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, ""));
            }
            return;
        }

        // Posting to the UI thread lets callers use any thread; this method returns before the
        // share starts, so the result arrives later through the callback.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platformShare.shareToFacebook(activity, imageUri, requestCode, callback);
            }
        });

    }

    /**
     * common share.
     *
     * @param activity target
     * @param content the content to be shared
     * @param shareplatform share platform
     * @param callback request result callback
     */
    public void share(final Activity activity,
                      final RSShareContent content,
                      final String shareplatform,
                      final RastarCallback callback) {
        // Same init guard as shareToFacebook, with the same message.
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, "Sdk not initialize!"));
            }
            return;
        }

        // The caller's platform string is the component name, so passing "FACEBOOK" loads the same
        // component that shareToFacebook uses.
        final RSAbsShare platformShare = (RSAbsShare) ComponentLoader.createComponent(shareplatform, "SHARE");
        if (platformShare == null) {
            if (callback != null) {
                // For example, an unregistered platform "FOO" yields the message "Share platform
                // FOO not supported".
                String msg = String.format("Share platform %s not supported", shareplatform);
                callback.onResult(new RastarResult(StatusCode.SDK_SHARE_FAILED, null, msg));
            }
            return;
        }

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
        @Override
        public void run() {
                // The content is passed on unchanged; the platform component decides which content
                // subtypes it accepts.
                platformShare.share(activity, content, callback);
        }
        });
    }

    @Override
    public void dispose() {

    }
}
