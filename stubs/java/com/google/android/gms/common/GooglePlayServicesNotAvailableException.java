/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services are
 * not installed. The stand-ins never throw it, as Play services are available here.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
