// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.preload.PreloadBuffers;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public final class InterstitialAdPreloader {

    private static final PreloadBuffers<InterstitialAd> BUFFERS = new PreloadBuffers<>(AdFormat.INTERSTITIAL, InterstitialAd::new);

    private InterstitialAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return BUFFERS.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return BUFFERS.isAdAvailable(preloadId);
    }

    public static InterstitialAd pollAd(String preloadId) {
        return BUFFERS.pollAd(preloadId);
    }

    public static void destroy(String preloadId) {
        BUFFERS.destroy(preloadId);
    }
}
