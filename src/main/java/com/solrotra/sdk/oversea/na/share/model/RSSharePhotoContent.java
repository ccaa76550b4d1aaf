/*
 * Immutable photo-share content. Its Builder collects the Uri, and build hands the builder to the
 * constructor.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * Content for share photo.
 */
public class RSSharePhotoContent extends RSShareContent<RSSharePhotoContent, RSSharePhotoContent.Builder> {

    private final Uri photoUri;

    protected RSSharePhotoContent(Builder builder) {
        super(builder);
        // Copied when build runs, so changing the builder afterwards leaves built content as it
        // was. It is null if setPhotoUri was never called.
        photoUri = builder.photoUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder extends RSShareContent.Builder<RSSharePhotoContent, Builder> {

        private Uri photoUri;

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        @Override
        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
