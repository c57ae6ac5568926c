/*
 * Builds a fixed set of banner refresh settings: buffer size, a fallback refresh rate,
 * per-ad-source refresh rates and a retry flag. Callers set values on Builder in any order and
 * then call build. Each setter clamps out-of-range numbers into fixed bounds and logs a warning
 * instead of failing. A rate set for the AdMob network source is also copied to the AdMob
 * waterfall source.
 */
package com.google.android.ads.googlebannerrefresh;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BannerRefreshConfiguration {
    private static final int MIN_ADS_BUFFER_SIZE = 1;
    private static final int MAX_ADS_BUFFER_SIZE = 10;
    private static final int DEFAULT_ADS_BUFFER_SIZE = 3;

    private static final int MIN_REFRESH_RATE = 5;
    private static final int MAX_REFRESH_RATE = 150;
    private static final int DEFAULT_REFRESH_RATE = 30;

    /** Size of the ads buffer */
    public final int adsBufferSize;

    /** Default refresh rate in seconds as a fallback */
    public final int defaultRefreshRateInSeconds;

    /**
     * Refresh rate for each ad source key, each one already clamped to 5 to 150 seconds; the map
     * is read-only, so put throws UnsupportedOperationException.
     */
    public final Map<String, Integer> adSourceRefreshRatesInSeconds;

    /** Whether to retry after a failure */
    public final boolean retryOnFailure;

    /**
     * Private, so instances come only from Builder.build, which passes in a fresh map copy that
     * later builder calls cannot reach.
     */
    private BannerRefreshConfiguration(
            int adsBufferSize,
            int defaultRefreshRateInSeconds,
            Map<String, Integer> adSourceRefreshRatesInSeconds,
            boolean retryOnFailure
    ) {
        this.adsBufferSize = adsBufferSize;
        this.defaultRefreshRateInSeconds = defaultRefreshRateInSeconds;
        this.adSourceRefreshRatesInSeconds = Collections.unmodifiableMap(adSourceRefreshRatesInSeconds);
        this.retryOnFailure = retryOnFailure;
    };

    public static class Builder {
        private int adsBufferSize = DEFAULT_ADS_BUFFER_SIZE;
        private int defaultRefreshRateInSeconds = DEFAULT_REFRESH_RATE;
        private Map<String, Integer> adSourceRefreshRatesInSeconds = Collections.emptyMap();
        /**
         * These defaults apply to any value that is never set: a buffer of 3, a rate of 30
         * seconds, no per-source rates, and retry turned on.
         */
        private boolean retryOnFailure = true;

        public Builder setAdsBufferSize(int adsBufferSize) {
            // Example: 0 becomes 1 and 12 becomes 10, each with a warning, while 4 passes through
            // unchanged.
            int coercedAdsBufferSize = clamp(adsBufferSize, MIN_ADS_BUFFER_SIZE, MAX_ADS_BUFFER_SIZE);
            if (coercedAdsBufferSize != adsBufferSize) {
                Log.w("GoogleBannerRefresh", "Attempted to set ads buffer size to " + adsBufferSize + ". Setting to " + coercedAdsBufferSize + ".");
            }
            this.adsBufferSize = coercedAdsBufferSize;
            return this;
        }

        public Builder setDefaultRefreshRateInSeconds(int defaultRefreshRateInSeconds) {
            this.defaultRefreshRateInSeconds = getClampedRefreshRate(defaultRefreshRateInSeconds);
            return this;
        }

        public Builder setAdSourceRefreshRatesInSeconds(Map<String, Integer> adSourceRefreshRatesInSeconds) {
            Map<String, Integer> copy = new HashMap<>();
            if (adSourceRefreshRatesInSeconds != null) {
                for (Map.Entry<String, Integer> entry : adSourceRefreshRatesInSeconds.entrySet()) {
                    // Entries with a null key or a null rate are dropped without a warning, and a
                    // null map leaves no per-source rates.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    copy.put(entry.getKey(), getClampedRefreshRate(entry.getValue()));
                }
            }

            // When an AdMob network rate is present, it overwrites any waterfall entry the caller
            // gave, so both sources share one rate.
            Integer admobRefreshRate = copy.get(AdSource.ADMOB_NETWORK);
            if (admobRefreshRate != null) {
                copy.put(AdSource.ADMOB_NETWORK_WATERFALL, admobRefreshRate);
            }

            // Each call replaces all per-source rates set earlier instead of merging with them.
            this.adSourceRefreshRatesInSeconds = copy;
            return this;
        }

        public Builder setRetryOnFailure(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
            return this;
        }

        public BannerRefreshConfiguration build() {
            return new BannerRefreshConfiguration(
                    adsBufferSize,
                    defaultRefreshRateInSeconds,
                    new HashMap<>(adSourceRefreshRatesInSeconds),
                    retryOnFailure
            );
        }

        /**
         * Example: 2 returns 5 and 200 returns 150, each with a logged change, while 30 returns 30
         * without a log.
         */
        private int getClampedRefreshRate(int refreshRate) {
            int coercedRate = clamp(refreshRate, MIN_REFRESH_RATE, MAX_REFRESH_RATE);
            if (coercedRate != refreshRate) {
                Log.w("GoogleBannerRefresh", "Attempted to set refresh rate to " + refreshRate + "s. Setting to " + coercedRate + "s.");
            }
            return coercedRate;
        }

        /**
         * Caps value at max first and then raises it to min; this is correct only while min is at
         * most max, which holds for every pair of bounds used here.
         */
        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
