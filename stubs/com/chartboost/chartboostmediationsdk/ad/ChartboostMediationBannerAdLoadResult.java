// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;

import java.util.Map;

public class ChartboostMediationBannerAdLoadResult {

    private final Map<String, String> winningBidInfo;
    private final ChartboostMediationError error;

    ChartboostMediationBannerAdLoadResult(Map<String, String> winningBidInfo, ChartboostMediationError error) {
        this.winningBidInfo = winningBidInfo;
        this.error = error;
    }

    /** Null when the load failed. */
    public Map<String, String> getWinningBidInfo() {
        return winningBidInfo;
    }

    /** Null when the banner loaded. */
    public ChartboostMediationError getError() {
        return error;
    }
}
