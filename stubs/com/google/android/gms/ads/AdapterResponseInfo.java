// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads;

import android.os.Bundle;

/** The ad source that filled: always the AdMob network, with the ad unit as its instance. */
public final class AdapterResponseInfo {

    private final String adUnitId;

    AdapterResponseInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdSourceName() {
        return "AdMob Network";
    }

    public String getAdSourceId() {
        return "admob";
    }

    public String getAdSourceInstanceName() {
        return "AdMob (default)";
    }

    public String getAdSourceInstanceId() {
        return adUnitId;
    }

    /** The AdMob credentials carry the ad unit as "pubid". */
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("pubid", adUnitId);
        return credentials;
    }

    @Override
    public String toString() {
        return "AdapterResponseInfo{" + getAdSourceName() + ", " + getAdSourceInstanceName() + ", " + adUnitId + "}";
    }
}
