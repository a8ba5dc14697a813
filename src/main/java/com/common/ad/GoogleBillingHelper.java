package com.common.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.common.pay.PayLogger;

import billing.PayHandler;
import billing.ProductDetailsPayHandler;
import billing.SkuDetailsPayHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * GooglePayManager与Google Play结算库之间的一层：连接商店，按商店能力选用PayHandler（商品详情v6或
 * 旧的sku详情v4），查询已拥有的购买、商品详情，拉起购买，消耗/确认，并把结果交给BillingListener。
 */
public class GoogleBillingHelper implements PurchasesUpdatedListener, paycallback.PurchasesQueryCallback {
    private static final String TAG = "PayModule-PayManagerGoogle-BillingHelper";
    /** Code of notifyPayFailure; CallbackDispatcher.payFailed passes no code to the game for it. */
    public static final int NO_ERROR_CODE = -1;

    private BillingClient billingClient;
    private BillingListener billingListener;
    /**
     * Null until store setup succeeds; while it is null, queryPurchases and queryProductDetails
     * report failure instead.
     */
    private PayHandler payHandler;
    /** The order whose purchase screen is open, and where its failure goes. */
    private String buyingOrderId;
    /**
     * Read and cleared together when a purchase screen fails, so one screen's failure reaches this
     * callback only once.
     */
    private PayCallback buyingCallback;

    public void connect(Activity act, String key, final BillingListener listener) {
        // The key is only checked for being set here.
        PayLogger.logDebug(TAG, "connect---key set:" + !TextUtils.isEmpty(key));
        billingListener = listener;
        // This object is the purchases listener, so every purchase screen's outcome comes to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(act).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                PayLogger.logDebug(TAG, "onBillingSetupFinished---code:" + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Stores that support PRODUCT_DETAILS get the newer handler; others fall back
                    // to sku details.
                    if (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                            == BillingClient.BillingResponseCode.OK) {
                        payHandler = new ProductDetailsPayHandler();
                    } else {
                        payHandler = new SkuDetailsPayHandler();
                    }
                    // Ready is only sent after payHandler is set, so the listener may query at
                    // once.
                    listener.onBillingReady();
                } else {
                    listener.onBillingFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; no reconnect is tried here.
                PayLogger.logDebug(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Queries the purchases the user owns; they go to BillingListener.onPurchasesUpdated. Before
     * the store is connected, the listener hears onBillingFailed instead.
     */
    public void queryPurchases() {
        if (payHandler == null) {
            billingListener.onBillingFailed();
            return;
        }
        // The results come back through onQueryPurchasesFinished.
        payHandler.queryPurchases(billingClient, this);
    }

    @Override
    public boolean isSubscriptionSupported() {
        // Needs connect to have been called, since it uses billingClient.
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // The result code is not checked; the purchases are passed on as given.
        billingListener.onPurchasesUpdated(purchases);
    }

    /**
     * Opens the purchase screen for the order; the store echoes the order number and its sign in
     * the purchase (obfuscated profile id and account id).
     */
    public void buy(Activity act, String orderId, Object productDetails, PayCallback callback) {
        // A second buy before the first screen's outcome replaces the order that a failure would
        // fail.
        buyingOrderId = orderId;
        buyingCallback = callback;
        // The signed order number goes with the purchase so the server can match it to this app.
        payHandler.launchPurchaseFlow(billingClient, act, orderId, productDetails, OrderUtils.Generator.sign(orderId));
    }

    /**
     * Outcome of a purchase screen: the purchases go to the listener; a cancel or an error fails
     * the open order.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        PayLogger.logDebug(TAG, "onPurchasesUpdated---code:" + result.getResponseCode());
        // An OK result with a null list falls through and is reported as a failure.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            billingListener.onPurchasesUpdated(purchases);
            return;
        }
        String msg = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                ? "user canceled" : "purchase failed, responseCode:" + result.getResponseCode();
        // Take the open order and clear it first; a second failing update then finds no order and
        // callback and is only logged.
        String orderId = buyingOrderId;
        PayCallback callback = buyingCallback;
        buyingOrderId = null;
        buyingCallback = null;
        payreport.PayFlowReporter.onPurchaseFinished(false, orderId, msg);
        // The store's response code reaches the game as errorCode.
        reportFailure(orderId, result.getResponseCode(), PayManager.PAY_FAILED_TIPS, msg, callback);
    }

    public void queryProductDetails(String productType, List<String> ids, paycallback.ProductDetailsCallback callback) {
        if (payHandler == null) {
            // Answers as a disconnected store, so callers take their error path.
            callback.onProductDetailsResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), null);
            return;
        }
        payHandler.queryProductDetails(billingClient, productType, ids, callback);
    }

    /**
     * The store's details of the products, as ProductInfo; an error gives an empty list.
     */
    public void queryProductInfo(String productType, List<String> ids, final ProductQueryHelper.InfoCallback callback) {
        queryProductDetails(productType, ids, new paycallback.ProductDetailsCallback() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                List<ProductInfo> infos = new ArrayList<>();
                if (list != null) {
                    for (ProductDetails details : list) {
                        // One-time offers are checked first; a product with neither offer type is
                        // left out.
                        if (details.getOneTimePurchaseOfferDetails() != null) {
                            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                            infos.add(new ProductInfo(details.getProductId(), details.getProductType(), details.getTitle(),
                                    offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode(), ""));
                        } else if (details.getSubscriptionOfferDetails() != null) {
                            // Subscriptions show only the first offer and the first pricing phase
                            // of that offer.
                            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
                                    .getPricingPhases().getPricingPhaseList().get(0);
                            infos.add(new ProductInfo(details.getProductId(), details.getProductType(), details.getTitle(),
                                    phase.getFormattedPrice(), phase.getPriceAmountMicros(), phase.getPriceCurrencyCode(),
                                    phase.getBillingPeriod()));
                        }
                    }
                }
                callback.onProductInfo(infos);
            }

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                List<ProductInfo> infos = new ArrayList<>();
                if (list != null) {
                    for (SkuDetails details : list) {
                        // The sku path gives the store's subscription period, which is empty for
                        // one-time products.
                        infos.add(new ProductInfo(details.getSku(), details.getType(), details.getTitle(), details.getPrice(),
                                details.getPriceAmountMicros(), details.getPriceCurrencyCode(), details.getSubscriptionPeriod()));
                    }
                }
                callback.onProductInfo(infos);
            }
        });
    }

    /**
     * Consumes the purchase; the listener hears the result.
     */
    public void consume(String purchaseToken) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String token) {
                        // The token from the response is passed on so the listener can match it to
                        // its order.
                        billingListener.onConsumeFinished(token, result);
                    }
                });
    }

    public void acknowledge(final String purchaseToken) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        // The result is only logged; the listener hears nothing of an acknowledge.
                        PayLogger.logDebug(TAG, "acknowledge---token:" + purchaseToken + ",code:" + result.getResponseCode());
                    }
                });
    }

    /**
     * A failed consume leaves the purchase owned; the next purchase query brings it back and it is
     * consumed again.
     */
    public void recordConsumeFailure(String purchaseToken) {
        PayLogger.logError(TAG, "consume failed---token:" + purchaseToken);
    }

    public void disconnect() {
        // Does nothing when connect was never called.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public static void notifyPayFailure(String orderId, String tips, String msg, PayCallback callback) {
        // For failures with no store response code; the game gets NO_ERROR_CODE.
        reportFailure(orderId, NO_ERROR_CODE, tips, msg, callback);
    }

    public static void reportFailure(String orderId, int errorCode, String tips, String msg, PayCallback callback) {
        PayLogger.logError(TAG, "payFailed---orderId:" + orderId + ",code:" + errorCode + ",msg:" + msg);
        // With no callback the failure is only logged.
        if (callback != null) {
            callback.onPayFailed(orderId, errorCode, tips, msg);
        }
    }
}
