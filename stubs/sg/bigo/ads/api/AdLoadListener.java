/*
 * Stand-in for the Bigo Ads SDK's AdLoadListener: the answer to a load, on the main thread.
 */
package sg.bigo.ads.api;

public interface AdLoadListener<T> {
    void onError(AdError error);

    void onAdLoaded(T ad);
}
