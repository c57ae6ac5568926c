// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdRequestParams;

public final class Interstitial {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Interstitial() {
    }

    /** Answers on the main looper with onAdLoaded or onAdFailedToLoad. */
    public static void loadAd(String adSpaceId, EventListener listener, AdRequestParams params) {
        MAIN.post(() -> {
            if (SmaatoSdk.fills(adSpaceId, params == null ? null : params.getUBUniqueId())) {
                listener.onAdLoaded(new InterstitialAd(listener));
            } else {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE));
            }
        });
    }
}
