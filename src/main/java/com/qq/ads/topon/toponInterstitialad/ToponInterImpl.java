/*
 * Wraps one interstitial placement of the brilano ATInterstitial SDK behind the IInAd contract and
 * turns each SDK callback into an LtvBean report on an InterManagerListener. setIsManagerListener
 * and init have to run before loadIs, because loadIs reports to mListener and needs the placement
 * ID. The anonymous listener shares the outer fields intersAd, mScenes, pollTimes and mRefAct, so
 * every report carries the latest scene and poll count. When auto-loading is on, close and
 * video-error callbacks reload through loadInter, which reuses the activity kept from the last
 * loadIs. clearIn trims the SDK's ad cache, and getEcpm reads the eCPM of the top cached ad.
 */
package com.qq.ads.topon.toponInterstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.interstitialad.TInterImpl;
import com.qq.ads.topon.TopOnChannelManager;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.ATSDKGlobalSetting;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.interstitial.api.ATInterstitial;
import com.brilano.sdk.interstitial.api.ATInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ToponInterImpl implements IInAd {
    /**
     * notifyShowNotReady passes this code to onInterstitialPlayFailed both as the int error code
     * and, through String.valueOf, as the bean's network code.
     */
    private static final String SHOW_NOT_READY_MSG = "show_not_ready";
    private static final int SHOW_NOT_READY_CODE = -3004;
    /**
     * The load success, load failure and video error callbacks, and loadIs, call this listener
     * with no null check, so it has to be set before the first load.
     */
    private InterManagerListener mListener;
    private String mInterstitialId;
    private double mAdECpm;
    /**
     * Created lazily by the first loadIs and reused for later loads; destroy drops it, so the next
     * loadIs builds a new one.
     */
    private ATInterstitial intersAd;
    /**
     * Only showIs assigns this, so callbacks that fire before the first show report a null scene.
     */
    private String mScenes;
    private boolean mIsAutoLoaded = false;
    /**
     * Holds the activity from the latest loadIs weakly, so the ad unit does not keep it alive;
     * loadInter reads it for automatic reloads.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Set through setPollTimes and stamped onto the request, load, show and fallback beans.
     */
    private int pollTimes = 0;
    private ATInterstitialListener interstitialAdListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            ToponInterImpl.this.log("onInterstitialAdLoaded....");
            // The top ad from the status check drives the report; if there is no status or no top
            // ad, the load is only logged and the manager hears nothing.
            ATAdStatusInfo message = ToponInterImpl.this.intersAd.checkAdStatus();
            ATAdInfo resetAdInfo = null;
            if (message != null) {
                resetAdInfo = message.getATTopAdInfo();
            }
            // The list of valid caches is read only for logging here.
            List<ATAdInfo> caches = ToponInterImpl.this.intersAd.checkValidAdCaches();
            ToponInterImpl.this.log("Valid Cache size:" + (caches != null ? caches.size() : 0));
            if (caches != null) {
                for (ATAdInfo cache : caches) {
                    ToponInterImpl.this.log("\nCache detail:" + cache.toString());
                }
            }
            if (resetAdInfo != null) {
                LtvBean mParams = ToponInitAdsImpl.onAssembleData(resetAdInfo, "inter", ToponInterImpl.this.mScenes);
                if (mParams.getEcpm() <= 0.0) {
                    // Fall back to the revenue-derived eCPM when the assembled data has none
                    double revenue = ToponInitAdsImpl.resolveRevenue1(resetAdInfo);
                    // Scales the revenue by 1000, so a revenue of 0.0025 gives an eCPM of 2.5; a
                    // zero or negative result leaves the assembled eCPM unchanged.
                    double eCpm = revenue * 1000;
                    if (eCpm > 0) {
                        mParams.setEcpm(eCpm);
                        ToponInterImpl.this.log("Interstitial AdMob Bidding eCPM: " + eCpm + " USD");
                    } else {
                        ToponInterImpl.this.log("Interstitial Failed to get eCPM: " + eCpm);
                    }
                    ToponInterImpl.this.log("Interstitial onInterstitialAdLoaded custom_rule:" + resetAdInfo.getCustomRule()
                            + "segment_id :" + resetAdInfo.getSegmentId()
                            + "detail:" + resetAdInfo.toString());
                }
                ToponInterImpl.this.log("Interstitial ad loaded successfully...ecpm = " + mParams.getEcpm() + "getRevenue====" + mParams.getRevenue() + "instanceId====" + mParams.getAdUnitId());
                ToponInterImpl.this.log("Interstitial ad loaded successfully getATTopAdInfo =====Original ad data...ecpm:" + resetAdInfo.getEcpm() + resetAdInfo.toString());
                // The poll count goes on after the eCPM fix-up, just before the bean is handed to
                // the manager.
                mParams.setPoll(ToponInterImpl.this.pollTimes);
                ToponInterImpl.this.mListener.onInterstitialLoaded(mParams, ToponInterImpl.this.mScenes);
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            ToponInterImpl.this.log("onInterstitialAdLoadFail...." + adError.getCode() + adError.getDesc());
            String fullErrorInfo = adError.getFullErrorInfo();
            String networkCode = adError.getPlatformCode();
            String networkmessage = adError.getPlatformMSG();
            ToponInterImpl.this.log("onInterstitialAdLoadFail..." + fullErrorInfo + networkCode + networkmessage);
            // A failed load has no ad info, so a bare bean carries the platform's own code and
            // message instead.
            LtvBean mParams = new LtvBean("topon", "inter", "USD");
            mParams.setNetworkCode(adError.getPlatformCode());
            mParams.setNetworkMsg(adError.getPlatformMSG());
            mParams.setPoll(ToponInterImpl.this.pollTimes);
            // The SDK's error code string goes through Integer.parseInt, so this path expects a
            // numeric code.
            ToponInterImpl.this.mListener.onInterstitialLoadedFailed(mParams, Integer.parseInt(adError.getCode()), adError.getDesc(), ToponInterImpl.this.mInterstitialId, ToponInterImpl.this.mScenes);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo ATAdInfo) {
            // Clicks that arrive without ad info are dropped and not reported.
            if (ATAdInfo != null) {
                ToponInterImpl.this.log("Interstitial ad onInterstitialAdClicked...." + ATAdInfo.toString());
                LtvBean mParams = ToponInitAdsImpl.onAssembleData(ATAdInfo, "inter", ToponInterImpl.this.mScenes);
                ToponInterImpl.this.mListener.onInterstitialClick(mParams, ToponInterImpl.this.mScenes);
            }
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo ATAdInfo) {
            ToponInterImpl.this.log("Interstitial ad onInterstitialAdShow...." + (ATAdInfo != null ? ATAdInfo.toString() : "null"));
            if (ATAdInfo != null) {
                // Revenue reporting comes first: the global revenue listener, if one is
                // registered, and then getAdRevenueJson. After that the same bean goes to both
                // onInterstitialShow and onAdUserLtv.
                ToponInitAdsImpl.AdRevenueListener mListener = ToponInitAdsImpl.instance().getAdRevenueListener();
                if (mListener != null) {
                    mListener.onAdRevenue(ATAdInfo);
                }
                ToponInitAdsImpl.getAdRevenueJson(ATAdInfo);
                LtvBean mParams = ToponInitAdsImpl.onAssembleData(ATAdInfo, "inter", ToponInterImpl.this.mScenes);
                mParams.setPoll(ToponInterImpl.this.pollTimes);
                ToponInterImpl.this.mListener.onInterstitialShow(mParams, ToponInterImpl.this.mScenes);
                ToponInterImpl.this.mListener.onAdUserLtv(mParams);
                ToponInterImpl.this.log("Interstitial ad value networkName = " + mParams.getNetworkName() + "adUnitId  = " + mParams.getAdUnitId() + "eCpm = " + mParams.getEcpm() + " revenue = " + mParams.getRevenue() + "isBid = ");
            } else if (ToponInterImpl.this.mListener != null) {
                LtvBean fallbackBean = ToponInterImpl.this.createFallbackInterLtvBean();
                ToponInterImpl.this.mListener.onInterstitialShow(fallbackBean, ToponInterImpl.this.mScenes);
                ToponInterImpl.this.mListener.onAdUserLtv(fallbackBean);
            }
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo ATAdInfo) {
            LtvBean mParams;
            if (ATAdInfo != null) {
                ToponInterImpl.this.log("Interstitial ad onInterstitialAdClose...." + ATAdInfo.toString());
                // Unlike the load and show paths, the close bean gets no poll count.
                mParams = ToponInitAdsImpl.onAssembleData(ATAdInfo, "inter", ToponInterImpl.this.mScenes);
            } else {
                ToponInterImpl.this.log("Interstitial ad onInterstitialAdClose....null");
                mParams = ToponInterImpl.this.createFallbackInterLtvBean();
            }
            if (ToponInterImpl.this.mListener != null) {
                ToponInterImpl.this.mListener.onInterstitialClose(mParams, ToponInterImpl.this.mScenes);
            }
            // Reloading right after a close means an ad is being fetched for the next showIs.
            if(ToponInterImpl.this.mIsAutoLoaded) {
                ToponInterImpl.this.loadInter();
            }
        }

        // The video start and end events are accepted and ignored.
        @Override
        public void onInterstitialAdVideoStart(ATAdInfo ATAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo ATAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            ToponInterImpl.this.log("Interstitial ad onInterstitialAdVideoError....");
            String errorInfo = adError.getFullErrorInfo();
            String adsourceId = adError.getPlatformCode();
            String error = adError.getPlatformMSG();
            ToponInterImpl.this.log("onInterstitialAdVideoError..." + errorInfo + adsourceId + error);
            LtvBean mParams = new LtvBean("topon", "inter", "USD");
            mParams.setNetworkCode(adError.getPlatformCode());
            mParams.setNetworkMsg(adError.getPlatformMSG());
            // Playback failures here pass an empty placement string, while notifyShowNotReady
            // passes mInterstitialId.
            ToponInterImpl.this.mListener.onInterstitialPlayFailed(mParams, Integer.parseInt(adError.getCode()), adError.getDesc(), "", ToponInterImpl.this.mScenes);
            if(ToponInterImpl.this.mIsAutoLoaded) {
                ToponInterImpl.this.loadInter();
            }
        }
    };

    /**
     * Builds a bean straight from the ad info's own fields rather than through onAssembleData, and
     * records that eCPM in mAdECpm as a side effect.
     */
    private LtvBean getLtvBean(ATAdInfo ATAdInfo) {
        LtvBean mParams = new LtvBean("topon", "inter", "USD");
        mParams.setEcpm(ATAdInfo.getEcpm());
        mAdECpm = ATAdInfo.getEcpm();
        mParams.setNetworkName(ATAdInfo.getNetworkName());
        mParams.setAdUnitId(ATAdInfo.getNetworkPlacementId());
        mParams.setPlacementId(ATAdInfo.getPlacementId());
        return mParams;
    }

    /**
     * Used whenever a report has no ad info: both the placement ID and the ad unit ID are set to
     * the configured interstitial ID, with no eCPM or network data.
     */
    private LtvBean createFallbackInterLtvBean() {
        LtvBean mParams = new LtvBean("topon", "inter", "USD");
        mParams.setPoll(pollTimes);
        mParams.setPlacementId(mInterstitialId);
        mParams.setAdUnitId(mInterstitialId);
        return mParams;
    }

    @Override
    public void setIsManagerListener(InterManagerListener TListener) {
        this.mListener = TListener;
    }

    @Override
    public void init(String tInterstitialId, boolean isAutoLoaded, int maxRequestCount) {
        // Only stores the configuration; nothing is requested until loadIs.
        this.mInterstitialId = tInterstitialId;
        this.mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity activity) {
        // An empty ID returns before any request report or SDK call.
        if (TextUtils.isEmpty(this.mInterstitialId)) {
            log("Interstitial ad ID cannot be empty....");
            return;
        }

        // Network filters for this placement are applied on every load, with TInterImpl's allowed
        // tiers, before the SDK request.
        TopOnChannelManager.setupTopOnFilters(mInterstitialId, "inter", TInterImpl.getAllowedTiers());
        mRefAct = new WeakReference<>(activity);
        LtvBean mParams = new LtvBean("topon", "inter", "USD");
        mParams.setPoll(pollTimes);
        mParams.setPlacementId(mInterstitialId);
        // The request is reported to the manager before the SDK load starts.
        mListener.onInterstitialRequest(mScenes, mParams);
        log("Start loading topon interstitial ad...." + mInterstitialId);

        if (intersAd == null) {
            // The SDK object is bound to the activity of the first load; later loads reuse it and
            // pass their own activity to load.
            intersAd = new ATInterstitial(activity, mInterstitialId);
            intersAd.setAdListener(interstitialAdListener);
        }
        intersAd.load(activity);
    }

    @Override
    public boolean hasIs() {
        // Reports false before the first load and after destroy.
        if (intersAd == null) {
            return false;
        }
        return intersAd.isAdReady();
    }

    void loadInter() {
        log("Interstitial ad delayed loading...");
        // Runs loadIs on the work executor with zero delay, taking the activity from the last
        // loadIs, so it is only reached after at least one loadIs.
        Util_WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ToponInterImpl.this.loadIs(mRefAct.get());
            }
        }, 0L, TimeUnit.SECONDS);
    }

    @Override
    public void showIs(final Activity activity, String scenes) {
        // The scene is stored before the null check, so even a failed show is reported under the
        // requested scene.
        this.mScenes = scenes;
        mAdECpm = 0.0;

        if (intersAd == null) {
            notifyShowNotReady("show_ad_null");
            return;
        }

        // The readiness check and the show both run on the UI thread; a not-ready result is
        // reported from that thread as well.
        activity.runOnUiThread(() -> {
            if (intersAd.isAdReady()) {
                intersAd.show(activity);
            } else {
                notifyShowNotReady(SHOW_NOT_READY_MSG);
            }
        });
    }

    /**
     * With no listener set, a failed show is silently dropped.
     */
    private void notifyShowNotReady(String message) {
        if (mListener == null) {
            return;
        }
        LtvBean mParams = createFallbackInterLtvBean();
        mParams.setNetworkCode(String.valueOf(SHOW_NOT_READY_CODE));
        mParams.setNetworkMsg(message);
        mListener.onInterstitialPlayFailed(mParams, SHOW_NOT_READY_CODE, message, mInterstitialId, mScenes);
    }

    @Override
    public void destroy() {
        // Only the reference is released here; the SDK object itself is not told to do anything.
        if (intersAd != null) {
            intersAd = null;
        }
    }

    @Override
    public void clearIn() {
        if (intersAd == null) {
            return;
        }
        // The valid cache list is fetched once and used both for logging and for the trim below.
        List<ATAdInfo> validCaches = intersAd.checkValidAdCaches();

        if (validCaches != null && validCaches.size() > 0) {
            Util_Loggers.LogE("Current ad cache count: " + validCaches.size());
            for (ATAdInfo adInfo : validCaches) {
                Util_Loggers.LogE("Cached ad: NetworkName=" + adInfo.getNetworkName() + " | eCPM=" + adInfo.getEcpm());
            }
        }

        // Keep the three highest-eCPM ads and clear the rest
        if (validCaches != null && validCaches.size() > 3) {
            // Sort descending by eCPM
            validCaches.sort((a1, a2) -> Double.compare(a2.getEcpm(), a1.getEcpm()));

            // keepCaches is only a view for logging, while clearCaches is copied into its own
            // ArrayList before being passed to the SDK.
            List<ATAdInfo> keepCaches = validCaches.subList(0, 3);
            List<ATAdInfo> clearCaches = new ArrayList<>(validCaches.subList(3, validCaches.size()));

            Util_Loggers.LogE("Clear ad cache, keep top 3 ads with highest eCPM:");
            for (ATAdInfo adInfo : keepCaches) {
                Util_Loggers.LogE("Retained ad: NetworkName=" + adInfo.getNetworkName() + " | eCPM=" + adInfo.getEcpm());
            }

            Util_Loggers.LogE("Will clear the following ad caches:");
            for (ATAdInfo adInfo : clearCaches) {
                Util_Loggers.LogE("Clear ad: NetworkName=" + adInfo.getNetworkName() + " | eCPM=" + adInfo.getEcpm());
            }

            // Cached ads are cleared through the global setting, keyed by this placement ID, not
            // through the interstitial object.
            ATSDKGlobalSetting.clearCache(mInterstitialId, clearCaches);

            // Print caches after clear
            List<ATAdInfo> afterClearCaches = intersAd.checkValidAdCaches();
            int afterClearSize = afterClearCaches != null ? afterClearCaches.size() : 0;
            Util_Loggers.LogE("Ad count after cache cleanup: " + afterClearSize);
            if (afterClearCaches != null) {
                for (ATAdInfo adInfo : afterClearCaches) {
                    Util_Loggers.LogE("Remaining ad: NetworkName=" + adInfo.getNetworkName() + " | eCPM=" + adInfo.getEcpm());
                }
            }
        } else {
            Util_Loggers.LogE("Current ad cache is less than or equal to 3, no need to clear!");
        }
    }

    private double getMaxEcpm() {
        if (intersAd == null) {
            return 0;
        }
        // The max eCPM is that of the ad the SDK ranks at the top, not a maximum computed over the
        // cache.
        ATAdInfo adInfo = intersAd.checkAdStatus().getATTopAdInfo();
        if (adInfo == null) {
            return 0;
        }
        double ecpm = adInfo.getEcpm();
        // Applies the same revenue-times-1000 fallback as the load callback, e.g. a revenue of
        // 0.004 gives 4.0; a result that is not positive is reported as 0.
        if (ecpm <= 0.0) {
            double revenue = ToponInitAdsImpl.resolveRevenue1(adInfo);
            double eCpm = revenue * 1000;
            if (eCpm > 0) {
                log("Interstitial getMaxEcpm: " + eCpm + " USD");
                return eCpm;
            } else {
                log("Interstitial getMaxEcpm: " + eCpm);
                return 0;
            }
        }
        return ecpm;
    }

    @Override
    public double getEcpm() {
        // Recomputed from the SDK's current state on each call; mAdECpm is not consulted.
        return getMaxEcpm();
    }

    /**
     * Grouping and network filtering by name are accepted but do nothing for this ad unit.
     */
    @Override
    public void setInterAdsGroup(String placement, String groupName) {
    }

    @Override
    public void setAdsFilterNetwork(String network) {
    }

    @Override
    public void setPollTimes(int times) {
        pollTimes = times;
    }

    private void log(String str) {
        // All of this class's log lines go to the error-level logger.
        Util_Loggers.LogE(str);
    }
}
