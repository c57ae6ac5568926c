// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ChartboostMediationSdk {

    /** Placements whose loads get no fill. */
    public static final Set<String> refusedPlacements = ConcurrentHashMap.newKeySet();

    /** Price (USD CPM) of the winning bid of every load. */
    public static volatile double bidPrice = 1.0;

    private ChartboostMediationSdk() {
    }

    public static String getVersion() {
        return "9.11.0";
    }

    /**
     * Stand-in auction for one placement: the winning bid info ("price", "auction_id"), or null
     * when the placement is refused.
     */
    public static Map<String, String> auction(String placementName) {
        if (placementName == null || refusedPlacements.contains(placementName)) {
            return null;
        }
        Map<String, String> bid = new HashMap<>();
        bid.put("price", String.valueOf(bidPrice));
        bid.put("auction_id", UUID.randomUUID().toString());
        return bid;
    }
}
