// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.iahb;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SmaatoSdkInAppBidding {

    private static final Map<String, InAppBid> bids = new ConcurrentHashMap<>();

    private SmaatoSdkInAppBidding() {
    }

    /** Keeps the bid and returns the id a request passes to be served it. */
    public static String saveBid(InAppBid bid) {
        String id = UUID.randomUUID().toString();
        bids.put(id, bid);
        return id;
    }

    /** Removes and returns a saved bid, or null when the id is unknown. */
    public static InAppBid takeBid(String id) {
        return bids.remove(id);
    }
}
