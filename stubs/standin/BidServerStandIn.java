/*
 * Stand-in for the maker's ad bid server (server-to-server bidding; the code names no address for
 * it). The bid round of com.jh.controllers.GroupRequestController sends it an adapter's BidRequest;
 * it answers on the main thread with a BidResult: the placement's price from
 * standin.AdNetworkStandIn, a payload made from the request's token (what the network's SDK loads)
 * and the bid's win and loss notice urls. A placement the test refuses, or a request without a
 * token, gets no bid (null). Win and loss notices sent to those urls are kept in order.
 */
package standin;

import android.text.TextUtils;

import com.jh.adapters.BidRequest;
import com.jh.adapters.BidResult;

import java.util.ArrayList;
import java.util.List;

public final class BidServerStandIn {
    private static final String NOTICE_URL = "bid-server://notice/";

    /** The bid server's answer: a bid, or null for no bid. */
    public interface BidCallback {
        void onBidResult(BidResult result);
    }

    private static final List<String> notices = new ArrayList<>();
    private static int bidCount;

    private BidServerStandIn() {
    }

    public static void bid(final BidRequest request, final BidCallback callback) {
        AdNetworkStandIn.post(new Runnable() {
            @Override
            public void run() {
                String placementId = request.getPlacementId();
                if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(request.getToken())
                        || AdNetworkStandIn.refuses(placementId)) {
                    callback.onBidResult(null);
                    return;
                }
                String bidId = placementId + "-" + nextBidNumber();
                String payload = "s2s:" + bidId + ":" + request.getToken();
                callback.onBidResult(new BidResult(payload, AdNetworkStandIn.price(placementId),
                        NOTICE_URL + "win/" + bidId, NOTICE_URL + "loss/" + bidId));
            }
        });
    }

    private static synchronized int nextBidNumber() {
        return ++bidCount;
    }

    /** A win or loss notice reaching one of the server's notice urls. */
    public static synchronized void notice(String url, double price, String reason) {
        if (url != null && url.startsWith(NOTICE_URL)) {
            notices.add(url.substring(NOTICE_URL.length()) + " " + price + " " + reason);
        }
    }

    /** Notices received, each "win/<bid id> <price> <reason>" or "loss/<bid id> ...". */
    public static synchronized List<String> notices() {
        return new ArrayList<>(notices);
    }

    public static synchronized void reset() {
        notices.clear();
        bidCount = 0;
    }
}
