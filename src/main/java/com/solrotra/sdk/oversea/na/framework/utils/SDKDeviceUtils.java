package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.UUID;

public final class SDKDeviceUtils {
    private static final String KEY_DEVICE_ID = "rs_sdk_device_id";

    private SDKDeviceUtils() {
    }

    /**
     * The SDK's device id: the ANDROID_ID, or else a random id kept in "rs_sdk_config" so it stays
     * the same; "" without a context.
     */
    public static String getSDKDeviceId(Context context) {
        if (context == null) return "";
        String id = DeviceUtils.getAndroidID(context);
        // The ANDROID_ID wins whenever it is present; the stored random id is used only while it
        // is empty.
        if (!TextUtils.isEmpty(id)) return id;
        // This file is shared with other keys, so KEY_DEVICE_ID must stay unique within it.
        SPHelper sp = new SPHelper(context, "rs_sdk_config");
        id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // Generated once and then reused. Clearing the app's data removes it, and a new one is
            // made.
            id = UUID.randomUUID().toString();
            sp.put(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /** The Wi-Fi MAC address, or "" when the system does not give it. */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception, such as a SecurityException or a null connection info, yields "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI, or "" when the system does not give it (no permission, Android 10 and up). Only
     * true is ever passed as the flag, and the device id does not depend on it.
     */
    public static String getPhoneIMEI(Context context, boolean flag) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without READ_PHONE_STATE, which the catch
            // turns into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
