// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds.adPlacer): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds.adPlacer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

/** How the ads of a MaxRecyclerAdapter look, and who hears about them. */
public class MaxAdPlacer {
    MaxNativeAdViewBinder binder;
    int adWidthDp = -1;
    int adHeightDp = -1;
    Listener listener;

    public interface Listener {
        void onAdLoaded(int position);

        void onAdRemoved(int position);

        void onAdClicked(MaxAd ad);

        void onAdRevenuePaid(MaxAd ad);
    }

    MaxAdPlacer() {
    }

    /** Without a binder the ads use the plain template view. */
    public void setNativeAdViewBinder(MaxNativeAdViewBinder binder) {
        this.binder = binder;
    }

    /** Size in dp; a negative width fills the list, a negative height wraps the ad. */
    public void setAdSize(int widthDp, int heightDp) {
        adWidthDp = widthDp;
        adHeightDp = heightDp;
    }
}
