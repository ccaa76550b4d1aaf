package com.solrotra.sdk.oversea.na.framework.model.http.callback;

/**
 * The result of a supported-languages request: the reply's body as it came, on the main thread.
 */
public interface SupportLanguageCallback {

    void onSuccess(String value);

    /**
     * Also receives non-200 replies, with their status and body in the message.
     */
    void onFailure(Throwable exception);
}
