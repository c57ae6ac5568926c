/*
 * Adapts HyBid interstitial ads to the mediation layer's interstitial adapter contract. A load
 * checks the context and server map, reads "zone_id" as the placement, and asks
 * PubNativeInitManager to initialise the network. Only that init's success callback builds and
 * loads a HyBidInterstitialAd. Load results go back through PubNativeInitManager with the
 * isBidding flag and both listeners, while impression, click and dismiss events go straight to
 * mImpressListener. The interstitialAd field holds the one live network ad that isAdReady, show
 * and destory all work on.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;

public class PubNativeInterstitialAdapter extends CustomInterstitialAdapter {

    private String placementId;
    private HyBidInterstitialAd interstitialAd;

    /**
     * Only startBiddingRequest sets this flag, and it travels with every load success or error
     * reported to PubNativeInitManager along with both listeners.
     */
    private boolean isBidding;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return PubNativeInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
        // Nulling the field after destroying lets isAdReady return false and show do nothing, and
        // a second call skips the destroy.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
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
    public boolean isAdReady() {
        // Both checks are needed: the field is null before the first successful init and after
        // destory, and isReady reflects the network ad's own state.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        // Bad input is reported through the same error path as network failures and returns before
        // any SDK init is attempted.
        if (context == null || serverExtra == null) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "context or serverExtra can not be null.");
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so a blank zone_id and an empty result both
        // end the load here.
        placementId = PubNativeInitManager.getStringByMap(serverExtra, "zone_id");
        if (TextUtils.isEmpty(placementId)) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "ad placement id can not be null.");
            return;
        }

        // The ad is only created inside onSuccess, after init has finished; the context is final
        // so the callback can capture it.
        PubNativeInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String msg) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, msg);
            }

            @Override
            public void onSuccess() {
                loadInterstitialAd(context);
            }
        });
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return PubNativeInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    @Override
    public void show(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> mediaInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isBidding = true;
        // Bidding reuses the plain load path. The flag is set first so every later load callback
        // carries it, and true only means the request was started; the outcome arrives later
        // through the callbacks.
        this.loadCustomNetworkAd(context, mediaInfo, localInfo);
        return true;
    }

    private void loadInterstitialAd(Context context) {

        // The earlier ad is destroyed before the field is replaced, so this adapter never holds
        // two live network ads.
        if (interstitialAd != null) {
            destory();
        }

        // Passing the application context means the network ad keeps no reference to an Activity
        // the caller may have supplied.
        interstitialAd = new HyBidInterstitialAd(context.getApplicationContext(), placementId, new HyBidInterstitialAd.Listener() {
            @Override
            public void onInterstitialLoaded() {
                // On success the bid points, cut to an int by intValue, and the creative id are
                // passed on with the load result.
                PubNativeInitManager.getInstance().onAdLoadSuccessCalled(isBidding, mBiddingListener, mLoadListener, interstitialAd.getBidPoints().intValue(), interstitialAd.getCreativeId());
            }

            @Override
            public void onInterstitialLoadFailed(Throwable error) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, error.getMessage());
            }

            @Override
            public void onInterstitialImpression() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onInterstitialClick() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialDismissed() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }
        });
        // Loading starts only after the listener was given to the constructor, so no load callback
        // can arrive before a handler exists.
        interstitialAd.load();
    }
}
