package com.common.ad.googlepay;

import java.util.List;

/**
 * 订阅状态查询的请求体（以JSON发给支付服务器）：应用、设备信息和要查询的订阅（商品id与购买token）。
 */
public class QuerySubsRequest {
    private String pkg;
    /**
     * One QueryItem for each subscription to check.
     */
    private List<QueryItem> spList;
    private String dbtId;
    private String gameId;
    private String appVer;
    private String chnl;
    private String model;
    private String osVer;
    private String deviceId;
    private String instVer;

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSpList(List<QueryItem> spList) {
        this.spList = spList;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstVer(String instVer) {
        this.instVer = instVer;
    }

    /**
     * One subscription to check: the product id and the purchase token from the store.
     */
    public static class QueryItem {
        private String subscriptionId;
        private String purchaseToken;

        public void setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        public void setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        @Override
        public String toString() {
            return "QueryItem{subscriptionId='" + subscriptionId + "', purchaseToken='" + purchaseToken + "'}";
        }
    }
}
