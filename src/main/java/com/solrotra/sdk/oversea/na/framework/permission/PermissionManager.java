/*
 * Runs one permission check at a time through a process-wide singleton. checkPermissions stores
 * the activity and the callback, and finish reports to that callback and clears both, so a late
 * result for a check that has already ended is ignored. The host activity must pass its permission
 * results to onRequestPermissionsResult. The return from the settings screen arrives through
 * RSCallbackManager under RC_SETTING. The first pass counts every held permission, optional ones
 * included, but after a request only the necessary ones decide the outcome.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the held runtime permissions and reports 1005 when every necessary one is granted,
 * else 1006. At init the statement dialog comes first; after a denial the rationale dialog offers
 * to ask again, or, when the system will not ask again, the settings dialog sends the user to the
 * app's settings, and the permissions are checked again on return.
 */
public class PermissionManager {
    /**
     * Both request codes come from RSCallbackManagerImpl's offsets, which keeps the permission
     * prompt and the settings screen apart from the SDK's other requests.
     */
    private static final int RC_PERMISSION = RSCallbackManagerImpl.RequestCodeOffset.RSPermission.toRequestCode();
    private static final int RC_SETTING = RSCallbackManagerImpl.RequestCodeOffset.RSPermissionSetting.toRequestCode();
    private static PermissionManager instance;

    private final List<RSPermissionWrapper> permissions = new ArrayList<>();
    private Activity activity;
    private RastarCallback callback;

    /**
     * Creates the shared instance on first use; the method is synchronized so two first callers
     * get the same object.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /** Drops the held permissions and any check in progress, without reporting it. */
    public void reset() {
        permissions.clear();
        activity = null;
        callback = null;
    }

    public void clearPermissions() {
        permissions.clear();
    }

    /**
     * A null list is ignored, and new entries are appended to those already held without a
     * duplicate check, so calling clearPermissions first replaces the set.
     */
    public void addPermissions(List<RSPermissionWrapper> list, boolean flag) {
        if (list != null) permissions.addAll(list);
    }

    public boolean hasPermissions(Context context, String... perms) {
        // A null context counts as not granted; an empty perms array counts as granted, since the
        // loop never runs.
        if (context == null) return false;
        for (String perm : perms) {
            if (context.checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermissions(Activity activity, boolean isInit, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Optional permissions count here, so a missing optional one still triggers a request,
        // even though it cannot fail the check later.
        final List<RSPermissionWrapper> missing = notGranted(false);
        if (missing.isEmpty()) {
            finish(StatusCode.SDK_REQUEST_PERMISSION_SUCCESS);
            return;
        }
        RSUIHolder holder = RastarSdkCore.getInstance().getUIHolder();
        // Outside init, or with no UI holder, the system prompt appears directly and the statement
        // dialog is skipped.
        if (!isInit || holder == null) {
            request(missing);
            return;
        }
        // Whichever button is pressed, the statement dialog moves on to the request, because which
        // is not tested.
        holder.showPermissionStatementDialog(activity, new ArrayList<>(missing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request(missing);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // Other request codes, and results that arrive after the callback has been cleared, are
        // dropped. The grant state is read again rather than from the arrays, which lets request
        // call this with nulls below Android M.
        if (requestCode != RC_PERMISSION || callback == null) return;
        final List<RSPermissionWrapper> denied = notGranted(true);
        if (denied.isEmpty()) {
            finish(StatusCode.SDK_REQUEST_PERMISSION_SUCCESS);
            return;
        }
        RSUIHolder holder = RastarSdkCore.getInstance().getUIHolder();
        // With no UI to ask the user again, a denied necessary permission ends the check as denied
        // at once.
        if (holder == null) {
            finish(StatusCode.SDK_REQUEST_PERMISSION_DENY);
        } else if (canAskAgain(denied)) {
            holder.showPermissionRationaleDialog(activity, new ArrayList<>(denied), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button asks again, and only for the denied necessary
                    // permissions; any other button ends the check as denied.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        request(denied);
                    } else {
                        finish(StatusCode.SDK_REQUEST_PERMISSION_DENY);
                    }
                }
            });
        } else {
            // The settings button leaves for the system settings without telling the listener; the
            // result of that activity brings the user back here.
            RSCallbackManager.getInstance().registerCallbackImpl(RC_SETTING, new RSCallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (callback != null) {
                        finish(notGranted(true).isEmpty() ? StatusCode.SDK_REQUEST_PERMISSION_SUCCESS
                                : StatusCode.SDK_REQUEST_PERMISSION_DENY);
                    }
                    return true;
                }
            });
            holder.showPermissionSettingDialog(activity, new ArrayList<>(denied), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish(StatusCode.SDK_REQUEST_PERMISSION_DENY);
                }
            }, RC_SETTING);
        }
    }

    /** The held permissions not granted yet; only the necessary ones when necessaryOnly. */
    private List<RSPermissionWrapper> notGranted(boolean necessaryOnly) {
        // Example: A is necessary and B is optional, and neither is granted. notGranted(false)
        // gives [A, B], while notGranted(true) gives [A].
        List<RSPermissionWrapper> list = new ArrayList<>();
        for (RSPermissionWrapper wrapper : permissions) {
            // When activity is null, hasPermissions returns false, so every permission considered
            // here counts as not granted.
            if ((!necessaryOnly || wrapper.isNecessary()) && !hasPermissions(activity, wrapper.getPermission())) {
                list.add(wrapper);
            }
        }
        return list;
    }

    private boolean canAskAgain(List<RSPermissionWrapper> denied) {
        // Before Android M there is no rationale API, so with a UI holder a denial there always
        // leads to the settings dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        for (RSPermissionWrapper wrapper : denied) {
            // One denied permission that the system would still prompt for is enough to offer the
            // rationale dialog; if none qualifies, only the settings screen can grant them.
            if (activity.shouldShowRequestPermissionRationale(wrapper.getPermission())) return true;
        }
        return false;
    }

    private void request(List<RSPermissionWrapper> list) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M nothing is requested; the result path runs at once with null arrays
            // and judges the current grant state.
            onRequestPermissionsResult(RC_PERMISSION, null, null);
            return;
        }
        String[] perms = new String[list.size()];
        for (int i = 0; i < perms.length; i++) {
            perms[i] = list.get(i).getPermission();
        }
        // The answer comes back through the activity's onRequestPermissionsResult, which must
        // forward it here with RC_PERMISSION.
        activity.requestPermissions(perms, RC_PERMISSION);
    }

    private void finish(int code) {
        // Both fields are cleared before reporting, so a callback that starts a new check keeps
        // its new state, and a second finish for the same check passes a null callback to
        // RastarResult.
        RastarCallback cb = callback;
        callback = null;
        activity = null;
        RastarResult.onResult(cb, code, code == StatusCode.SDK_REQUEST_PERMISSION_SUCCESS
                ? "permissions granted" : "permissions denied", null);
    }
}
