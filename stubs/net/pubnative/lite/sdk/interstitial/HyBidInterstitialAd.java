// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

import java.util.UUID;

/**
 * Interstitial for one zone. Load and show are answered on the main looper; a loaded ad shows
 * once: impression, then dismissed.
 */
public class HyBidInterstitialAd {

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialClick();

        void onInterstitialDismissed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final Listener listener;
    private boolean ready;
    private Integer bidPoints;
    private String creativeId;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (HyBid.fills(zoneId)) {
                bidPoints = HyBid.bidPoints();
                creativeId = UUID.randomUUID().toString();
                ready = true;
                listener.onInterstitialLoaded();
            } else {
                listener.onInterstitialLoadFailed(new Exception("no fill for zone " + zoneId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Null until loaded. */
    public Integer getBidPoints() {
        return bidPoints;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onInterstitialImpression();
            listener.onInterstitialDismissed();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
