/*
 * Stand-in for the IronSource SDK's ISDemandOnlyBannerLayout: the view a demand-only banner shows
 * in. IronSource.loadISDemandOnlyBanner() loads into it (loadAd, stand-in plumbing): on the main
 * thread it then holds a plain text ad and reports loaded, or failed for an instance id the test
 * refuses (standin.AdNetworkStandIn). It reports shown once the loaded ad is in a window, and
 * clicks.
 */
package com.ironsource.mediationsdk.demandOnly;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;

import standin.AdNetworkStandIn;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    private String instanceId;
    private boolean loaded;
    private boolean shown;

    public ISDemandOnlyBannerLayout(Context context) {
        super(context);
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** Stand-in plumbing: where IronSource.loadISDemandOnlyBanner loads this layout. */
    public void loadAd(String instanceId) {
        AdNetworkStandIn.post(() -> {
            ISDemandOnlyBannerListener l = listener;
            if (AdNetworkStandIn.refuses(instanceId)) {
                loaded = false;
                if (l != null) {
                    l.onBannerAdLoadFailed(instanceId, new IronSourceError(606, "no fill for instance " + instanceId));
                }
                return;
            }
            this.instanceId = instanceId;
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("IronSource banner " + instanceId);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> {
                ISDemandOnlyBannerListener click = listener;
                if (click != null) {
                    click.onBannerAdClicked(instanceId);
                    click.onBannerAdLeftApplication(instanceId);
                }
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            shown = false;
            if (l != null) {
                l.onBannerAdLoaded(instanceId);
            }
            reportShown();
        });
    }

    private void reportShown() {
        if (!loaded || shown || !isAttachedToWindow()) {
            return;
        }
        shown = true;
        AdNetworkStandIn.post(() -> {
            ISDemandOnlyBannerListener l = listener;
            if (l != null) {
                l.onBannerAdShown(instanceId);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }
}
