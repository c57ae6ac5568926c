// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdRequestParams;

/**
 * Banner view. A load is answered on the main looper; the impression comes once the loaded view
 * is attached to a window, and a click on the loaded view is reported.
 */
public class BannerView extends FrameLayout {

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** The stand-in never reloads by itself, whatever the interval. */
    public void setAutoReloadInterval(AutoReloadInterval interval) {
    }

    public void loadAd(String adSpaceId, BannerAdSize size, AdRequestParams params) {
        handler.post(() -> {
            loaded = SmaatoSdk.fills(adSpaceId, params == null ? null : params.getUBUniqueId());
            impressed = false;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
                recordImpression();
            } else {
                listener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (loaded && !impressed && isAttachedToWindow() && listener != null) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }
}
