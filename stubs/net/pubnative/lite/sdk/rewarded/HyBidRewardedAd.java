// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

import net.pubnative.lite.sdk.HyBidFullscreenAd;

/**
 * Rewarded ad for one zone. Load and show are answered on the main looper; a loaded ad shows
 * once: opened, reward, closed.
 */
public class HyBidRewardedAd extends HyBidFullscreenAd {

    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClick();

        void onReward();

        void onRewardedClosed();
    }

    private final Listener listener;

    public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
        super(zoneId);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onRewardedLoaded();
    }

    @Override
    protected void onLoadFailed(Throwable error) {
        listener.onRewardedLoadFailed(error);
    }

    @Override
    protected void onShown() {
        listener.onRewardedOpened();
        listener.onReward();
        listener.onRewardedClosed();
    }
}
