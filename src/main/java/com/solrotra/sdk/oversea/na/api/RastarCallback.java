package com.solrotra.sdk.oversea.na.api;

import android.support.annotation.NonNull;

/**
 * The single sink for every SDK result.
 */
public interface RastarCallback {

    /**
     * Every result reaches the game through this one method.
     */
    void onResult(@NonNull RastarResult result);
}
