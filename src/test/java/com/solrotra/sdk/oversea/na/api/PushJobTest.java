/*
 * Drives local notification scheduling and push-token reporting through the SDK's public proxy.
 * Outcomes are checked on Robolectric's shadow NotificationManager and on the requests the
 * BackendServer recorded. Each notification test schedules an event with a 5 or 10 second delay
 * and advances the paused main looper in two idleFor steps: the first lands just before the delay
 * and the second just after. Token tests hand a token to the core and wait for a
 * report_firebase_token request that carries the expected role. Every test starts with
 * launchAndInit from GameTestBase.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import standin.BackendServer;

/** Local push notifications set and cancelled through the SDK; the push token report. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends GameTestBase {

    @Test
    public void scheduledEventShowsItsNotificationAndCancelledOneDoesNot() throws Exception {
        launchAndInit();
        RastarSDKProxy.getInstance().setNormalClientPushEvent(3, "Energy", "Your energy is full", 5, true);
        RastarSDKProxy.getInstance().setNormalClientPushEvent(4, "Gift", "A gift waits", 5, true);
        RastarSDKProxy.getInstance().cancelNormalClientPushEvent(4);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // After 4 of the 5 seconds nothing may show yet. The next idleFor brings the total to 6
        // seconds, so event 3 fires while event 4, cancelled before any time passed, stays absent,
        // giving a size of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, notifications.size());
        // The notification is posted with an empty tag and the event id as its notification id, so
        // the pair "" and 3 retrieves it.
        Notification shown = notifications.getNotification("", 3);
        assertNotNull(shown);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        // Cancelling a shown event takes its notification away.
        RastarSDKProxy.getInstance().cancelNormalClientPushEvent(3);
        assertEquals(0, notifications.size());
    }

    @Test
    public void eventSetAgainWithALongerDelayShowsAfterTheNewDelay() throws Exception {
        launchAndInit();
        RastarSDKProxy.getInstance().setNormalClientPushEvent(3, "Energy", "Your energy is full", 5, true);
        // Setting id 3 again replaces the 5 second schedule. The checks at 9 and then 11 seconds
        // show that the old delay no longer fires and the new one does.
        RastarSDKProxy.getInstance().setNormalClientPushEvent(3, "Energy", "Your energy is full", 10, true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(notifications.getNotification("", 3));
    }

    @Test
    public void eventShowsInAnAppWhoseManifestHasNoMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the manifest meta-data before launch means the SDK finds a null Bundle while
        // scheduling; the test passes only if the notification still appears after 6 seconds.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        launchAndInit();
        RastarSDKProxy.getInstance().setNormalClientPushEvent(3, "Energy", "Your energy is full", 5, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("", 3);
        assertNotNull(shown);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushTokenIsReportedWhenEnteringTheGame() throws Exception {
        launchAndInit();
        login();
        // Firebase hands the app a new token (the messaging service calls the core).
        RastarSdkCore.getInstance().onFirebaseTokenRefresh(activity, "fcm-token-1");
        // The token arrives before any role is known, and submitting role r1 on server s1 is what
        // makes the report go out. Its uinfo parameter holds the token in a form that
        // SDKUtils.decodeSpecial turns back into readable text.
        AppActivity.submitRoleData("r1", "Hero", "10", "s1", "Server 1", 1);
        runUntil(() -> reported("r1") != null);
        assertEquals("s1", reported("r1").params.get("server_id"));
        assertTrue(SDKUtils.decodeSpecial(reported("r1").params.get("uinfo")).contains("fcm-token-1"));
    }

    @Test
    public void tokenRefreshedInGameIsReportedWithTheRoleInPlay() throws Exception {
        launchAndInit();
        login();
        AppActivity.submitRoleData("r5", "Hero", "10", "s5", "Server 5", 1);
        // Waiting for the online_data_init request makes sure the role is taken in before the
        // token changes, so the report must carry role r5 and server s5.
        runUntil(() -> hitCount("online_data_init") > 0);
        RastarSdkCore.getInstance().onFirebaseTokenRefresh(activity, "fcm-token-2");
        runUntil(() -> reported("r5") != null);
        assertEquals("s5", reported("r5").params.get("server_id"));
    }

    /**
     * Scans every recorded request in order and returns the first report_firebase_token hit whose
     * role_id matches, or null while none has arrived; runUntil polls it until it is non-null.
     */
    private BackendServer.Hit reported(String roleId) {
        for (BackendServer.Hit hit : server.hits()) {
            if (hit.path.equals("report_firebase_token") && roleId.equals(hit.params.get("role_id"))) return hit;
        }
        return null;
    }
}
