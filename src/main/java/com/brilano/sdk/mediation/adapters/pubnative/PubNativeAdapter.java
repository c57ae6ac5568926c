/*
 * Loads one HyBid native ad for the mediation layer and passes it on wrapped in PubNativeNativeAd.
 * loadCustomNetworkAd checks its inputs and the zone id, then asks PubNativeInitManager to
 * initialise the SDK. Only when that succeeds does it call requestNativeAd, which stores the
 * wrapper in nativeAd and reports the ad's bid points and creative id. Every success or failure
 * goes through PubNativeInitManager, which picks the bidding listener or the load listener from
 * isBidding. startBiddingRequest sets that flag and then runs the same load path.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;

import net.pubnative.lite.sdk.models.NativeAd;
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest;

public class PubNativeAdapter extends CustomNativeAdapter {

    /**
     * Wrapper built from the last successful request; destory releases it and clears the field.
     */
    private PubNativeNativeAd nativeAd;
    private boolean isBidding;

    private String placementId;
    private HyBidNativeAdRequest adRequest;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return PubNativeInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getNetworkName() {
        return PubNativeInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return PubNativeInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localMap) {
        // A missing context or server map ends the load at once with an error, before any SDK work
        // starts.
        if (context == null || serverExtra == null) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "The context or serverExtra of PubNative can not be null.");
            return;
        }

        // getStringByMap returns "" for a missing key, so an absent zone id is caught by the
        // emptiness check below.
        placementId = PubNativeInitManager.getStringByMap(serverExtra, PubNativeInitManager.ZONE_ID_KEY);
        if (TextUtils.isEmpty(placementId)) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "The zone_id of PubNative can not be null.");
            return;
        }

        PubNativeInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String error) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, error);
            }

            @Override
            public void onSuccess() {
                // The wrapper is built with the application context rather than the context given
                // to the load.
                requestNativeAd(context.getApplicationContext());
            }
        });

    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isUserDataConsent, boolean isEUTraffic) {
        return PubNativeInitManager.getInstance().setUserDataConsent(context, isUserDataConsent, isEUTraffic);
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        // Set before loading so that every result of this load goes to the bidding listener
        // instead of the load listener.
        isBidding = true;
        loadCustomNetworkAd(context, serverInfo, localInfo);
        return true;
    }


    private void requestNativeAd(Context context) {
        adRequest = new HyBidNativeAdRequest();
        adRequest.load(placementId, new HyBidNativeAdRequest.RequestListener() {
            @Override
            public void onRequestFail(Throwable throwable) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, throwable.getMessage());
            }

            @Override
            public void onRequestSuccess(NativeAd nativeAd) {
                if (nativeAd != null) {
                    PubNativeAdapter.this.nativeAd = new PubNativeNativeAd(context, nativeAd);
                    // Bid points and creative id come from HyBid's own ad object; the manager
                    // turns the points into a price only in bidding mode.
                    PubNativeInitManager.getInstance().onAdLoadSuccessCalled(isBidding, mBiddingListener, mLoadListener, nativeAd.getBidPoints(), nativeAd.getCreativeId(), PubNativeAdapter.this.nativeAd);
                } else {
                    PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "The nativeAd of PubNative can not be null.");
                }
            }
        });
    }
}
