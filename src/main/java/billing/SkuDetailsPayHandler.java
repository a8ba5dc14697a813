/*
 * Carries out the billing operations with the SkuDetails-based calls of the Play Billing library.
 * Owned purchases are fetched by SKU type: in-app first, then subscriptions when the callback
 * reports support. The joined list is passed to the callback once. Detail queries send all ids and
 * one type in a single request and hand the reply on unchanged. To launch a purchase, the handler
 * attaches one SkuDetails plus the order id and sign to the flow, records a statistic and reports
 * whether the flow started.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.pay.PayLogger;
import com.common.pay.PayStatisticUtil;

import java.util.List;

public class SkuDetailsPayHandler implements PayHandler {
    /**
     * Tag shared by every log line this handler writes.
     */
    private String logTag = "PayModule-PayManager-GooglePayVersion4";

    @Override
    public void queryPurchases(BillingClient client, paycallback.PurchasesQueryCallback callback) {
        // The logged elapsed time is measured up to the in-app reply only.
        long startTime = System.currentTimeMillis();
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                        PayLogger.logDebug(logTag, "Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - startTime) + "ms");
                        // 支持订阅
                        if (callback.isSubscriptionSupported()) {
                            PayLogger.logDebug(logTag, "support subscriptions");
                            // Runs inside the in-app reply, so subscriptions are queried strictly
                            // after it, and the in-app response code is not checked on this path.
                            client.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(
                                                @NonNull BillingResult subResult,
                                                @NonNull List<Purchase> subPurchases) {
                                            // A failed subscription query only logs an error; the
                                            // callback is never called, even when in-app purchases
                                            // were found.
                                            if (subResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                Log.e(logTag, "Got an error response trying to query subscription purchases");
                                            } else {
                                                // Joins the subscriptions onto the in-app list. For
                                                // example, 1 in-app purchase plus 2 subscriptions
                                                // gives the callback 3 entries, paired with the
                                                // in-app result.
                                                purchases.addAll(subPurchases);
                                                PayLogger.logDebug(logTag, "onQueryPurchasesFinished---1");
                                                callback.onQueryPurchasesFinished(result, purchases);
                                            }
                                        }
                                    });
                        }
                        // 不支持订阅
                        else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PayLogger.logDebug(logTag, "Skipped subscription purchases query since they are not supported");
                            PayLogger.logDebug(logTag, "onQueryPurchasesFinished---2");
                            // When subscriptions are unsupported, the in-app list is delivered
                            // only when that query returned OK.
                            callback.onQueryPurchasesFinished(result, purchases);
                        } else {
                            // A failed in-app query ends here with a log line and no callback.
                            PayLogger.logDebug(logTag, "queryPurchases() got an error response code: " + result.getResponseCode());
                        }

                    }
                });
    }

    @Override
    public void queryProductDetails(BillingClient client, String productType, List<String> list, paycallback.ProductDetailsCallback callback) {
        // All ids share the one type given, so mixed in-app and subscription ids need separate
        // calls.
        SkuDetailsParams.Builder params =
                SkuDetailsParams
                        .newBuilder()
                        .setSkusList(list)
                        .setType(productType);

        client.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        // Results go to the callback's SkuDetails handler rather than the
                        // product-details one.
                        callback.onSkuDetailsResponse(result, list);
                    }
                });
    }

    /**
     * The order id, not its sign, is the id used for statistics and flow reports.
     */
    @Override
    public void launchPurchaseFlow(BillingClient client, Activity activity, String orderId, Object details, String orderSign) {
        // Callers must pass a SkuDetails object; any other type makes this cast throw
        // ClassCastException.
        SkuDetails skuDetails = (SkuDetails) details;
        PayLogger.logDebug(logTag, "根据产品详情想谷歌发起购买 initiatePurchaseFlow() " + skuDetails.toString());
        // Recorded under the SKU id before the launch, so failed launches are counted too.
        PayStatisticUtil.getInstance().initiatePurchaseFlowStatistic(skuDetails.getSku(), orderId);
        // A single SkuDetails describes the product, so no offer token is chosen here, even for
        // subscriptions.
        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(orderSign)
                .setObfuscatedProfileId(orderId)
                .setSkuDetails(skuDetails)
                .build();

        // Tells only whether the purchase screen started, not how the purchase ended.
        BillingResult launchResult = client.launchBillingFlow(activity, billingParams);

        // A null result is handled like an error code.
        if (launchResult != null && launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            payreport.PayFlowReporter.onLaunchBillingFlow(true, orderId);
            payreport.PayFlowReporter.onLaunchBillingFlowResult(true, orderId, "");
            payreport.PayFlowReporter.onPurchaseFlowStarted(orderId);
        } else {
            // A failed launch is also reported as a finished, unsuccessful purchase, using the
            // shared launch-failure message.
            payreport.PayFlowReporter.onLaunchBillingFlow(false, orderId);
            payreport.PayFlowReporter.onLaunchBillingFlowResult(false, orderId, payreport.PayFlowReporter.launchFailedMessage);
            payreport.PayFlowReporter.onPurchaseFinished(false, orderId, payreport.PayFlowReporter.launchFailedMessage);
        }
    }
}
