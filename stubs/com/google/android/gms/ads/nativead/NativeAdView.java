// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a native ad layout. The asset views set here become clickable once setNativeAd
 * registers the ad; the ad's impression is recorded when this view is attached to a window.
 */
public class NativeAdView extends FrameLayout {

    private final List<View> assetViews = new ArrayList<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    public void setAdvertiserView(View view) {
        addAssetView(view);
    }

    public void setIconView(View view) {
        addAssetView(view);
    }

    public void setStarRatingView(View view) {
        addAssetView(view);
    }

    public void setMediaView(MediaView mediaView) {
        addAssetView(mediaView);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        for (View view : assetViews) {
            view.setOnClickListener(v -> nativeAd.recordClick());
        }
        if (isAttachedToWindow()) {
            nativeAd.recordImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }

    private void addAssetView(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }
}
