package com.common.ad;

/**
 * 一笔Google订单的本地缓存（GooglePayManager以Gson存到偏好设置）。
 * type: 1 非消耗（确认）, 2 消耗（每个商品一条，可恢复、可退款）, 3 订阅。
 */
public class DBTGoogleBean {
    private String proId;
    /**
     * Our own order number (OrderUtils.Generator.generateOrderNo); PayManager finds orders by it.
     */
    private String dbtOrderNo;
    private String platOrderNo;
    private String googleToken;
    private String productName;
    private float price;
    private int type;
    private int stateMachine;
    private String version;
    private int purchaseType;
    private int quantity;
    private boolean acknowledged;

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getDbtOrderNo() {
        return dbtOrderNo;
    }

    public void setDbtOrderNo(String dbtOrderNo) {
        this.dbtOrderNo = dbtOrderNo;
    }

    public String getPlatOrderNo() {
        return platOrderNo;
    }

    public void setPlatOrderNo(String platOrderNo) {
        this.platOrderNo = platOrderNo;
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStateMachine() {
        return stateMachine;
    }

    public void setStateMachine(int stateMachine) {
        this.stateMachine = stateMachine;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * quantity and acknowledged are only written here; they are read back by Gson and toString.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    @Override
    public String toString() {
        return "DBTGoogleBean{proId='" + proId + "', dbtOrderNo='" + dbtOrderNo + "', platOrderNo='" + platOrderNo
                + "', googleToken='" + googleToken + "', productName='" + productName + "', price=" + price
                + ", type=" + type + ", stateMachine=" + stateMachine + ", version='" + version
                + "', purchaseType=" + purchaseType + ", quantity=" + quantity + ", acknowledged=" + acknowledged + "}";
    }
}
