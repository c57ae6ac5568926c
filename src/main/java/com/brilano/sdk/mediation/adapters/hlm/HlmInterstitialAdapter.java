/*
 * Adapts a Chartboost Mediation fullscreen ad to the host's custom interstitial adapter contract,
 * for both plain loads and client-side bidding. loadCustomNetworkAd stores the placement name,
 * initializes the network through HlmInitManager and, only on success, requests a fullscreen ad
 * for that placement. startBiddingRequest runs the same path after setting biddingRequested. That
 * flag decides whether init failures and load outcomes go to the bidding listener or the load
 * listener. The loaded ad lives in fullscreenAd, which show reads, isAdReady tests, and close,
 * expiry or destory clear.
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
import com.brilano.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.HashMap;
import java.util.Map;

public class HlmInterstitialAdapter extends CustomInterstitialAdapter{

    /**
     * Set from the "placement_name" service extra on each load, used for the load request and
     * returned by getNetworkPlacementId; it stays null until the first load.
     */
    private String placementName;

    /**
     * Only startBiddingRequest sets this and nothing here resets it, so after one bid every later
     * init failure or load result on this instance goes to the bidding listener.
     */
    private boolean biddingRequested;

    /**
     * Holds the one current ad: a successful load replaces it, and close, expiry or destory set it
     * back to null.
     */
    private ChartboostMediationFullscreenAd fullscreenAd;

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        // Read before initialization so the placement is already set when loadFullscreenAd builds
        // its request inside the init callback.
        placementName = ATInitMediation.getStringFromMap(serviceExtras, "placement_name");

        // The ad request is made only from onSuccess, so a failed initialization never reaches
        // loadFullscreenAd.
        HlmInitManager.getInstance().initSDK(context, serviceExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadFullscreenAd(context, serviceExtras);
            }

            @Override
            public void onFail(String errorMsg) {
                if (biddingRequested) {
                    if (mBiddingListener != null) {
                        mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(errorMsg), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        // Init failures carry only a message, so the load listener gets an empty
                        // error code.
                        mLoadListener.onAdLoadError("", errorMsg);
                    }
                }
            }
        });

    }

    @Override
    public boolean isAdReady() {
        // This is true from a successful load until the ad is closed, expires, or destory is
        // called.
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
        // Only the reference is dropped; afterwards isAdReady is false and show does nothing.
        fullscreenAd = null;
    }


    private void loadFullscreenAd(Context context, Map<String, Object> serviceExtras) {

        // The request carries just the placement, with empty keywords and an empty string map.
        ChartboostMediationFullscreenAdLoadRequest request = new ChartboostMediationFullscreenAdLoadRequest(placementName, new Keywords(), new HashMap<String, String>());
        // The first listener receives events from the loaded ad's lifecycle; the second receives
        // the single load result.
        ChartboostMediationFullscreenAd.loadFullscreenAdFromJava(context, request, new ChartboostMediationFullscreenAdListener() {
            // No show callback is raised here; onInterstitialAdShow comes from the show listener
            // in show instead.
            @Override
            public void onAdImpressionRecorded(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {

            }

            @Override
            public void onAdClicked(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdRewarded(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {

            }

            @Override
            public void onAdExpired(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd) {
                // Identity check so an expiry from an ad already replaced by a newer load leaves
                // the newer ad in place.
                if (fullscreenAd == chartboostMediationFullscreenAd) {
                    fullscreenAd = null;
                }
            }

            @Override
            public void onAdClosed(ChartboostMediationFullscreenAd chartboostMediationFullscreenAd, ChartboostMediationAdException e) {
                // The close exception is ignored; the close is forwarded whether or not it carries
                // an error.
                if (fullscreenAd == chartboostMediationFullscreenAd) {
                    fullscreenAd = null;
                }
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }
        }, new ChartboostMediationFullscreenAdLoadListener() {
            @Override
            public void onAdLoaded(ChartboostMediationFullscreenAdLoadResult chartboostMediationFullscreenAdLoadResult) {
                // A null result goes to the load listener even when bidding was requested.
                if (chartboostMediationFullscreenAdLoadResult == null) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", "load Interstitial ad error");
                    }
                    return;
                }

                // A missing ad or a present error both count as failure; with no error object the
                // defaults "" and "load ad error" are used. The bidding path passes only the
                // message, the load path passes code and message.
                if (chartboostMediationFullscreenAdLoadResult.getAd() == null || chartboostMediationFullscreenAdLoadResult.getError() != null) {
                    String code = "";
                    String message = "load ad error";
                    ChartboostMediationError chartboostMediationError = chartboostMediationFullscreenAdLoadResult.getError();
                    if (chartboostMediationError != null) {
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
                // Stored before any listener is told, so isAdReady is already true when success is
                // reported.
                fullscreenAd = chartboostMediationFullscreenAdLoadResult.getAd();
                Map<String, String> winning_bid = fullscreenAd.getWinningBidInfo();
                if (biddingRequested) {

                    // Example: price "1.25" with auction_id "abc" reports success(1.25, "abc"). A
                    // missing or unparsable price makes parseDouble throw, the catch keeps 0, and
                    // the bid is then reported as the "auction-id is empty." failure.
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
        // Reads the field once so the null check and the show call use the same ad.
        ChartboostMediationFullscreenAd ad = fullscreenAd;
        // With no loaded ad, show returns without calling any listener.
        if (ad != null) {
            ad.showFullscreenAdFromJava(activity, new ChartboostMediationFullscreenAdShowListener() {
                @Override
                public void onAdShown(ChartboostMediationAdShowResult chartboostMediationAdShowResult) {
                    // A null show result is reported as a video error with an empty code and a
                    // fixed message; a result with an error passes that error's code and message.
                    if (chartboostMediationAdShowResult != null) {
                        if (chartboostMediationAdShowResult.getError() == null) {
                            //success
                            if (mImpressListener != null) {
                                mImpressListener.onInterstitialAdShow();
                            }
                        } else {
                            ChartboostMediationError chartboostMediationError = chartboostMediationAdShowResult.getError();
                            if (mImpressListener != null) {
                                mImpressListener.onInterstitialAdVideoError(chartboostMediationError.getCode(), chartboostMediationError.getMessage());
                            }
                        }

                    } else {
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdVideoError("", "showFullscreenAdFromJava error.");
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener bidListener) {
        // Set before loading so this load's callbacks report to the bidding listener; the true
        // return only means the request started, and the bid result arrives later through
        // mBiddingListener.
        biddingRequested = true;
        loadCustomNetworkAd(context, serverExtras, localExtras);
        return true;
    }

    @Override
    public int baseOnAdapterBridgeVersion() {
        return HlmInitManager.getInstance().getAdapterBridgeVersion();
    }
}
