/*
 * Stand-in for Google Play Billing's BillingClientStateListener: the outcome of connecting to the
 * store, and the loss of that connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
