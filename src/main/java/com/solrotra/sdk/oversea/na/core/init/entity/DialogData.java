package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * The init reply's dialog section.
 */
public class DialogData {

    private LogoutDialogData logout;

    /**
     * Null when the init reply has no logout section, so callers must check.
     */
    public LogoutDialogData getLogout() {
        return logout;
    }
}
