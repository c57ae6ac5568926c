// Stand-in for the Chartboost Mediation SDK (com.chartboost.chartboostmediationsdk): not served; plain replacement that lets the project's code run.
package com.chartboost.chartboostmediationsdk.ad;

import android.view.View;

public interface ChartboostMediationBannerAdViewListener {
    void onAdViewAdded(String placementName, View adView);

    void onAdImpressionRecorded(String placementName);

    void onAdClicked(String placementName);
}
