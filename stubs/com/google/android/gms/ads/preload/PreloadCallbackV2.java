// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.ResponseInfo;

public abstract class PreloadCallbackV2 {

    public abstract void onAdPreloaded(String preloadId, ResponseInfo responseInfo);

    public abstract void onAdFailedToPreload(String preloadId, AdError adError);

    public abstract void onAdsExhausted(String preloadId);
}
