/*
 * Stand-in for the InMobi SDK's SdkInitializationListener: the answer to InMobiSdk.init (a null
 * error is success).
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
