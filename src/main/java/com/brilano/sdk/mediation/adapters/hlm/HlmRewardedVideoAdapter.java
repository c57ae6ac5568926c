/*
 * Adapts a Chartboost Mediation fullscreen ad to the host's custom rewarded-video adapter
 * contract, for both plain loads and client-side bidding. loadCustomNetworkAd records the
 * placement name, initializes the network through HlmInitManager and loads an ad only after init
 * succeeds. startBiddingRequest reuses that path after setting biddingRequested, which routes init
 * failures and load outcomes to the bidding listener rather than the load listener. The loaded ad
 * is kept in fullscreenAd for show and isAdReady, and is cleared by close, expiry or destory.
 * Click, reward and close events are forwarded to the impression listener.
 */
package com.brilano.sdk.mediation.adapters.hlm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationAdShowResult;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAd;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAdListener;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAdLoadListener;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAdLoadRequest;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAdLoadResult;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationFullscreenAdShowListener;
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationAdException;
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;
import com.chartboost.chartboostmediationsdk.domain.Keywords;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.brilano.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.HashMap;
import java.util.Map;

public class HlmRewardedVideoAdapter extends CustomRewardVideoAdapter {

    /**
     * Taken from the "placement_name" service extra on every load and reused in the load request
     * and getNetworkPlacementId; null before the first load.
     */
    private String placementName;

    /**
     * Set only in startBiddingRequest and never cleared here, so once this instance bids, all
     * later init failures and load results use the bidding listener.
     */
    private boolean biddingRequested;

    /**
     * The single current ad: replaced on each successful load, nulled on close, expiry or destory.
     */
    private ChartboostMediationFullscreenAd fullscreenAd;

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        // Assigned before initialization because loadFullscreenAd reads it from inside the init
        // callback.
        placementName = ATInitMediation.getStringFromMap(serviceExtras, "placement_name");

        // Loading happens only in onSuccess; a failed initialization skips the ad request
        // entirely.
        HlmInitManager.getInstance().initSDK(context, serviceExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadFullscreenAd(context);
            }

            @Override
            public void onFail(String errorMsg) {
                if (biddingRequested) {
                    if (mBiddingListener != null) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        // Init failures supply only a message, so the error code passed on is
                        // empty.
                        mLoadListener.onAdLoadError("", errorMsg);
                    }
                }
            }
        });

    }

    @Override
    public boolean isAdReady() {
        // This is true from a successful load until the ad closes, expires or destory.
        return fullscreenAd != null;
    }

    @Override
    public String getNetworkPlacementId() {
        return placementName;
    }

    @Override
    public String getNetworkSDKVersion() {
        return HlmInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return HlmInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destory() {
        // Only drops the reference, which makes isAdReady false and turns show into a no-op.
        fullscreenAd = null;
    }


    private void loadFullscreenAd(Context context) {

        // The request holds only the placement, with empty keywords and an empty string map.
        ChartboostMediationFullscreenAdLoadRequest request = new ChartboostMediationFullscreenAdLoadRequest(placementName, new Keywords(), new HashMap<String, String>());
        // The first listener handles events from the loaded ad; the second receives the one load
        // result.
        ChartboostMediationFullscreenAd.loadFullscreenAdFromJava(context, request, new ChartboostMediationFullscreenAdListener() {
            @Override
            public void onAdImpressionRecorded(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {

            }

            @Override
            public void onAdClicked(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            // Forwarded as soon as the network grants the reward, independent of when the ad
            // closes.
            @Override
            public void onAdRewarded(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onAdExpired(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                // Identity check so expiry of an older ad does not clear a newer one that replaced
                // it.
                if (fullscreenAd == chartboostMediationFullscreenAd) fullscreenAd = null;
            }

            @Override
            public void onAdClosed(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd, ChartboostMediationAdException e) {
                // The close exception is ignored; both end events are sent on every close, play
                // end first and then closed.
                if (fullscreenAd == chartboostMediationFullscreenAd) fullscreenAd = null;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }
        }, new ChartboostMediationFullscreenAdLoadListener() {
            @Override
            public void onAdLoaded(ChartboostMediationFullscreenAdLoadResult chartboostMediationFullscreenAdLoadResult) {
                String tag = HlmRewardedVideoAdapter.logTag;
                new StringBuilder("onAdLoaded: ").append(chartboostMediationFullscreenAdLoadResult);

                // A null result is always sent to the load listener, even in bidding mode.
                if (chartboostMediationFullscreenAdLoadResult == null) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", "load RewardVideo ad error");
                    }
                    return;
                }

                // Failure when the ad is missing or an error is present; without an error object
                // the defaults "" and "load ad error" apply. Bidding failures carry only the
                // message, load failures carry code and message.
                if (chartboostMediationFullscreenAdLoadResult.getAd() == null || chartboostMediationFullscreenAdLoadResult.getError() != null) {
                    String code = "";
                    String message = "load ad error";
                    ChartboostMediationError chartboostMediationError = chartboostMediationFullscreenAdLoadResult.getError();
                    if (chartboostMediationError != null) {
                        String errorTag = HlmRewardedVideoAdapter.logTag;
                        chartboostMediationError.toString();

                        code = chartboostMediationError.getCode();
                        message = chartboostMediationError.getMessage();
                    }

                    if (biddingRequested) {
                        if (mBiddingListener != null) {
                            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(code, message);
                        }
                    }
                    return;
                }

                String successTag = HlmRewardedVideoAdapter.logTag;
                new StringBuilder("onAdLoaded:success ").append(chartboostMediationFullscreenAdLoadResult);
                // Stored before reporting, so isAdReady is already true when any listener hears of
                // the success.
                fullscreenAd = chartboostMediationFullscreenAdLoadResult.getAd();
                Map<String, String> winning_bid = fullscreenAd.getWinningBidInfo();
                if (biddingRequested) {

                    // Example: price "0.8" and auction_id "x1" give success(0.8, "x1"). A missing
                    // price makes parseDouble throw, the catch leaves 0, and the result is the
                    // "auction-id is empty." failure even when auction_id is set.
                    double price = 0;
                    try {
                        price = Double.parseDouble(winning_bid.get("price"));
                    } catch (Throwable e) {}
                    String bidToken = winning_bid.get("auction_id");

                    if (!TextUtils.isEmpty(bidToken) && price != 0) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, bidToken, null), null);
                    } else {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("auction-id is empty."), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Reads the field once so the null check and the show call work on the same ad.
        ChartboostMediationFullscreenAd ad = fullscreenAd;
        // If no ad is loaded, show returns without notifying any listener.
        if (ad != null) {
            ad.showFullscreenAdFromJava(activity, new ChartboostMediationFullscreenAdShowListener() {
                @Override
                public void onAdShown(ChartboostMediationAdShowResult chartboostMediationAdShowResult) {
                    // Playback start is reported only when the show result exists and has no
                    // error. A null result gives a play failure with an empty code, and a result
                    // with an error passes that error's code and message.
                    if (chartboostMediationAdShowResult != null) {
                        if (chartboostMediationAdShowResult.getError() == null) {
                            //success
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayStart();
                            }
                        } else {
                            ChartboostMediationError chartboostMediationError = chartboostMediationAdShowResult.getError();
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayFailed(chartboostMediationError.getCode(), chartboostMediationError.getMessage());
                            }
                        }

                    } else {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayFailed("", "showFullscreenAdFromJava error.");
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener bidListener) {
        // Set before the load so its callbacks use the bidding listener; the true return only
        // confirms the request began, and the bid result comes later through mBiddingListener.
        biddingRequested = true;
        loadCustomNetworkAd(context, serverExtras, localExtras);
        return true;
    }

    @Override
    public int baseOnAdapterBridgeVersion() {
        // Delegated to HlmInitManager, the same source the interstitial adapter uses, so both
        // report one bridge version.
        return HlmInitManager.getInstance().getAdapterBridgeVersion();
    }

    private static String logTag = "HlmRewardedVideoAdapter";
}
