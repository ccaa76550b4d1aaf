package com.solrotra.sdk.oversea.na.framework.common;

/** Names of the SDK's files in the app's assets. */
public final class SDKConstants {
    /** java.util.Properties: app_id, cch_id, md_id, sdk_version, Debug_Switch and the other switches. */
    public static final String CONFIG_FILE_NAME = "rsdk_config.properties";
    /** JSON of a default init reply, the last fallback when init cannot reach the server. */
    public static final String DATA_DEFAULT_FILE_NAME = "rsdk_default_init_data.json";
    /** One JSON array of the role levels to report. */
    public static final String REPORT_LEVEL_CONFIG = "rsdk_report_level.json";

    /**
     * Never instantiated. The names must match the files shipped in the app's assets.
     */
    private SDKConstants() {
    }
}
