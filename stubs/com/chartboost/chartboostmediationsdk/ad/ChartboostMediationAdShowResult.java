// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;

public class ChartboostMediationAdShowResult {

    private final ChartboostMediationError error;

    ChartboostMediationAdShowResult(ChartboostMediationError error) {
        this.error = error;
    }

    /** Null when the ad was shown. */
    public ChartboostMediationError getError() {
        return error;
    }
}
