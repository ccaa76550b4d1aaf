/*
 * Runs runtime permission checks through RastarSDKProxy in the full game, with Robolectric's
 * shadows playing the system. The shadow package manager decides whether a rationale is due, and
 * the shadow activity records permission requests and activity starts. answer feeds each decision
 * back through the host activity's onRequestPermissionsResult, as the system would. Every result
 * code the SDK reports lands in codes, and click checks the latest dialog's type before pressing,
 * so a wrong dialog fails at once.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.permission.PermissionRationaleDialog;
import com.solrotra.sdk.oversea.en.module.permission.PermissionSettingDialog;
import com.solrotra.sdk.oversea.en.module.permission.PermissionStatementDialog;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Permission checks from the SDK's public calls, answered through the host and the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest extends GameTestBase {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    /**
     * Holds the codes from every check callback in one test, in arrival order. Each test gets a
     * fresh instance, so codes from one test never carry into the next.
     */
    private final List<Integer> codes = new ArrayList<>();

    private static RSPermissionWrapper wrapper(String permission) {
        // Builds a request with a display name and reason; only the permission differs between
        // tests.
        return new RSPermissionWrapper(permission, "Microphone", "for voice chat", true);
    }

    private void check(String permission) {
        RastarSDKProxy.getInstance().checkSelfPermissions(activity, result -> codes.add(result.code), wrapper(permission));
        // Idling runs whatever the check posted, so a result or a permission request is in place
        // when the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog answered, as the host delivers it; returns what was asked. */
    private String[] answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the shadow application before delivering the result keeps later permission
        // checks consistent with the reported grant.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestedPermissions;
    }

    private static void click(Class<?> dialog, int button) {
        assertTrue(dialog.isInstance(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGrantedPermissionReports1005WithoutAsking() throws Exception {
        launchAndInit();
        check(Manifest.permission.CAMERA);
        assertEquals(Collections.singletonList(1005), codes);
        // No request was recorded, so the 1005 came from the check alone and not from an answered
        // dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void afterADenialTheRationaleAsksAgainOrRefusesWith1006() throws Exception {
        // Set before launch so that a denial leads to the rationale dialog rather than the
        // settings dialog used in the next test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        launchAndInit();
        check(MIC);
        assertArrayEquals(new String[]{MIC}, answer(false));
        // The back button asks again, as the second request for MIC shows, and no code is reported
        // while the flow goes on; only refuse ends it with 1006.
        click(PermissionRationaleDialog.class, R.id.rs_btn_permission_rationale_back);
        assertArrayEquals(new String[]{MIC}, answer(false));
        assertTrue(codes.isEmpty());
        click(PermissionRationaleDialog.class, R.id.rs_btn_permission_rationale_refuse);
        assertEquals(Collections.singletonList(1006), codes);
    }

    @Test
    public void whenTheSystemWillNotAskAgainTheSettingsPageDecides() throws Exception {
        launchAndInit();
        check(MIC);
        // Without the rationale flag, the denial leads to the settings dialog instead.
        answer(false);
        click(PermissionSettingDialog.class, R.id.rs_btn_permission_setting_setting);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        // The settings page returns RESULT_CANCELED, yet the check reports 1005: the permission
        // was granted in the meantime.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(1005), codes);
    }

    @Test
    public void gameInitPermissionsAreExplainedFirstAndAGrantLetsInitFinish() throws Exception {
        // Added before launch, so the permission becomes part of init. The statement dialog comes
        // first, and only after the grant does Lua receive gf_afterSdkInit.
        RastarSDKProxy.getInstance().addGameInitPermissions(wrapper(MIC));
        launch();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof PermissionStatementDialog);
        click(PermissionStatementDialog.class, R.id.rs_btn_permission_statement_confirm);
        assertArrayEquals(new String[]{MIC}, answer(true));
        runUntil(() -> received("gf_afterSdkInit()"));
    }
}
