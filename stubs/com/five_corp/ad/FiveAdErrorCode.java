/*
 * Stand-in for the Five SDK's FiveAdErrorCode: why a load or a show failed, with its number.
 */
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NETWORK_ERROR(1), NO_AD(2), INTERNAL_ERROR(3), INVALID_STATE(4);

    public final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }
}
