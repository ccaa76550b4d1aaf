/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need an
 * update or repair by the user. The stand-ins never throw it, as Play services are available here.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
