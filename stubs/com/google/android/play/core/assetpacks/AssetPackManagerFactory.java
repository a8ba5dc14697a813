/*
 * Stand-in for Play Core's AssetPackManagerFactory (com.google.android.play.core.assetpacks): the
 * app's one AssetPackManager.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    /** One manager per application; a new application (a new test's) gets its own. */
    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AssetPackManager(app);
        }
        return instance;
    }
}
