package com.solrotra.sdk.oversea.na.framework.mvp.view;

/** The views take their presenter as an Object, so T only names the contract's presenter. */
public interface BaseView<T> {
    /**
     * Takes Object, so an implementation casts to its own presenter type.
     */
    void setPresenter(Object presenter);
}
