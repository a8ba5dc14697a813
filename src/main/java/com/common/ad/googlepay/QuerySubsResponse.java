package com.common.ad.googlepay;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅状态查询的应答：每个被查询的订阅一条状态。
 */
public class QuerySubsResponse {
    /**
     * Filled from the server's JSON by field name; null when the response has no list.
     */
    private List<Status> spList;

    /** Never null: a response without statuses gives an empty list. */
    public List<Status> getSpList() {
        if (spList == null) {
            spList = new ArrayList<>();
        }
        return spList;
    }

    @Override
    public String toString() {
        return "QuerySubsResponse{spList=" + spList + "}";
    }

    /**
     * isExpired: 0 active, 1 expired. insertStatus 1: the server is still writing the record.
     * expiryTimeStr: "yyyy-MM-dd HH:mm:ss". orderId is our own order number, filled in locally.
     */
    public static class Status {
        private String subscriptionId;
        private String purchaseToken;
        private int paymentState;
        private int isExpired;
        private String expiryTimeStr;
        private int insertStatus;
        private String orderId;

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public int getPaymentState() {
            return paymentState;
        }

        public int getIsExpired() {
            return isExpired;
        }

        public String getExpiryTimeStr() {
            return expiryTimeStr;
        }

        public int getInsertStatus() {
            return insertStatus;
        }

        public String getOrderId() {
            return orderId;
        }

        /**
         * Set locally after parsing; the server does not send it.
         */
        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public String toString() {
            return "Status{subscriptionId='" + subscriptionId + "', purchaseToken='" + purchaseToken + "', paymentState="
                    + paymentState + ", isExpired=" + isExpired + ", expiryTimeStr='" + expiryTimeStr + "', insertStatus="
                    + insertStatus + ", orderId='" + orderId + "'}";
        }
    }
}
