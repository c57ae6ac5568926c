/*
 * Loads Smaato banner ads into a BannerView and reports results to the mediation banner listeners.
 * A load reads "unit_id" and an optional "payload", initialises the network through SmInitManager
 * with the application context, and in the success callback builds the view, picks a size from the
 * "size" entry and requests one ad with auto reload off. Two flags shared by the view's listener,
 * isAdReady and destory track the load: isBannerLoaded marks a live ad, and hasNotifiedLoaded
 * makes the cache-loaded callback fire once per load. Bid request info is fetched through
 * SmInitManager with its flag set to true.
 */
package com.brilano.sdk.mediation.adapters.smaato;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.brilano.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.MediationInitCallback;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.ad.AdRequestParams;

import java.util.Map;

public class SmBannerAdapter extends CustomBannerAdapter {

    public static final String TAG = "SmBannerAdapter";
    /**
     * Guards onAdCacheLoaded so it fires only for the first onAdLoaded after each loadBanner, even
     * if the view reports more loads.
     */
    private boolean hasNotifiedLoaded = false;
    private String unitId;
    private String payload;
    /**
     * True from the view's onAdLoaded until its TTL expires, destory runs or the next load begins;
     * isAdReady depends on it.
     */
    private boolean isBannerLoaded;
    private BannerView bannerView;

    @Override
    public int baseOnAdapterBridgeVersion() {
        return SmInitManager.getInstance().getAdapterBridgeVersion();
    }

    @Override
    public void destory() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // Both flags are cleared along with the view so a later load starts from the unloaded
        // state.
        isBannerLoaded = false;
        hasNotifiedLoaded = false;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> networkParams, final Map<String, Object> localParams, ATBidRequestInfoListener listener) {
        // Same init manager call as the native adapter, but with the flag set to true.
        SmInitManager.getInstance().requestBidInfo(context, networkParams, true, listener);
    }

    @Override
    public String getNetworkName() {
        return SmInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return SmInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        return bannerView != null && isBannerLoaded;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Both values are read before validation, so a rejected load still replaces the values
        // seen by getNetworkPlacementId and loadBanner.
        unitId = ATInitMediation.getStringFromMap(serverExtra, "unit_id");
        payload = ATInitMediation.getStringFromMap(serverExtra, "payload");
        if (TextUtils.isEmpty(unitId) || context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "smaato: unit_id or context is empty");
            }
            return;
        }

        // Init and the banner view both receive the application context; the view is built only
        // after init's onSuccess.
        SmInitManager.getInstance().initSDK(context.getApplicationContext(), serverExtra, new MediationInitCallback() {
            @Override
            public void onFail(String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", msg);
                }
            }

            @Override
            public void onSuccess() {
                loadBanner(context.getApplicationContext(), serverExtra);
            }
        });

    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {

        return SmInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    private void loadBanner(Context context, Map<String, Object> serverExtra) {

        // Resetting the flags before building a new view makes isAdReady false while the request
        // is in flight and re-arms the one-time cache-loaded notice.
        isBannerLoaded = false;
        hasNotifiedLoaded = false;
        String size = ATInitMediation.getStringFromMap(serverExtra, "size", "320x50");

        BannerAdSize bannerSize;

        // The size string picks the view size: "300x250" gives the medium rectangle and "728x90"
        // the leaderboard, while any other string, such as "320x100", falls to the 320x50 size.
        switch (size) {
            case "300x250":
                bannerSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
                break;
            case "728x90":
                bannerSize = BannerAdSize.LEADERBOARD_728x90;
                break;
            default:
                bannerSize = BannerAdSize.XX_LARGE_320x50;
        }

        AdRequestParams.Builder adRequestParams = AdRequestParams.builder();
        // When a payload is present, a failed token creation reports a load error and returns
        // before any view is built.
        if (!TextUtils.isEmpty(payload)) {
            String uniqueUBId =  SmInitManager.getInstance().createBidToken(payload);
            if(TextUtils.isEmpty(uniqueUBId)) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", "sts is load success but uniqueId is create fail");
                }
                return;
            }
            adRequestParams.setUBUniqueId(uniqueUBId);
        }
        bannerView = new BannerView(context);
        bannerView.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(final BannerView bannerView) {
                isBannerLoaded = true;
                // Later onAdLoaded calls only keep isBannerLoaded true; the load listener has
                // already been told once.
                if (!hasNotifiedLoaded) {
                    hasNotifiedLoaded = true;
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(final BannerView bannerView, final BannerError bannerError) {
                // Failures are passed on every time they occur, with an empty code and the error's
                // text.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", bannerError.toString());
                }
            }

            @Override
            public void onAdTTLExpired(final BannerView bannerView) {
                // Expiry only makes isAdReady false; hasNotifiedLoaded stays set, so no fresh
                // cache notice follows without a new load.
                isBannerLoaded = false;
            }

            @Override
            public void onAdImpression(final BannerView bannerView) {
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdShow();
                }
            }

            @Override
            public void onAdClicked(final BannerView bannerView) {
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClicked();
                }
            }
        });
        // With auto reload off, the view loads only when loadAd is called, so each mediation load
        // maps to one network request.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED); // Disable auto reload
        bannerView.loadAd(unitId, bannerSize, adRequestParams.build());
    }
}
