/*
 * Adapts HyBid rewarded ads to the mediation layer's reward video adapter contract. A load checks
 * the context and server map, takes "zone_id" as the placement, and initialises the network
 * through PubNativeInitManager before building a HyBidRewardedAd in the success callback. Load
 * outcomes go back through PubNativeInitManager together with the isBidding flag and both
 * listeners. Playback events go to mImpressionListener, and the reward event is turned into a play
 * end followed by a reward. The rewardedAd field is the single network ad shared by isAdReady,
 * show and destory.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;

public class PubNativeRewardVideoAdapter extends CustomRewardVideoAdapter {

    private String placementId;
    private HyBidRewardedAd rewardedAd;

    /**
     * Set only by startBiddingRequest and passed with every load success and error so
     * PubNativeInitManager receives the request kind along with both listeners.
     */
    private boolean isBidding;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return PubNativeInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
        // Clearing the field after destroy makes isAdReady false, makes show a no-op, and keeps a
        // repeated destory from calling destroy twice.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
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
        // The null check covers the time before init succeeds and after destory; isReady then
        // reports the network ad's own state.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        // Missing input fails fast through the shared error path, before the placement is read or
        // the SDK is touched.
        if (context == null || serverExtra == null) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "context or serverExtra can not be null.");
            return;
        }

        placementId = PubNativeInitManager.getStringByMap(serverExtra, "zone_id");
        // TextUtils.isEmpty rejects both null and "", so a zone_id that is absent or blank stops
        // the load here.
        if (TextUtils.isEmpty(placementId)) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "ad placement id can not be null.");
            return;
        }

        // Ad creation waits for init's onSuccess; a failed init is reported with the message the
        // init manager supplies.
        PubNativeInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String msg) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, msg);
            }

            @Override
            public void onSuccess() {
                loadRewardedAd(context);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        if (rewardedAd != null) {
            rewardedAd.show();
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> mediaInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isBidding = true;
        // The flag is set before delegating so the bidding state is already in place when the load
        // callbacks fire. The true return only confirms that the request began.
        this.loadCustomNetworkAd(context, mediaInfo, localInfo);
        return true;
    }

    private void loadRewardedAd(Context context) {
        // The application context is handed to the network ad so that it does not hold on to a
        // caller's Activity.
        rewardedAd = new HyBidRewardedAd(context.getApplicationContext(), placementId, new HyBidRewardedAd.Listener() {
            @Override
            public void onRewardedLoaded() {
                // Success forwards the ad's bid points as an int together with its creative id.
                PubNativeInitManager.getInstance().onAdLoadSuccessCalled(isBidding, mBiddingListener, mLoadListener, rewardedAd.getBidPoints().intValue(), rewardedAd.getCreativeId());
            }

            @Override
            public void onRewardedLoadFailed(Throwable error) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, error.getMessage());

            }

            @Override
            public void onRewardedOpened() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onRewardedClosed() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onRewardedClick() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onReward() {
                // One network reward event is reported as two listener calls, play end first and
                // then the reward, and only when an impression listener is attached.
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                    mImpressionListener.onReward();
                }
            }
        });
        // The load is issued after the listener was attached in the constructor, so every load
        // callback has a handler.
        rewardedAd.load();
    }
}
