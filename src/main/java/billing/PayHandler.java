/*
 * Declares the three billing operations a handler performs on a BillingClient: finding owned
 * purchases, fetching details for product ids, and starting a purchase.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;

public interface PayHandler {
    void queryPurchases(BillingClient client, paycallback.PurchasesQueryCallback callback);

    void queryProductDetails(BillingClient client, String productType, List<String> list, paycallback.ProductDetailsCallback callback);

    void launchPurchaseFlow(BillingClient client, Activity activity, String orderId, Object productDetails, String orderSign);
}
