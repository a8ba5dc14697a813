/*
 * Stand-in for the native ads the Google Mobile Ads SDK loads (not an SDK type): an ad of one unit
 * with a headline, body, call to action, an icon and one image (two when several are asked for;
 * no drawables when only urls are asked for), image media and a response id of its own. It tells the loader's AdListener of its impression (once) and
 * clicks, until destroyed.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AdNetworkStandIn;

public final class StandInNativeAd extends NativeAd {
    private static final AtomicInteger responses = new AtomicInteger();

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private final MediaContent media;
    private AdListener listener;
    private boolean impressed;

    public StandInNativeAd(String adUnitId, NativeAdOptions options, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        responseInfo = new ResponseInfo("gma-" + adUnitId + "-" + responses.incrementAndGet());
        boolean drawables = !options.returnUrlsForImageAssets;
        icon = image(drawables, Color.GRAY);
        images.add(image(drawables, Color.DKGRAY));
        if (options.requestMultipleImages) {
            images.add(image(drawables, Color.LTGRAY));
        }
        Drawable mainImage = new ColorDrawable(Color.DKGRAY);
        media = new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return mainImage;
            }
        };
    }

    private static Image image(boolean withDrawable, int color) {
        Drawable drawable = withDrawable ? new ColorDrawable(color) : null;
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    @Override
    public String getHeadline() {
        return "Ad of " + adUnitId;
    }

    @Override
    public String getBody() {
        return "Native ad " + responseInfo.getResponseId();
    }

    @Override
    public String getCallToAction() {
        return "Install";
    }

    @Override
    public Image getIcon() {
        return icon;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public MediaContent getMediaContent() {
        return media;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public void destroy() {
        listener = null;
    }

    void reportImpression() {
        if (impressed) {
            return;
        }
        impressed = true;
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onAdImpression();
            }
        });
    }

    void reportClick() {
        AdNetworkStandIn.post(() -> {
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }
}
