// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

public interface ChartboostMediationFullscreenAdLoadListener {
    void onAdLoaded(ChartboostMediationFullscreenAdLoadResult result);
}
