/*
 * Stand-in for the Bigo Ads SDK's AdBid: the client-side bid of a loaded ad (price in the SDK's
 * unit, thousandths of the app's price) and the win/loss notices the app sends back.
 */
package sg.bigo.ads.api;

public interface AdBid {
    double getPrice();

    void notifyWin(double secPrice, String secBidder);

    void notifyLoss(double firstPrice, String firstBidder, int lossReason);
}
