/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener: Called with the outcome of a purchase flow (purchases is null unless the result is OK).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
