/*
 * Stand-in for Google Play Billing's older SkuDetails: a listed product as the store describes it
 * to Play apps without product details.
 */
package com.android.billingclient.api;

import standin.PlayBillingStandIn;

public class SkuDetails {
    private final PlayBillingStandIn.Product product;

    SkuDetails(PlayBillingStandIn.Product product) {
        this.product = product;
    }

    public String getSku() {
        return product.productId;
    }

    public String getType() {
        return product.type;
    }

    public String getTitle() {
        return product.title;
    }

    public String getPrice() {
        return product.formattedPrice();
    }

    public long getPriceAmountMicros() {
        return product.priceMicros;
    }

    public String getPriceCurrencyCode() {
        return product.currency;
    }

    public String getSubscriptionPeriod() {
        return product.period == null ? "" : product.period;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku='" + product.productId + "', type='" + product.type + "', price='" + product.formattedPrice() + "'}";
    }
}
