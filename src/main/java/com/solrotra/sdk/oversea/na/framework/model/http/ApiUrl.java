/*
 * Holds every backend and web URL as a mutable static string. applyInitData copies values from the
 * init reply's api and web sections into these fields through pick, which keeps a field's current
 * value whenever the reply lacks or empties its key. Only the three translation URLs have values
 * from the start; every other field stays null until something assigns it.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.init.entity.InitData;

import java.util.Map;

/**
 * The backend's URLs. API_INIT and API_CHECK_UNAME are built in (RastarSDKProxy sets them); the
 * init reply's api section (key: the name in lower case without "API_", plus "_api", e.g.
 * "init_api", "token_api") and web section (key: the name in lower case without "API_", e.g.
 * "user_protocol") set the others. The translation URLs default to the public translation API.
 */
public class ApiUrl {
    /**
     * The reply's api section can also replace these two, under "init_api" and "check_uname_api".
     */
    public static String API_INIT;
    public static String API_CHECK_UNAME;
    /**
     * Null until applyInitData finds a non-empty value under the matching key.
     */
    public static String API_TOKEN;
    public static String API_ACCOUNT_REGISTER;
    public static String API_USER_SILENT_LOGIN;
    public static String API_USER_LOGIN;
    public static String API_ACCOUNT_PWD_LOGIN;
    public static String API_CHANNEL_LOGIN;
    public static String API_USER_VERIFY_BIND_EMAIL;
    public static String API_SEND_CODE;
    public static String API_EMAIL_REGISTER;
    public static String API_ACCOUNT_EMAIL_REG;
    public static String API_USER_BIND;
    public static String API_USER_UNBIND;
    public static String API_BIND_EMAIL_WITH_UNAME;
    public static String API_CHANGE_BIND;
    public static String API_CHANGE_EMAIL_PWD;
    public static String API_CHANGE_PWD;
    public static String API_VERIFY_CODE;
    public static String API_CHANGE_UNAME;
    public static String API_USER_THAW;
    public static String API_GUEST_BIND_UNAME;
    public static String API_CS_NOTICE_NUM;
    public static String API_PAY_ORDER;
    public static String API_QUERY_ORDER_STATUS;
    public static String API_REPORT_FIREBASE_TOKEN;
    public static String API_RUN_LOG;
    public static String API_ENTER_GAME;
    public static String API_ERROR_LOG;
    public static String API_ROLE_ACTION;
    public static String API_DEVICE_COLLECT;
    public static String API_TOW_DAY_LOGIN;
    public static String API_GET_SERVER_TIMESTAMP;
    public static String API_ONLINE_DATA_INIT;
    public static String API_ONLINE_DATA_HOLD;
    /**
     * Defaults, kept until the api section supplies "google_translate_api", "google_detect_api" or
     * "google_language_api".
     */
    public static String API_GOOGLE_TRANSLATE = "https://translation.googleapis.com/language/translate/v2";
    public static String API_GOOGLE_DETECT = "https://translation.googleapis.com/language/translate/v2/detect";
    public static String API_GOOGLE_LANGUAGE = "https://translation.googleapis.com/language/translate/v2/languages";

    /**
     * Page URLs, read from the web section instead of the api section, under keys with no "_api"
     * suffix.
     */
    public static String API_USER_PROTOCOL;
    public static String API_PRIVETE_PROTOCOL;
    public static String API_SERVICE_CENTER;
    public static String API_GIFT_CENTER;
    public static String API_SERVICE_SIDE;

    /**
     * Sets every URL that the init data names; an empty or missing value keeps the one before.
     */
    public static void applyInitData(InitData initData) {
        // initData must not be null; a null api or web section only leaves that section's URLs as
        // they were.
        Map<String, String> api = initData.getApi();
        Map<String, String> web = initData.getWeb();
        // Each assignment passes the field's own value as the fallback, so a later call with a
        // smaller reply overwrites only the keys that reply carries. Example: an api section of
        // {"init_api":"X","token_api":""} sets API_INIT to X and leaves API_TOKEN unchanged.
        API_INIT = pick(api, "init_api", API_INIT);
        API_CHECK_UNAME = pick(api, "check_uname_api", API_CHECK_UNAME);
        API_TOKEN = pick(api, "token_api", API_TOKEN);
        API_ACCOUNT_REGISTER = pick(api, "account_register_api", API_ACCOUNT_REGISTER);
        API_USER_SILENT_LOGIN = pick(api, "user_silent_login_api", API_USER_SILENT_LOGIN);
        API_USER_LOGIN = pick(api, "user_login_api", API_USER_LOGIN);
        API_ACCOUNT_PWD_LOGIN = pick(api, "account_pwd_login_api", API_ACCOUNT_PWD_LOGIN);
        API_CHANNEL_LOGIN = pick(api, "channel_login_api", API_CHANNEL_LOGIN);
        API_USER_VERIFY_BIND_EMAIL = pick(api, "user_verify_bind_email_api", API_USER_VERIFY_BIND_EMAIL);
        API_SEND_CODE = pick(api, "send_code_api", API_SEND_CODE);
        API_EMAIL_REGISTER = pick(api, "email_register_api", API_EMAIL_REGISTER);
        API_ACCOUNT_EMAIL_REG = pick(api, "account_email_reg_api", API_ACCOUNT_EMAIL_REG);
        API_USER_BIND = pick(api, "user_bind_api", API_USER_BIND);
        API_USER_UNBIND = pick(api, "user_unbind_api", API_USER_UNBIND);
        API_BIND_EMAIL_WITH_UNAME = pick(api, "bind_email_with_uname_api", API_BIND_EMAIL_WITH_UNAME);
        API_CHANGE_BIND = pick(api, "change_bind_api", API_CHANGE_BIND);
        API_CHANGE_EMAIL_PWD = pick(api, "change_email_pwd_api", API_CHANGE_EMAIL_PWD);
        API_CHANGE_PWD = pick(api, "change_pwd_api", API_CHANGE_PWD);
        API_VERIFY_CODE = pick(api, "verify_code_api", API_VERIFY_CODE);
        API_CHANGE_UNAME = pick(api, "change_uname_api", API_CHANGE_UNAME);
        API_USER_THAW = pick(api, "user_thaw_api", API_USER_THAW);
        API_GUEST_BIND_UNAME = pick(api, "guest_bind_uname_api", API_GUEST_BIND_UNAME);
        API_CS_NOTICE_NUM = pick(api, "cs_notice_num_api", API_CS_NOTICE_NUM);
        API_PAY_ORDER = pick(api, "pay_order_api", API_PAY_ORDER);
        API_QUERY_ORDER_STATUS = pick(api, "query_order_status_api", API_QUERY_ORDER_STATUS);
        API_REPORT_FIREBASE_TOKEN = pick(api, "report_firebase_token_api", API_REPORT_FIREBASE_TOKEN);
        API_RUN_LOG = pick(api, "run_log_api", API_RUN_LOG);
        API_ENTER_GAME = pick(api, "enter_game_api", API_ENTER_GAME);
        API_ERROR_LOG = pick(api, "error_log_api", API_ERROR_LOG);
        API_ROLE_ACTION = pick(api, "role_action_api", API_ROLE_ACTION);
        API_DEVICE_COLLECT = pick(api, "device_collect_api", API_DEVICE_COLLECT);
        API_TOW_DAY_LOGIN = pick(api, "tow_day_login_api", API_TOW_DAY_LOGIN);
        API_GET_SERVER_TIMESTAMP = pick(api, "get_server_timestamp_api", API_GET_SERVER_TIMESTAMP);
        API_ONLINE_DATA_INIT = pick(api, "online_data_init_api", API_ONLINE_DATA_INIT);
        API_ONLINE_DATA_HOLD = pick(api, "online_data_hold_api", API_ONLINE_DATA_HOLD);
        // These three fall back to the built-in translation endpoints instead of null.
        API_GOOGLE_TRANSLATE = pick(api, "google_translate_api", API_GOOGLE_TRANSLATE);
        API_GOOGLE_DETECT = pick(api, "google_detect_api", API_GOOGLE_DETECT);
        API_GOOGLE_LANGUAGE = pick(api, "google_language_api", API_GOOGLE_LANGUAGE);
        // From here on the keys are read from the web section.
        API_USER_PROTOCOL = pick(web, "user_protocol", API_USER_PROTOCOL);
        API_PRIVETE_PROTOCOL = pick(web, "privete_protocol", API_PRIVETE_PROTOCOL);
        API_SERVICE_CENTER = pick(web, "service_center", API_SERVICE_CENTER);
        API_GIFT_CENTER = pick(web, "gift_center", API_GIFT_CENTER);
        API_SERVICE_SIDE = pick(web, "service_side", API_SERVICE_SIDE);
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so a missing section, a missing key
     * or an empty value all keep current; any other value, even whitespace, replaces it.
     */
    private static String pick(Map<String, String> section, String key, String current) {
        String value = section == null ? null : section.get(key);
        return TextUtils.isEmpty(value) ? current : value;
    }
}
