// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
