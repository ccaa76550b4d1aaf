package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class RSCallbackManagerImpl implements RSCallbackManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final RSCallbackManagerImpl instance = new RSCallbackManagerImpl();
    /** Callbacks stay registered after they fire: a purchase flow registers once for every result. */
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public static RSCallbackManagerImpl getInstance() {
        return instance;
    }

    @Override
    public void registerCallbackImpl(int requestCode, Callback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        // Only the lookup holds the lock. The callback runs outside it, so a slow callback does
        // not block registrations from other threads.
        synchronized (callbacks) {
            callback = callbacks.get(requestCode);
        }
        // False for an unregistered code, so the caller can treat the result as unhandled.
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The SDK's request codes: one fixed code each, 16 bits wide so a FragmentActivity takes it. */
    public enum RequestCodeOffset {
        RSLoginDialog,
        PICK_FILE,
        RSServiceCenter,
        GGIabBilling,
        RSPermission,
        RSPermissionSetting;

        private static final int BASE = 0x5200;

        /**
         * The code is BASE plus the ordinal: RSLoginDialog is 0x5200, PICK_FILE 0x5201 and
         * RSPermissionSetting 0x5205. Reordering the constants changes the codes.
         */
        public int toRequestCode() {
            return BASE + ordinal();
        }
    }
}
