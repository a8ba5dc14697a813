package com.common.common;

/**
 * Process-wide settings read by UserAppHelper. appType is never null, so getAppTypeName() works
 * before anyone calls setAppType.
 */
public final class AppGlobals {
    public static AppType appType = AppType.GAME;
    /**
     * Defaults to false until something sets it.
     */
    public static boolean debugAllowed;

    private AppGlobals() {
    }
}
