// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.brilano.sdk.core.api.ATAdCache;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.List;
import java.util.function.Consumer;

/** Interstitial of one placement. Show runs show, video start, video end and close on the main Looper. */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        ATAdCache.load(placementId, "Interstitial", null, error -> notifyListener(l -> {
            if (error == null) {
                l.onInterstitialAdLoaded();
            } else {
                l.onInterstitialAdLoadFail(error);
            }
        }));
    }

    public boolean isAdReady() {
        return checkAdStatus().isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return ATAdCache.status(placementId);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return ATAdCache.validCaches(placementId);
    }

    public void show(Activity activity) {
        ATAdInfo adInfo = ATAdCache.take(placementId);
        if (adInfo == null) {
            notifyListener(l -> l.onInterstitialAdVideoError(new AdError("4004", "No ad ready to show", "", "")));
            return;
        }
        notifyListener(l -> l.onInterstitialAdShow(adInfo));
        notifyListener(l -> l.onInterstitialAdVideoStart(adInfo));
        notifyListener(l -> l.onInterstitialAdVideoEnd(adInfo));
        notifyListener(l -> l.onInterstitialAdClose(adInfo));
    }

    private void notifyListener(Consumer<ATInterstitialListener> event) {
        ATAdCache.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
