// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.lifecycle.Lifecycling;

public class NativeAd {

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd, NativeAdRenderer renderer);

        void onAdFailedToLoad(NativeAd nativeAd, NativeAdError error);

        void onAdImpressed(NativeAd nativeAd);

        void onAdClicked(NativeAd nativeAd);

        void onTtlExpired(NativeAd nativeAd);
    }

    private NativeAd() {
    }

    /** Answers on the main looper with onAdLoaded or onAdFailedToLoad. */
    public static void loadAd(Lifecycling lifecycling, NativeAdRequest request, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = new NativeAd();
            if (SmaatoSdk.fills(request.adSpaceId, request.uniqueUBId)) {
                listener.onAdLoaded(ad, new NativeAdRenderer(ad, listener, new NativeAdAssets(request.adSpaceId)));
            } else {
                listener.onAdFailedToLoad(ad, NativeAdError.NO_AD_AVAILABLE);
            }
        });
    }
}
