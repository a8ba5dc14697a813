/*
 * Stand-in for Google Play Billing's ConsumeResponseListener: Answer to a consume call, with the token consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
