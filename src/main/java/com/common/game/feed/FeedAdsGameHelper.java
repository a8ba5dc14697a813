/*
 * Gives native game code static entry points for feed-ad setup, load checks, removal and game-over
 * big-ad requests. Each one delegates directly to the FeedAdsManager singleton, and only the two
 * game-over calls log.
 */
package com.common.game.feed;

import feedads.FeedAdsManager;

import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.common.common.UserApp;

@Keep
public class FeedAdsGameHelper {
    public static int canLoadAdsDataStatic(int tableId, int iconId) {
        return FeedAdsManager.getInstance().canLoadAdsData(tableId, iconId);
    }

    public static void initFeedAdsStatic(int tableId, int iconId) {
        FeedAdsManager.getInstance().initFeedAds(tableId, iconId);
    }

    public static void initGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "initGameOverBigAdsStatic 初始化豆腐块广告位、大图广告位");
        FeedAdsManager.getInstance().initGameOverBigAds();
    }

    /**
     * The container is passed through unchanged; FeedAdsManager decides what is removed from it.
     */
    public static void removeAdsStatic(int tableId, int iconId, ViewGroup container) {
        FeedAdsManager.getInstance().removeAds(tableId, iconId, container);
    }

    public static void requestGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "requestGameOverBigAdsStatic 请求游戏结束大图广告");
        FeedAdsManager.getInstance().requestGameOverBigAds();
    }
}
