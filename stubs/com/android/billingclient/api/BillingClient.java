/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient): only the
 * members the project calls, written from those calls. It talks to the store held by
 * standin.PlayBillingStandIn and answers every listener on the main thread, after the call returns,
 * as the library does. Unpaid by default: a purchase flow opens and ends with the user cancelling.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import standin.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "PlayBilling-standin";

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "productDetails";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature) && !PlayBillingStandIn.isProductDetailsSupported()) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(final String type, final PurchasesResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                if (!ready) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), purchases);
                    return;
                }
                for (String json : PlayBillingStandIn.ownedPurchases(type)) {
                    purchases.add(new Purchase(json));
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
            }
        });
    }

    /** Details of the listed products asked for with their own type; others are left out. */
    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> list = new ArrayList<>();
                if (!ready) {
                    listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), list);
                    return;
                }
                for (QueryProductDetailsParams.Product asked : params.getProductList()) {
                    PlayBillingStandIn.Product product = PlayBillingStandIn.findListed(asked.getProductId());
                    if (product != null && product.type.equals(asked.getProductType())) {
                        list.add(new ProductDetails(product));
                    }
                }
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> list = new ArrayList<>();
                if (!ready) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), list);
                    return;
                }
                for (String sku : params.getSkusList()) {
                    PlayBillingStandIn.Product product = PlayBillingStandIn.findListed(sku);
                    if (product != null && product.type.equals(params.getType())) {
                        list.add(new SkuDetails(product));
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * Opens the purchase screen for the product; its outcome reaches the PurchasesUpdatedListener:
     * the new purchase when the user pays, USER_CANCELED otherwise.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String productId = params.getProductId();
        if (productId == null || PlayBillingStandIn.findListed(productId) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        Log.d(TAG, "purchase screen for " + productId);
        answer(new Runnable() {
            @Override
            public void run() {
                String json = PlayBillingStandIn.finishPurchaseFlow(productId, params.getAccountId(), params.getProfileId());
                if (json == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(new Purchase(json));
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                boolean consumed = ready && PlayBillingStandIn.consume(params.getPurchaseToken());
                listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                        params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                boolean acknowledged = ready && PlayBillingStandIn.acknowledge(params.getPurchaseToken());
                listener.onAcknowledgePurchaseResponse(result(acknowledged ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private void answer(Runnable answer) {
        mainHandler.post(answer);
    }
}
