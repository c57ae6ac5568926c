// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

/**
 * Offers no getAdRequest, unlike the SDK's configuration, which returns the request set on its
 * builder.
 */
public final class PreloadConfiguration {

    private final String adUnitId;
    private final AdFormat adFormat;
    private final int bufferSize;

    private PreloadConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        adFormat = builder.adFormat;
        bufferSize = builder.bufferSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public static final class Builder {

        private final String adUnitId;
        private final AdFormat adFormat;
        private int bufferSize = 1;

        public Builder(String adUnitId, AdFormat adFormat) {
            this.adUnitId = adUnitId;
            this.adFormat = adFormat;
        }

        /** Requests carry nothing the stand-in reads. */
        public Builder setAdRequest(AdRequest adRequest) {
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(this);
        }
    }
}
