/*
 * Stand-in for the Bigo Ads SDK's AdInteractionListener: what happens to a shown ad, on the main
 * thread.
 */
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
