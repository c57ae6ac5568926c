// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk.request;

import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.NativeAd;

public class HyBidNativeAdRequest {

    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);

        void onRequestFail(Throwable throwable);
    }

    /** Answers on the main looper. */
    public void load(String zoneId, RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (HyBid.fills(zoneId)) {
                listener.onRequestSuccess(new NativeAd(zoneId, HyBid.bidPoints()));
            } else {
                listener.onRequestFail(new Exception("no fill for zone " + zoneId));
            }
        });
    }
}
