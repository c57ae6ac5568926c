// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.nativead.api;

import android.view.View;

import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;

/** A native ad taken from the cache to be rendered and shown. */
public class NativeAd {
    private final ATAdInfo adInfo;
    private final CustomNativeAd ad;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeAdView adView;

    NativeAd(ATAdInfo adInfo, CustomNativeAd ad) {
        this.adInfo = adInfo;
        this.ad = ad;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /** The stand-in's ads are self-rendered. */
    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return ad;
    }

    /** Puts the self-rendered layout into the ad view unless it is already in a parent. */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        adView = view;
        if (selfRenderView != null && selfRenderView.getParent() == null) {
            view.addView(selfRenderView);
        }
    }

    /** Wires clicks and the close view, then records the impression on the main Looper. */
    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        adView = view;
        ad.internalSetEvents(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(view, adInfo);
            }
        }, () -> {
            if (eventListener != null) {
                eventListener.onAdClicked(view, adInfo);
            }
        });
        if (prepareInfo != null && prepareInfo.getCloseView() != null) {
            prepareInfo.getCloseView().setOnClickListener(v -> {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(view, adInfo);
                }
            });
        }
        ad.prepare(view, prepareInfo);
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
        if (adView != null) {
            ad.clear(adView);
        }
        ad.destroy();
    }
}
