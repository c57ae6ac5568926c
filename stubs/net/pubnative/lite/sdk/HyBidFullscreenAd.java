// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * What the interstitial and the rewarded ad share: one zone, load and show answered on the main
 * looper, and a loaded ad that shows once.
 */
public abstract class HyBidFullscreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private boolean ready;
    private Integer bidPoints;
    private String creativeId;

    protected HyBidFullscreenAd(String zoneId) {
        this.zoneId = zoneId;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(Throwable error);

    /** The callbacks of one show, in order. */
    protected abstract void onShown();

    public void load() {
        handler.post(() -> {
            if (HyBid.fills(zoneId)) {
                bidPoints = HyBid.bidPoints();
                creativeId = UUID.randomUUID().toString();
                ready = true;
                onLoaded();
            } else {
                onLoadFailed(new Exception("no fill for zone " + zoneId));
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
        handler.post(this::onShown);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
