package com.common.common;

public class CommonApi {

    public static String getOnlineConfigParams(String name) {
        return OnlineConfigHelper.getOnlineConfigParams(name);
    }
}
