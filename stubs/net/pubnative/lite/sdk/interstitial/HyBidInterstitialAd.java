// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import net.pubnative.lite.sdk.HyBidFullscreenAd;

/**
 * Interstitial for one zone. Load and show are answered on the main looper; a loaded ad shows
 * once: impression, then dismissed.
 */
public class HyBidInterstitialAd extends HyBidFullscreenAd {

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialClick();

        void onInterstitialDismissed();
    }

    private final Listener listener;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        super(zoneId);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onInterstitialLoaded();
    }

    @Override
    protected void onLoadFailed(Throwable error) {
        listener.onInterstitialLoadFailed(error);
    }

    @Override
    protected void onShown() {
        listener.onInterstitialImpression();
        listener.onInterstitialDismissed();
    }
}
