/*
 * Stand-in for the Mintegral SDK's SDKInitStatusListener: the answer to MBridgeSDK.init().
 */
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
