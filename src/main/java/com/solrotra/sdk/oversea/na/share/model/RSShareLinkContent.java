/*
 * Immutable link-share content. Its Builder collects the Uri, and build passes the builder itself
 * to the constructor.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * Content for share link.
 */
public class RSShareLinkContent extends RSShareContent<RSShareLinkContent, RSShareLinkContent.Builder> {

    private final Uri linkUri;

    protected RSShareLinkContent(Builder builder) {
        super(builder);
        // Copied when build runs, so later setLinkUri calls on the same builder do not change
        // content already built. It is null if never set.
        linkUri = builder.linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static class Builder extends RSShareContent.Builder<RSShareLinkContent, Builder> {

        private Uri linkUri;

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        @Override
        public RSShareLinkContent build() {
            return new RSShareLinkContent(this);
        }
    }
}
