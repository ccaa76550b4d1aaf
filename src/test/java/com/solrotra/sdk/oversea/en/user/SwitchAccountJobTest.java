/*
 * Drives Lua's account switch through the login screen the way a player would: confirm the switch,
 * fill the fields, click, and wait for the backend and the bridge to answer. openLoginScreen
 * captures the started screen and builds it, and the typing, clicking and tip helpers act on that
 * screen, so it must run before any of them. switched waits for Lua's success call and then closes
 * the screen with closeScreen, which hands its result back to the game activity. Codes are read
 * from the test server's mailbox, and its hit list shows which requests were sent and with which
 * login type.
 */
package com.solrotra.sdk.oversea.en.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.google.user.RSGGUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.BackendServer;

/** Switching account from Lua through the login screen, driven as a player does. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountJobTest extends GameTestBase {
    /**
     * Every register, sign-in and code helper uses this one address, so a code mailed in one step
     * can be read back in the next.
     */
    private static final String EMAIL = "ann@example.com";

    /**
     * Set by openLoginScreen and replaced on each new switch; closeScreen uses it to take the
     * screen through pause, stop and destroy.
     */
    private ActivityController<RSLoginActivity> screenController;
    private Activity screen;
    /**
     * The captured start request, kept so that closeScreen can return the screen's result against
     * the same intent.
     */
    private ShadowActivity.IntentForResult opened;

    /** Lua's switch from a logged-in game: confirms, sees the logout, and gets the login screen. */
    private void openLoginScreen() throws Exception {
        // Clearing the recorded calls first means the logout check below only sees what this
        // switch sent.
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        AppActivity.userSwitch(2);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the switch dialog logs the game out before the login screen is requested.
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(received("gf_userLogout()"));
        opened = shadowOf(activity).getNextStartedActivityForResult();
        screenController = Robolectric.buildActivity(RSLoginActivity.class, opened.intent).setup();
        screen = screenController.get();
    }

    /** The finished screen goes away as the host does it: destroyed, its result handed back. */
    private void closeScreen() {
        assertTrue(screen.isFinishing());
        // Robolectric does not pass a result back by itself, so the screen is destroyed and its
        // code and intent are delivered to the game activity by hand.
        screenController.pause().stop().destroy();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper after the click runs any work the click posted before the next
        // step checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String tips(int id) {
        TextView view = screen.findViewById(id);
        // A hidden tip counts as null, so waiting for a non-null tip waits until the screen shows
        // one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Waits for Lua's switch success, with a token, as the screen closes. */
    private void switched() throws Exception {
        runUntil(() -> receivedStart("gf_userSwitchSucc(") != null);
        closeScreen();
        String call = receivedStart("gf_userSwitchSucc(");
        // The 18 characters of "gf_userSwitchSucc(" and the closing parenthesis are cut away,
        // leaving the JSON argument, whose token must not be empty.
        assertFalse(new JSONObject(call.substring(18, call.length() - 1)).getString("token").isEmpty());
    }

    /** Registers EMAIL with the code the server mailed, from the login screen's register page. */
    private void register(String pwd) throws Exception {
        click(R.id.rs_ll_login_rastar);
        click(R.id.rs_btn_account_login_register_account);
        typeMailedCode(R.id.rs_et_account_register_email, R.id.rs_btn_account_register_get_code,
                R.id.rs_et_account_register_verification_code);
        type(R.id.rs_et_account_register_pwd, pwd);
        click(R.id.rs_btn_account_register_register);
        switched();
    }

    /**
     * Needs a logged-in game, because the switch confirmation is what opens the screen.
     */
    private void openAccountLoginPage() throws Exception {
        openLoginScreen();
        click(R.id.rs_ll_login_rastar);
    }

    /** Signs in with EMAIL and this password on the account login page. */
    private void signIn(String pwd) {
        type(R.id.rs_et_account_login_account, EMAIL);
        type(R.id.rs_et_account_login_pwd, pwd);
        click(R.id.rs_btn_account_login_sign_in);
    }

    /**
     * Launches, logs in as the guest and opens the login screen, the state every test here starts
     * from.
     */
    private void start() throws Exception {
        launchAndInit();
        login();
        openLoginScreen();
    }

    /** Types EMAIL, asks for a code and types the new one the server mailed. */
    private void typeMailedCode(int emailField, int sendButton, int codeField) throws Exception {
        // The address may already hold a code from an earlier step, so the wait is for a code
        // different from this one.
        String old = server.lastCode(EMAIL);
        type(emailField, EMAIL);
        click(sendButton);
        runUntil(() -> server.lastCode(EMAIL) != null && !server.lastCode(EMAIL).equals(old));
        type(codeField, server.lastCode(EMAIL));
    }

    /** Submits a wrong code in place of the one typed, sees the server's error, and gives the right one back. */
    private String wrongCode(int codeField, int submit, int tips) throws Exception {
        String code = ((EditText) screen.findViewById(codeField)).getText().toString();
        // The right code is read first and returned, so the caller can type it back after the
        // server refuses this one.
        type(codeField, "000000");
        click(submit);
        // The reply to the code request may still show its own tip first.
        runUntil(() -> "Wrong verification code.".equals(tips(tips)));
        return code;
    }

    /** The login type of the server's last user_login request. */
    private String lastLoginType() {
        String type = null;
        // Each match overwrites the last, so the last user_login wins, and the result is null if
        // there was none.
        for (BackendServer.Hit hit : server.hits()) if (hit.path.equals("user_login")) type = hit.params.get("ltype");
        return type;
    }

    @Test
    public void registerWithEmailThenLogInWithPasswordAndWithCode() throws Exception {
        // The register goes through email_register and not user_login, so the two user_login hits
        // counted below are the password and the code sign-ins.
        start();
        register("secret1");
        assertEquals(1, hitCount("email_register"));

        openAccountLoginPage();
        signIn("secret1");
        switched();

        openAccountLoginPage();
        // The change-type button swaps the password field for a code field, and the mailed code
        // then signs in with the Email login type.
        click(R.id.rs_btn_account_login_change_type);
        typeMailedCode(R.id.rs_et_account_login_account, R.id.rs_btn_account_login_get_vcode,
                R.id.rs_et_account_login_vcode);
        click(R.id.rs_btn_account_login_sign_in);
        switched();
        assertEquals(2, hitCount("user_login"));
        assertEquals("Email", lastLoginType());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        start();
        register("secret1");
        openAccountLoginPage();
        click(R.id.rs_btn_account_login_forget_pwd);
        typeMailedCode(R.id.rs_et_reset_pwd_account, R.id.rs_btn_reset_pwd_verify_get_code,
                R.id.rs_et_reset_pwd_verify_code);
        // A wrong code is refused first, and the right one typed again then reaches the page for
        // the new password.
        String code = wrongCode(R.id.rs_et_reset_pwd_verify_code, R.id.rs_btn_reset_pwd_verify_next, R.id.rs_tv_reset_pwd_verify_tips);
        type(R.id.rs_et_reset_pwd_verify_code, code);
        click(R.id.rs_btn_reset_pwd_verify_next);
        runUntil(() -> screen.findViewById(R.id.rs_et_set_pwd_pwd) != null);
        // The new-password field hides its text the same way as the login password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputType(R.id.rs_et_set_pwd_pwd));
        type(R.id.rs_et_set_pwd_pwd, "secret2");
        type(R.id.rs_et_set_pwd_again_pwd, "secret2");
        click(R.id.rs_btn_set_pwd_submit);
        runUntil(() -> screen.findViewById(R.id.rs_btn_success_page_back) != null);
        click(R.id.rs_btn_success_page_back);
        signIn("secret2");
        switched();
    }

    private int inputType(int id) {
        return ((EditText) screen.findViewById(id)).getInputType();
    }

    @Test
    public void emailAndPasswordFieldsTakeText() throws Exception {
        start();
        click(R.id.rs_ll_login_rastar);
        int email = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        assertEquals(email, inputType(R.id.rs_et_account_login_account));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputType(R.id.rs_et_account_login_pwd));
        click(R.id.rs_btn_account_login_forget_pwd);
        assertEquals(email, inputType(R.id.rs_et_reset_pwd_account));
    }

    @Test
    public void frozenAccountThawedFromTheLoginScreenSignsInOnceMore() throws Exception {
        start();
        register("secret1");
        // The account is frozen after it is registered, so the sign-in below meets the server's
        // frozen reply.
        server.freeze(EMAIL);
        openAccountLoginPage();
        signIn("secret1");
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        // Confirming the dialog thaws the account but does not sign in; the second sign-in does,
        // with one user_thaw hit.
        runUntil(() -> "The account has been thawed.".equals(tips(R.id.rs_tv_account_login_tips)));
        signIn("secret1");
        switched();
        assertEquals(1, hitCount("user_thaw"));
    }

    @Test
    public void googleAndFacebookLogins() throws Exception {
        start();
        click(R.id.rs_ll_login_google);
        switched();
        // Each provider button sends user_login with its own login type, GooglePlay first and then
        // FaceBook.
        assertEquals("GooglePlay", lastLoginType());
        openLoginScreen();
        click(R.id.rs_ll_login_facebook);
        switched();
        assertEquals("FaceBook", lastLoginType());
    }

    @Test
    public void wrongPasswordOrCodeAndCancelledSignInReportNothingWhileBackingOutReachesLuasCancel() throws Exception {
        // Nothing here sends a Lua call until the screen is backed out, and the one call seen then
        // is the failure callback 2 that openLoginScreen gave to the switch.
        start();
        click(R.id.rs_ll_login_rastar);
        click(R.id.rs_btn_account_login_register_account);
        typeMailedCode(R.id.rs_et_account_register_email, R.id.rs_btn_account_register_get_code,
                R.id.rs_et_account_register_verification_code);
        type(R.id.rs_et_account_register_pwd, "secret1");
        String code = wrongCode(R.id.rs_et_account_register_verification_code, R.id.rs_btn_account_register_register,
                R.id.rs_tv_account_register_tips);
        // The player then names the account and leaves the field: the name is checked, the refused
        // register is not sent again.
        screen.findViewById(R.id.rs_et_account_register_account).requestFocus();
        type(R.id.rs_et_account_register_account, "ann1");
        screen.findViewById(R.id.rs_et_account_register_email).requestFocus();
        runUntil(() -> hitCount("check_uname") == 1);
        // A second of wall-clock time gives a repeated register the chance to reach the server
        // before the count is checked.
        long end = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, hitCount("email_register"));
        type(R.id.rs_et_account_register_verification_code, code);
        click(R.id.rs_btn_account_register_register);
        switched();
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        // Cancelling the confirmation reports the cancel, the account kept; so does backing out of the screen.
        AppActivity.userSwitch(5);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_negative).performClick();
        runUntil(() -> received("#5()"));
        assertFalse(received("gf_userLogout()"));
        openLoginScreen();
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        RSGGUser.setCancelled(true);
        // The finally resets the cancel flag even when the click throws, so no later sign-in
        // starts out cancelled.
        try {
            click(R.id.rs_ll_login_google);
        } finally {
            RSGGUser.setCancelled(false);
        }
        // The cancelled Google sign-in only shows a toast on the screen and sends nothing to Lua.
        assertEquals(screen.getString(R.string.rastar_sdk_user_canceled), ShadowToast.getTextOfLatestToast());
        click(R.id.rs_ll_login_rastar);
        signIn("wrong");
        runUntil(() -> tips(R.id.rs_tv_account_login_tips) != null);
        assertEquals("Wrong password.", tips(R.id.rs_tv_account_login_tips));
        click(R.id.rs_btn_account_login_change_type);
        type(R.id.rs_et_account_login_account, EMAIL);
        type(R.id.rs_et_account_login_vcode, "000000");
        click(R.id.rs_btn_account_login_sign_in);
        runUntil(() -> tips(R.id.rs_tv_account_login_tips) != null);
        assertEquals("Wrong verification code.", tips(R.id.rs_tv_account_login_tips));
        // Neither the wrong password, the wrong code nor the cancelled provider sign-in reached
        // Lua.
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.isEmpty());
        screen.onBackPressed();
        closeScreen();
        assertEquals(Arrays.asList("#2()"), Cocos2dxLuaJavaBridge.RECEIVED);
    }
}
