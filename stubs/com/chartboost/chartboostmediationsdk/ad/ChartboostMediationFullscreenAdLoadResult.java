// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;

public class ChartboostMediationFullscreenAdLoadResult {

    private final ChartboostMediationFullscreenAd ad;
    private final ChartboostMediationError error;

    ChartboostMediationFullscreenAdLoadResult(ChartboostMediationFullscreenAd ad, ChartboostMediationError error) {
        this.ad = ad;
        this.error = error;
    }

    /** Null when the load failed. */
    public ChartboostMediationFullscreenAd getAd() {
        return ad;
    }

    /** Null when the ad loaded. */
    public ChartboostMediationError getError() {
        return error;
    }
}
