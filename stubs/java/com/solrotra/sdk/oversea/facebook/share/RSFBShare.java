/*
 * Stand-in for the FACEBOOK/SHARE channel component, which shares through the Facebook SDK. Nothing
 * is posted: content with a link or a photo opens a plain confirm dialog in place of Facebook's
 * share dialog; "Share" answers 3001 (with the shared URI as data), "Cancel" or dismissing it 3003.
 * Content with neither a link nor a photo answers 3002 at once.
 */
package com.solrotra.sdk.oversea.facebook.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

public class RSFBShare extends RSAbsShare {

    @Override
    public void shareToFacebook(Activity activity, Uri imageUri, int requestCode, RastarCallback callback) {
        confirm(activity, imageUri, callback);
    }

    @Override
    public void share(Activity activity, RSShareContent content, RastarCallback callback) {
        Uri uri = null;
        if (content instanceof RSShareLinkContent) {
            uri = ((RSShareLinkContent) content).getLinkUri();
        } else if (content instanceof RSSharePhotoContent) {
            uri = ((RSSharePhotoContent) content).getPhotoUri();
        }
        confirm(activity, uri, callback);
    }

    private void confirm(Activity activity, final Uri uri, final RastarCallback callback) {
        if (uri == null || TextUtils.isEmpty(uri.toString()) || activity == null) {
            RastarResult.onResult(callback, StatusCode.SDK_SHARE_FAILED, "Nothing to share", null);
            return;
        }
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle("Share to Facebook")
                .setMessage(uri.toString())
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        RastarResult.onResult(callback, StatusCode.SDK_SHARE_SUCCESS, "Share success", uri.toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            RastarResult.onResult(callback, StatusCode.SDK_SHARE_CANCEL, "Share cancelled", null);
                        }
                    }
                })
                .show();
    }

    @Override
    public void dispose() {
    }
}
