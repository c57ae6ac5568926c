/*
 * Handles client-side bidding for rewarded-video placements in the same way as the interstitial
 * adapter, using the "reward" type and the rewarded placement ID. It also has a helper,
 * loadAdForBid, that builds a CustomRewardedAd for the stored placement and forwards only load
 * failures to the bidding listener. isAdReady delegates to that ad object, so it stays false until
 * loadAdForBid has run and the ad reports itself ready.
 */
package com.qq.ads.topon.bidding;

import android.app.Activity;
import android.content.Context;

import com.qq.ads.AXMManager;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.topon.custom.CustomRewardedAd;
import com.qq.ads.topon.custom.CustomRewardedListener;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Util_Loggers;
import com.brilano.sdk.core.api.ATAdConst;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AXMSDKRewardedAdapter extends CustomRewardVideoAdapter {

    private String placementId;
    private CustomRewardedAd rewardedAd;

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras,
                                       Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        if (AXMManager.isProbeAdvanceEnabled("CHANNEL_TOPON")) {
            // This must run before loadAdForBid, which builds its ad from this field.
            placementId = InitAdsImpl.getToponAdlist().getRewardId();

            double axmBid = -1.0;
            try {
                axmBid = AXMManager.getBidIfEligibleAndClear("reward", placementId, "CHANNEL_TOPON");
            } catch (Exception e) {
                Util_Loggers.LogE("AXM: getBidIfEligibleAndClear exception occurred: " + e.getMessage());
            }

            // The threshold is strictly positive: a bid of 0 is reported as "axm no bid", and a
            // bid of 1.2 as a 1.2 USD success.
            if (axmBid > 0) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(axmBid, "", null, ATAdConst.CURRENCY.USD), null);

                try {
                    JSONArray adArray = new JSONArray();
                    JSONObject adObject = new JSONObject();
                    adObject.put("ad_type", "reward");
                    adObject.put("adx_ecpm", axmBid);
                    adObject.put("ad_name", "topon");
                    adArray.put(adObject);
                    // The payload matches the interstitial one except that ad_type is "reward".
                    QQSDKAnalytics.instance().logTaskEvent("adx_request_start", adArray.toString());
                } catch (JSONException e) {
                    Util_Loggers.LogE("adx_request_startException", e.getMessage());
                }
            } else {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("axm no bid"), null);
            }
        } else {
            // A disabled channel fails with the same reason string as a missing bid.
            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("axm no bid"), null);
        }
        return true;
    }

    /**
     * startBiddingRequest does not call this method. It replaces any earlier rewardedAd and
     * registers a listener in which only onAdLoadFailed reports to the bidding listener, as a
     * failure carrying the error message. A successful load sends no bid result from here.
     */
    private void loadAdForBid(Context context, ATBiddingListener biddingListener) {
        rewardedAd = new CustomRewardedAd(context, placementId);
        rewardedAd.setAdListener(new CustomRewardedListener() {
            @Override
            public void onAdLoaded(double bid, String currency) {
            }

            @Override
            public void onAdLoadFailed(String errorMessage) {
                // This failure uses the same caching callback as startBiddingRequest, so a load
                // error is reported as a failed bid.
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMessage), null);
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed(boolean rewarded) {
            }
        });
        // Loading starts only after the listener is attached, so a failure raised during the load
        // can still reach it.
        rewardedAd.loadAd();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
    }

    @Override
    public boolean isAdReady() {
        // The null check covers the case where loadAdForBid never ran. CustomRewardedAd.isReady
        // returns false, so this currently returns false either way.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public String getNetworkPlacementId() {
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "";
    }

    @Override
    public String getNetworkName() {
        return "";
    }

    @Override
    public void destory() {
    }
}
