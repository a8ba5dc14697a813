package com.jh.adapters;

import android.content.Context;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.VideoAdListener;

/**
 * 视频广告适配器基类（激励视频，或插屏位上的视频）。
 */
public abstract class BaseVideoAdapter extends AdapterBase {

    public BaseVideoAdapter(Context ctx, AdConfig2 config, AdPlatConfig platConfig, VideoAdListener listener) {
        super(ctx, config, platConfig, listener);
    }

    /**
     * A video start counts as the ad being shown.
     */
    protected void notifyVideoStarted() {
        notifyShowAd();
    }

    protected void notifyVideoCompleted() {
        notifyVideoCompletedToListener();
    }

    /**
     * The reward name is passed on as given.
     */
    protected void notifyVideoRewarded(String rewardName) {
        notifyVideoRewardedToListener(rewardName);
    }

    /**
     * Closing the video reports an ordinary ad close.
     */
    protected void notifyCloseVideoAd() {
        notifyCloseAd();
    }
}
