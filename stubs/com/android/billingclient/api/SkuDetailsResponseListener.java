/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener: Answer to a sku details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list);
}
