// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.chartboostmediationsdk.ChartboostMediationSdk;
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;

import java.util.Map;

/**
 * Banner view. A load is answered on the main looper; the impression is recorded once the loaded
 * view is attached to a window, and a click on the loaded view is reported.
 */
public class ChartboostMediationBannerAdView extends FrameLayout {

    public enum ChartboostMediationBannerSize {
        STANDARD, MEDIUM, LEADERBOARD
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementName;
    private final ChartboostMediationBannerAdViewListener listener;
    private boolean loaded;
    private boolean impressionRecorded;

    /**
     * The size is ignored in this stub, while the SDK lays out the banner at that size.
     */
    public ChartboostMediationBannerAdView(Context context, String placementName, ChartboostMediationBannerSize size,
            ChartboostMediationBannerAdViewListener listener) {
        super(context);
        this.placementName = placementName;
        this.listener = listener;
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(placementName);
            }
        });
    }

    public void loadFromJava(ChartboostMediationBannerAdLoadRequest request, ChartboostMediationBannerAdLoadListener loadListener) {
        handler.post(() -> {
            // The stub runs a local auction with no network request, unlike the SDK, which bids
            // across ad networks.
            Map<String, String> bid = ChartboostMediationSdk.auction(request.placementName);
            if (bid == null) {
                loadListener.onAdLoaded(new ChartboostMediationBannerAdLoadResult(null,
                        new ChartboostMediationError("CM_LOAD_FAILURE_NO_FILL", "no fill for placement " + request.placementName)));
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdViewAdded(placementName, this);
            }
            loadListener.onAdLoaded(new ChartboostMediationBannerAdLoadResult(bid, null));
            recordImpression();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (loaded && !impressionRecorded && isAttachedToWindow() && listener != null) {
            impressionRecorded = true;
            listener.onAdImpressionRecorded(placementName);
        }
    }
}
