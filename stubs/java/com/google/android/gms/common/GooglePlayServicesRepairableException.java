/*
 * Stand-in for Google Play services' exception of the same name, thrown by
 * AdvertisingIdClient.getAdvertisingIdInfo when the services need an update (never, in the stand-in).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
