package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * The exit dialog's page and the page its banner opens.
 */
public class LogoutDialogData {

    private String dialog_url;
    private String target_url;

    /**
     * Either URL may be null when the reply omits it.
     */
    public String getDialog_url() {
        return dialog_url;
    }

    public String getTarget_url() {
        return target_url;
    }
}
