/*
 * Stand-in for the InMobi SDK's InMobiAdRequestStatus: why a load failed. check() is the stand-in's
 * load rule shared by banners and natives: a load fails before InMobiSdk.init, without a bid
 * response, or for a placement the test refuses.
 */
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

import standin.AdNetworkStandIn;

public class InMobiAdRequestStatus {
    /**
     * InMobi's StatusCode has many more values, such as NETWORK_UNREACHABLE; this stub gives only
     * these three.
     */
    public enum StatusCode {
        NO_FILL, REQUEST_INVALID, INTERNAL_ERROR
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    /** The failure of a load of this placement with this bid response, or null if it loads. */
    static InMobiAdRequestStatus check(long placementId, byte[] response) {
        if (!InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR, "SDK not initialized");
        }
        if (response == null || response.length == 0) {
            return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Empty response");
        }
        if (AdNetworkStandIn.refuses(String.valueOf(placementId))) {
            return new InMobiAdRequestStatus(StatusCode.NO_FILL, "No fill for " + placementId);
        }
        return null;
    }
}
