/*
 * Stand-in for Play Core's AssetPackState (com.google.android.play.core.assetpacks): one pack's
 * status, with its size and the bytes downloaded so far, and an error code when it failed.
 */
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play Core's class, this one has no transferProgressPercentage().
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final long totalBytesToDownload;
    private final long bytesDownloaded;
    private final int errorCode;

    AssetPackState(String name, int status, long totalBytesToDownload, long bytesDownloaded, int errorCode) {
        this.name = name;
        this.status = status;
        this.totalBytesToDownload = totalBytesToDownload;
        this.bytesDownloaded = bytesDownloaded;
        this.errorCode = errorCode;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public int errorCode() {
        return errorCode;
    }
}
