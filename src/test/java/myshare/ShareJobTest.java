/*
 * Shares from Lua through MyShare, presses the share dialog's positive or negative button and
 * reads which numbered Lua function, if any, got the result. MyShare keeps a static is_init flag
 * across tests, so the @Before method resets it and each test calls initApp again once the
 * activity is up. A success goes to the id passed to shareToPlatform, and failCallback in the JSON
 * names the function called on failure.
 */
package myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.cocos2dx.lua.GameTestBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

/** Lua's share to Facebook (MyShare) through the SDK's share facade to the FACEBOOK/SHARE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends GameTestBase {

    /** A new process: MyShare has not captured the SDK's callback yet. */
    @Before
    public void newProcess() throws Exception {
        // The field is private and static, hence setAccessible and the null target.
        Field init = MyShare.class.getDeclaredField("is_init");
        init.setAccessible(true);
        init.set(null, false);
    }

    /** Shares from Lua and presses the share dialog's button. */
    private static void share(int id, String json, int button) throws InterruptedException {
        MyShare.shareToPlatform(id, json, "Facebook");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the record after taking the dialog means the next share's wait sees only its
        // own dialog.
        ShadowAlertDialog.reset();
        dialog.getButton(button).performClick();
    }

    @Test
    public void linkAndPhotoSharesReachLuaShareCallbackWith3001() throws Exception {
        launchAndInit();
        MyShare.initApp("");
        // Type 4 shares a link: success reports the URL as data to #11, and #12 must not be
        // called.
        share(11, "{\"type\":4,\"url\":\"https://example.org/x\",\"failCallback\":12}", DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> receivedStart("#11(") != null);
        assertEquals("#11({\"code\":3001,\"data\":\"https://example.org/x\",\"msg\":\"Share success\"})",
                receivedStart("#11("));
        String photo = new File(activity.getCacheDir(), "shot.png").getPath();
        share(13, "{\"type\":2,\"image\":\"" + photo + "\",\"image_url\":\"https://example.org/p.png\"}", DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> receivedStart("#13(") != null);
        assertTrue(receivedStart("#13(").contains("\"code\":3001,\"data\":\"file://" + photo + "\""));
        assertNull(receivedStart("#12("));
    }

    @Test
    public void shareBeforeInitReachesFailCallbackWithoutDialog() throws Exception {
        // With the server stopped, init cannot finish, so the share is refused before any dialog
        // and the message goes to failCallback 32.
        server.stop();
        launch();
        MyShare.initApp("");
        MyShare.shareToPlatform(31, "{\"type\":4,\"url\":\"https://example.org/x\",\"failCallback\":32}", "Facebook");
        runUntil(() -> receivedStart("#32(") != null);
        assertTrue(receivedStart("#32(").contains("Sdk not initialize!"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelledShareCallsNeitherLuaFunction() throws Exception {
        launchAndInit();
        MyShare.initApp("");
        share(41, "{\"type\":4,\"url\":\"https://example.org/x\",\"failCallback\":42}", DialogInterface.BUTTON_NEGATIVE);
        // There is no runUntil here because nothing should arrive; one idle runs what the click
        // posted, then the test checks that neither function was called.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(receivedStart("#41("));
        assertNull(receivedStart("#42("));
    }
}
