package com.common.pay;

import com.common.common.utils.EventReporter;

import java.util.HashMap;

/**
 * 支付统计：购买流程的发起与订阅状态查询各报一个事件。
 */
public class PayStatisticUtil {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PayStatisticUtil instance = new PayStatisticUtil();

    public static PayStatisticUtil getInstance() {
        return instance;
    }

    /**
     * Sends only the product and order ids, without the status and expiry that the subscription
     * events carry.
     */
    public void initiatePurchaseFlowStatistic(String productId, String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("order_id", orderId);
        EventReporter.report("pay_flow_initiate", params);
    }

    public void querySubsRetryEvent(String productId, String orderId, int status, String expireTime) {
        EventReporter.report("subs_query_retry", subsParams(productId, orderId, status, expireTime));
    }

    public void querySubsCompleteEvent(String productId, String orderId, int status, String expireTime) {
        EventReporter.report("subs_query_complete", subsParams(productId, orderId, status, expireTime));
    }

    /**
     * A new map on each call, so one event's parameters never reach another. The int status is
     * stored boxed.
     */
    private HashMap<String, Object> subsParams(String productId, String orderId, int status, String expireTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("order_id", orderId);
        params.put("status", status);
        params.put("expire_time", expireTime);
        return params;
    }
}
