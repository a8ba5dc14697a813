package com.common.common;

/**
 * The kind of app the framework runs in. A final class rather than an enum, so that
 * {@code AppType.SDK.equals(UserAppHelper.getAppTypeName())} compares type names as text.
 */
public final class AppType {
    /** Type name of an app that is itself the SDK shell (native calls go through UserAppEnv). */
    public static final String SDK = "sdk";

    /** The default type: a game built on the framework. */
    public static final AppType GAME = new AppType("game");

    /**
     * The type name that getAppTypeName compares.
     */
    public final String name;

    public AppType(String name) {
        this.name = name;
    }
}
