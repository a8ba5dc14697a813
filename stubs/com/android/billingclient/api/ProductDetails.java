/*
 * Stand-in for Google Play Billing's ProductDetails: a listed product as the store describes it.
 * In-app products carry a one-time offer, subscriptions one offer with one pricing phase.
 */
package com.android.billingclient.api;

import standin.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final PlayBillingStandIn.Product product;

    ProductDetails(PlayBillingStandIn.Product product) {
        this.product = product;
    }

    public String getProductId() {
        return product.productId;
    }

    public String getProductType() {
        return product.type;
    }

    public String getTitle() {
        return product.title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(product.type) ? new OneTimePurchaseOfferDetails(product) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(product.type)) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        offers.add(new SubscriptionOfferDetails(product));
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + product.productId + "', type='" + product.type + "', title='" + product.title
                + "', price='" + product.formattedPrice() + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final PlayBillingStandIn.Product product;

        OneTimePurchaseOfferDetails(PlayBillingStandIn.Product product) {
            this.product = product;
        }

        public long getPriceAmountMicros() {
            return product.priceMicros;
        }

        public String getPriceCurrencyCode() {
            return product.currency;
        }

        public String getFormattedPrice() {
            return product.formattedPrice();
        }
    }

    public static final class SubscriptionOfferDetails {
        private final PlayBillingStandIn.Product product;

        SubscriptionOfferDetails(PlayBillingStandIn.Product product) {
            this.product = product;
        }

        /** Names the offer: the product and its billing period. */
        public String getOfferToken() {
            return product.productId + ":" + product.period;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(product);
        }
    }

    public static final class PricingPhases {
        private final PlayBillingStandIn.Product product;

        PricingPhases(PlayBillingStandIn.Product product) {
            this.product = product;
        }

        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> phases = new ArrayList<>();
            phases.add(new PricingPhase(product));
            return phases;
        }
    }

    public static final class PricingPhase {
        private final PlayBillingStandIn.Product product;

        PricingPhase(PlayBillingStandIn.Product product) {
            this.product = product;
        }

        public long getPriceAmountMicros() {
            return product.priceMicros;
        }

        public String getPriceCurrencyCode() {
            return product.currency;
        }

        public String getFormattedPrice() {
            return product.formattedPrice();
        }

        public String getBillingPeriod() {
            return product.period;
        }
    }
}
