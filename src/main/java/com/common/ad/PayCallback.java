package com.common.ad;

import java.util.HashMap;

/**
 * 支付结果的去向（由PayManager实现）：付款成功的订单交付、打点，以及付款失败。
 */
public interface PayCallback {
    /**
     * Delivers a paid order (params: platOrderNo, receipt, token, productId, dbtOrderNo, ...);
     * onDone, when not null, runs once it is delivered.
     */
    void doServerResult(boolean success, HashMap<String, String> params, Runnable onDone);

    /**
     * Reports the purchase to statistics; price comes in params as text.
     */
    void doEvent(HashMap<String, String> params);

    /**
     * errorCode is GoogleBillingHelper.NO_ERROR_CODE (-1) when there is no store code.
     */
    void onPayFailed(String orderId, int errorCode, String tips, String msg);
}
