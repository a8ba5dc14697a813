/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (Play services absent).
 */
package com.google.android.gms.common;

/**
 * Unlike the Play services class, this one carries no errorCode.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
