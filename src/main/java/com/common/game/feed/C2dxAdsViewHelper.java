/*
 * Exposes feed-ad operations to native game code as static methods. Each one logs the call, then
 * passes its arguments unchanged to the shared FeedAdsManager and returns that manager's result.
 * Paired names, plain versus Static-suffixed, go to separate manager methods, such as
 * removeAdsWidget and removeStaticAdsWidget. Only init needs an instance, obtained from
 * getInstance, and it hands the activity and game container to the same manager the static calls
 * use. @Keep stops code shrinking from removing or renaming these members, which native callers
 * reach by name.
 */
package com.common.game.feed;

import feedads.FeedAdsManager;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.common.common.UserApp;

@Keep
public class C2dxAdsViewHelper {
    private static final String TAG = "Feed-C2dxAdsViewHelper";
    /**
     * Created lazily; volatile makes the double-checked locking in getInstance publish a fully
     * constructed object to other threads.
     */
    private static volatile C2dxAdsViewHelper instance;

    public static int createAdsWidget() {
        UserApp.LogD(TAG, "游戏调用：createAdsWidget");
        return FeedAdsManager.getInstance().createAdsWidget();
    }

    public static int getAdsStatusStatic(int tableId, int iconId) {
        UserApp.LogD(TAG, "游戏调用 getAdsStatusStatic");
        return FeedAdsManager.getInstance().getAdsStatus(tableId, iconId);
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * ensures threads racing past the first check create only one instance.
     */
    public static C2dxAdsViewHelper getInstance() {
        if (instance == null) {
            synchronized (C2dxAdsViewHelper.class) {
                if (instance == null) {
                    instance = new C2dxAdsViewHelper();
                }
            }
        }
        return instance;
    }

    public static boolean loadAds(int tableId, int priceId, int iconId) {
        UserApp.LogD(TAG, "游戏调用：loadAds");
        return FeedAdsManager.getInstance().loadAds(tableId, priceId, iconId);
    }

    public static int loadAdsNew(int tableId, int priceId, int iconId) {
        UserApp.LogD(TAG, "游戏调用：loadAdsNew");
        return FeedAdsManager.getInstance().loadAdsNew(tableId, priceId, iconId);
    }

    /**
     * Implemented in native code and bound through this class's package and name, so renaming
     * either breaks the link at runtime.
     */
    public static native void nativeExecuteLoadAdsCallback(int result, boolean success);

    public static void removeAdsWidget(int adid) {
        UserApp.LogD(TAG, "游戏调用：removeAdsWidget");
        FeedAdsManager.getInstance().removeAdsWidget(adid);
    }

    public static void removeAdsWidgetStatic(int adid) {
        UserApp.LogD(TAG, "游戏调用 removeAdsWidgetStatic");
        FeedAdsManager.getInstance().removeStaticAdsWidget(adid);
    }

    public static void setAdsVisible(int id, boolean enable) {
        UserApp.LogD(TAG, "游戏调用：setAdsVisible");
        FeedAdsManager.getInstance().setAdsVisible(id, enable);
    }

    public static void setAdsVisibleStatic(int id, boolean enable) {
        UserApp.LogD(TAG, "游戏调用 setAdsVisibleStatic");
        FeedAdsManager.getInstance().setStaticAdsVisible(id, enable);
    }

    public static void setAdsWidgetRect(int adid, int offsetLeft, int offsetTop, int offsetWidth, int offsetHeight) {
        UserApp.LogD(TAG, "游戏调用：setAdsWidgetRect");
        FeedAdsManager.getInstance().setAdsWidgetRect(adid, offsetLeft, offsetTop, offsetWidth, offsetHeight);
    }

    /**
     * Same as setAdsWidgetRect but also forwards a position string; FeedAdsManager decides which
     * values it accepts.
     */
    public static void setAdsWidgetRectNew(int adid, String position, int offsetLeft, int offsetTop, int offsetWidth, int offsetHeight) {
        UserApp.LogD(TAG, "游戏调用：setAdsWidgetRectNew");
        FeedAdsManager.getInstance().setAdsWidgetRectNew(adid, position, offsetLeft, offsetTop, offsetWidth, offsetHeight);
    }

    public static void setBigAdsViewColor(int adid, String color, int size, int radius_tl, int radius_br) {
        UserApp.LogD(TAG, "游戏调用：setBigAdsViewColor");
        FeedAdsManager.getInstance().setBigAdsViewColor(adid, color, size, radius_tl, radius_br);
    }

    public static void showAds(int adid, int offsetLeft, int offsetTop) {
        UserApp.LogD(TAG, "游戏调用：showAds");
        FeedAdsManager.getInstance().showAds(adid, offsetLeft, offsetTop);
    }

    /**
     * The six int arrays are forwarded as the same array objects, not copies, together with the
     * mode flag.
     */
    public static int showAdsStatic(int adid, int mode, int[] leftArray, int[] topArray, int[] widthArray, int[] heightArray, int[] extraArray, int[] flagArray) {
        UserApp.LogD(TAG, "游戏调用 showAdsStatic");
        return FeedAdsManager.getInstance().showStaticAds(adid, mode, leftArray, topArray, widthArray, heightArray, extraArray, flagArray);
    }

    /**
     * The only instance method here: it gives the activity and the game's FrameLayout to the
     * FeedAdsManager singleton that every static method in this class uses.
     */
    public void init(Activity activity, FrameLayout gameRect) {
        UserApp.LogD(TAG, " init");
        FeedAdsManager.getInstance().init(activity, gameRect);
    }
}
