// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

/**
 * Native ad view: the binder's layout inflated into it, or, without a binder (template ads), a
 * plain text line. A load renders the ad's network name as its title.
 */
public class MaxNativeAdView extends FrameLayout {
    private final TextView titleView;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        if (binder == null) {
            titleView = new TextView(context);
            addView(titleView);
        } else {
            LayoutInflater.from(context).inflate(binder.layoutId, this, true);
            titleView = binder.titleTextViewId == 0 ? null : findViewById(binder.titleTextViewId);
        }
    }

    void render(MaxAd ad) {
        if (titleView != null) {
            titleView.setText(ad.getNetworkName());
        }
    }
}
