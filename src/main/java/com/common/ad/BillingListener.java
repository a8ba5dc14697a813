package com.common.ad;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * GoogleBillingHelper的事件：连接结果、拥有的购买（查询或购买流程所得）、消耗结果。
 */
public interface BillingListener {
    /**
     * Also called with the result of a purchase query, whatever its response code.
     */
    void onPurchasesUpdated(List<Purchase> purchases);

    void onBillingReady();

    /**
     * Also heard when purchases are queried before the store is connected.
     */
    void onBillingFailed();

    void onConsumeFinished(String purchaseToken, BillingResult result);
}
