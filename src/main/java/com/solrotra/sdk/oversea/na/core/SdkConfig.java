package com.solrotra.sdk.oversea.na.core;

/**
 * The SDK's display settings for the float window. Nothing fills them yet, so the window shows
 * its light theme and the host's fullscreen state.
 */
public class SdkConfig {
    /** TipsDialog.showTipsDialog shows its (debug) dialog only while this is on; nothing turns it on. */
    public static boolean tipsEnabled = false;
    private static SdkConfig instance;

    /** Null means the light theme. */
    public FloatConfig floatConfig;
    /** "1" fullscreen, "0" not; null follows the host activity. */
    private String fullScreen;

    /**
     * Created on the first call under the class lock, so every caller shares this one instance and
     * its fields.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * Returns the raw string, so callers must handle null, which means following the host
     * activity.
     */
    public String getFullScreen() {
        return fullScreen;
    }

    public static class FloatConfig {
        /** "1" is the dark theme. */
        public String theme;
    }
}
