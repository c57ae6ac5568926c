// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads native ads on the main looper: the view is rendered, then onNativeAdLoaded and
 * onAdRevenuePaid run. A click on a loaded view reports onNativeAdClicked. A destroyed loader
 * calls nothing back.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Loads an ad into a template view. */
    public void loadAd() {
        loadAd(new MaxNativeAdView(null, AppLovinSdk.appContext()));
    }

    public void loadAd(MaxNativeAdView view) {
        AppLovinSdk.serve(adUnitId, MaxAdFormat.NATIVE, ad -> {
            if (destroyed) {
                return;
            }
            view.render(ad);
            view.setOnClickListener(v -> {
                if (!destroyed && listener != null) {
                    listener.onNativeAdClicked(ad);
                }
            });
            if (listener != null) {
                listener.onNativeAdLoaded(view, ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }, error -> {
            if (!destroyed && listener != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
            }
        });
    }

    /** Releases one loaded ad; the stand-in's ads hold nothing to release. */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
