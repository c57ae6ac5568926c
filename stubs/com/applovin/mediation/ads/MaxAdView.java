// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Banner view. Each load that succeeds shows its ad at once: onAdLoaded, onAdDisplayed, then
 * onAdRevenuePaid. A click on the view reports onAdClicked for the shown ad.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd shownAd;
    private boolean destroyed;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.appContext());
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (shownAd != null && listener != null) {
                listener.onAdClicked(shownAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AppLovinSdk.serve(adUnitId, MaxAdFormat.BANNER, ad -> {
            if (destroyed) {
                return;
            }
            shownAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }, error -> {
            if (!destroyed && listener != null) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        shownAd = null;
    }
}
