package com.solrotra.sdk.oversea.na.share.model;

/**
 * Base of the content that can be shared, built with its Builder.
 */
public abstract class RSShareContent<P extends RSShareContent<P, B>, B extends RSShareContent.Builder<P, B>> {

    /**
     * The base keeps nothing from the builder; subclasses copy their own fields.
     */
    protected RSShareContent(Builder<P, B> builder) {
    }

    /**
     * B is the concrete builder, so its setters return B and build returns P.
     */
    public abstract static class Builder<P extends RSShareContent<P, B>, B extends Builder<P, B>> {

        public abstract P build();
    }
}
