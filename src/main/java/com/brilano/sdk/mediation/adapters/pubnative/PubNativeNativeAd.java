/*
 * Wraps a HyBid native ad for the mediation layer. The constructor copies its text and image URLs
 * into the base fields once. prepare then starts HyBid's tracking on the container, and that
 * tracking reports impressions and clicks back through the base notify methods. clear stops
 * tracking but keeps the ad, while destroy also releases it.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.content.Context;
import android.view.View;

import com.brilano.sdk.nativead.api.ATNativePrepareInfo;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAd;

import net.pubnative.lite.sdk.models.NativeAd;

/**
 * Wraps a loaded HyBid native ad and copies its assets into the base fields at construction.
 */
public class PubNativeNativeAd extends CustomNativeAd {
    /**
     * destroy sets this to null, and every method checks it first, so calls made after destroy do
     * nothing.
     */
    private NativeAd nativeAd;

    public PubNativeNativeAd(Context context, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.bindAssets();
    }

    private void bindAssets() {
        if (nativeAd != null) {
            setTitle(nativeAd.getTitle());
            setDescriptionText(nativeAd.getDescription());
            setCallToActionText(nativeAd.getCallToActionText());
            setIconImageUrl(nativeAd.getIconUrl());
            // HyBid's banner URL serves as the main image.
            setMainImageUrl(nativeAd.getBannerUrl());
        }
    }

    /**
     * HyBid tracks the whole container: its impression and every click on it are forwarded.
     */
    @Override
    public void prepare(View container, ATNativePrepareInfo nativePrepareInfo) {
        if (nativeAd != null && container != null) {
            // Anything thrown while tracking starts is swallowed, so the ad then reports no
            // impression or click.
            try {
                nativeAd.startTracking(container, new NativeAd.Listener() {
                    @Override
                    public void onAdImpression(NativeAd ad, View view) {
                        notifyAdImpression();
                    }

                    @Override
                    public void onAdClick(NativeAd ad, View view) {
                        notifyAdClicked();
                    }
                });
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void clear(View view) {
        if (nativeAd != null) {
            // The ad is kept, so prepare can start tracking again.
            nativeAd.stopTracking();
        }
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.stopTracking();
            nativeAd = null;
        }
    }

    @Override
    public View getAdMediaView(Object... objs) {
        // There is no separate media view; the main image URL stands for the media.
        return null;
    }
}
