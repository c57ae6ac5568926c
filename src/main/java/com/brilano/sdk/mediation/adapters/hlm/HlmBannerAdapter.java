/*
 * Adapts a Chartboost Mediation banner to the host SDK's custom banner contract. A load stores the
 * placement from the server extras, asks the shared HlmInitManager to initialize the network, and
 * only then builds and loads the banner view. The load result goes one of two ways. If
 * startBiddingRequest set bidding mode, the winning bid is reported to the bidding listener;
 * otherwise a cache-loaded event goes to the load listener. Impressions and clicks from the view
 * listener are forwarded to the impression listener. The bannerView field is shared by the load
 * path, getBannerView and destory.
 */
package com.brilano.sdk.mediation.adapters.hlm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationBannerAdLoadListener;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationBannerAdLoadRequest;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationBannerAdLoadResult;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationBannerAdView;
import com.chartboost.chartboostmediationsdk.ad.ChartboostMediationBannerAdViewListener;
import com.chartboost.chartboostmediationsdk.domain.ChartboostMediationError;
import com.chartboost.chartboostmediationsdk.domain.Keywords;
import com.brilano.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATBiddingResult;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.Map;

/**
 * Helium(Chartboost Mediation) Banner
 */

public class HlmBannerAdapter extends CustomBannerAdapter {
    private final String logTag = "HlmBannerAdapter";
    /**
     * Set from "placement_name" on every load and used for both the banner view and its load
     * request, so the two always target the same placement.
     */
    private String placementId;
    /**
     * False by default and set true only by startBiddingRequest; nothing in this class resets it,
     * so later loads on the same instance also report through the bidding listener.
     */
    private boolean biddingMode;

    /**
     * Stays null until initialization succeeds and loadBannerAd runs, so getBannerView returns
     * null before that.
     */
    ChartboostMediationBannerAdView bannerView;

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkName() {
        // The name and both version getters delegate to the process-wide init manager, so every
        // banner adapter reports the same values.
        return HlmInitManager.getInstance().getNetworkName();
    }

    @Override
    public int baseOnAdapterBridgeVersion() {
        return HlmInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public String getNetworkSDKVersion() {
        return HlmInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public void destory() {

        // The view may not exist yet if destory is called before initialization finished or after
        // it failed.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localParams) {

        placementId = ATInitMediation.getStringFromMap(serverExtra, "placement_name");
        // Initialization is asynchronous, so loadBannerAd runs on whichever thread the manager
        // invokes the callback from, not on the caller's thread.
        HlmInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {

            @Override
            public void onSuccess() {

                loadBannerAd(context, serverExtra);
            }

            @Override
            public void onFail(String error) {

                // An init failure carries only a message, so the error code is left empty.
                notifyATLoadFail("", error);
            }

        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // Must be set before loading so the load listener routes the outcome to the bidding
        // listener instead of the load listener.
        biddingMode = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        // Returns at once; the bid result arrives later through mBiddingListener once the banner
        // has loaded.
        return true;
    }

    private void loadBannerAd(Context context, Map<String, Object> serverExtra) {

        String sizeCus = ATInitMediation.getStringFromMap(serverExtra, "size");
        ChartboostMediationBannerAdView.ChartboostMediationBannerSize size = null;

        // Only three size strings are recognized; for example "728x90" maps to LEADERBOARD, while
        // any other value such as "320x100" falls back to STANDARD.
        switch (sizeCus) {
            case "300x250":
                size = ChartboostMediationBannerAdView.ChartboostMediationBannerSize.MEDIUM;
                break;
            case "728x90":
                size = ChartboostMediationBannerAdView.ChartboostMediationBannerSize.LEADERBOARD;
                break;
            case "320x50":
                size = ChartboostMediationBannerAdView.ChartboostMediationBannerSize.STANDARD;
                break;
            default:
                size = ChartboostMediationBannerAdView.ChartboostMediationBannerSize.STANDARD;
                break;

        }

        ChartboostMediationBannerAdViewListener bannerAdViewListener = new ChartboostMediationBannerAdViewListener() {
            @Override
            public void onAdViewAdded(String placementName, View adView) {
            }

            @Override
            public void onAdImpressionRecorded(String placementName) {
                // The impression listener may not be attached, so show and click events are
                // dropped when it is null.
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdShow();
                }
            }

            @Override
            public void onAdClicked(String placementName) {
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClicked();
                }
            }
        };
        // The view and the request below are built with the same size, so the loaded creative
        // matches the view's dimensions.
        bannerView = new ChartboostMediationBannerAdView(context, placementId, size, bannerAdViewListener);
        Keywords keywords = new Keywords();
        ChartboostMediationBannerAdLoadRequest bannerRequest = new ChartboostMediationBannerAdLoadRequest(placementId, keywords, size);

        // Errors also arrive through onAdLoaded, carried inside the result rather than through a
        // separate failure callback.
        bannerView.loadFromJava(bannerRequest, new ChartboostMediationBannerAdLoadListener() {

            @Override
            public void onAdLoaded(ChartboostMediationBannerAdLoadResult bannerAdLoadResult) {

                if (bannerAdLoadResult != null) {
                    if (bannerAdLoadResult.getError() != null) {
                        ChartboostMediationError error = bannerAdLoadResult.getError();
                        // The network code is passed on only when it is non-empty; otherwise an
                        // empty code is reported with the message.
                        if (!TextUtils.isEmpty(error.getCode())) {
                            notifyATLoadFail(error.getCode(), error.getMessage());
                        } else {
                            notifyATLoadFail("", error.getMessage());
                        }
                    } else {
                        if (biddingMode) {
                            String auctionId = "";
                            double price = 0d;
                            try {
                                // Price is parsed before the auction id is read, so any exception
                                // leaves the auction id empty; for example price "1.25" and
                                // auction_id "a1" give success(1.25, "a1"), while a missing price
                                // leaves both defaults.
                                String bidPrice = bannerAdLoadResult.getWinningBidInfo().get("price");

                                price = Double.parseDouble(bidPrice);
                                auctionId = bannerAdLoadResult.getWinningBidInfo().get("auction_id");
                            } catch (Throwable th) {
                            }
                            // A zero price fails the bid as well, even though the failure message
                            // mentions only the auction id.
                            if (TextUtils.isEmpty(auctionId) || price == 0d) {
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("auction-id is empty."), null);
                            } else {
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, auctionId, null), null);
                            }
                        } else {
                            // In the non-bidding path a successful load just signals that the ad
                            // is cached and ready to show.
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }

                } else {
                    // A null result is treated as a load failure with an empty code.
                    notifyATLoadFail("", "bannerAdLoadResult is null");
                }

            }

        });
    }
}
