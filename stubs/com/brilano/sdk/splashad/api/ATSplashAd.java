// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.brilano.sdk.core.api.ATAdCache;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;

import java.util.List;

/**
 * Splash of one placement. Show reports the impression on the main Looper and the dismissal when
 * the countdown ends.
 */
public class ATSplashAd {
    private static final long COUNTDOWN_MILLIS = 5000;

    private final String placementId;
    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        ATAdCache.load(placementId, "Splash", null, error -> {
            if (error == null) {
                listener.onAdLoaded(false);
            } else {
                listener.onNoAdError(error);
            }
        });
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

    /**
     * Does nothing when no ad is ready, or without a container to show it in: the ad then stays
     * ready.
     */
    public void show(Activity activity, ViewGroup container) {
        if (container == null) {
            return;
        }
        ATAdInfo adInfo = ATAdCache.take(placementId);
        if (adInfo != null) {
            ATAdCache.post(() -> listener.onAdShow(adInfo));
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> listener.onAdDismiss(adInfo, new ATSplashAdExtraInfo()), COUNTDOWN_MILLIS);
        }
    }
}
