/*
 * Appends the SDK's configuration, device and account values to a web page URL as percent-encoded
 * query parameters, in a fixed order.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SDKWebUtils {
    private SDKWebUtils() {
    }

    /**
     * The url with the SDK's and the account's query parameters added, so the result always has
     * a query string; "" for an empty url.
     */
    public static String buildWebUrlWithParams(Context context, String url, AccountInfo accountInfo) {
        if (TextUtils.isEmpty(url)) return "";
        RastarSdkCore core = RastarSdkCore.getInstance();
        // LinkedHashMap keeps insertion order, so the parameters always appear in the order they
        // are put below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", core.getAppID());
        params.put("cch_id", core.getCCHID());
        params.put("md_id", core.getMDID());
        params.put("sdk_ver", core.getSDKVersion());
        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
        params.put("sys_language", SDKUtils.getLanguageCode());
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        // With no account, access_token and uid are still sent, as empty values.
        params.put("access_token", accountInfo == null ? "" : accountInfo.getAccess_token());
        params.put("uid", accountInfo == null || accountInfo.getUserDetail() == null ? "" : accountInfo.getUserDetail().getUid());
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            // Uri.encode percent-encodes each value, and a null value becomes ""; the keys are
            // fixed ASCII names and go in unchanged.
            sb.append(e.getKey()).append('=').append(Uri.encode(value)).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }
}
