/*
 * Checks the HTTP layer without the game's activity. One test sends a GET to a BackendServer
 * endpoint whose reply cannot become ResponseData and expects onFailure. The other passes a parsed
 * InitData reply to ApiUrl.applyInitData and checks which static URLs change.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.na.core.init.entity.InitData;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CustomApplication comes with the SDK core
public class ApiClientTest {

    @Test
    public void unreadableReplyGoesToOnFailure() throws Exception {
        BackendServer server = BackendServer.start();
        AtomicReference<Object> result = new AtomicReference<>();
        try {
            ApiClient.getInstance().get(server.url("web/user_protocol"), null, new ApiCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, ResponseData responseData) {
                    result.set(responseData);
                }

                @Override
                public void onFailure(Throwable error) {
                    result.set(error);
                }
            });
            // Callbacks may be posted to the main looper, so the loop idles it and sleeps 10 ms
            // between checks. It stops once a result arrives or after 10 seconds; a timeout leaves
            // null, which fails the instanceof check.
            long end = System.currentTimeMillis() + 10000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // Stopping the server in finally releases it even when the wait throws.
            server.stop();
        }
        assertTrue("not a failure: " + result.get(), result.get() instanceof Throwable);
    }

    @Test
    public void applyInitDataKeepsTheBuiltInUrlsWhenTheReplyLacksThem() {
        // ApiUrl's fields are static and shared across tests, so they are first set to known
        // values.
        ApiUrl.API_INIT = "https://built.in/init/";
        ApiUrl.API_CHECK_UNAME = "https://built.in/valid-uname/";
        ApiUrl.API_USER_PROTOCOL = "https://built.in/protocol";
        // In this reply check_uname_api is an empty string and the init and protocol URLs are
        // absent. The asserts show that neither an empty nor a missing entry overrides a built-in
        // URL, while the non-empty pay_order_api replaces API_PAY_ORDER.
        ApiUrl.applyInitData(new Gson().fromJson(
                "{\"api\":{\"check_uname_api\":\"\",\"pay_order_api\":\"http://127.0.0.1:1/pay_order\"}}", InitData.class));
        assertEquals("https://built.in/init/", ApiUrl.API_INIT);
        assertEquals("https://built.in/valid-uname/", ApiUrl.API_CHECK_UNAME);
        assertEquals("https://built.in/protocol", ApiUrl.API_USER_PROTOCOL);
        assertEquals("http://127.0.0.1:1/pay_order", ApiUrl.API_PAY_ORDER);
    }
}
