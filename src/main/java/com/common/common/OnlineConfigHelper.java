package com.common.common;

import remote.config.RemoteConfigHelper;

/**
 * The one facade for online parameters; ConfigHelper and the other facades delegate here.
 */
public class OnlineConfigHelper {

    /**
     * Whatever the remote config returns for name is passed on unchanged.
     */
    public static String getOnlineConfigParams(String name) {
        return RemoteConfigHelper.getConfigValue(name);
    }
}
