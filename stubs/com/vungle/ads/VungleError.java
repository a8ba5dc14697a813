/*
 * Stand-in for the Vungle SDK's VungleError: code and message of a failed load or play.
 */
package com.vungle.ads;

public class VungleError {
    static final int SDK_NOT_INITIALIZED = 6;
    static final int NO_FILL = 10001;
    static final int AD_NOT_LOADED = 210;

    private final int code;
    private final String errorMessage;

    VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
