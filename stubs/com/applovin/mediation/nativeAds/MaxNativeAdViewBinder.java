/*
 * Stand-in for the AppLovin MAX SDK's MaxNativeAdViewBinder: the app's own native layout (main
 * view) and the ids of the views in it that MaxNativeAdLoader.render fills.
 */
package com.applovin.mediation.nativeAds;

import android.view.View;

public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId;
    final int bodyId;
    final int advertiserId;
    final int callToActionId;
    final int iconId;
    final int mediaContentId;
    final int optionsContentId;

    private MaxNativeAdViewBinder(Builder b) {
        mainView = b.mainView;
        titleId = b.titleId;
        bodyId = b.bodyId;
        advertiserId = b.advertiserId;
        callToActionId = b.callToActionId;
        iconId = b.iconId;
        mediaContentId = b.mediaContentId;
        optionsContentId = b.optionsContentId;
    }

    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int advertiserId;
        private int callToActionId;
        private int iconId;
        private int mediaContentId;
        private int optionsContentId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            advertiserId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaContentId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsContentId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
