/*
 * Stand-in for Google Play Billing's PurchasesResponseListener: Answer to a query of the purchases the user owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
