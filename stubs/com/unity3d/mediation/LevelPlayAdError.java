/*
 * Stand-in for the LevelPlay SDK's LevelPlayAdError: why an ad unit failed to load or display.
 */
package com.unity3d.mediation;

public class LevelPlayAdError {
    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError{adUnitId=" + adUnitId + ", " + errorCode + ": " + errorMessage + "}";
    }
}
