package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;

/**
 * The result of a language detection request, delivered on the main thread.
 */
public interface DetectCallback {

    /**
     * value holds the first detection of the first input only.
     */
    void onSuccess(DetectData value);

    void onFailure(Throwable exception);
}
