/*
 * Requests and shows an ironSource demand-only banner inside the host's root view, using an app
 * key and instance id parsed from the platform config. startRequestAd checks the ids, starts SDK
 * initialization through IronSourceManager when needed, destroys any banner instance recorded
 * there earlier, records its own, and posts load() to the UI thread. The shared listener turns SDK
 * callbacks into the base adapter's click, failure, success and show notifications, and
 * startShowAd attaches the loaded layout. onFinishClearCache takes the layout out of the view tree
 * and drops the listener.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jh.utils.LogUtils;

import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners.AdListenerCallback;

public class IronSourceBannerAdapter extends BaseBannerAdapter {

	public final static int ADPLAT_ID = 647;
	private final static String INSTANCE_ID = "instance_id";

	private String appKey;
	private String mInstanceID;
	ISDemandOnlyBannerLayout demandOnlyBanner;

	public IronSourceBannerAdapter(ViewGroup rootView, Context context, AdConfig2 config, AdPlatConfig platConfig,
                                   AdListenerCallback listener) {
        super(rootView, context, config, platConfig, listener);
    }

	/**
	 * Bridges SDK banner callbacks to the base class; leaving the application only logs, and a
	 * load failure forwards one string that joins the instance id, error message and error code.
	 */
	ISDemandOnlyBannerListener bannerListener = new ISDemandOnlyBannerListener() {

		@Override
		public void onBannerAdClicked(String instanceId) {
			log("onBannerAdClicked :" + instanceId);
			notifyClickAd();
		}

		@Override
		public void onBannerAdLeftApplication(String instanceId) {
			log("onBannerAdLeftApplication :" + instanceId);
		}

		@Override
		public void onBannerAdLoadFailed(String instanceId, IronSourceError error) {
			String errorStr = "onBannerAdLoadFailed:" + instanceId + " error:" + error.getErrorMessage()
					+ " ErrorCode：" + error.getErrorCode();
			log(errorStr);
			notifyRequestAdFail(errorStr);
		}

		@Override
		public void onBannerAdLoaded(String instanceId) {
			log("instanceId :" + mInstanceID);
			notifyRequestAdSuccess();

		}

		@Override
		public void onBannerAdShown(String instanceId) {
			log("onBannerAdShown :" + instanceId);
			notifyShowAd();
		}
	};

	/**
	 * Creates a new BANNER-size layout on every call, so demandOnlyBanner always refers to the
	 * latest request; if the SDK returns null, nothing is loaded and no callback will arrive.
	 */
	private void load() {
		demandOnlyBanner = IronSource.createBannerForDemandOnly((Activity)ctx, ISBannerSize.BANNER);
		if (demandOnlyBanner != null) {
			demandOnlyBanner.setBannerDemandOnlyListener(bannerListener);
			log("开始加载");
			IronSource.loadISDemandOnlyBanner((Activity)ctx, demandOnlyBanner, mInstanceID);
		}
	}

	@Override
	public boolean startRequestAd() {
		// adIdVals holds "appKey,instanceId": "abc,7" gives appKey "abc" and instance "7", while
		// "abc" or "abc," yields one element, because String.split drops trailing empty strings,
		// and the request fails here.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
            return false;
        }
		appKey = ids[0];
		mInstanceID = ids[1];
		log("广告开始 pid : " + mInstanceID + ", appKey : " + appKey);
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
		// While the SDK is uninitialized, this call only starts initialization and reports
		// failure, so the banner can load on a later request.
		if (!IronSourceManager.getInstance().isInit()) {
            IronSourceManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        }

		// IronSourceManager tracks a single demand-only banner instance id, so the earlier one is
		// destroyed before this adapter records its own.
		String bannerId = IronSourceManager.getInstance().getBannerInstanceId();
		if (bannerId != null) {
            IronSource.destroyISDemandOnlyBanner(bannerId);
        }
		IronSourceManager.getInstance().setBannerInstanceId(mInstanceID);
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
		return true;
	}

	@Override
	public void startShowAd() {
		log(" startShowAd ");
		if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (demandOnlyBanner != null) {
                    addAdView(demandOnlyBanner);
                }
			}
		});
	}

	@Override
	public void onPause() {
		IronSource.onPause((Activity)ctx);
	}

	@Override
	public void onResume() {
		IronSource.onResume((Activity)ctx);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (bannerListener != null) {
			bannerListener = null;
		}
		if (demandOnlyBanner != null) {
			if (rootView != null) {
				rootView.removeView(demandOnlyBanner);
			}
			demandOnlyBanner.removeAllViews();
			demandOnlyBanner.setBannerDemandOnlyListener(null);
			demandOnlyBanner = null;
		}
	}

	@Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

	private void log(String msg) {
		LogUtils.LogDByDebug(adPlatConfig.platId + "------Ironsource  Banner " + msg);
	}
}
