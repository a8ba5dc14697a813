/*
 * Stand-in for the Fyber SDK's InneractiveMediationName: which mediation requests the ad.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    ADMOB, MAX, OTHER
}
