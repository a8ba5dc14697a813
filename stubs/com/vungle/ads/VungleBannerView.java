/*
 * Stand-in for the Vungle SDK's VungleBannerView: a banner view (RelativeLayout) of one placement.
 * load() answers as BaseAd does and shows the ad as a TextView of the banner's size; once the
 * loaded banner is on screen (attached to a window) it reports start and impression, and a click
 * on it reports clicked. finishAd() ends it: no more answers.
 */
package com.vungle.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VungleBannerView extends RelativeLayout {
    private final BaseAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(placementId) {
            @Override
            void onLoaded() {
                // Shows the creative id as text where the Vungle SDK renders the ad.
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                TextView creative = new TextView(getContext());
                creative.setGravity(Gravity.CENTER);
                creative.setText(getCreativeId());
                addView(creative, new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            }
        };
        setOnClickListener(v -> ad.reportClick());
    }

    public void setAdListener(BannerAdListener listener) {
        ad.listener = listener;
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        ad.listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ad.reportImpression();
    }
}
