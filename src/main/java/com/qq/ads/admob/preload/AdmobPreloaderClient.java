/*
 * Narrow interface over the AdMob rewarded and interstitial preloaders. The coordinator uses it to
 * start, check, poll and destroy preloads by preload id, and hears results through this Callback
 * rather than the SDK type. The preload id and the ad unit id are separate parameters; the
 * coordinator passes the same value for both.
 */
package com.qq.ads.admob.preload;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * 收敛 AdMob 原生预加载 API。
 */
public interface AdmobPreloaderClient {
    boolean startReward(String preloadId, String adUnitId, int bufferSize, Callback callback);

    boolean startInter(String preloadId, String adUnitId, int bufferSize, Callback callback);

    boolean isRewardAvailable(String preloadId);

    boolean isInterAvailable(String preloadId);

    RewardedAd pollReward(String preloadId);

    InterstitialAd pollInter(String preloadId);

    void destroyReward(String preloadId);

    void destroyInter(String preloadId);

    /**
     * The same three events as the SDK preload callback, forwarded one to one by
     * GoogleAdmobPreloaderClient.
     */
    interface Callback {
        void onAdPreloaded(String preloadId, ResponseInfo responseInfo);

        void onAdFailedToPreload(String preloadId, AdError adError);

        void onAdsExhausted(String preloadId);
    }
}
