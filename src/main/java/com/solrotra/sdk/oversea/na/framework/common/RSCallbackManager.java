package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/** Routes activity results by request code to the callback registered for that code. */
public interface RSCallbackManager {
    /**
     * Always the one shared RSCallbackManagerImpl, so a registration made anywhere is seen by
     * every activity that forwards results.
     */
    static RSCallbackManager getInstance() {
        return RSCallbackManagerImpl.getInstance();
    }

    /** A later registration under the same code replaces the earlier one. */
    void registerCallbackImpl(int requestCode, RSCallbackManagerImpl.Callback callback);

    /** True when a callback is registered for the code and it handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
