/*
 * Stand-in for the Five SDK's FiveAdLoadListener: the answer to loadAdAsync, on the main thread.
 */
package com.five_corp.ad;

public interface FiveAdLoadListener {
    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}
