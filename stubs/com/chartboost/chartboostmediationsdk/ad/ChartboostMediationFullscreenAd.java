// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk;
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;

import java.util.Map;

/**
 * Interstitial or rewarded ad. Load and show are answered on the main looper. Show runs
 * onAdShown, then impression, reward and close; the stand-in does not know a placement's format,
 * so every show rewards (interstitial listeners ignore it). An ad shows once.
 */
public class ChartboostMediationFullscreenAd implements ChartboostMediationAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, String> winningBidInfo;
    private final ChartboostMediationFullscreenAdListener listener;
    private boolean shown;

    private ChartboostMediationFullscreenAd(Map<String, String> winningBidInfo, ChartboostMediationFullscreenAdListener listener) {
        this.winningBidInfo = winningBidInfo;
        this.listener = listener;
    }

    public static void loadFullscreenAdFromJava(Context context, ChartboostMediationFullscreenAdLoadRequest request,
            ChartboostMediationFullscreenAdListener listener, ChartboostMediationFullscreenAdLoadListener loadListener) {
        MAIN.post(() -> {
            Map<String, String> bid = ChartboostMediationSdk.auction(request.placementName);
            if (bid == null) {
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(null,
                        new ChartboostMediationError("CM_LOAD_FAILURE_NO_FILL", "no fill for placement " + request.placementName)));
            } else {
                loadListener.onAdLoaded(new ChartboostMediationFullscreenAdLoadResult(new ChartboostMediationFullscreenAd(bid, listener), null));
            }
        });
    }

    public Map<String, String> getWinningBidInfo() {
        return winningBidInfo;
    }

    public void showFullscreenAdFromJava(Activity activity, ChartboostMediationFullscreenAdShowListener showListener) {
        MAIN.post(() -> {
            if (shown) {
                showListener.onAdShown(new ChartboostMediationAdShowResult(
                        new ChartboostMediationError("CM_SHOW_FAILURE_AD_ALREADY_SHOWN", "the ad was already shown")));
                return;
            }
            shown = true;
            showListener.onAdShown(new ChartboostMediationAdShowResult(null));
            if (listener != null) {
                listener.onAdImpressionRecorded(this);
                listener.onAdRewarded(this);
                listener.onAdClosed(this, null);
            }
        });
    }
}
