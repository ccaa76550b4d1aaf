package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * The result of one backend request, delivered on the main thread: onStart before the request,
 * then onSuccess with the HTTP status and the reply's envelope, or onFailure when the connection
 * fails or the reply can't be read.
 */
public abstract class ApiCallback {

    public abstract void onStart();

    public abstract void onSuccess(int statusCode, ResponseData responseData);

    /**
     * An HTTP error status whose body is a JSON object arrives in onSuccess, not here.
     */
    public abstract void onFailure(Throwable error);
}
