/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: why a load failed (code 3: no fill).
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LoadAdError{" + code + ", " + message + "}";
    }
}
