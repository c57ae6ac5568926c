// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Banner view. A load answers on the main looper with onAdLoaded, or onAdFailedToLoad when the ad
 * unit is set to fail in MobileAds. As the SDK does, the loaded ad records its impression and the
 * paid event once it is on screen (attached to a window), not while it waits off screen. It does
 * not refresh.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean collapsible;
    private boolean destroyed;
    /** Loaded and not yet seen on screen. */
    private boolean awaitingImpression;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Null until an ad has loaded. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** True when the request asked for a collapsible banner through the AdMob extras. */
    public boolean isCollapsible() {
        return collapsible;
    }

    public void loadAd(AdRequest adRequest) {
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        collapsible = extras != null && extras.getString("collapsible") != null;
        String unit = adUnitId;
        MobileAds.serve(unit, () -> {
            if (destroyed) {
                return;
            }
            responseInfo = new ResponseInfo(unit);
            awaitingImpression = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            // The listener may have put the view on screen while handling the load.
            postImpressionIfOnScreen();
        }, error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postImpressionIfOnScreen();
    }

    private void postImpressionIfOnScreen() {
        if (awaitingImpression && isAttachedToWindow()) {
            post(() -> {
                // A listener may destroy the view, or take it off screen, before this runs.
                if (destroyed || !awaitingImpression || !isAttachedToWindow()) {
                    return;
                }
                awaitingImpression = false;
                if (adListener != null) {
                    adListener.onAdImpression();
                }
                if (!destroyed && onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(MobileAds.paidValue());
                }
            });
        }
    }

    /** Nothing refreshes here, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    /** Pending load answers are dropped. */
    public void destroy() {
        destroyed = true;
    }
}
