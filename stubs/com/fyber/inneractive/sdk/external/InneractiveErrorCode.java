/*
 * Stand-in for the Fyber SDK's InneractiveErrorCode: why an ad request failed.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, SDK_NOT_INITIALIZED, UNSPECIFIED
}
