// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Ad Manager banner; it loads like an AdView. */
public final class AdManagerAdView extends AdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    /** The first size is the one shown. */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }
}
