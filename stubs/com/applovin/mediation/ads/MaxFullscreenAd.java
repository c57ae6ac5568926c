// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Common part of the full-screen ads: one ad is held after a load and used up by a show, which
 * runs onAdDisplayed, onAdRevenuePaid, onUserRewarded (rewarded ads only) and onAdHidden on
 * the main looper. A destroyed ad calls nothing back.
 */
abstract class MaxFullscreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AppLovinSdk.serve(adUnitId, format, ad -> {
            if (destroyed) {
                return;
            }
            loadedAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }, error -> {
            if (!destroyed && listener != null) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    void show() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null) {
            MaxAd missing = new MaxAd(adUnitId, format, AppLovinSdk.networkName, 0, 0);
            post(() -> listener.onAdDisplayFailed(missing, new MaxError(-24, "Ad not ready", 0, "", 0)));
            return;
        }
        post(() -> listener.onAdDisplayed(ad));
        if (revenueListener != null) {
            post(() -> revenueListener.onAdRevenuePaid(ad));
        }
        if (format == MaxAdFormat.REWARDED && listener instanceof MaxRewardedAdListener) {
            post(() -> ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward()));
        }
        post(() -> listener.onAdHidden(ad));
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
