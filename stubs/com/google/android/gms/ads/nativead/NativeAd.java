// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * One loaded native ad, made by AdLoader. Its assets name the ad unit. The impression (then the
 * paid event) is recorded once, when a NativeAdView showing it is attached to a window; a click on
 * a registered asset view reports onAdClicked.
 */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    private final AdListener adListener;
    private final AdValue paidValue;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** paidValue is what the paid event will report. */
    public NativeAd(String adUnitId, AdListener adListener, AdValue paidValue) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.paidValue = paidValue;
        this.responseInfo = new ResponseInfo(adUnitId);
    }

    public String getHeadline() {
        return "Native ad " + adUnitId;
    }

    public String getBody() {
        return "Served for ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "AdMob";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(Color.GRAY));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }

    /** Posts onAdImpression and then the paid event, the first time only. */
    void recordImpression() {
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (adListener != null) {
                adListener.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(paidValue);
            }
        });
    }

    void recordClick() {
        if (!destroyed && adListener != null) {
            new Handler(Looper.getMainLooper()).post(adListener::onAdClicked);
        }
    }
}
