/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener: Answer to a product details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> list);
}
