/*
 * Logs in, takes the access token from the login result Lua received and opens the customer
 * service page from Lua. It then checks that ServiceCenterActivity loads the service URL with that
 * token and JavaScript enabled, and that the title bar's right button finishes the page.
 */
package com.solrotra.sdk.oversea.na.framework.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.solrotra.sdk.oversea.en.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lua opens the customer service page for the logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobTest extends GameTestBase {

    @Test
    public void luaOpensThePlayersServicePageWhichClosesOnTheCloseButton() throws Exception {
        launchAndInit();
        login();
        String verified = receivedStart("#1(");
        // Lua receives the login result as "#1(" followed by JSON and ")", so dropping the first 3
        // characters and the last one leaves the JSON object.
        String token = new JSONObject(verified.substring(3, verified.length() - 1)).getString("token");
        AppActivity.openSdkCustomerService();
        // The activity start is queued on the main looper, so the looper must run before the
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start but does not run it, so the page is built from the
        // recorded intent.
        ServiceCenterActivity page = Robolectric.buildActivity(ServiceCenterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.rs_fw_wv_fragment_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("web/service_center?")) && url.contains("access_token=" + token));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        page.findViewById(R.id.rs_ibtn_title_bar_right).performClick();
        assertTrue(page.isFinishing());
    }
}
