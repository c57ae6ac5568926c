// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.api;

import android.content.Context;

import com.brilano.sdk.core.api.ATAdCache;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdMultipleLoadedListener;
import com.brilano.sdk.core.api.ATAdSourceStatusListener;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

/** Native ads of one placement: makeAdRequest loads one, getNativeAd takes it out to show it. */
public class ATNative {
    private final String placementId;
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    public void setAdMultipleLoadedListener(ATAdMultipleLoadedListener listener) {
    }

    public void makeAdRequest() {
        ATAdCache.load(placementId, "Native", null, error -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return ATAdCache.status(placementId);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return ATAdCache.validCaches(placementId);
    }

    /** The best ready ad, removed from the cache; null when none is ready. */
    public NativeAd getNativeAd() {
        ATAdInfo adInfo = ATAdCache.take(placementId);
        if (adInfo == null) {
            return null;
        }
        CustomNativeAd ad = new CustomNativeAd();
        ad.setTitle(adInfo.getNetworkName() + " ad");
        ad.setDescriptionText("Native ad for placement " + placementId);
        ad.setCallToActionText("Install");
        return new NativeAd(adInfo, ad);
    }
}
