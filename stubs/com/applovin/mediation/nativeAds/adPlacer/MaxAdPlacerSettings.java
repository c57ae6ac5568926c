// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds.adPlacer): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacerSettings {
    final String adUnitId;
    int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** An ad follows every this many content items; 0 places none. */
    public void setRepeatingInterval(int repeatingInterval) {
        this.repeatingInterval = repeatingInterval;
    }
}
