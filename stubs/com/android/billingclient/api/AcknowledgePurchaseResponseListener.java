/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: Answer to an acknowledge call.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
