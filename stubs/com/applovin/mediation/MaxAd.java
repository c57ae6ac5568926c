// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): not served; plain replacement that lets the project's code run.
package com.applovin.mediation;

/** One served ad. */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final long requestLatencyMillis;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, long requestLatencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** The stand-in serves every ad unit from a line of the same id. */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    /** Custom placement given at show time; the project never gives one. */
    public String getPlacement() {
        return null;
    }

    /** Revenue in USD for one impression. */
    public double getRevenue() {
        return revenue;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    /** The waterfall that served this ad: here only the one network. */
    public String getWaterfall() {
        return "Waterfall[" + networkName + "]";
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=" + networkName
                + ", revenue=" + revenue + "}";
    }
}
