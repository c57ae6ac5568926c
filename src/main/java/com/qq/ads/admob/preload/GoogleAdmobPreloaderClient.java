/*
 * Implements AdmobPreloaderClient by calling the static RewardedAdPreloader and
 * InterstitialAdPreloader methods, so each method maps to one SDK call keyed by preload id. A
 * start builds a PreloadConfiguration for the ad unit and format, with a default AdRequest and the
 * requested buffer size. It wraps the caller's Callback in a PreloadCallbackV2 that forwards each
 * event unchanged.
 */
package com.qq.ads.admob.preload;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdPreloader;

/**
 * 通过官方 AdMob 预加载 API 委托处理。
 */
public final class GoogleAdmobPreloaderClient implements AdmobPreloaderClient {
    /**
     * Returns the SDK's accepted flag; the coordinator logs and reports it and does not retry when
     * it is false.
     */
    @Override
    public boolean startReward(String preloadId, String adUnitId, int bufferSize, Callback callback) {
        return RewardedAdPreloader.start(
                preloadId,
                configuration(adUnitId, AdFormat.REWARDED, bufferSize),
                bridge(callback)
        );
    }

    @Override
    public boolean startInter(String preloadId, String adUnitId, int bufferSize, Callback callback) {
        return InterstitialAdPreloader.start(
                preloadId,
                configuration(adUnitId, AdFormat.INTERSTITIAL, bufferSize),
                bridge(callback)
        );
    }

    @Override
    public boolean isRewardAvailable(String preloadId) {
        return RewardedAdPreloader.isAdAvailable(preloadId);
    }

    @Override
    public boolean isInterAvailable(String preloadId) {
        return InterstitialAdPreloader.isAdAvailable(preloadId);
    }

    @Override
    public void destroyReward(String preloadId) {
        RewardedAdPreloader.destroy(preloadId);
    }

    @Override
    public void destroyInter(String preloadId) {
        InterstitialAdPreloader.destroy(preloadId);
    }

    /**
     * Called through the coordinator's pollReward, which catches any exception thrown here and
     * returns null instead.
     */
    @Override
    public RewardedAd pollReward(String preloadId) {
        return RewardedAdPreloader.pollAd(preloadId);
    }

    @Override
    public InterstitialAd pollInter(String preloadId) {
        return InterstitialAdPreloader.pollAd(preloadId);
    }

    /**
     * Uses a plain AdRequest with no extras, so every ad in the buffer is requested the same way.
     */
    private static PreloadConfiguration configuration(String adUnitId, AdFormat format, int bufferSize) {
        return new PreloadConfiguration.Builder(adUnitId, format)
                .setAdRequest(new AdRequest.Builder().build())
                .setBufferSize(bufferSize)
                .build();
    }

    /**
     * Passes on the preload id the SDK supplies; the coordinator's callbacks ignore it and use
     * their own captured request.
     */
    private static PreloadCallbackV2 bridge(Callback callback) {
        return new PreloadCallbackV2() {
            @Override
            public void onAdPreloaded(String preloadId, ResponseInfo responseInfo) {
                callback.onAdPreloaded(preloadId, responseInfo);
            }

            @Override
            public void onAdFailedToPreload(String preloadId, AdError adError) {
                callback.onAdFailedToPreload(preloadId, adError);
            }

            @Override
            public void onAdsExhausted(String preloadId) {
                callback.onAdsExhausted(preloadId);
            }
        };
    }
}
