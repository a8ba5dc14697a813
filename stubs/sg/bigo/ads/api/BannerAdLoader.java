/*
 * Stand-in for the Bigo Ads SDK's BannerAdLoader: a load answers its listener on the main thread:
 * an error before BigoAdSdk is initialised or for a slot the test refuses, else a banner whose
 * view is a TextView of the banner's size and whose bid is the slot's price (in the SDK's unit,
 * x1000). The banner reports its impression once its view is on screen (attached to a window),
 * and clicked for a click on the view; win/loss notices are kept on the bid.
 */
package sg.bigo.ads.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import sg.bigo.ads.BigoAdSdk;
import standin.AdNetworkStandIn;

public class BannerAdLoader {
    private static final AtomicInteger creatives = new AtomicInteger();

    private final AdLoadListener<BannerAd> listener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        AdNetworkStandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (!BigoAdSdk.isInitialized()) {
                listener.onError(new AdError("SDK not initialized"));
            } else if (AdNetworkStandIn.refuses(request.slotId)) {
                listener.onError(new AdError("No fill for " + request.slotId));
            } else {
                listener.onAdLoaded(new LoadedBannerAd(request));
            }
        });
    }

    /** A loaded banner: its view, creative id and bid. */
    private static final class LoadedBannerAd implements BannerAd, AdBid {
        private final String creativeId;
        private final double price;
        private final TextView view;
        private AdInteractionListener interactionListener;
        private boolean impressed;
        private Boolean won;

        LoadedBannerAd(BannerAdRequest request) {
            creativeId = "bigo-" + request.slotId + "-" + creatives.incrementAndGet();
            price = AdNetworkStandIn.price(request.slotId) * 1000;
            Context context = BigoAdSdk.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // A TextView stands in for the rendered creative.
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setText(creativeId);
            view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(request.sizes[0].width * density),
                    Math.round(request.sizes[0].height * density)));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!impressed) {
                        impressed = true;
                        answer(() -> interactionListener.onAdImpression());
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view.setOnClickListener(v -> answer(() -> interactionListener.onAdClicked()));
        }

        private void answer(Runnable callback) {
            AdNetworkStandIn.post(() -> {
                if (interactionListener != null) {
                    callback.run();
                }
            });
        }

        @Override
        public View adView() {
            return view;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public AdBid getBid() {
            return this;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            interactionListener = listener;
        }

        @Override
        public void destroy() {
            interactionListener = null;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public double getPrice() {
            return price;
        }

        @Override
        public void notifyWin(double secPrice, String secBidder) {
            won = true;
        }

        @Override
        public void notifyLoss(double firstPrice, String firstBidder, int lossReason) {
            won = false;
        }
    }

    public static class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(listener);
        }
    }
}
