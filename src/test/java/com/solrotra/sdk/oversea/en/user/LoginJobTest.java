/*
 * Drives the game's login bridge end to end against the test backend: Lua calls AppActivity with
 * callback numbers and reads the replies the bridge records, while server hit counts show which
 * requests went out. Each test begins with launchAndInit, and restart relaunches with the stored
 * account, so later logins exercise the saved state.
 */
package com.solrotra.sdk.oversea.en.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lua's login (guest, silent, frozen account) and the SDK's logout, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends GameTestBase {

    /**
     * A first login registers one guest; after a restart the stored guest comes back through
     * user_silent_login with no second register.
     */
    @Test
    public void firstLoginRegistersGuestAndLaterOneIsSilent() throws Exception {
        launchAndInit();
        login();
        // The success call carries the user data as an escaped JSON string inside the reply, and
        // its email flag is false for the new guest.
        assertTrue(receivedStart("#1({\"token\":\"a").contains("\\\"email\\\":false"));
        assertEquals(1, hitCount("account_register"));
        String welcome = ShadowToast.getTextOfLatestToast();
        assertTrue(welcome.contains("Guest1001"));
        restart();
        login();
        assertTrue(receivedStart("#1({\"token\":\"a") != null);
        assertEquals(1, hitCount("account_register"));
        assertEquals(1, hitCount("user_silent_login"));
        // The same account: the welcome names it again.
        assertEquals(welcome, ShadowToast.getTextOfLatestToast());
    }

    /**
     * After the SDK's own logout, a Lua login sends nothing, while a switch opens the login
     * screen, whose guest button logs the same device back in silently.
     */
    @Test
    public void logoutReachesTheGameAndTheGuestComesBackSilentlyFromTheLoginScreen() throws Exception {
        launchAndInit();
        login();
        RastarSDKProxy.getInstance().userLogout();
        runUntil(() -> received("gf_userLogout()"));
        int hits = server.hits().size();
        AppActivity.login(3, 4);
        runUntil(() -> true);
        // The unchanged hit count shows that a login made while logged out sends no request.
        assertEquals(hits, server.hits().size());
        // Logged out, the switch opens the login screen at once; its guest button logs the device in.
        AppActivity.userSwitch(4);
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records the started activity without launching it, so the screen is built
        // here from the captured intent.
        Activity screen = Robolectric.buildActivity(RSLoginActivity.class, intent).setup().get();
        screen.findViewById(R.id.rs_ll_login_guest).performClick();
        runUntil(() -> receivedStart("gf_userSwitchSucc({\"token\":\"a") != null);
        assertTrue(screen.isFinishing());
        assertEquals(1, hitCount("account_register"));
        assertEquals(1, hitCount("user_silent_login"));
    }

    /**
     * Waits until a showing dialog holds the given button, then clicks it; used for the frozen
     * account prompt.
     */
    private void frozenDialog(int button) throws Exception {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * With the guest frozen on the server, cancelling the prompt fails the login through callback
     * 2 without a thaw; confirming thaws it once and succeeds through callback 1.
     */
    @Test
    public void frozenAccountCancelFailsTheLoginAndThawLogsIn() throws Exception {
        launchAndInit();
        login();
        server.freeze("Guest1001");
        restart();
        AppActivity.login(1, 2);
        frozenDialog(R.id.rsdk_btn_alert_dialog_negative);
        runUntil(() -> received("#2()"));
        assertEquals(activity.getString(R.string.sdk_login_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, hitCount("user_thaw"));
        restart();
        AppActivity.login(1, 2);
        frozenDialog(R.id.rsdk_btn_alert_dialog_positive);
        runUntil(() -> receivedStart("#1({\"token\":\"a") != null);
        assertEquals(1, hitCount("user_thaw"));
        assertNull(receivedStart("#2("));
    }
}
