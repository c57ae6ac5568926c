// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.AdSize;

import java.util.UUID;

/**
 * Banner view. A load is answered on the main looper; showing the loaded banner (at load, or
 * later through show() when auto-show is off) reports the impression, and clicks on a shown
 * banner are reported.
 */
public class HyBidAdView extends FrameLayout {

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean autoShowOnLoad = true;
    private boolean loaded;
    private boolean shown;
    private Integer bidPoints;
    private String creativeId;

    public HyBidAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (shown && listener != null) {
                listener.onAdClick();
            }
        });
    }

    /** The stand-in draws nothing, so the size only matters to the caller's layout. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAutoShowOnLoad(boolean autoShowOnLoad) {
        this.autoShowOnLoad = autoShowOnLoad;
    }

    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        loaded = false;
        shown = false;
        handler.post(() -> {
            if (!HyBid.fills(zoneId)) {
                listener.onAdLoadFailed(new Exception("no fill for zone " + zoneId));
                return;
            }
            bidPoints = HyBid.bidPoints();
            creativeId = UUID.randomUUID().toString();
            loaded = true;
            listener.onAdLoaded();
            if (autoShowOnLoad) {
                show();
            }
        });
    }

    public void show() {
        if (loaded && !shown) {
            shown = true;
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdImpression();
                }
            });
        }
    }

    /** Null until loaded. */
    public Integer getBidPoints() {
        return bidPoints;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
        shown = false;
    }
}
