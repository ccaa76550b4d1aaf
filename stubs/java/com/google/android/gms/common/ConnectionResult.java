/*
 * Stand-in for Google Play services' ConnectionResult: only the status code the code compares
 * against, and the one a device without Play services gives. See GoogleApiAvailability.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
