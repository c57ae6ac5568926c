/*
 * Loads a HyBid banner, keeps it hidden until the mediation layer first asks for its view, and
 * reports load, impression and click events. loadCustomNetworkAd checks its inputs and the zone id
 * and reads an optional size. It then initialises the SDK through PubNativeInitManager and runs
 * loadBanner via postOnMainThread. loadBanner replaces any earlier BannerHolder, which wraps one
 * HyBidAdView, and adViewListener receives that view's callbacks. isLoaded and isShown are shared
 * by the listener and getBannerView: a finished load sets the first and clears the second, so each
 * loaded banner is shown on the first getBannerView call.
 */
package com.brilano.sdk.mediation.adapters.pubnative;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.brilano.sdk.core.api.ATBiddingListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.Map;

import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.views.HyBidAdView;

public class PubNativeBannerAdapter extends CustomBannerAdapter {

    private static final String STATUS_ONE = "1";
    private static final String STATUS_TWO = "2";
    private static final String STATUS_THREE = "3";

    /**
     * Current banner wrapper; each loadBanner replaces it and destory sets it to null.
     */
    private BannerHolder bannerHolder;
    /**
     * Package-private and set by startBiddingRequest; it decides which listener
     * PubNativeInitManager notifies.
     */
    boolean isBidding;
    /**
     * Cleared on each successful load, so the next getBannerView shows the new banner.
     */
    private boolean isShown = false;
    private boolean isLoaded = false;

    private String placementId;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return PubNativeInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
        if (bannerHolder != null) {
            bannerHolder.destroy();
            bannerHolder = null;
        }
    }

    @Override
    public View getBannerView() {
        if (bannerHolder != null) {
            // show runs only on the first request after a load; later calls just return the same
            // view.
            if (!isShown) {
                isShown = true;
                bannerHolder.show();
            }
            return bannerHolder.getBannerView();
        }
        return null;
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return PubNativeInitManager.getInstance();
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
        // Becomes true only in onAdLoaded, and loadBanner resets it when a new load starts.
        return isLoaded;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localMap) {
        if (context == null || serverExtra == null) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "The context or serverExtra of PubNative can not be null.");
            return;
        }

        placementId = PubNativeInitManager.getStringByMap(serverExtra, PubNativeInitManager.ZONE_ID_KEY);
        if (TextUtils.isEmpty(placementId)) {
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, "The ad placement of PubNative can not be null.");
            return;
        }
        // Optional; when it is empty, loadBanner skips setAdSize and the view keeps its own size.
        String size = PubNativeInitManager.getStringByMap(serverExtra, "size");

        PubNativeInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String error) {
                PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, error);
            }

            @Override
            public void onSuccess() {
                // The HyBidAdView is created inside loadBanner, so the load goes through
                // postOnMainThread rather than running on whatever thread reported init success.
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(context, size);
                    }
                });
            }
        });

    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isUserDataConsent, boolean isEUTraffic) {
        return PubNativeInitManager.getInstance().setUserDataConsent(context, isUserDataConsent, isEUTraffic);
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverInfo, Map<String, Object> localInfo, ATBiddingListener biddingListener) {
        isBidding = true;
        loadCustomNetworkAd(context, serverInfo, localInfo);
        return true;
    }

    final void loadBanner(Context context, String size) {
        // The previous banner is destroyed before a new one is made, so each adapter keeps at most
        // one live HyBidAdView.
        if (bannerHolder != null) {
            destory();
        }
        isLoaded = false;
        // Every holder this adapter creates shares the same adViewListener.
        bannerHolder = new BannerHolder(context.getApplicationContext(), adViewListener);
        if (!TextUtils.isEmpty(size)) {
            bannerHolder.setAdSize(context, parseAdSize(size));
        }
        // Auto-show is turned off so the banner stays hidden until getBannerView calls show.
        bannerHolder.setAutoShowOnLoad(false);
        bannerHolder.loadAd(placementId);
    }

    /**
     * Maps the server's size string to a HyBid size by exact match. Anything else falls through to
     * SIZE_320x50, including "320x50" itself and forms like "300X250" with a capital X.
     */
    private AdSize parseAdSize(String size) {
        switch (size) {
            case "300x50":
                return AdSize.SIZE_300x50;
            case "728x90":
                return AdSize.SIZE_728x90;
            case "250x250":
                return AdSize.SIZE_250x250;
            case "300x250":
                return AdSize.SIZE_300x250;
            case "160x600":
                return AdSize.SIZE_160x600;
            case "300x600":
                return AdSize.SIZE_300x600;
            case "320x100":
                return AdSize.SIZE_320x100;
            case "320x480":
                return AdSize.SIZE_320x480;
            case "768x1024":
                return AdSize.SIZE_768x1024;
            case "480x320":
                return AdSize.SIZE_480x320;
            case "1024x768":
                return AdSize.SIZE_1024x768;
        }
        return AdSize.SIZE_320x50;
    }

    /**
     * Initialised when the adapter is constructed, so it exists before any load; its callbacks
     * come from whichever HyBidAdView loadBanner created last.
     */
    HyBidAdView.Listener adViewListener = new HyBidAdView.Listener() {
        @Override
        public void onAdClick() {
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdClicked();
            }
        }

        @Override
        public void onAdImpression() {
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdShow();
            }
        }

        @Override
        public void onAdLoadFailed(Throwable throwable) {
            // In bidding mode this fails the bid; otherwise it is a plain load error carrying the
            // throwable's message.
            PubNativeInitManager.getInstance().onAdLoadErrorCalled(isBidding, mBiddingListener, mLoadListener, throwable.getMessage());
        }

        @Override
        public void onAdLoaded() {
            isLoaded = true;
            // Reset so the freshly loaded banner is shown on the next getBannerView.
            isShown = false;
            // If destory has already cleared the holder, no success is reported for this load.
            if (bannerHolder != null) {
                final HyBidAdView bannerView = bannerHolder.getBannerView();
                if (bannerView != null) {
                    // The banner's bid points and creative id become the price and id that the
                    // manager builds for a bid.
                    PubNativeInitManager.getInstance().onAdLoadSuccessCalled(isBidding, mBiddingListener, mLoadListener, bannerView.getBidPoints(), bannerView.getCreativeId());
                }
            }
        }
    };


    /**
     * Thin wrapper around one HyBidAdView created with the application context; each method checks
     * the view for null before using it.
     */
    private static class BannerHolder {
        private final HyBidAdView bannerView;
        private final HyBidAdView.Listener listener;

        public BannerHolder(Context context, HyBidAdView.Listener listener) {
            this.listener = listener;
            this.bannerView = new HyBidAdView(context);
        }

        public void destroy() {
            HyBidAdView bannerView = getBannerView();
            if (bannerView != null) {
                bannerView.destroy();
            }
        }

        public HyBidAdView getBannerView() {
            return bannerView;
        }

        public void loadAd(String placementId) {
            HyBidAdView bannerView = getBannerView();
            if (bannerView != null) {
                bannerView.load(placementId, listener);
            }
        }

        /**
         * Sets both the HyBid size and pixel layout params; for example, 300x250 at density 2.0
         * becomes 600 by 500 pixels.
         */
        public void setAdSize(Context context, AdSize adSize) {
            HyBidAdView bannerView = getBannerView();
            if (bannerView != null && adSize != null) {
                bannerView.setAdSize(adSize);
                int width = toPixels(context, adSize.getWidth());
                int height = toPixels(context, adSize.getHeight());
                bannerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            }
        }

        public void setAutoShowOnLoad(boolean autoShowOnLoad) {
            HyBidAdView bannerView = getBannerView();
            if (bannerView != null) {
                bannerView.setAutoShowOnLoad(autoShowOnLoad);
            }
        }

        public void show() {
            final HyBidAdView bannerView = getBannerView();
            if (bannerView != null) {
                // Looper.myLooper is null on a thread without a looper, and null also differs from
                // the main looper, so such callers take the posting branch too.
                final Looper myLooper = Looper.myLooper();
                // Off the main thread, show is posted to the view so it runs on the UI thread; on
                // the main thread it runs at once.
                if (myLooper != Looper.getMainLooper()) {
                    bannerView.post(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.show();
                        }
                    });
                } else {
                    bannerView.show();
                }
            }
        }

        /**
         * Converts density-independent pixels to pixels and drops the fraction; for example, 50 dp
         * at density 1.5 gives 75.
         */
        private int toPixels(Context context, int size) {
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getApplicationContext().getResources().getDisplayMetrics());
            return pixels;
        }
    }
}
