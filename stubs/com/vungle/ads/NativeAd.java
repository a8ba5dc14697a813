/*
 * Stand-in for the Vungle SDK's NativeAd: a native ad of one placement (loads as BaseAd does).
 * Once loaded it has a title, body and call to action; registerViewForInteraction puts its image
 * in the media view, reports start and impression once the root view is on screen (attached to a
 * window), and reports clicked for a click on any of the clickable views.
 */
package com.vungle.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends BaseAd {
    private final List<View> clickableViews = new ArrayList<>();
    private View rootView;
    private final View.OnAttachStateChangeListener onScreen = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            reportImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdTitle() {
        // Made-up text; the Vungle SDK returns the creative's own title.
        return isLoaded() ? "Ad of " + placementId : "";
    }

    public String getAdBodyText() {
        return isLoaded() ? "Native ad " + getCreativeId() : "";
    }

    public String getAdCallToActionText() {
        return isLoaded() ? "Learn more" : "";
    }

    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView,
                                           List<View> clickableViews) {
        unregisterView();
        if (mediaView != null) {
            ImageView image = new ImageView(mediaView.getContext());
            image.setImageDrawable(new ColorDrawable(Color.DKGRAY));
            mediaView.removeAllViews();
            mediaView.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (iconView != null) {
            iconView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        for (View view : clickableViews) {
            view.setOnClickListener(v -> reportClick());
            this.clickableViews.add(view);
        }
        this.rootView = rootView;
        rootView.addOnAttachStateChangeListener(onScreen);
        if (rootView.isAttachedToWindow()) {
            reportImpression();
        }
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
        if (rootView != null) {
            rootView.removeOnAttachStateChangeListener(onScreen);
            rootView = null;
        }
    }
}
