package com.common.pay;

import com.common.common.ConstantsReader;

/**
 * 支付配置：读应用的支付常量类（com.pay.PayConstant），缺少时用默认值。
 */
public class PayConfig {
    public static String getGameId() {
        // The constant's value, or "" when GAME_ID is absent.
        return ConstantsReader.getPayConstant("GAME_ID", null, "");
    }
}
