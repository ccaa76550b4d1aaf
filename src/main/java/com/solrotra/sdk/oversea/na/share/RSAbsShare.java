package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

/**
 * Base for share platforms; shareToFacebook and dispose must be implemented, share is a no-op
 * unless a subclass overrides it.
 */
public abstract class RSAbsShare {

    public abstract void shareToFacebook(Activity activity, Uri imageUri, int requestCode, RastarCallback callback);

    public abstract void dispose();

    /**
     * The default never calls back, so a caller waiting on the callback gets no answer.
     */
    public void share(Activity activity, RSShareContent content, RastarCallback callback) {}
}
