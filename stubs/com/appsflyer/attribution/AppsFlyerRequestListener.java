/*
 * Stand-in for the AppsFlyer SDK's request listener: the answer to start() and logEvent().
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
