package com.common.pay;

/**
 * 本地订单记录：一行PaySqliteHelper表。orderNum是我们自己的订单号，pltOrderNum是平台（Google）订单号。
 */
public class PayData {
    /**
     * Primary key of the table: a later order with the same number replaces the row.
     */
    public String orderNum;
    public String orderSign;
    public String pltOrderNum;
    public String productId;
    public String productDesc;
    public float productPrice;
    /** 1: paid. */
    public int status;
    /** 1: the server has the order. */
    public int serverStatus;
}
