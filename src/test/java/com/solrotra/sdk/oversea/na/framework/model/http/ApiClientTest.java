package com.solrotra.sdk.oversea.na.framework.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.na.core.init.entity.InitData;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CustomApplication comes with the SDK core
public class ApiClientTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what reached the callback and whether it ran on the main thread. */
    private static class Recorder extends ApiCallback {
        final AtomicReference<Object> result = new AtomicReference<>();
        int status;
        boolean started;
        boolean onMain = true;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(int statusCode, ResponseData responseData) {
            status = statusCode;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            result.set(responseData);
        }

        @Override
        public void onFailure(Throwable error) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            result.set(error);
        }

        ResponseData reply() throws InterruptedException {
            Object value = await(result);
            assertTrue("not a reply: " + value, value instanceof ResponseData);
            assertTrue(started && onMain);
            return (ResponseData) value;
        }
    }

    private static Object await(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    @Test
    public void replyEnvelopeAndDataReachTheCallbackOnTheMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("app_ver", "1.0");
        Recorder init = new Recorder();
        ApiClient.getInstance().putWithTimeout(5, server.initUrl(), params, init);
        ResponseData initReply = init.reply();
        assertEquals(200, init.status);
        assertEquals(200, initReply.getCode());
        assertEquals("success", initReply.getMsg());
        // An object data arrives as its JSON text.
        ApiUrl.applyInitData(new Gson().fromJson(initReply.getData(), InitData.class));
        assertEquals(server.url("token"), ApiUrl.API_TOKEN);
        assertEquals(server.url("web/user_protocol"), ApiUrl.API_USER_PROTOCOL);

        // A string data arrives as the string itself; form params reach the server.
        Recorder token = new Recorder();
        ApiClient.getInstance().post(ApiUrl.API_TOKEN, null, token);
        String tokenValue = token.reply().getData();
        assertTrue(tokenValue.matches("t\\d+"));

        // postJson sends the map as a JSON object: the server reads the token from it.
        params.clear();
        params.put("token", tokenValue);
        params.put("uinfo", Base64.getEncoder().encodeToString("{\"new_uname\":\"hero\"}".getBytes(StandardCharsets.UTF_8)));
        Recorder check = new Recorder();
        ApiClient.getInstance().postJson(ApiUrl.API_CHECK_UNAME, params, check);
        assertEquals(200, check.reply().getCode());
        BackendServer.Hit hit = server.hits().get(server.hits().size() - 1);
        assertEquals("check_uname", hit.path);
        assertEquals(tokenValue, hit.params.get("token"));
    }

    @Test
    public void refusedConnectionOrUnreadableReplyGoesToOnFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        ApiClient.getInstance().get("http://127.0.0.1:" + port + "/token", null, refused);
        assertTrue(await(refused.result) instanceof Throwable);
        assertTrue(refused.onMain);

        Recorder html = new Recorder();
        ApiClient.getInstance().get(server.url("web/user_protocol"), null, html);
        assertTrue(await(html.result) instanceof Throwable);
    }

    @Test
    public void applyInitDataKeepsTheBuiltInUrlsWhenTheReplyLacksThem() {
        ApiUrl.API_INIT = "https://built.in/init/";
        ApiUrl.API_CHECK_UNAME = "https://built.in/valid-uname/";
        ApiUrl.API_USER_PROTOCOL = "https://built.in/protocol";
        ApiUrl.applyInitData(new Gson().fromJson(
                "{\"api\":{\"check_uname_api\":\"\",\"pay_order_api\":\"http://127.0.0.1:1/pay_order\"}}", InitData.class));
        assertEquals("https://built.in/init/", ApiUrl.API_INIT);
        assertEquals("https://built.in/valid-uname/", ApiUrl.API_CHECK_UNAME);
        assertEquals("https://built.in/protocol", ApiUrl.API_USER_PROTOCOL);
        assertEquals("http://127.0.0.1:1/pay_order", ApiUrl.API_PAY_ORDER);
    }

    @Test
    public void translationRepliesAreReadIntoTheirEntities() throws Exception {
        Recorder init = new Recorder();
        ApiClient.getInstance().putWithTimeout(5, server.initUrl(), null, init);
        InitData data = new Gson().fromJson(init.reply().getData(), InitData.class);
        String key = new JSONObject(new String(Base64.getDecoder().decode(data.getTranslation_key()), StandardCharsets.UTF_8)).getString("key");
        Map<String, String> params = new HashMap<>();
        params.put("q", "hello friend");
        params.put("source", "");
        params.put("target", "es");
        params.put("key", key);

        AtomicReference<Object> translated = new AtomicReference<>();
        ApiClient.getInstance().translate(server.url("google_translate"), params, new TranslateResultCallback() {
            @Override
            public void onSuccess(TranslateData value) {
                translated.set(value.getData().getTranslations().get(0).getTranslatedText());
            }

            @Override
            public void onFailure(Throwable exception) {
                translated.set(exception);
            }
        });
        assertEquals("hola amigo", await(translated));

        params.put("q", "안녕하세요");
        AtomicReference<Object> detected = new AtomicReference<>();
        ApiClient.getInstance().detectLanguage(server.url("google_detect"), params, new DetectCallback() {
            @Override
            public void onSuccess(DetectData value) {
                detected.set(value.getLanguage());
            }

            @Override
            public void onFailure(Throwable exception) {
                detected.set(exception);
            }
        });
        assertEquals("ko", await(detected));

        // An error reply (here a wrong key) has no translation: onFailure, not onSuccess.
        params.put("key", "wrong");
        AtomicReference<Object> refused = new AtomicReference<>();
        ApiClient.getInstance().translate(server.url("google_translate"), params, new TranslateResultCallback() {
            @Override
            public void onSuccess(TranslateData value) {
                refused.set(value);
            }

            @Override
            public void onFailure(Throwable exception) {
                refused.set(exception);
            }
        });
        assertTrue(await(refused) instanceof Throwable);
    }
}
