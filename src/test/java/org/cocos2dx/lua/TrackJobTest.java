package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.BackendServer;

/** Role reports and online time and event tracking to AppsFlyer, from Lua. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobTest extends GameTestBase {

    /** The last request to the endpoint, or null. */
    private BackendServer.Hit last(String path) {
        // Scans from the end, so the latest hit wins: after a create and then a level-up
        // role_action, the up_level one is returned.
        List<BackendServer.Hit> hits = server.hits();
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (hits.get(i).path.equals(path)) return hits.get(i);
        }
        return null;
    }

    /**
     * Same newest-first scan over a copy of the tracked events; null lets tests assert that an
     * event never fired.
     */
    private static AppsFlyerLib.Event tracked(String name) {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getTrackedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) return events.get(i);
        }
        return null;
    }

    @Test
    public void enterGameReportsRoleAndHoldsOnlineTimeEvery40s() throws Exception {
        launchAndInit();
        login();
        AppActivity.submitRoleData("r1", "Hero", "10", "s1", "Server 1", 1);
        // Both requests are awaited because they arrive separately from the HTTP client's thread;
        // type 1 is expected to report "enter".
        runUntil(() -> last("online_data_init") != null && last("role_action") != null);
        assertEquals("enter", last("role_action").params.get("action"));
        assertEquals("r1", last("online_data_init").params.get("role_id"));
        assertEquals(0, hitCount("online_data_hold"));
        // Moving the looper clock 40 s fires one hold; runUntil then waits for its request to
        // land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        runUntil(() -> hitCount("online_data_hold") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        runUntil(() -> hitCount("online_data_hold") == 2);
        // Each hold carried the token init gave, so the server never asked to start again.
        assertEquals(1, hitCount("online_data_init"));
        // Logging out stops the reports.
        RastarSDKProxy.getInstance().userLogout();
        // Two more holds would be due in 80 s if reports kept running; the 1 s sleep lets any
        // request still in flight arrive before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        Thread.sleep(1000);
        assertEquals(2, hitCount("online_data_hold"));
    }

    @Test
    public void enterGameIsReportedWhenTheLoginCarriesNoUserDetail() throws Exception {
        server.omitUserDetail();
        launchAndInit();
        login();
        AppActivity.submitRoleData("r6", "Hero", "10", "s1", "Server 1", 1);
        runUntil(() -> last("role_action") != null);
        assertEquals("enter", last("role_action").params.get("action"));
    }

    @Test
    public void expiredOnlineSessionStartsAgain() throws Exception {
        launchAndInit();
        login();
        AppActivity.submitRoleData("r4", "Hero", "10", "s1", "Server 1", 1);
        runUntil(() -> hitCount("online_data_init") == 1);
        // The hold that meets the expired session still counts as a hit, so after the next 40 s
        // there are two holds: the refused one and the one on the new token.
        server.expireOnline();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        runUntil(() -> hitCount("online_data_init") == 2);
        // The new session's token holds again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        runUntil(() -> hitCount("online_data_hold") == 2);
        assertEquals(2, hitCount("online_data_init"));
    }

    @Test
    public void createAndLevelUpReachServerAndAppsFlyer() throws Exception {
        launchAndInit();
        login();
        // Type 0 is expected to give "create" on the server and Create_Role at AppsFlyer.
        AppActivity.submitRoleData("r2", "Mage", "1", "s1", "Server 1", 0);
        runUntil(() -> last("role_action") != null);
        assertEquals("create", last("role_action").params.get("action"));
        assertNotNull(tracked("Create_Role"));
        AppActivity.submitRoleData("r2", "Mage", "2", "s1", "Server 1", 2);
        // Waits for the latest role_action to change, since the create hit is already there.
        runUntil(() -> "up_level".equals(last("role_action").params.get("action")));
        assertEquals("2", tracked("Level_Up").values.get("role_Level"));
        assertNull(tracked("level_2"));
    }

    @Test
    public void beforeLoginRoleDataReachesOnlyAppsFlyer() throws Exception {
        launchAndInit();
        AppActivity.submitRoleData("r3", "Rogue", "19", "s1", "Server 1", 0);
        AppActivity.submitRoleData("r3", "Rogue", "20", "s1", "Server 1", 2);
        AppActivity.submitRoleData("r3", "Rogue", "20", "s1", "Server 1", 1);
        AppActivity.submitRoleData("r3", "Rogue", "20", "s1", "Server 1", 6);
        // Type 6 is sent last, so once its tutorial event shows, the earlier ones have been
        // tracked too.
        runUntil(() -> tracked("af_tutorial completion") != null);
        // Level 20 is in the assets' list of levels reported on their own.
        assertNotNull(tracked("level_20"));
        login();
        // Role data sent before login is not replayed to the server after it.
        assertNull(last("role_action"));
        assertEquals(0, hitCount("online_data_init"));
    }

    @Test
    public void eventFromLuaReachesAppsFlyerWithItsValues() throws Exception {
        launchAndInit();
        AppActivity.submitAppsFlyerData("af_purchase_t", "{\"af_revenue\":9.99,\"af_currency\":\"USD\"}");
        runUntil(() -> tracked("af_purchase_t") != null);
        // The JSON number 9.99 comes back as the string "9.99".
        assertEquals("9.99", tracked("af_purchase_t").values.get("af_revenue"));
        assertEquals("USD", tracked("af_purchase_t").values.get("af_currency"));
    }
}
