/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services needs an
 * update or to be enabled).
 */
package com.google.android.gms.common;

/**
 * Unlike the Play services class, this has no connection status code or repair intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
