/*
 * Shared behaviour of the ad SDK stand-ins in stubs/ (AppLovin MAX, Mintegral, IronSource, Unity Ads,
 * Vungle, InMobi, Bigo, Five, Fyber, Google Mobile Ads, Amazon APS). Not part of any SDK: the
 * stand-ins answer on the main thread as the SDKs do, load every unit id unless told to refuse it,
 * bid the price they are given for a unit id, and (IronSource, LevelPlay, Unity Ads, Five) answer
 * its loads after the delay they are given, as a slow network does; a mediation unit (AppLovin
 * MAX) fills from the network it is given.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdNetworkStandIn {
    /** Price a unit bids when none is set, in dollars per thousand impressions. */
    public static final double DEFAULT_PRICE = 1.0;

    private static final Set<String> refusedIds = new HashSet<>();
    private static final Map<String, Double> prices = new HashMap<>();
    private static final Map<String, Long> delays = new HashMap<>();
    private static final Map<String, String> networks = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdNetworkStandIn() {
    }

    /** Makes loads and bids of this unit id fail (true) or succeed again (false). */
    public static synchronized void refuse(String unitId, boolean refuse) {
        if (refuse) {
            refusedIds.add(unitId);
        } else {
            refusedIds.remove(unitId);
        }
    }

    public static synchronized boolean refuses(String unitId) {
        return refusedIds.contains(unitId);
    }

    /** Sets the price this unit id bids and earns (null: back to DEFAULT_PRICE). */
    public static synchronized void setPrice(String unitId, Double price) {
        if (price == null) {
            prices.remove(unitId);
        } else {
            prices.put(unitId, price);
        }
    }

    public static synchronized double price(String unitId) {
        Double price = prices.get(unitId);
        return price == null ? DEFAULT_PRICE : price;
    }

    /** Makes loads of this unit id answer after delayMs (null: at once again). */
    public static synchronized void setDelay(String unitId, Long delayMs) {
        if (delayMs == null) {
            delays.remove(unitId);
        } else {
            delays.put(unitId, delayMs);
        }
    }

    private static synchronized long delay(String unitId) {
        Long delay = delays.get(unitId);
        return delay == null ? 0 : delay;
    }

    /** Makes this mediation unit fill from the named network (null: the mediation's own again). */
    public static synchronized void setNetwork(String unitId, String network) {
        if (network == null) {
            networks.remove(unitId);
        } else {
            networks.put(unitId, network);
        }
    }

    /** The network this unit fills from, or own when none is set. */
    public static synchronized String network(String unitId, String own) {
        String network = networks.get(unitId);
        return network == null ? own : network;
    }

    /** Clears what tests have set. */
    public static synchronized void reset() {
        refusedIds.clear();
        prices.clear();
        delays.clear();
        networks.clear();
    }

    /** Runs an SDK answer on the main thread, after what the caller is doing now. */
    public static void post(Runnable answer) {
        mainHandler.post(answer);
    }

    /** Runs the answer to a load of this unit id on the main thread, after the unit's delay. */
    public static void post(String unitId, Runnable answer) {
        mainHandler.postDelayed(answer, delay(unitId));
    }
}
