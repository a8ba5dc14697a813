package com.common.route.pay.callback;

/**
 * 订阅状态查询结果。status: 1 订阅中, 2 已过期或未订阅, 3 服务端仍在写入记录。
 */
public interface SubscriptionResultCallback {
    /**
     * Status 3 is not final, because the record is still being written, so query again.
     */
    void getSubscriptionResultCallBack(String productId, String orderId, int status, String expireTime);
}
