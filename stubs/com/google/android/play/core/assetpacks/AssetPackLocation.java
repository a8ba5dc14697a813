/*
 * Stand-in for Play Core's AssetPackLocation (com.google.android.play.core.assetpacks): the folder
 * a delivered pack was put in; its files are under assets/ there.
 */
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play Core's class, only path() is given here, not assetsPath().
 */
public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
