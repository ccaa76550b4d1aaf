/*
 * Immutable share payload for a video: a title, a description and a video Uri. The nested Builder
 * collects these values through chained setters, and build() hands the builder to the protected
 * constructor. That constructor first lets the base class copy its own builder state, then copies
 * the three video fields, so any value never set stays null.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * Content for share video.
 *
 */

public class RSShareVideoContent extends RSShareContent<RSShareVideoContent,RSShareVideoContent.Builder> {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri videoUri;

    /**
     * Protected, so instances come from Builder.build() or from subclasses.
     */
    protected RSShareVideoContent(Builder builder) {
        // Must run first; the base class reads its own fields from the same builder.
        super(builder);
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        videoUri = builder.videoUri;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Builder class
     */
    public static class Builder extends RSShareContent.Builder<RSShareVideoContent,Builder> {

        /**
         * These stay mutable until build; each build() snapshots the current values, so one
         * builder can produce several objects.
         */
        private String contentTitle;
        private String contentDescription;
        private Uri videoUri;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            return this;
        }

        @Override
        public RSShareVideoContent build() {
            // Returns a new object on every call rather than caching one.
            return new RSShareVideoContent(this);
        }
    }
}
