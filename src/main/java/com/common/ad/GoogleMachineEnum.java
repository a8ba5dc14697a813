package com.common.ad;

/**
 * 订单状态机：INIT（已下单）→ PAY_SUCCESS（已付款）→ SERVER_SUCCESS（已上报）→ EVENT_SUCCESS（已打点）
 * → CONSUME（已消耗/确认）；PAY_FAIL（付款失败）排在PAY_SUCCESS之前，失败的订单可被新的购买替换。
 */
public enum GoogleMachineEnum {
    INIT(0),
    PAY_FAIL(1),
    PAY_SUCCESS(2),
    SERVER_SUCCESS(3),
    EVENT_SUCCESS(4),
    CONSUME(5);

    /**
     * The number for a state; codes rise in the order of the flow described above.
     */
    public final int code;

    GoogleMachineEnum(int code) {
        this.code = code;
    }
}
