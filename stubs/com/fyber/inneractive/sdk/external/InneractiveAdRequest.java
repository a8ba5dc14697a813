/*
 * Stand-in for the Fyber SDK's InneractiveAdRequest: a request for an ad of one spot id.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
