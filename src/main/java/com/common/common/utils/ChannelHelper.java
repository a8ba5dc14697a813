package com.common.common.utils;

import android.text.TextUtils;

/**
 * The distribution channel as {@link AppInfoManager} read it, or null when it is unknown.
 */
public class ChannelHelper {
    private static final ChannelHelper instance = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return instance;
    }

    public String getChannel() {
        String channel = AppInfoManager.getInstance().getChannelName();
        // "" becomes null, so callers can test for an unknown channel with a null check. Before
        // AppInfoManager.init the result is null too.
        return TextUtils.isEmpty(channel) ? null : channel;
    }
}
