/*
 * Robolectric tests that log in through the game, then drive the float ball and float window with
 * taps, drags and typed text, checking pages, toasts, dialogs and the server's replies. The ball
 * is found among the views the game's window manager holds. Touches are dispatched to it, and the
 * main looper is idled so that posted work runs before each check. Opening the window reads the
 * next activity the game started and builds RSFloatWindowActivity from that intent, replacing
 * windowController and window. closeWindow must run before the window is opened again, and the
 * page helpers act on the current window by view id.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.BindEmailFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.MoreFragment;
import com.solrotra.sdk.oversea.google.user.RSGGUser;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.module.floatwindow.activity.RSFloatWindowActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The float ball over the game and the float window it opens, as a player uses them after Lua's
 * login, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowJobTest extends GameTestBase {

    /**
     * Both are null until startWindow runs and are replaced each time the window opens, so the
     * click, type and page helpers need an open window.
     */
    private ActivityController<RSFloatWindowActivity> windowController;
    private RSFloatWindowActivity window;

    /** The ball's view, or null. */
    private View ball() {
        View icon = added(R.id.rs_iv_float_ball_icon);
        // getRootView gives the top view of the window holding the icon, which is the whole ball
        // that receives touches.
        return icon == null ? null : icon.getRootView();
    }

    /** The view with this id in a window the game's window manager was given, or null. */
    private View added(int id) {
        ShadowWindowManagerImpl manager = Shadow.extract(activity.getWindowManager());
        // Searches every view the game's window manager was given and returns the first match, so
        // if two added windows both hold the id, the earlier one wins.
        for (View view : manager.getViews()) {
            if (view.findViewById(id) != null) return view.findViewById(id);
        }
        return null;
    }

    private boolean ballShown() {
        View ball = ball();
        // A ball that is found but no longer attached counts as hidden.
        return ball != null && ball.isAttachedToWindow();
    }

    /** Whether the ball shows its red dot, expanded or folded to the edge. */
    private boolean redDot() {
        View ball = ball();
        // Any one of the three dots being visible counts. ball() must be non-null here, so callers
        // check ballShown first.
        return ball.findViewById(R.id.rs_iv_float_ball_red_point).getVisibility() == View.VISIBLE
                || ball.findViewById(R.id.rs_iv_float_ball_red_point_hide_left).getVisibility() == View.VISIBLE
                || ball.findViewById(R.id.rs_iv_float_ball_red_point_hide_right).getVisibility() == View.VISIBLE;
    }

    private void touch(View view, int action) {
        // The default point is (20, 300) in the ball's own coordinates.
        touch(view, action, 20, 300);
    }

    private void touch(View view, int action, float x, float y) {
        // obtain(downTime 0, eventTime 0, action, x, y, metaState 0) applies no offset, so the raw
        // coordinates equal x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling runs whatever the touch posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player taps the ball; the window the game starts is brought up. */
    private void openWindowByTap() throws InterruptedException {
        runUntil(this::ballShown);
        // Down and then up at the same point make a tap rather than a drag.
        touch(ball(), MotionEvent.ACTION_DOWN);
        touch(ball(), MotionEvent.ACTION_UP);
        // getNextStartedActivity removes and returns the intent the tap started. If the tap
        // started nothing, it returns null and startWindow fails.
        startWindow(shadowOf(activity).getNextStartedActivity());
    }

    private void startWindow(Intent intent) {
        // Checks that the game is starting the float window and not some other screen.
        assertEquals(RSFloatWindowActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume until it is visible.
        windowController = Robolectric.buildActivity(RSFloatWindowActivity.class, intent).setup();
        window = windowController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player closes the window with its shrink button; the host stops it. */
    private void closeWindow() {
        // The shrink button only finishes the window.
        click(R.id.rs_ibtn_fw_shrink);
        assertTrue(window.isFinishing());
        // Robolectric does not run the lifecycle after finish, so the test pauses, stops and
        // destroys the window as a host would.
        windowController.pause().stop().destroy();
    }

    private void reopen() throws InterruptedException {
        closeWindow();
        openWindowByTap();
    }

    /** What the success page says after the operation named. */
    private String done(int operation) {
        // Joins the operation text and the success text with one space, as the success page shows
        // them.
        return window.getString(operation) + " " + window.getString(R.string.rastar_sdk_success_with_exclamation_mark);
    }

    private Fragment page() {
        // Whatever fragment currently fills the window's container.
        return window.getSupportFragmentManager().findFragmentById(R.id.rs_fl_fw_container);
    }

    private void click(int id) {
        // Fails with NullPointerException if the id is not in the window's current layout.
        window.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) window.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** Waits for the success page and returns what it says. */
    private String success() throws InterruptedException {
        // The success page is shown only after the server answers, so the test polls until its
        // text view exists.
        runUntil(() -> window.findViewById(R.id.rs_tv_float_success_page_operation) != null);
        return text(R.id.rs_tv_float_success_page_operation);
    }

    @Test
    public void ballShowsAfterLoginHidesShowsAndATapOpensTheAccountPage() throws Exception {
        launchAndInit();
        login();
        runUntil(this::ballShown);
        // The ball leaves with the game's activity and comes back with it, unless Lua hid it.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ballShown());
        controller.resume();
        runUntil(this::ballShown);
        // A hide from Lua must last through a later pause and resume.
        AppActivity.hideFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ballShown());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ballShown());
        // Showing again lets the ball come back; openWindowByTap waits for it.
        AppActivity.showFloatBall();
        openWindowByTap();
        assertTrue(page() instanceof AccountManagerFragment);
        // The window covers the game: the ball stays off screen until it closes.
        assertFalse(ballShown());
    }

    @Test
    public void ballDroppedOnTheHideTargetHidesOnceThePlayerConfirms() throws Exception {
        launchAndInit();
        login();
        runUntil(this::ballShown);
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN);
        // The first move starts a drag, and the hide target becomes visible only during a drag.
        touch(ball, MotionEvent.ACTION_MOVE, 120, 400);
        Rect target = new Rect();
        // getGlobalVisibleRect returns true only when the target is on screen, and it fills the
        // target's screen rectangle.
        assertTrue(added(R.id.rs_iv_float_ball_hide_icon).getGlobalVisibleRect(target));
        touch(ball, MotionEvent.ACTION_MOVE, target.centerX(), target.centerY());
        // Releasing on the target's centre drops the ball there, which asks the player to confirm.
        touch(ball, MotionEvent.ACTION_UP, target.centerX(), target.centerY());
        // The latest dialog is that confirmation; its positive button hides the ball.
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ballShown());
    }

    @Test
    public void luaOpensTheGuestsAccountPageOnlyAfterLogin() throws Exception {
        launchAndInit();
        // Before login, asking for the window starts no activity.
        AppActivity.openFlowWindow(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        login();
        openFromLua(1);
        assertTrue(page() instanceof AccountManagerFragment);
        // A guest has linked nothing.
        assertFalse(window.findViewById(R.id.rs_tv_float_account_manager_google_status).isShown());
        assertFalse(window.findViewById(R.id.rs_tv_float_account_manager_facebook_status).isShown());
        click(R.id.rs_tv_float_account_manager_user_protocol);
        // Each protocol link loads its server page in a full-screen web view dialog.
        assertEquals(server.url("web/user_protocol"), dialogUrl());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.rs_tv_float_account_manager_private_protocol);
        assertEquals(server.url("web/privete_protocol"), dialogUrl());
        // The player backs out of Google's sign-in: nothing is bound.
        RSGGUser.setCancelled(true);
        try {
            click(R.id.rs_ll_float_account_manager_google);
        } finally {
            RSGGUser.setCancelled(false);
        }
        assertEquals(window.getString(R.string.rastar_sdk_user_canceled), ShadowToast.getTextOfLatestToast());
        // After the cancel, the account page stays open with a toast.
        assertTrue(page() instanceof AccountManagerFragment);
        closeWindow();
        // Types 2 and 3 open the bind e-mail page and the more page.
        openFromLua(2);
        assertTrue(page() instanceof BindEmailFragment);
        closeWindow();
        openFromLua(3);
        assertTrue(page() instanceof MoreFragment);
        // Opened on "more", the window still opens the account page from its first row.
        tapRow(0);
        assertTrue(page() instanceof AccountManagerFragment);
    }

    /** The player taps this row of the window's menu. */
    private void tapRow(int row) {
        ListView menu = (ListView) window.findViewById(R.id.rs_lv_fw_menu);
        // performItemClick needs a row view, which the adapter builds here with no view to reuse.
        // The row index also serves as the id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the "more" row the player opens the first item, the customer-service page. */
    private WebView openServicePage() {
        // The last menu row is the more page.
        tapRow(((ListView) window.findViewById(R.id.rs_lv_fw_menu)).getCount() - 1);
        assertTrue(page() instanceof MoreFragment);
        GridView items = (GridView) window.findViewById(R.id.rs_fw_gv_fragment_float_more_items);
        // The first grid item is the customer-service entry.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) window.findViewById(R.id.rs_fw_wv_fragment_web);
    }

    @Test
    public void aFailedImageLeavesTheProtocolPageWithoutItsRetryTip() throws Exception {
        launchAndInit();
        login();
        openFromLua(1);
        click(R.id.rs_tv_float_account_manager_user_protocol);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.rs_wv_full_webview_dialog);
        // The proxy answers false to isForMainFrame and null to everything else, so calling any
        // other method that returns a primitive would throw NullPointerException.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        // The WebView loads the page, one image of it fails, the page finishes.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calls the client in the order a WebView would: start, an error for a subresource, then
        // finish.
        client.onPageStarted(web, dialogUrl(), null);
        client.onReceivedError(web, image, null);
        client.onPageFinished(web, dialogUrl());
        // An error that is not for the main frame must not show the retry tip.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.rs_tv_full_webview_dialog_user_tips).isShown());
    }

    /** Lua opens the window on the page of the given type. */
    private void openFromLua(int type) {
        AppActivity.openFlowWindow(type);
        shadowOf(Looper.getMainLooper()).idle();
        startWindow(shadowOf(activity).getNextStartedActivity());
    }

    private String dialogUrl() {
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.rs_wv_full_webview_dialog);
        // The last URL loaded into the latest dialog's web view.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The server holds customer-service messages when the player logs in: the ball shows its dot. */
    private void loginWithMessages(int count) throws InterruptedException {
        // The count is set before launch, so the first poll after login already sees the messages.
        server.setNoticeCount(count);
        launchAndInit();
        login();
        // The && makes redDot run only once the ball is shown.
        runUntil(() -> ballShown() && redDot());
    }

    @Test
    public void badgeShowsWhileTheServerHasACustomerServiceMessage() throws Exception {
        loginWithMessages(2);
        // With the count cleared, the dot must go away at the next poll.
        server.setNoticeCount(0);
        // The next poll is ten minutes after the last answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        runUntil(() -> !redDot());
    }

    @Test
    public void morePageOpensCustomerServiceAndClearsTheBadge() throws Exception {
        loginWithMessages(1);
        openWindowByTap();
        String url = shadowOf(openServicePage()).getLastLoadedUrl();
        // The url is the assertion message, so a failure shows the address that was actually
        // loaded.
        assertTrue(url, url.startsWith(server.url("web/service_side")) && url.endsWith("&theme=light"));
        closeWindow();
        runUntil(this::ballShown);
        // Opening customer service clears the dot, and it is still clear after the ball comes
        // back.
        assertFalse(redDot());
    }

    @Test
    public void servicePageTakesItsOwnDialogsAndTheBridgeLogsNoToken() throws Exception {
        launchAndInit();
        login();
        openWindowByTap();
        WebView web = openServicePage();
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        String url = shadowOf(web).getLastLoadedUrl();
        // The page's confirm and prompt are answered by the window's own dialogs, not the web view's.
        assertTrue(client.onJsConfirm(web, url, "Leave?", ShadowJsPromptResult.newInstance()));
        ShadowDialog.getLatestDialog().dismiss();
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        assertTrue(client.onJsPrompt(web, url, "Name?", "", prompt));
        // The player taps beside the prompt: the page is answered.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
        ((SdkWebJsInterface) shadowOf(web).getJavascriptInterface("webUtils")).syncSdkAccount("1001", "tok-1001");
        // Checks every recorded log line, and fails with that line if the token appears in it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("tok-1001"));
    }

    /** After login the player binds a platform from its row on the account page, then reopens it. */
    private void bindPlatformAndReopen(int row, int name) throws InterruptedException {
        launchAndInit();
        login();
        openWindowByTap();
        click(row);
        // Binding from the row ends on the success page for that platform.
        assertEquals(done(name), success());
        // Reopening shows the account page with the new binding.
        reopen();
    }

    @Test
    public void bindGoogleFromTheAccountPageOnce() throws Exception {
        bindPlatformAndReopen(R.id.rs_ll_float_account_manager_google, R.string.rastar_sdk_bind_google);
        click(R.id.rs_ll_float_account_manager_google);
        // A second tap only shows a toast that the account is already bound.
        assertEquals(window.getString(R.string.rastar_sdk_already_bound_google), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindFacebookFromTheAccountPageHidesGoogle() throws Exception {
        bindPlatformAndReopen(R.id.rs_ll_float_account_manager_facebook, R.string.rastar_sdk_bind_facebook);
        // After binding Facebook, its status shows and the Google row is hidden.
        assertTrue(window.findViewById(R.id.rs_tv_float_account_manager_facebook_status).isShown());
        assertFalse(window.findViewById(R.id.rs_ll_float_account_manager_google).isShown());
    }

    /** After login the player opens the window and its bind e-mail page. */
    private void openBindEmailPage() throws InterruptedException {
        launchAndInit();
        login();
        openWindowByTap();
        // The Rastar row leads to the bind e-mail page while no e-mail is bound.
        click(R.id.rs_ll_float_account_manager_rastar);
    }

    @Test
    public void bindEmailWithTheMailedCodeThenChangeThePasswordAndTheEmail() throws Exception {
        openBindEmailPage();
        // Requests a code for the address, then binds using the code the server mailed.
        bind(askCode("player@mail.test"), "first1");
        assertEquals(done(R.string.rastar_sdk_bind_email), success());

        reopen();
        // The address is masked to its first two letters and four stars: player becomes pl****.
        assertTrue(text(R.id.rs_tv_float_bind_manager_email).endsWith(" pl****@mail.test"));
        click(R.id.rs_ll_float_account_manager_change_pwd);
        // Changing the password first needs a code mailed to the bound address.
        enterMailedCode("player@mail.test");
        runUntil(() -> window.findViewById(R.id.rs_et_float_change_pwd_pwd) != null);
        type(R.id.rs_et_float_change_pwd_pwd, "second2");
        // Different passwords are refused with a tip and no request.
        type(R.id.rs_et_float_change_pwd_confirm_pwd, "second3");
        click(R.id.rs_btn_float_change_pwd_submit);
        assertEquals(window.getString(R.string.rastar_sdk_two_times_pwd_no_match), text(R.id.rs_float_change_pwd_tips));
        // With matching passwords, the change goes through.
        type(R.id.rs_et_float_change_pwd_confirm_pwd, "second2");
        click(R.id.rs_btn_float_change_pwd_submit);
        assertEquals(window.getString(R.string.rastar_sdk_reset_pwd_success), success());

        reopen();
        click(R.id.rs_ll_float_account_manager_change_email);
        // Changing the e-mail also starts with a code sent to the old address, and then opens the
        // bind page for the new one.
        enterMailedCode("player@mail.test");
        runUntil(() -> window.findViewById(R.id.rs_et_float_bind_email_email) != null);
        bind(askCode("new@mail.test"), "third3");
        assertEquals(done(R.string.rastar_sdk_change_bound_email), success());
        reopen();
        // The new address shows as ne****: the same four stars follow the first two letters, even
        // though new has only three.
        assertTrue(text(R.id.rs_tv_float_bind_manager_email).endsWith(" ne****@mail.test"));
    }

    @Test
    public void wrongCodesAreRefusedWithTheServersMessage() throws Exception {
        openBindEmailPage();
        askCode("player@mail.test");
        // "0" is never a mailed code, so the server refuses it.
        bind("0", "first1");
        // The tip shows the server's message as it was sent.
        runUntil(() -> text(R.id.rs_tv_float_bind_email_tips).equals("Wrong verification code."));
        // A refused code must not reach the success page.
        assertNull(window.findViewById(R.id.rs_tv_float_success_page_operation));
    }

    @Test
    public void aRefusedCodeLeavesTheResendCountdownRunning() throws Exception {
        openBindEmailPage();
        bind(askCode("player@mail.test"), "first1");
        success();
        reopen();
        click(R.id.rs_ll_float_account_manager_change_pwd);
        // Sending a code disables the send button while the resend countdown runs.
        click(R.id.rs_btn_float_verify_code_send);
        runUntil(() -> text(R.id.rs_tv_verify_code_error_tips).equals("The code has been sent."));
        type(R.id.rs_et_float_verify_code_vcode, "0");
        click(R.id.rs_btn_float_verify_code_next);
        runUntil(() -> text(R.id.rs_tv_verify_code_error_tips).equals("Wrong verification code."));
        // A wrong code does not reset the countdown, so the button is still disabled.
        assertFalse(window.findViewById(R.id.rs_btn_float_verify_code_send).isEnabled());
    }

    /** On the bind page: asks for a code for the address; returns the code mailed. */
    private String askCode(String email) throws InterruptedException {
        type(R.id.rs_et_float_bind_email_email, email);
        click(R.id.rs_btn_float_bind_email_get_code);
        // Waits until the server has recorded a code for this address.
        runUntil(() -> server.lastCode(email) != null);
        return server.lastCode(email);
    }

    private void bind(String code, String password) {
        // Fills both fields first, since the bind button reads them when tapped.
        type(R.id.rs_et_float_bind_email_verification_code, code);
        type(R.id.rs_et_float_bind_email_pwd, password);
        click(R.id.rs_btn_float_bind_email_bind);
    }

    /** On the code page: asks for a code, and enters the one mailed to the bound address. */
    private void enterMailedCode(String email) throws InterruptedException {
        click(R.id.rs_btn_float_verify_code_send);
        // Waits for the server to hold the mailed code before typing it.
        runUntil(() -> server.lastCode(email) != null);
        type(R.id.rs_et_float_verify_code_vcode, server.lastCode(email));
        click(R.id.rs_btn_float_verify_code_next);
    }
}
