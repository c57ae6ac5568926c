// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import com.chartboost.chartboostmediationsdk.domain.Keywords;

import java.util.Map;

public class ChartboostMediationFullscreenAdLoadRequest {

    final String placementName;

    public ChartboostMediationFullscreenAdLoadRequest(String placementName, Keywords keywords, Map<String, String> partnerSettings) {
        this.placementName = placementName;
    }
}
