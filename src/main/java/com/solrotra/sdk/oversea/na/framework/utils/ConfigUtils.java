package com.solrotra.sdk.oversea.na.framework.utils;

import com.solrotra.sdk.oversea.na.core.RastarSdkCore;

public final class ConfigUtils {
    private ConfigUtils() {
    }

    /** "1" is fullscreen and "0" is not; an unset value follows the host activity, as the dialogs do. */
    public static boolean isFullScreen(String value) {
        if ("1".equals(value)) return true;
        if ("0".equals(value)) return false;
        // Any other value, null included, follows the main activity; that gives false when there
        // is none.
        return SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity());
    }
}
