// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import com.chartboost.chartboostmediationsdk.domain.Keywords;

public class ChartboostMediationBannerAdLoadRequest {

    final String placementName;

    public ChartboostMediationBannerAdLoadRequest(String placementName, Keywords keywords,
            ChartboostMediationBannerAdView.ChartboostMediationBannerSize size) {
        this.placementName = placementName;
    }
}
