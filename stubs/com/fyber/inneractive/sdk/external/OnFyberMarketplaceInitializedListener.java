/*
 * Stand-in for the Fyber SDK's OnFyberMarketplaceInitializedListener: the answer to
 * InneractiveAdManager.initialize.
 */
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus {
        SUCCESSFULLY, FAILED
    }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
