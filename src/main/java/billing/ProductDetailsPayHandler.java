/*
 * Carries out the billing operations with the ProductDetails-based calls of the Play Billing
 * library. Owned purchases are fetched in two asynchronous steps: in-app first, then subscriptions
 * when the callback allows them. The joined list reaches the callback once. For detail queries,
 * each id becomes a product entry of one type, and the library's reply goes straight to the
 * callback. To launch a purchase, the handler builds flow parameters carrying the order id and its
 * sign, records a statistic, starts the flow and reports the launch outcome through the flow
 * reporter.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.pay.PayLogger;
import com.common.pay.PayStatisticUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsPayHandler implements PayHandler {

    /**
     * Tag for every debug and error log line written by this handler.
     */
    private String logTag = "PayModule-PayManager-GooglePayVersion6";

    @Override
    public void queryPurchases(BillingClient client, paycallback.PurchasesQueryCallback callback) {
        PayLogger.logDebug(logTag, "开始查询已拥有商品 queryPurchases");
        // Taken before the in-app query, so the logged elapsed time covers only that first round
        // trip, not the later subscription query.
        long startTime = System.currentTimeMillis();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                        PayLogger.logDebug(logTag, "Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - startTime) + "ms");
                        // 支持订阅 查询已拥有商品订阅
                        if (callback.isSubscriptionSupported()) {
                            PayLogger.logDebug(logTag, "support subscriptions");
                            // Subscriptions are fetched only after the in-app reply has arrived,
                            // so the two lists can be joined. On this path the in-app response
                            // code is never checked.
                            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(
                                                @NonNull BillingResult subResult,
                                                @NonNull List<Purchase> subPurchases) {
                                            // When the subscription query fails, only an error is
                                            // logged and the callback is not called at all, so the
                                            // in-app purchases already fetched are not delivered.
                                            if (subResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                Log.e(logTag, "Got an error response trying to query subscription purchases");
                                            } else {
                                                // Appends into the in-app list, so the callback gets
                                                // a single list. For example, 2 in-app purchases and
                                                // 1 subscription arrive as 3 entries. The in-app
                                                // result, not the subscription result, is passed
                                                // with them.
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
                            // Without subscription support, the in-app list is delivered only when
                            // its query returned OK.
                            callback.onQueryPurchasesFinished(result, purchases);
                        } else {
                            // A failed in-app query is only logged; the callback is not called.
                            PayLogger.logDebug(logTag, "queryPurchases() got an error response code: " + result.getResponseCode());
                        }

                    }
                });
    }

    @Override
    public void queryProductDetails(BillingClient client, String productType, List<String> list, paycallback.ProductDetailsCallback callback) {
        // Every id is given the same product type, so in-app and subscription ids need separate
        // calls.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String str : list) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(str)
                            .setProductType(productType)
                            .build();

            productList.add(product);
        }
        QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // The library's result and product list are forwarded to the callback unchanged.
        client.queryProductDetailsAsync(queryParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        callback.onProductDetailsResponse(result, list);
                    }
                });
    }


    @Override
    public void launchPurchaseFlow(BillingClient client, Activity activity, String orderId, Object details, String orderSign) {
        // Callers must pass a ProductDetails object; any other type makes this cast throw
        // ClassCastException.
        ProductDetails productDetails = (ProductDetails) details;
        PayLogger.logDebug(logTag, "根据产品详情想谷歌发起购买：initiatePurchaseFlow() " + productDetails.toString());

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // 获取 SubscriptionOfferDetails
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                && productDetails.getSubscriptionOfferDetails() != null) {

            // A subscription needs an offer token, and the first offer in the list is used. A
            // subscription whose offer list is empty would throw IndexOutOfBoundsException here.
            // In-app products, and subscriptions with no offer list, take the branch without a
            // token.
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build()
            );

        } else {
            // 获取 ProductDetails
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );

        }

        // The order sign goes into the account id field and the order id into the profile id
        // field, so both are attached to this billing flow.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(orderSign)
                .setObfuscatedProfileId(orderId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Recorded before the launch, so the statistic counts attempts even when the flow fails to
        // start.
        PayStatisticUtil.getInstance().initiatePurchaseFlowStatistic(productDetails.getProductId(), orderId);

        // The result says whether the purchase screen could be started, not whether the user
        // completed the purchase.
        BillingResult launchResult = client.launchBillingFlow(activity, billingFlowParams);
        // A null result is treated the same as an error code.
        if (launchResult != null && launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // On success there are three reports: the launch, its result with an empty message,
            // and the flow start. The purchase outcome itself is not reported here.
            payreport.PayFlowReporter.onLaunchBillingFlow(true, orderId);
            payreport.PayFlowReporter.onLaunchBillingFlowResult(true, orderId, "");
            payreport.PayFlowReporter.onPurchaseFlowStarted(orderId);
        } else {
            // On failure, the purchase is also reported as finished unsuccessfully, with the
            // shared launch-failure message, because no purchase flow follows.
            payreport.PayFlowReporter.onLaunchBillingFlow(false, orderId);
            payreport.PayFlowReporter.onLaunchBillingFlowResult(false, orderId, payreport.PayFlowReporter.launchFailedMessage);
            payreport.PayFlowReporter.onPurchaseFinished(false, orderId, payreport.PayFlowReporter.launchFailedMessage);
        }
    }
}
