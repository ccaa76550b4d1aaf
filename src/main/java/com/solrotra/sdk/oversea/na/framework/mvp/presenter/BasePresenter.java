/*
 * Presenter contract with a subscribe hook and an unSubscribe hook; each implementation decides
 * what the two calls start and release.
 */
package com.solrotra.sdk.oversea.na.framework.mvp.presenter;

public interface BasePresenter {
    void subscribe();

    void unSubscribe();
}
