/*
 * Stand-in for Google Play services' GoogleApiAvailability. The host has no Play services app, so
 * the real check would answer "missing"; this one answers that Play services are available, unless
 * a test calls setAvailable(false) to stand for a device without them.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static boolean available = true;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
