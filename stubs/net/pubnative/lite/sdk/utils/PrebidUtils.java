// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.utils;

import java.util.Locale;

public final class PrebidUtils {

    public enum KeywordMode {
        THREE_DECIMALS
    }

    private PrebidUtils() {
    }

    /** Bid points are the price x 1000: 1500 points give "1.500". */
    public static String getBidFromPoints(int points, KeywordMode mode) {
        return String.format(Locale.US, "%.3f", points / 1000d);
    }
}
