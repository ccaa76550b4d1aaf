/*
 * Runs the SDK's HTTP calls. Each public method picks a method, a timeout and a body format and
 * hands them to send, which makes the request on a pooled worker thread and passes the status and
 * body to a Reader. The backend methods go through request, whose Reader parses the code/msg/data
 * envelope; translate, detectLanguage and listLanguages bring their own Readers. Whatever the
 * Reader returns, or a failure carrying its exception, is posted to the main looper, giving one
 * result callback per call.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The SDK's HTTP client. Each request runs over HttpURLConnection on a background thread, and every
 * callback is posted to the main looper. get sends the params as a query string, post, postSafely
 * and put as a form body, postJson as a JSON object. Timeouts are in seconds. A failed connection,
 * or a reply that is not a JSON object, goes to onFailure; any other reply goes to onSuccess with
 * its HTTP status and envelope.
 */
public class ApiClient {

    /**
     * In seconds; send multiplies by 1000 for HttpURLConnection, so 15 becomes 15000 ms for both
     * the connect and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private static ApiClient instance;

    /**
     * A cached pool gives each request an idle thread or a new one, so requests run concurrently
     * and their results can arrive in any order; the threads are daemon threads named "ApiClient".
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance and one
     * thread pool.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void get(String url, Map<String, String> params, ApiCallback callback) {
        getWithTimeout(DEFAULT_TIMEOUT, url, params, callback);
    }

    public void getWithTimeout(int timeout, String url, Map<String, String> params, ApiCallback callback) {
        request("GET", timeout, url, params, false, callback);
    }

    public void post(String url, Map<String, String> params, ApiCallback callback) {
        postWithTimeout(DEFAULT_TIMEOUT, url, params, callback);
    }

    public void postWithTimeout(int timeout, String url, Map<String, String> params, ApiCallback callback) {
        request("POST", timeout, url, params, false, callback);
    }

    public void postJson(String url, Map<String, String> params, ApiCallback callback) {
        request("POST", DEFAULT_TIMEOUT, url, params, true, callback);
    }

    /**
     * Same as post: a form body with the default timeout.
     */
    public void postSafely(String url, Map<String, String> params, ApiCallback callback) {
        post(url, params, callback);
    }

    public void put(String url, Map<String, String> params, ApiCallback callback) {
        putWithTimeout(DEFAULT_TIMEOUT, url, params, callback);
    }

    public void putWithTimeout(int timeout, String url, Map<String, String> params, ApiCallback callback) {
        request("PUT", timeout, url, params, false, callback);
    }

    /**
     * The reply is {"data":{"translations":[{"translatedText":...}]}}; a reply without a
     * translation goes to onFailure.
     */
    public void translate(String url, Map<String, String> params, final TranslateResultCallback callback) {
        // Gson reads an empty body as null, so an error reply with no body fails the null check
        // below.
        send("POST", DEFAULT_TIMEOUT, url, params, false, (status, body) -> {
            TranslateData data = new Gson().fromJson(body, TranslateData.class);
            // Example: status 200 with {"data":{"translations":[]}} still throws, because the list
            // is empty; send catches the throw and turns it into onFailure.
            if (status != HttpURLConnection.HTTP_OK || data == null || data.getData() == null
                    || data.getData().getTranslations() == null || data.getData().getTranslations().isEmpty()) {
                throw new IOException("no translation in reply " + status + ": " + body);
            }
            return () -> callback.onSuccess(data);
        }, callback::onFailure);
    }

    /**
     * The reply is {"data":{"detections":[[{"language":...}]]}}; its first detection is delivered.
     */
    public void detectLanguage(String url, Map<String, String> params, final DetectCallback callback) {
        send("POST", DEFAULT_TIMEOUT, url, params, false, (status, body) -> {
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("detect failed " + status + ": " + body);
            }
            // Any missing level (no data, no detections, an empty outer or inner array) throws
            // here and ends in onFailure; only the first entry of the first detection group is
            // kept.
            JsonObject detection = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonArray("detections").get(0).getAsJsonArray().get(0).getAsJsonObject();
            DetectData data = new Gson().fromJson(detection, DetectData.class);
            return () -> callback.onSuccess(data);
        }, callback::onFailure);
    }

    /**
     * Delivers the reply's body as it came.
     */
    public void listLanguages(String url, Map<String, String> params, final SupportLanguageCallback callback) {
        send("GET", DEFAULT_TIMEOUT, url, params, false, (status, body) -> {
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("languages failed " + status + ": " + body);
            }
            return () -> callback.onSuccess(body);
        }, callback::onFailure);
    }

    private void request(String method, int timeout, String url, Map<String, String> params, boolean json,
                         final ApiCallback callback) {
        // Posted before the work is queued, so onStart reaches the main looper ahead of the result
        // that send posts later.
        runOnMain(callback::onStart);
        send(method, timeout, url, params, json, (status, body) -> {
            // Throws on a body that is not a JSON object, including an empty error body, which
            // ends in onFailure; a parsed body goes to onSuccess even for a 4xx or 5xx status.
            JSONObject reply = new JSONObject(body);
            // isNull is true both when data is absent and when it is JSON null; an object or array
            // becomes its JSON text and a string stays as it is.
            Object data = reply.isNull("data") ? null : reply.get("data");
            // A missing code becomes 0; a missing or null msg stays null.
            ResponseData responseData = new ResponseData(reply.optInt("code"),
                    reply.isNull("msg") ? null : reply.optString("msg"), data == null ? null : data.toString());
            return () -> callback.onSuccess(status, responseData);
        }, callback::onFailure);
    }

    /** Turns a reply into the callback to run on the main thread; throws when it can't be read. */
    private interface Reader {
        /**
         * Runs on the worker thread, while the returned Runnable runs on the main thread; throwing
         * is how a Reader reports a reply it cannot use.
         */
        Runnable read(int status, String body) throws Exception;
    }

    private void send(final String method, final int timeout, final String url, final Map<String, String> params,
                      final boolean json, final Reader reader, final Consumer<Throwable> onFailure) {
        executor.execute(() -> {
            Runnable delivery;
            try {
                // For JSON each param becomes a string field, or the body is an empty object when
                // params is null; otherwise the body is a form string, empty for a null or empty
                // map.
                String body = json ? new JSONObject(params == null ? Collections.emptyMap() : params).toString()
                        : formEncode(params);
                // Only GET puts the params in the URL; POST and PUT write them as the body.
                boolean inQuery = "GET".equals(method);
                // Example: a url ending "/p?a=1" with body "b=2" becomes "/p?a=1&b=2", a url
                // ending "/p" becomes "/p?b=2", and an empty body leaves the url unchanged.
                HttpURLConnection connection = (HttpURLConnection) new URL(inQuery && !body.isEmpty()
                        ? url + (url.contains("?") ? "&" : "?") + body : url).openConnection();
                try {
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(timeout * 1000);
                    connection.setReadTimeout(timeout * 1000);
                    if (!inQuery) {
                        // setDoOutput must come before getOutputStream; try-with-resources closes
                        // the stream before the response code is read.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", json ? "application/json; charset=UTF-8"
                                : "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    // For 4xx and 5xx the body comes from the error stream, which can be null;
                    // readAll then returns an empty string and the Reader decides the outcome.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    delivery = reader.read(status, readAll(in));
                } finally {
                    // Runs whether or not reading succeeded, so the connection is released before
                    // the result is posted.
                    connection.disconnect();
                }
            } catch (Throwable e) {
                // Throwable is caught, so URL, connection, encoding and Reader failures all reach
                // onFailure with the original exception.
                delivery = () -> onFailure.accept(e);
            }
            // One post per request: either the Reader's result or the failure.
            runOnMain(delivery);
        });
    }

    /**
     * Example: {"a":"x y","b":null} becomes "a=x+y&b="; pairs follow the map's iteration order,
     * and a null map gives an empty string.
     */
    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    /**
     * A null stream gives an empty string; otherwise it reads to the end in 4096-byte chunks,
     * decodes the bytes as UTF-8 and closes the stream.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * A new Handler on the main looper for each post; posts run in order on the main thread.
     */
    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
