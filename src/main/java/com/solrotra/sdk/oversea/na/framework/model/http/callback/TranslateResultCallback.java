package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

/**
 * The result of a translation request, delivered on the main thread.
 */
public interface TranslateResultCallback {

    void onSuccess(TranslateData value);

    /**
     * Also receives a 200 reply that carries no translation.
     */
    void onFailure(Throwable exception);
}
