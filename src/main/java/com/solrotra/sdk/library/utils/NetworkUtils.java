/*
 * Classifies the active connection from the connectivity service into a coarse NetworkType: none,
 * Wi-Fi, a mobile generation, or unknown.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The names are sent as they are (toString), so they are wire values. */
    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as none, the same as no network at
        // all.
        if (info == null || !info.isConnected()) return NetworkType.NETWORK_NO;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.NETWORK_WIFI;
        // Any other non-mobile type, such as ethernet, becomes unknown before the subtype is read.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkType.NETWORK_UNKNOWN;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is grouped with LTE under NETWORK_4G; the enum has no separate 5G value.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkType.NETWORK_UNKNOWN;
            // Every mobile subtype not listed above, such as UMTS or HSPA, falls through to 3G,
            // including values this switch does not know.
            default:
                return NetworkType.NETWORK_3G;
        }
    }
}
