// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.interstitial;

import android.app.Activity;

/** A loaded interstitial. It shows once: opened, impression, closed, on the main looper. */
public class InterstitialAd {

    private final EventListener listener;
    private boolean shown;

    InterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Interstitial.MAIN.post(() -> {
            if (shown) {
                listener.onAdError(this, InterstitialError.AD_ALREADY_SHOWN);
                return;
            }
            shown = true;
            listener.onAdOpened(this);
            listener.onAdImpression(this);
            listener.onAdClosed(this);
        });
    }
}
