/*
 * Holds the ad source identifiers used as keys for per-source refresh rates; the class cannot be
 * instantiated.
 */
package com.google.android.ads.googlebannerrefresh;

/**
 * Ad Source name constants.
 */
public final class AdSource {

    private AdSource() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    static final String ADMOB_NETWORK_WATERFALL = "1215381445328257950";

    public static final String ADMOB_NETWORK = "5450213213286189855";
}
