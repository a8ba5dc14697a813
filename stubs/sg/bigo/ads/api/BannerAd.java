/*
 * Stand-in for the Bigo Ads SDK's BannerAd: a loaded banner (its view, creative id and bid).
 */
package sg.bigo.ads.api;

import android.view.View;

public interface BannerAd {
    View adView();

    String getCreativeId();

    AdBid getBid();

    void setAdInteractionListener(AdInteractionListener listener);

    void destroy();
}
