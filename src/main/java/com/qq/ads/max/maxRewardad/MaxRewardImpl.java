/*
 * Adapts an AppLovin MAX rewarded ad to the IRvAd contract. init stores the ad unit id and the
 * auto-reload flag, and setRvManagerListener must be called before loadRv. loadRv builds a new
 * MaxRewardedAd and wires the two listeners below, whose SDK callbacks report load, show, click,
 * close, failure, reward and revenue to that listener as LtvBean records tagged with pollTimes,
 * mScenes and the group. showRV stores the scene and shows only a ready ad; otherwise it reports a
 * -3004 play failure. With auto-loading on, a close, a display failure, or a show with no ad or an
 * unready ad reloads from the last kept activity.
 */
package com.qq.ads.max.maxRewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * mECpm, mGroup and mFlag are inherited from AdsInstance; mECpm holds the last loaded ad's eCPM
 * and is zeroed on group change, close and clear.
 */
public class MaxRewardImpl extends AdsInstance implements IRvAd {
    private RvManagerListener mListener;
    private String mRewardAdId;
    private WeakReference<Activity> mRefAct;
    private MaxRewardedAd maxRewardedAd;
    /**
     * Stays true unless init passes false.
     */
    private boolean mIsAutoLoaded = true;
    /**
     * Set only by showRV, so request and load reports made before any show carry null.
     */
    private String mScenes;
    /**
     * Copied into every bean built here; changed only through setPollTimes.
     */
    private int pollTimes = 0;
    /**
     * Code for play failures raised locally rather than by the SDK.
     */
    private static final int SHOW_NOT_READY_CODE = -3004;
    private static final String SHOW_NOT_READY_MSG = "show_not_ready";



    @Override
    public double ecpm() {
        return mECpm;
    }

    @Override
    public int group() {
        return mGroup;
    }

    @Override
    public boolean isOKState() {
        // load state 3 means the ad has loaded successfully
        log("Set ad group isOKState S ==" + (getLoadState() == 3) + hasRv());
        // Showing the ad does not change the load state in this class, so isReady must also be
        // checked.
        if (getLoadState() == 3){
            return  hasRv();
        }
        return false;
    }

    @Override
    public String countryCode() {
        return "";
    }

    @Override
    public void setAdsGroup(int group) {
        log("Set ad group initCustomMap S ==" + group);
        // The new group starts at zero eCPM until the next successful load.
        mECpm = 0;
        mGroup = group;
    }

    @Override
    public String getAdLoadId() {
        return "";
    }

    @Override
    public void setRewardPlatformCode(String code) {

    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void init(String adId, boolean isAutoLoaded) {
        this.mRewardAdId = adId;
        this.mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public double getLoadTime() {
        return 0;
    }

    @Override
    public void setIsFlowAd(boolean isFlowAd) {

    }

    @Override
    public void loadRv(Activity activity) {
        // When the SDK is not initialized, this call only asks for re-initialization; nothing is
        // loaded and no request is reported.
        if (!MaxInitAdsImpl.instance().isInitialized()) {
            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }

        if (TextUtils.isEmpty(mRewardAdId)) {
            log("Rewarded ad ID cannot be empty....");
            return;
        }

        log("Starting to load max rewarded ad...." + mRewardAdId);

        // Held weakly so later reloads from callbacks can reuse the activity without keeping it
        // alive.
        mRefAct = new WeakReference<>(activity);

        LtvBean ltvBean = new LtvBean("max", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setPlacementId(mRewardAdId);
        // The request is reported before the ad object exists; a null listener would throw here.
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);

        // Each load builds a new ad object and replaces the previous reference.
        maxRewardedAd = MaxRewardedAdCreator.createRewardedAd(mRewardAdId, activity);

        // Listeners are attached before loadAd so no callback from this load is missed.
        maxRewardedAd.setListener(maxRewardedAdListener);
        maxRewardedAd.setRevenueListener(maxAdRevenueListener);
        maxRewardedAd.loadAd();
    }

    /**
     * Relies on an earlier loadRv(Activity). It does nothing when no activity was kept or the
     * activity has been collected.
     */
    public void loadRv() {
        log("Rewarded ad delayed loading...");
        Activity activity = mRefAct == null ? null : mRefAct.get();
        if (activity == null) {
            log("Rewarded ad delayed loading skipped, no activity");
            return;
        }
        loadRv(activity);
    }

    @Override
    public boolean hasRv() {
        // Null before the first load and after clearRv.
        if (maxRewardedAd == null) {
            Util_Loggers.LogE("hasRv: maxRewardedAd is null");
            return false;
        }
        boolean isReady = maxRewardedAd.isReady();
        Util_Loggers.LogE("hasRv: maxRewardedAd.isReady() = " + isReady);
        return isReady;
    }

    @Override
    public void showRV(Activity activity, String placementId) {
        // Stored first so failure reports and later callbacks carry the scene even when the show
        // is aborted.
        mScenes = placementId;

        if (activity == null) {
            notifyShowNotReady("show_activity_null");
            return;
        }

        if (maxRewardedAd == null) {
            notifyShowNotReady("show_ad_null");
            if (mIsAutoLoaded) {
                loadRv();
            }
            return;
        }

        // The check and the show run on the UI thread; readiness is checked again there because
        // the ad may change between posting and running.
        activity.runOnUiThread(() -> {
            MaxRewardedAd rewardedAd = maxRewardedAd;
            if (rewardedAd != null && rewardedAd.isReady()) {
                maxRewardedAd.showAd(activity);
            } else {
                notifyShowNotReady(SHOW_NOT_READY_MSG);
                if (mIsAutoLoaded) {
                    loadRv();
                }
            }
        });
    }

    /**
     * Reports a local play failure with code -3004 and the given message; does nothing while no
     * listener is set.
     */
    private void notifyShowNotReady(String msg) {
        if (mListener == null) {
            return;
        }
        LtvBean ltvBean = new LtvBean("max", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setEcpm(mECpm);
        ltvBean.setScene(mScenes);
        ltvBean.setPlacementId(mRewardAdId);
        // A null or empty scene is passed as "", while the bean keeps the raw value.
        String scene = TextUtils.isEmpty(mScenes) ? "" : mScenes;
        mListener.onRewardVideoPlayFailed(mFlag, ltvBean, SHOW_NOT_READY_CODE, msg, scene, mGroup);
    }

    @Override
    public void clearRv() {
        if (maxRewardedAd != null) {
            Util_Loggers.LogE("clearRv: Destroying maxRewardedAd");
            maxRewardedAd.destroy();
            maxRewardedAd = null;
        } else {
            Util_Loggers.LogE("clearRv: maxRewardedAd is already null");
        }
        // Zero eCPM and load state 1 keep isOKState false until a new load sets state 3.
        mECpm = 0;  
        setLoadState(1);
    }
    @Override
    public String clcWhoHigh() {
        Util_Loggers.LogE("To max rewarded ad won, the upper layer intercepted, should not reach here");
        return "reward";
    }

    @Override
    public void setPollTimes(int pollTimes) {
        this.pollTimes = pollTimes;
    }

    private void log(Object msg) {
        Util_Loggers.LogE(msg.toString());
    }

    private MaxRewardedAdListener maxRewardedAdListener= new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            //瀑布流的ecpm
                mECpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000.0);
            // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            log("Rewarded ad loaded successfully..." + "ecpm = " + mECpm+ "getRevenue====" + ad.getRevenue() +"instanceId====" + ad.getNetworkPlacement());
            // mECpm above is revenue per thousand impressions: a revenue of 0.0025 gives 2.5
            // before getDecimalFormat. State 3 is what isOKState requires.
            setLoadState(3);
            LtvBean ltvBean = new LtvBean("max", "reward", "USD");
            // Latency becomes whole seconds by integer division: 2500 ms gives 2.
            ltvBean.setAdDuration(ad.getRequestLatencyMillis() / 1000);
            ltvBean.setNetworkName(ad.getNetworkName());
            // The bean's ad-unit field receives the mediated network's placement, and its
            // placement field receives the MAX ad unit id; the other callbacks follow the same
            // mapping.
            ltvBean.setAdUnitId(ad.getNetworkPlacement());
            ltvBean.setPlacementId(ad.getAdUnitId());
            ltvBean.setEcpm(mECpm);
            ltvBean.setPoll(pollTimes);
            ltvBean.setPolymericNetwork("max");
            log(mFlag + "onVideoAdLoadSuccess =====Original ad data..." + ad.toString() + "mGroup:" + mGroup);
            mListener.onRewardVideoLoaded(mFlag, ltvBean, mScenes, mGroup);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // Rewarded ad failed to load.
            log("Rewarded ad loading failed..." + error.getCode() + error.getMessage());
            LtvBean ltvBean = new LtvBean("max", "reward", "USD");
            ltvBean.setAdDuration(error.getRequestLatencyMillis() / 1000);
            ltvBean.setPoll(pollTimes);
            // The mediated network's own error code and message travel under network_code and
            // network_msg, beside MAX's code.
            Map<String, Object> otherArgs = new HashMap<>();
            otherArgs.put("network_code", error.getMediatedNetworkErrorCode());
            otherArgs.put("network_msg", error.getMediatedNetworkErrorMessage());
            ltvBean.setOtherArgs(otherArgs);
            mListener.onRewardVideoLoadedFailed(mFlag, ltvBean, error.getCode(), error.getMessage(), mScenes, mGroup);

        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            log("Rewarded ad onAdDisplayed" + ad.toString() +"====="+ ad.getWaterfall().toString());
            // Display, close, click and revenue beans are assembled by
            // MaxInitAdsImpl.onAssembleData from the ad and the current scene.
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "reward", mScenes);
            ltvBean.setPoll(pollTimes);
            mListener.onRewardVideoShow(mFlag, ltvBean, mScenes, mGroup);
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            log("Rewarded ad onAdHidden");
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "reward", mScenes);
            mListener.onRewardVideoClose(mFlag, ltvBean, mScenes, mGroup);
            // Rewarded ad is hidden. Pre-load the next ad.

            mECpm = 0;

            // eCPM was zeroed just above, so ecpm() reports 0 until the reload finishes; the
            // reload reuses the last kept activity.
            if (mIsAutoLoaded) {
                loadRv();
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "reward", mScenes);
            mListener.onRewardVideoClick(mFlag, ltvBean, mScenes, mGroup);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            // Rewarded ad failed to display. AppLovin recommends that you load the next ad.
            log("Rewarded ad playback failed..." + error.getCode() + error.getMessage());
            LtvBean ltvBean = new LtvBean("max", "reward", "USD");
            ltvBean.setAdDuration(error.getRequestLatencyMillis() / 1000);
            Map<String, Object> otherArgs = new HashMap<>();
            otherArgs.put("network_code", error.getMediatedNetworkErrorCode());
            otherArgs.put("network_msg", error.getMediatedNetworkErrorMessage());
            ltvBean.setOtherArgs(otherArgs);
            ltvBean.setNetworkName(ad.getNetworkName());
            ltvBean.setAdUnitId(ad.getNetworkPlacement());
            ltvBean.setPlacementId(ad.getAdUnitId());
            ltvBean.setPoll(pollTimes);
            // The eCPM comes from the failed ad itself, scaled by 1000, not from mECpm.
            ltvBean.setEcpm(Util_Time.getDecimalFormat(ad.getRevenue() * 1000.0));
            mListener.onRewardVideoPlayFailed(mFlag, ltvBean, error.getCode(), error.getMessage(), mScenes, mGroup);
            if (mIsAutoLoaded) {
                loadRv();
            }
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            LtvBean rewardLtvBean = new LtvBean("max", "reward", "USD");
            // This local holds the raw revenue; the value scaled by 1000 goes to both eCPM fields.
            double eCpm =  ad.getRevenue();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getNetworkPlacement();
            double rewardECpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000.0);
            rewardLtvBean.setNetworkName(networkName);
            rewardLtvBean.setAdUnitId(adUnitId);
            rewardLtvBean.setPlacementId(ad.getAdUnitId());
            rewardLtvBean.setRevenue(eCpm);
            rewardLtvBean.setScene(mScenes);
            rewardLtvBean.setEcpm(rewardECpm);
            rewardLtvBean.setDkECpm(rewardECpm);
            rewardLtvBean.setPolymericNetwork("max");
            mListener.onUserRewarded(mFlag, rewardLtvBean, mScenes, mGroup);
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener =  new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue events with no ad or no network name are dropped without reporting.
            if (ad == null || ad.getNetworkName() == null) {
                return;
            }

            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "reward", mScenes);
            ltvBean.setPoll(pollTimes);
            MaxInitAdsImpl.getAdRevenueJson(ad);
            // Passes the revenue record to the listener with the current group.
            mListener.onAdUserLtv(ltvBean,mGroup);
            log("Rewarded ad value " + "networkName = " + ltvBean.getNetworkName() + "adUnitId  = " + ltvBean.getAdUnitId() + "eCpm = "  + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue() + "isBid = " );
        }
    };
}
