package com.solrotra.sdk.oversea.na.framework.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity activity;
    private final List<Integer> codes = new ArrayList<>();
    private final List<Object[]> dialogs = new ArrayList<>();
    private final RastarCallback callback = new RastarCallback() {
        @Override
        public void onResult(RastarResult result) {
            codes.add(result.code);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder records the dialog it is asked for: its name, then its arguments.
        RastarSdkCore.getInstance().setUIHolder((RSUIHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RSUIHolder.class}, (proxy, method, args) -> {
                    dialogs.add(new Object[]{method.getName(), args});
                    return null;
                }));
        PermissionManager.getInstance().reset();
        PermissionManager.getInstance().addPermissions(Collections.singletonList(
                new RSPermissionWrapper(CAMERA, "Camera", "for photos", true)), true);
    }

    private ShadowActivity.PermissionsRequest check(boolean isInit) {
        PermissionManager.getInstance().checkPermissions(activity, isInit, callback);
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void deny(ShadowActivity.PermissionsRequest request) {
        PermissionManager.getInstance().onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private DialogInterface.OnClickListener lastListener(String dialog) {
        Object[] last = dialogs.get(dialogs.size() - 1);
        assertEquals(dialog, last[0]);
        return (DialogInterface.OnClickListener) ((Object[]) last[1])[2];
    }

    @Test
    public void grantedPermissionsReport1005WithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(null, check(false));
        assertEquals(Collections.singletonList(1005), codes);
    }

    @Test
    public void initExplainsFirstThenAGrantReports1005AndForeignCodesAreIgnored() {
        assertEquals(null, check(true));
        lastListener("showPermissionStatementDialog").onClick(null, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionManager.getInstance().onRequestPermissionsResult(request.requestCode + 1,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(codes.isEmpty());
        PermissionManager.getInstance().onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(1005), codes);
    }

    @Test
    public void refusingTheRationaleReports1006() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        deny(check(false));
        lastListener("showPermissionRationaleDialog").onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(1006), codes);
    }

    @Test
    public void returningFromSettingsChecksAgain() {
        deny(check(false));
        Object[] setting = (Object[]) dialogs.get(dialogs.size() - 1)[1];
        assertEquals("showPermissionSettingDialog", dialogs.get(dialogs.size() - 1)[0]);
        int settingCode = (Integer) setting[3];

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(RSCallbackManager.getInstance().onActivityResult(settingCode, Activity.RESULT_CANCELED, null));
        assertEquals(Collections.singletonList(1005), codes);
    }
}
