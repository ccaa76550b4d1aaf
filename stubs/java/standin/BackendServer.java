/*
 * Stand-in for the SDK's backend server, which can't be had here. One small HTTP server on
 * 127.0.0.1 at a free port answers every endpoint the app's jobs reach, in the {code, msg, data}
 * envelope that ApiClient reads: init (its api section points every endpoint at this server), the
 * one-time token, accounts with their bindings, passwords and e-mailed verification codes, orders
 * and their receipts (a pay order's subject is a product of standin.PlayStore's catalogue, at its
 * price), the track, push and customer-service endpoints, and the translation endpoints in the
 * public translation API's shape (a small word table; detection from the script of the text).
 * Everything is kept in memory and checked. Tests read the codes it "mails" (lastCode), the
 * requests it got (hits) and the orders it issued (orders); an order offers web pay only when a
 * test's own call (offerWebPay) says so.
 */
package standin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BackendServer {

    /** The error codes the client tells apart. */
    private static final int WRONG_PASSWORD = 6001, FROZEN = 6002, UNKNOWN_ACCOUNT = 6004, WRONG_CODE = 6005,
            TAKEN = 6006, BAD_TOKEN = 4001, BAD_REQUEST = 4002, UNKNOWN_ORDER = 4003, FORBID_PAY = 1524,
            ORDER_NOT_FOUND = 400001, TIME_SKEW = 1002, ONLINE_EXPIRED = 200001;

    /**
     * The init reply's api section gives each endpoint as name_api at /name; those that no job
     * reaches get the 404 reply.
     */
    private static final String[] ENDPOINTS = {"init", "check_uname", "token", "account_register",
            "user_silent_login", "user_login", "account_pwd_login", "channel_login", "user_verify_bind_email",
            "send_code", "email_register", "account_email_reg", "user_bind", "user_unbind", "bind_email_with_uname",
            "change_bind", "change_email_pwd", "change_pwd", "verify_code", "change_uname", "user_thaw",
            "guest_bind_uname", "cs_notice_num", "pay_order", "query_order_status", "report_firebase_token",
            "run_log", "enter_game", "error_log", "role_action", "device_collect", "tow_day_login",
            "get_server_timestamp", "online_data_init", "online_data_hold", "google_translate", "google_detect",
            "google_language"};
    private static final String[] WEB_PAGES = {"user_protocol", "privete_protocol", "service_center",
            "gift_center", "service_side"};
    /** The bind_info keys by bind_type (1 game center, 2 Google, 3 Facebook, 4 e-mail, 5 Twitter). */
    private static final String[] BIND_KEYS = {null, "game_center", "google_play", "face_book", "email", "twitter"};
    /** The translation word table: the first row names the languages. */
    private static final String[][] WORDS = {
            {"en", "es", "fr", "de", "ko", "ja"},
            {"hello", "hola", "bonjour", "hallo", "안녕하세요", "こんにちは"},
            {"thanks", "gracias", "merci", "danke", "감사합니다", "ありがとう"},
            {"friend", "amigo", "ami", "freund", "친구", "友達"},
            {"world", "mundo", "monde", "welt", "세계", "世界"},
            {"game", "juego", "jeu", "spiel", "게임", "ゲーム"},
            {"yes", "sí", "oui", "ja", "네", "はい"},
            {"no", "no", "non", "nein", "아니요", "いいえ"}};

    /** One request as it reached the server: the endpoint name (the path without "/") and its params. */
    public static class Hit {
        public final String path;
        public final Map<String, String> params;

        Hit(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static class Account {
        final String uid;
        String uname;
        String pwd;
        boolean frozen;
        final Map<String, String> bindV = new LinkedHashMap<>();
        final Map<String, String> bindVInfo = new LinkedHashMap<>();

        Account(String uid) {
            this.uid = uid;
        }

        void bind(String key, String value, String info) {
            bindV.put(key, value);
            bindVInfo.put(key, info);
        }

        boolean wrongPassword(JsonObject u) {
            return pwd == null || !pwd.equals(str(u, "pwd"));
        }
    }

    private static class Order {
        String no, uid, productId, amount, currency;
        boolean paid;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final String translationKey = "tk" + Math.abs(random.nextLong());
    private final List<Hit> hits = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> onlineTokens = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verifiedEmails = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private String lastFrozenUid;
    private String webPayDevice;
    private int noticeCount;
    private boolean noUserDetail;
    /** The init reply's exit dialog (a picture and the page it opens): none unless a test sets it. */
    private JsonObject exitDialog;
    private int nextId = 1000;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    /**
     * Points the app at a server through its own setting: rs_sdk_config's init_url, kept because
     * rs_sdk_region is "en".
     */
    public static void pointAppAt(Context context, String initUrl) {
        context.getSharedPreferences("rs_sdk_config", Context.MODE_PRIVATE).edit()
                .putString("rs_sdk_region", "en").putString("init_url", initUrl).commit();
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public String initUrl() {
        return url("init");
    }

    public synchronized List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    /** The last verification code mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        return codes.get(email);
    }

    /** The orders issued, in their order, by order number: whether each is paid. */
    public synchronized Map<String, Boolean> orders() {
        Map<String, Boolean> issued = new LinkedHashMap<>();
        orders.forEach((no, order) -> issued.put(no, order.paid));
        return issued;
    }

    /** Only a test calls this: from then on an order offers web pay to the device with this id. */
    public synchronized void offerWebPay(String deviceId) {
        webPayDevice = deviceId;
    }

    public synchronized void setExitDialog(String pictureUrl, String pageUrl) {
        exitDialog = new JsonObject();
        exitDialog.addProperty("dialog_url", pictureUrl);
        exitDialog.addProperty("target_url", pageUrl);
    }

    public synchronized void setNoticeCount(int count) {
        noticeCount = count;
    }

    /** Freezes the account with this uid or user name. */
    public synchronized void freeze(String who) {
        for (Account account : accounts.values()) {
            if (who.equals(account.uid) || who.equals(account.uname)) {
                account.frozen = true;
            }
        }
    }

    /** Login replies from now on carry no user detail (uinfo). */
    public synchronized void omitUserDetail() {
        noUserDetail = true;
    }

    /** Ends every online-time session, as the server does when one expires. */
    public synchronized void expireOnline() {
        onlineTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String body;
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> params = params(exchange);
            synchronized (this) {
                hits.add(new Hit(name, params));
                if (name.startsWith("web/")) {
                    type = "text/html; charset=UTF-8";
                    body = "<html><body><h1>" + name.substring(4) + "</h1></body></html>";
                } else if (name.startsWith("google_")) {
                    JsonObject reply = translation(name, params);
                    status = reply.has("error") ? 400 : 200;
                    body = reply.toString();
                } else {
                    JsonObject reply = answer(name, params);
                    status = reply.get("code").getAsInt() == 404 ? 404 : 200;
                    body = reply.toString();
                }
            }
        } catch (RuntimeException e) {
            body = envelope(BAD_REQUEST, "Bad request: " + e, null).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "init":
                return ok(initData());
            case "token":
                String token = "t" + id();
                tokens.add(token);
                return ok(token);
            case "cs_notice_num":
                return noticeCount > 0 ? ok(noticeCount) : envelope(201, "No new message.", null);
            case "notify":
                return checkReceipt(p);
            case "query_order_status":
                Order order = orders.get(p.get("order_no"));
                if (order == null || !order.paid) {
                    return envelope(ORDER_NOT_FOUND, "Order not found.", p.get("order_no"));
                }
                JsonObject status = new JsonObject();
                status.addProperty("order_amt", order.amount);
                status.addProperty("currency", order.currency);
                status.addProperty("order_no", order.no);
                return ok(status);
            case "get_server_timestamp":
                return ok(String.valueOf(System.currentTimeMillis()));
            case "online_data_init":
            case "online_data_hold":
                return online(name, p);
            case "run_log":
            case "enter_game":
            case "error_log":
            case "role_action":
            case "device_collect":
            case "tow_day_login":
                return ok(null);
            default:
                break;
        }
        if (!Arrays.asList(ENDPOINTS).contains(name)) {
            return envelope(404, "No such endpoint.", null);
        }
        // All the others take a one-time token first fetched from /token.
        if (!tokens.remove(p.get("token"))) {
            return envelope(BAD_TOKEN, "Invalid token.", null);
        }
        JsonObject u = uinfo(p.get("uinfo"));
        switch (name) {
            case "report_firebase_token":
                return isEmpty(str(u, "token")) ? envelope(BAD_REQUEST, "No push token.", null) : ok(null);
            case "pay_order":
                return createOrder(p);
            case "account_register": {
                Account account = newAccount("Guest");
                deviceAccounts.put(p.get("android_id"), account.uid);
                return ok(accountData(account, true));
            }
            case "user_silent_login": {
                Account account = accounts.get(str(u, "uid"));
                if (account == null) {
                    account = accounts.get(deviceAccounts.get(p.get("android_id")));
                }
                return login(account, false);
            }
            case "user_login":
                return userLogin(u);
            case "user_verify_bind_email": {
                String email = str(u, "bind_v");
                if (!isEmail(email)) {
                    return envelope(BAD_REQUEST, "Invalid e-mail address.", null);
                }
                Account account = byBinding("email", email);
                if ("bind".equals(str(u, "type"))) {
                    return account == null ? ok(null) : envelope(TAKEN, "This e-mail is already bound.", null);
                }
                return account == null ? envelope(UNKNOWN_ACCOUNT, "No account uses this e-mail.", null) : ok(null);
            }
            case "send_code": {
                String email = emailOf(u, "bind_v");
                if (email == null) {
                    return envelope(BAD_REQUEST, "No e-mail address.", null);
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(email, code);
                System.out.println("[BackendServer] mail to " + email + " (" + p.get("type") + "): verification code " + code);
                return envelope(200, "The code has been sent.", null);
            }
            case "email_register":
                return emailRegister(u);
            case "user_bind":
                return bind(u, p);
            case "change_bind":
                return changeBind(u, p);
            case "change_email_pwd":
            case "change_pwd": {
                String email = str(u, "bind_v");
                Account account = byBinding("email", email);
                if (account == null) {
                    return envelope(UNKNOWN_ACCOUNT, "No account uses this e-mail.", null);
                }
                if (isEmpty(str(u, "pwd"))) {
                    return envelope(BAD_REQUEST, "No password.", null);
                }
                if (!verifiedEmails.remove(email)) {
                    return envelope(WRONG_CODE, "Verify the e-mail first.", null);
                }
                account.pwd = str(u, "pwd");
                return envelope(200, "The password has been changed.", null);
            }
            case "verify_code": {
                String email = emailOf(u, "email");
                if (!checkCode(email, p.get("vcode"))) {
                    return envelope(WRONG_CODE, "Wrong verification code.", null);
                }
                if ("forget_pwd".equals(p.get("type"))) {
                    verifiedEmails.add(email);
                } else if ("change_bind".equals(p.get("type"))) {
                    JsonObject old = new JsonObject();
                    old.addProperty("old_bind_v", email);
                    return ok(encode(old.toString()));
                }
                return ok(null);
            }
            case "check_uname": {
                String uname = str(u, "new_uname");
                return nameFree(uname) ? ok(null) : envelope(TAKEN, "This name can't be used.", null);
            }
            case "user_thaw": {
                // The thaw request carries the account signed in before, not the one just refused
                // as frozen (there may be none): it thaws the one refused, else the one it names.
                Account account = accounts.get(lastFrozenUid != null ? lastFrozenUid : str(u, "uid"));
                if (account == null) {
                    return envelope(UNKNOWN_ACCOUNT, "Unknown account.", null);
                }
                account.frozen = false;
                lastFrozenUid = null;
                return envelope(200, "The account has been thawed.", null);
            }
            default:
                return envelope(404, "No such endpoint.", null);
        }
    }

    private JsonObject initData() {
        JsonObject api = new JsonObject();
        for (String endpoint : ENDPOINTS) {
            api.addProperty(endpoint + "_api", url(endpoint));
        }
        JsonObject web = new JsonObject();
        for (String page : WEB_PAGES) {
            web.addProperty(page, url("web/" + page));
        }
        JsonObject key = new JsonObject();
        key.addProperty("key", translationKey);
        JsonObject data = new JsonObject();
        data.add("api", api);
        data.add("web", web);
        data.addProperty("local_timestamp", System.currentTimeMillis());
        data.addProperty("is_test_device", 0);
        data.addProperty("translation_key", encode(key.toString()));
        if (exitDialog != null) {
            JsonObject dialog = new JsonObject();
            dialog.add("logout", exitDialog);
            data.add("dialog", dialog);
        }
        return data;
    }

    private JsonObject userLogin(JsonObject u) {
        String key = bindKey(u);
        if (key == null) {
            return envelope(BAD_REQUEST, "Unknown login type.", null);
        }
        String value = str(u, "bind_v");
        if (isEmpty(value)) {
            return envelope(BAD_REQUEST, "No login value.", null);
        }
        Account account = byBinding(key, value);
        if (!"email".equals(key)) {
            // A platform account signs in to its own account, made on its first sign-in.
            boolean first = account == null;
            if (first) {
                account = newAccount("Player");
                account.bind(key, value, value);
            }
            return login(account, first);
        }
        if (account == null) {
            return envelope(UNKNOWN_ACCOUNT, "No account uses this e-mail.", null);
        }
        if (u.has("vcode")) {
            if (!checkCode(value, str(u, "vcode"))) {
                return envelope(WRONG_CODE, "Wrong verification code.", null);
            }
        } else if (account.wrongPassword(u)) {
            return envelope(WRONG_PASSWORD, "Wrong password.", null);
        }
        return login(account, false);
    }

    private JsonObject login(Account account, boolean first) {
        if (account == null) {
            return envelope(UNKNOWN_ACCOUNT, "Unknown account.", null);
        }
        if (account.frozen) {
            lastFrozenUid = account.uid;
            return envelope(FROZEN, "This account is frozen.", null);
        }
        return ok(accountData(account, first));
    }

    private JsonObject emailRegister(JsonObject u) {
        String email = str(u, "bind_v");
        if (!isEmail(email) || isEmpty(str(u, "pwd"))) {
            return envelope(BAD_REQUEST, "An e-mail address and a password are needed.", null);
        }
        if (byBinding("email", email) != null) {
            return envelope(TAKEN, "This e-mail is already bound.", null);
        }
        String uname = str(u, "new_uname");
        if (uname != null && !nameFree(uname)) {
            return envelope(TAKEN, "This name can't be used.", null);
        }
        if (!checkCode(email, str(u, "vcode"))) {
            return envelope(WRONG_CODE, "Wrong verification code.", null);
        }
        Account account = newAccount("Player");
        account.uname = uname == null ? email : uname;
        account.pwd = str(u, "pwd");
        account.bind("email", email, email);
        return ok(accountData(account, true));
    }

    private JsonObject bind(JsonObject u, Map<String, String> p) {
        Account account = accounts.get(str(u, "uid"));
        String key = bindKey(u);
        if (account == null) {
            return envelope(UNKNOWN_ACCOUNT, "Unknown account.", null);
        }
        String value = str(u, "bind_v");
        if (key == null || isEmpty(value)) {
            return envelope(BAD_REQUEST, "Nothing to bind.", null);
        }
        Account owner = byBinding(key, value);
        if (owner != null && owner != account) {
            return envelope(TAKEN, "This is already bound to another account.", null);
        }
        if ("email".equals(key) && !checkCode(value, str(u, "vcode"))) {
            return envelope(WRONG_CODE, "Wrong verification code.", null);
        }
        if ("email".equals(key) && !isEmpty(str(u, "pwd"))) {
            account.pwd = str(u, "pwd");
        }
        account.bind(key, value, isEmpty(p.get("bind_vinfo")) ? value : p.get("bind_vinfo"));
        return ok(accountData(account, false));
    }

    private JsonObject changeBind(JsonObject u, Map<String, String> p) {
        Account account = accounts.get(str(u, "uid"));
        if (account == null) {
            return envelope(UNKNOWN_ACCOUNT, "Unknown account.", null);
        }
        String email = str(u, "bind_v");
        String old = str(u, "old_bind_v");
        if (!isEmail(email) || (!isEmpty(old) && !old.equals(account.bindV.get("email")))) {
            return envelope(BAD_REQUEST, "The e-mail addresses don't match the account.", null);
        }
        Account owner = byBinding("email", email);
        if (owner != null && owner != account) {
            return envelope(TAKEN, "This e-mail is already bound.", null);
        }
        if (!checkCode(email, p.get("vcode"))) {
            return envelope(WRONG_CODE, "Wrong verification code.", null);
        }
        if (!isEmpty(str(u, "pwd"))) {
            account.pwd = str(u, "pwd");
        }
        account.bind("email", email, email);
        return ok(accountData(account, false));
    }

    private JsonObject createOrder(Map<String, String> p) {
        Account account = accounts.get(sessions.get(p.get("access_token")));
        if (account == null) {
            return envelope(UNKNOWN_ACCOUNT, "Log in first.", null);
        }
        if (account.frozen) {
            return envelope(FORBID_PAY, "Payment is not allowed for this account.", null);
        }
        if (!isProduct(p.get("app_subject"), p.get("order_amt"))) {
            return envelope(BAD_REQUEST, "No such product at this price.", null);
        }
        Order order = new Order();
        order.no = "R" + id();
        order.uid = account.uid;
        order.productId = p.get("app_subject");
        order.amount = p.get("order_amt");
        order.currency = p.get("currency");
        orders.put(order.no, order);
        JsonObject cch = new JsonObject();
        cch.addProperty("product_id", order.productId);
        cch.addProperty("notify_url", url("notify"));
        JsonObject data = new JsonObject();
        data.addProperty("r_order_no", order.no);
        data.add("cch_data", cch);
        data.add("trade_data", new JsonObject());
        data.addProperty("device", webPayDevice == null ? ""
                : encode("{\"id\":\"" + webPayDevice + "\",\"rs_url\":\"" + url("web/pay") + "\"}"));
        return ok(data);
    }

    /** Whether the SKU is in the store's catalogue at this price. */
    private static boolean isProduct(String sku, String amount) {
        String details = PlayStore.getSkuDetails("inapp", sku);
        return details != null && amount != null && amount.matches("\\d+(\\.\\d+)?")
                && new BigDecimal(amount).compareTo(BigDecimal.valueOf(JsonParser.parseString(details)
                        .getAsJsonObject().get("price_amount_micros").getAsLong(), 6)) == 0;
    }

    /** The receipt check at an order's notify_url: accepted for a receipt of an order it issued, signed by the store. */
    private JsonObject checkReceipt(Map<String, String> p) {
        Order order = orders.get(p.get("r_order_no"));
        if (order == null || !order.productId.equals(p.get("product_id")) || !order.uid.equals(p.get("uid"))
                || isEmpty(p.get("receipt_data")) || !PlayStore.sign(p.get("receipt_data")).equals(p.get("receipt_sign"))) {
            return envelope(UNKNOWN_ORDER, "No such order.", null);
        }
        order.paid = true;
        JsonObject data = new JsonObject();
        data.addProperty("r_order_no", order.no);
        data.addProperty("g_order_no", "G" + order.no);
        data.addProperty("consume_code", 200);
        return ok(data);
    }

    private JsonObject online(String name, Map<String, String> p) {
        long tm = Long.parseLong(p.get("tm"));
        if (Math.abs(tm - System.currentTimeMillis() / 1000) > 600) {
            return envelope(TIME_SKEW, "Sync the time first.", null);
        }
        if ("online_data_init".equals(name)) {
            String token = "o" + id();
            onlineTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return ok(data);
        }
        // ar is "cch|app|token|level".
        String[] ar = String.valueOf(p.get("ar")).split("\\|");
        return ar.length > 2 && onlineTokens.contains(ar[2]) ? ok(null) : envelope(ONLINE_EXPIRED, "Start again.", null);
    }

    private JsonObject translation(String name, Map<String, String> p) {
        if (!translationKey.equals(p.get("key"))) {
            return error("API key not valid.");
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        if ("google_language".equals(name)) {
            data.add("languages", list);
            // Only the six table languages are listed, each without a display name; the public
            // Cloud Translation API lists far more and adds names when a target is given.
            for (String language : WORDS[0]) {
                JsonObject item = new JsonObject();
                item.addProperty("language", language);
                list.add(item);
            }
        } else if (isEmpty(p.get("q"))) {
            return error("No text.");
        } else if ("google_detect".equals(name)) {
            // Each detection carries only its language; the public API also gives confidence and
            // isReliable for it.
            JsonObject detection = new JsonObject();
            detection.addProperty("language", detect(p.get("q")));
            JsonArray detections = new JsonArray();
            detections.add(detection);
            list.add(detections);
            data.add("detections", list);
        } else {
            int to = column(p.get("target"));
            int from = isEmpty(p.get("source")) ? -1 : column(p.get("source"));
            // Only the six table languages are accepted as target or source, a much smaller set
            // than the public API accepts.
            if (to < 0 || (from < 0 && !isEmpty(p.get("source")))) {
                return error("Invalid language pair.");
            }
            StringBuilder text = new StringBuilder();
            // Only one q is read, since a repeated param keeps its last value, and it is
            // translated word by word through the table, with unknown words kept as they are; the
            // public API takes repeated q params, returns one translation for each, and adds
            // detectedSourceLanguage when no source is given.
            for (String word : p.get("q").split(" ")) {
                text.append(text.length() > 0 ? " " : "").append(translateWord(word, from, to));
            }
            JsonObject item = new JsonObject();
            item.addProperty("translatedText", text.toString());
            list.add(item);
            data.add("translations", list);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static String translateWord(String word, int from, int to) {
        for (int row = 1; row < WORDS.length; row++) {
            for (int col = 0; col < WORDS[0].length; col++) {
                if ((from < 0 || from == col) && WORDS[row][col].equalsIgnoreCase(word)) {
                    return WORDS[row][to];
                }
            }
        }
        return word;
    }

    /** The language of a text from its script; a Latin text is the table language of its words. */
    private static String detect(String text) {
        boolean han = false;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            // The first Hangul, kana, Cyrillic, Arabic, Thai or Greek character decides the
            // language, and Han alone gives zh; the public API detects with a model instead.
            switch (Character.UnicodeScript.of(text.codePointAt(i))) {
                case HANGUL: return "ko";
                case HIRAGANA: case KATAKANA: return "ja";
                case CYRILLIC: return "ru";
                case ARABIC: return "ar";
                case THAI: return "th";
                case GREEK: return "el";
                case HAN: han = true; break;
                default: break;
            }
        }
        if (han) {
            return "zh";
        }
        for (String word : text.split(" ")) {
            for (int row = 1; row < WORDS.length; row++) {
                for (int col = 1; col < WORDS[0].length; col++) {
                    if (WORDS[row][col].equalsIgnoreCase(word) && !WORDS[row][0].equalsIgnoreCase(word)) {
                        return WORDS[0][col];
                    }
                }
            }
        }
        return "en";
    }

    private static int column(String language) {
        for (int col = 0; col < WORDS[0].length; col++) {
            if (WORDS[0][col].equals(language)) {
                return col;
            }
        }
        return -1;
    }

    private JsonObject accountData(Account account, boolean first) {
        String accessToken = "a" + id();
        sessions.put(accessToken, account.uid);
        JsonObject bindInfo = new JsonObject();
        for (String key : BIND_KEYS) {
            if (key != null) {
                bindInfo.addProperty(key, account.bindV.containsKey(key));
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("uid", account.uid);
        detail.addProperty("uname", account.uname);
        detail.addProperty("vname", account.uname);
        detail.add("bind_info", bindInfo);
        detail.add("bind_v", map(account.bindV));
        detail.add("bind_vinfo", map(account.bindVInfo));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", accessToken);
        if (!noUserDetail) data.addProperty("uinfo", encode(detail.toString()));
        data.addProperty("user_login_type", first ? 0 : 1);
        // The float window's menu: its "more" page lists customer service and the gift centre.
        data.addProperty("float_icon", "{\"outsides\":{\"inside\":[{\"display_type\":\"kefu_display\","
                + "\"show_name\":\"Service\"},{\"display_type\":\"gift_display\",\"show_name\":\"Gifts\"}]}}");
        return data;
    }

    private Account newAccount(String namePrefix) {
        Account account = new Account(String.valueOf(id()));
        account.uname = namePrefix + account.uid;
        accounts.put(account.uid, account);
        return account;
    }

    private Account byBinding(String key, String value) {
        for (Account account : accounts.values()) {
            if (value != null && value.equals(account.bindV.get(key))) {
                return account;
            }
        }
        return null;
    }

    private Account byName(String uname) {
        for (Account account : accounts.values()) {
            if (uname != null && uname.equals(account.uname)) {
                return account;
            }
        }
        return null;
    }

    private boolean nameFree(String uname) {
        return !isEmpty(uname) && byName(uname) == null;
    }

    /** The e-mail a request names under key, else the e-mail bound to its account. */
    private String emailOf(JsonObject u, String key) {
        String email = str(u, key);
        Account account = accounts.get(str(u, "uid"));
        return email != null ? email : account == null ? null : account.bindV.get("email");
    }

    /** A code is good once: the last one mailed to this address. */
    private boolean checkCode(String email, String code) {
        boolean good = code != null && code.equals(codes.get(email));
        if (good) {
            codes.remove(email);
        }
        return good;
    }

    private static boolean isEmail(String text) {
        return text != null && text.contains("@");
    }

    private static String bindKey(JsonObject u) {
        JsonElement type = u.get("bind_type");
        int index = type == null || !type.isJsonPrimitive() ? -1 : type.getAsInt();
        return index > 0 && index < BIND_KEYS.length ? BIND_KEYS[index] : null;
    }

    private int id() {
        return nextId++;
    }

    private static JsonObject uinfo(String encoded) {
        if (isEmpty(encoded)) {
            return new JsonObject();
        }
        String json = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static JsonObject map(Map<String, String> values) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            object.addProperty(entry.getKey(), entry.getValue());
        }
        return object;
    }

    private static JsonObject ok(Object data) {
        return envelope(200, "success", data);
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            reply.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            reply.addProperty("data", (Number) data);
        } else if (data != null) {
            reply.addProperty("data", data.toString());
        }
        return reply;
    }

    /**
     * Public Cloud Translation errors also carry an errors list and a status; this reply has only
     * the code 400 and the message.
     */
    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    /** The query's params, then the body's: a form, or a JSON object whose values are taken as text. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.contains("json") && !body.isEmpty()) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? null : value.toString());
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
