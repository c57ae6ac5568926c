// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import java.util.List;

public final class ATSDKGlobalSetting {
    private ATSDKGlobalSetting() {
    }

    /**
     * Returns the entry worth most: a price entry by its price, a placement entry by the eCPM of its
     * best ready ad (0 when none). The first entry wins ties; an empty list gives null.
     */
    public static ATCustomContentInfo customContentReviewResult(List<ATCustomContentInfo> contents) {
        ATCustomContentInfo best = null;
        double bestPrice = 0;
        for (ATCustomContentInfo content : contents) {
            double price = content.review();
            if (best == null || price > bestPrice) {
                best = content;
                bestPrice = price;
            }
        }
        return best;
    }

    /** Drops the given ads from the placement's cache. */
    public static void clearCache(String placementId, List<ATAdInfo> ads) {
        ATAdCache.remove(placementId, ads);
    }
}
