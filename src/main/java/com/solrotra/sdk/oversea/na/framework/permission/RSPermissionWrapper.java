package com.solrotra.sdk.oversea.na.framework.permission;

/** A runtime permission with the text the permission dialogs show for it. */
public class RSPermissionWrapper {
    /**
     * The manifest permission name passed to checkPermission and requestPermissions.
     */
    private final String permission;
    /**
     * Neither description nor usage takes part in the grant check.
     */
    private final String description;
    private final String usage;
    /** A necessary permission must be granted; a denied optional one does not fail the check. */
    private final boolean necessary;

    public RSPermissionWrapper(String permission, String description, String usage, boolean necessary) {
        this.permission = permission;
        this.description = description;
        this.usage = usage;
        // Fixed at construction; the check reads it through isNecessary.
        this.necessary = necessary;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    public boolean isNecessary() {
        return necessary;
    }
}
