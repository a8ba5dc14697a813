/*
 * Stand-in for the AppsFlyer SDK's AFLogger: only the log level the app sets.
 */
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {
        /**
         * The SDK also has NONE, DEBUG and other levels.
         */
        VERBOSE
    }
}
