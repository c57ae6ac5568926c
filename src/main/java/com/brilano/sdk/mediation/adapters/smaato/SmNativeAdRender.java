/*
 * Adapts the framework's prepare info to Smaato's NativeAdView. Title, description and
 * call-to-action come from the prepare info when they are TextViews. The given media container
 * serves as both the rich media view and the video view, and every other slot returns null.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.view.View;
import android.widget.TextView;

import com.brilano.sdk.nativead.api.ATNativePrepareInfo;
import com.smaato.sdk.nativead.NativeAdView;

public class SmNativeAdRender implements NativeAdView {


    private final View mediaContainer;
    private final ATNativePrepareInfo prepareInfo;

    SmNativeAdRender(ATNativePrepareInfo prepareInfo, View mediaContainer) {
        this.prepareInfo = prepareInfo;
        this.mediaContainer = mediaContainer;
    }


    @Override
    public TextView ctaView() {
        // A call-to-action view that is not a TextView is dropped, and Smaato receives null.
        View ctaView = prepareInfo.getCtaView();
        if (ctaView instanceof TextView) {
            return (TextView) ctaView;
        }
        return null;
    }

    @Override
    public View iconView() {
        return null;
    }

    @Override
    public View mediaView() {
        return null;
    }

    @Override
    public View privacyView() {
        return null;
    }

    @Override
    public View ratingView() {
        return null;
    }

    @Override
    public View richMediaView() {
        // Same container as videoView; when SmNativeAd passes null, both return null.
        return mediaContainer;
    }

    @Override
    public TextView sponsoredView() {
        return null;
    }

    @Override
    public TextView textView() {

        View view = prepareInfo.getDescView();
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    @Override
    public TextView titleView() {
        View view = prepareInfo.getTitleView();
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    @Override
    public View videoView() {
        return mediaContainer;
    }
}
