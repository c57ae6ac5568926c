// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * One filled ad. Network, revenue, currency and country are taken from the ATSDK settings when the
 * ad is loaded.
 */
public class ATAdInfo {
    private final String placementId;
    private final String format;
    private final int networkFirmId;
    private final String networkName;
    private final double publisherRevenue;
    private final String currency;
    private final String country;
    private final Map<String, Object> localExtra;

    ATAdInfo(String placementId, String format, Map<String, Object> localExtra) {
        this.placementId = placementId;
        this.format = format;
        this.networkFirmId = ATSDK.networkFirmId;
        this.networkName = ATSDK.networkName;
        this.publisherRevenue = ATSDK.revenue;
        this.currency = ATSDK.currency;
        this.country = ATSDK.country;
        this.localExtra = localExtra == null ? new HashMap<>() : new HashMap<>(localExtra);
    }

    public String getPlacementId() {
        return placementId;
    }

    /** RewardedVideo, Interstitial, Banner, Native or Splash. */
    public String getFormat() {
        return format;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** The unit id on the filling network. */
    public String getNetworkPlacementId() {
        return placementId + "-" + networkFirmId;
    }

    public double getEcpm() {
        return publisherRevenue * 1000;
    }

    public double getPublisherRevenue() {
        return publisherRevenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getEcpmPrecision() {
        return "exact";
    }

    /** No A/B test, segment or custom rule is configured in the stand-in. */
    public int getABTestId() {
        return 0;
    }

    public int getSegmentId() {
        return 0;
    }

    public Map<String, Object> getCustomRule() {
        return new HashMap<>();
    }

    /** The local extra set on the ad object when it was loaded. */
    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public Map<String, Object> getExtInfoMap() {
        return new HashMap<>();
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", format=" + format + ", network=" + networkName
                + "(" + networkFirmId + "), ecpm=" + getEcpm() + ", revenue=" + publisherRevenue + " " + currency
                + ", localExtra=" + localExtra + "}";
    }
}
