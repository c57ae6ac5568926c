// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.models;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.UUID;

/**
 * A served native ad. The stand-in serves no creatives: its image URLs point at localhost.
 * Tracking a view reports the impression once, on the main looper, and each click on the view.
 */
public class NativeAd {

    public interface Listener {
        void onAdImpression(NativeAd ad, View view);

        void onAdClick(NativeAd ad, View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final int bidPoints;
    private final String creativeId = UUID.randomUUID().toString();
    private View trackedView;
    private boolean impressed;

    public NativeAd(String zoneId, int bidPoints) {
        this.zoneId = zoneId;
        this.bidPoints = bidPoints;
    }

    public String getTitle() {
        return "HyBid ad " + zoneId;
    }

    public String getDescription() {
        return "Native ad served for zone " + zoneId;
    }

    public String getCallToActionText() {
        return "Install";
    }

    public String getIconUrl() {
        return "http://localhost/hybid/" + zoneId + "/icon.png";
    }

    public String getBannerUrl() {
        return "http://localhost/hybid/" + zoneId + "/banner.png";
    }

    public int getBidPoints() {
        return bidPoints;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void startTracking(View view, Listener listener) {
        stopTracking();
        trackedView = view;
        view.setOnClickListener(v -> listener.onAdClick(this, v));
        handler.post(() -> {
            if (!impressed) {
                impressed = true;
                listener.onAdImpression(this, view);
            }
        });
    }

    public void stopTracking() {
        handler.removeCallbacksAndMessages(null);
        if (trackedView != null) {
            trackedView.setOnClickListener(null);
            trackedView = null;
        }
    }
}
