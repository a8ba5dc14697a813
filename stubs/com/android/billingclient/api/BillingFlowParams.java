/*
 * Stand-in for Google Play Billing's BillingFlowParams: what a purchase flow is for. The
 * builder's obfuscated account and profile ids are the app's two ids that the store echoes into
 * the purchase record.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    private String accountId;
    private String profileId;
    private List<ProductDetailsParams> productDetailsParamsList;
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getAccountId() {
        return accountId;
    }

    String getProfileId() {
        return profileId;
    }

    /** The product bought: the first product details given, or the sku details. */
    String getProductId() {
        if (productDetailsParamsList != null && !productDetailsParamsList.isEmpty()) {
            return productDetailsParamsList.get(0).productDetails.getProductId();
        }
        return skuDetails == null ? null : skuDetails.getSku();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
