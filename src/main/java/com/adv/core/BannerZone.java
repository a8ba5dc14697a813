package com.adv.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdListeners;
import com.jh.adapters.AdapterBase;
import com.jh.controllers.DAUBannerController;

import app.callback.CallbackDispatcher;

/**
 * The banner zone of the game screen: its banner's place (a layout at the bottom of the game
 * screen's window) and its controller. Clicks reach the game as adsClickCallback.
 */
class BannerZone implements AdListeners.AdListenerCallback {
    private final Activity activity;
    private final RelativeLayout rootView;
    private final DAUBannerController controller;

    BannerZone(AdConfig2 config, Activity activity) {
        this.activity = activity;
        // The controller draws its banners into this layout. The layout is not in the window until
        // the first show.
        rootView = new RelativeLayout(activity);
        controller = new DAUBannerController(rootView);
        controller.setAdConfig(config, "banner", this);
        controller.init(activity);
    }

    void show() {
        // Views may be touched only on the UI thread, so show and hide post their work there and
        // return at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Added to the window only once; later shows reuse it, so repeated show calls
                // never stack layouts.
                if (rootView.getParent() == null) {
                    // Full width with its own height, pinned to the bottom centre over the game's
                    // content.
                    activity.addContentView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                }
                rootView.setVisibility(View.VISIBLE);
                controller.show();
            }
        });
    }

    void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout stays in the window, only hidden, so the next show makes it visible
                // again without adding it.
                controller.close();
                rootView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAdLoaded(AdapterBase adapter) {
    }

    @Override
    public void onAdFailedToLoad(AdapterBase adapter, String error) {
    }

    @Override
    public void onAdBidPrice(AdapterBase adapter) {
    }

    @Override
    public void onAdStarted(AdapterBase adapter) {
    }

    @Override
    public void onAdClicked(AdapterBase adapter) {
        CallbackDispatcher.getInstance().adsClick(AdsManager.ADZ_TYPE_BANNER);
    }

    @Override
    public void onAdClosed(AdapterBase adapter) {
    }

    @Override
    public void onAdShowFailed(AdapterBase adapter, int code, String message) {
    }
}
