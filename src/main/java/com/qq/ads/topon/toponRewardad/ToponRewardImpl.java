/*
 * Wraps one SDK rewarded-video ad object for a single placement and reports its load, show, click,
 * reward and close events to an RvManagerListener as LtvBean records. init and
 * setRvManagerListener must run before loadRv(Activity), which stamps each request with an
 * increasing load counter in the ad's local extras. The shared SDK listener later matches cached
 * ads against that counter to decide whether the load succeeded. When auto-loading is on and the
 * ad is not a flow ad, a close or a play failure starts a new load through the no-argument loadRv,
 * which reuses the last activity.
 */
package com.qq.ads.topon.toponRewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.rewardad.TRewardImpl;
import com.qq.ads.topon.TopOnChannelManager;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.ATCustomContentInfo;
import com.brilano.sdk.core.api.ATSDKGlobalSetting;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.rewardvideo.api.ATRewardVideoAd;
import com.brilano.sdk.rewardvideo.api.ATRewardVideoListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ToponRewardImpl extends AdsInstance implements IRvAd {
    /**
     * Error code passed to onRewardVideoPlayFailed when showRV finds no ad object or no ready ad.
     */
    private static final int SHOW_NOT_READY_CODE = -3004;
    private static final String SHOW_NOT_READY_MSG = "show_not_ready";

    private ATRewardVideoAd rewardedAd;
    private WeakReference<Activity> mRefAct;
    private String mRewardAdId;
    private RvManagerListener mListener;
    private double mAdLoadSuccessTime;
    private String mScenes;
    /**
     * Together with mIsFlowAd, this decides whether a close or a play failure triggers a reload:
     * it happens only when this is true and mIsFlowAd is false.
     */
    private boolean mIsAutoLoaded = true;
    private boolean mIsFlowAd = true;
    /**
     * Load counter of the cached ad that matched the latest request, set in
     * onRewardedVideoAdLoaded; it stays empty until the first matching load.
     */
    private String mLoadId = "";
    /**
     * Incremented on every loadRv(Activity), so the first request is tagged "1" and the second
     * "2"; loaded caches are compared against the current value.
     */
    private int lastLoadId = 0;
    /**
     * Poll count set by setPollTimes and copied into every LtvBean this class builds.
     */
    private int pollTimes = 0;

    @Override
    public double ecpm() {
        return getMaxEcpm();
    }

    @Override
    public int group() {
        return getMaxGroup();
    }

    @Override
    public boolean isOKState() {
        return hasRv();
    }

    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }

    @Override
    public String countryCode() {
        // The stored code is upper-cased in the root locale, so "us" becomes "US"; null or empty
        // gives "".
        if (!TextUtils.isEmpty(countryCode)){
            return countryCode.toUpperCase(Locale.ROOT);
        }else {
            return "";
        }
    }

    @Override
    public void setFlag(String  flag) {
        mFlag = flag;
    }

    @Override
    public void setAdsGroup(int  group) {
        log("Rewarded ad set ad group initCustomMap S ==" + group + "segment_id:" + group + "custom_rule");
        // Changing the group clears the stored eCPM.
        mECpm = 0;
        mGroup = group;
    }

    @Override
    public void setIsFlowAd(boolean isFlowAd) {
        mIsFlowAd = isFlowAd;
    }

    /**
     * Reads the top cached ad's eCPM; when the SDK reports zero or less, it falls back to resolved
     * revenue times 1000, so revenue 0.002 gives 2.0. It returns 0 when there is no ad object, no
     * top ad, or the fallback is not positive.
     */
    private double getMaxEcpm() {
        if (rewardedAd != null) {
            ATAdInfo atAdInfo = rewardedAd.checkAdStatus().getATTopAdInfo();
            if (atAdInfo != null) {
                if (atAdInfo.getEcpm() <= 0) {
                    double revenue = ToponInitAdsImpl.resolveRevenue1(atAdInfo);
                    double ecpmValue = revenue * 1000;
                    if (ecpmValue > 0) {
                        double ecpm = ecpmValue;
                        log("Rewarded getMaxEcpm: " + ecpm + " USD");
                        return ecpm;
                    } else {
                        log("Rewarded getMaxEcpm: " + ecpmValue);
                        return 0;
                    }
                } else {
                    return atAdInfo.getEcpm();
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }

    /**
     * Builds an LtvBean from local state only, without SDK ad info; the placement id also fills
     * the ad unit id, and the load id is added only when one is known.
     */
    private LtvBean createFallbackRewardLtvBean() {
        LtvBean ltvBean = new LtvBean("topon", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setScene(mScenes);
        ltvBean.setPlacementId(mRewardAdId);
        ltvBean.setAdUnitId(mRewardAdId);
        if (!TextUtils.isEmpty(mLoadId)) {
            ltvBean.setLoadId(mLoadId);
        }
        return ltvBean;
    }

    /**
     * Prefers a bean assembled from the SDK ad info with the poll count added. A null ad info, a
     * null result or any thrown error falls back to createFallbackRewardLtvBean; stage only labels
     * the log line.
     */
    private LtvBean createRewardLtvBean(ATAdInfo atAdInfo, String stage) {
        if (atAdInfo != null) {
            try {
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo, "reward", mScenes);
                if (ltvBean != null) {
                    ltvBean.setPoll(pollTimes);
                    return ltvBean;
                }
            } catch (Throwable throwable) {
                log("Rewarded " + stage + " ltv fallback: " + throwable.getMessage());
            }
        }
        return createFallbackRewardLtvBean();
    }

    /**
     * Passes the ad info to the registered revenue listener, if any, and to getAdRevenueJson.
     * Anything thrown is logged and swallowed, so revenue reporting cannot break the impression
     * callback.
     */
    private void reportAdRevenueSafely(ATAdInfo atAdInfo) {
        if (atAdInfo == null) {
            return;
        }
        try {
            ToponInitAdsImpl.AdRevenueListener adRevenueListener =
                    ToponInitAdsImpl.instance().getAdRevenueListener();
            if (adRevenueListener != null) {
                adRevenueListener.onAdRevenue(atAdInfo);
            }
            ToponInitAdsImpl.getAdRevenueJson(atAdInfo);
        } catch (Throwable throwable) {
            log("Rewarded show revenue callback failed: " + throwable.getMessage());
        }
    }

    private int getMaxGroup() {
        return mGroup;
    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void setRewardPlatformCode(String internalRewardCode) {
    }

    @Override
    public void init(String rewardAdId, boolean isAutoLoaded) {
        mRewardAdId = rewardAdId;
        mIsAutoLoaded = isAutoLoaded;
    }

    /**
     * Calls mListener directly, so setRvManagerListener must run first. The SDK ad object is
     * created and given the shared listener only on the first call; later calls reuse it and
     * replace only the local extras and the activity reference.
     */
    @Override
    public void loadRv(Activity mActivity) {
        if (TextUtils.isEmpty(mRewardAdId)) {
            log("Rewarded ad ID cannot be empty....");
            return;
        }
        log("Starting to load topon rewarded ad...." + mRewardAdId);
        // Filters for this placement are set before every request, using the allowed tiers of the
        // reward manager.
        TopOnChannelManager.setupTopOnFilters(mRewardAdId, "reward", TRewardImpl.getAllowedTiers());
        LtvBean ltvBean = new LtvBean("topon", "reward", "USD");
        lastLoadId += 1;
        ltvBean.setLoadId(String.valueOf(lastLoadId));
        ltvBean.setPoll(pollTimes);
        ltvBean.setPlacementId(mRewardAdId);
        mRefAct = new WeakReference<>(mActivity);
        // The request event goes out before the SDK load starts, with a bean carrying the new load
        // counter.
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);
        if (rewardedAd == null) {
            rewardedAd = new ATRewardVideoAd(mActivity, mRewardAdId);
            rewardedAd.setAdListener(rewardAdListener);
        }
        Map<String, Object> extraMap = new HashMap<>();
        // The counter is stored as a string in local extras; onRewardedVideoAdLoaded reads it back
        // from each cached ad to tell this request's ads from older ones.
        extraMap.put("loadId", String.valueOf(lastLoadId));
        Util_Loggers.LogE("lastLoadId====" + lastLoadId);

        rewardedAd.setLocalExtra(extraMap);
        Util_Loggers.LogE("Rewarded currently loading ad Tag is: " + mFlag + "ad ID is: " + mRewardAdId);
        rewardedAd.load(mActivity);
    }

    /**
     * Schedules a load on the work executor with zero delay, using the activity saved by the last
     * loadRv(Activity). If that activity has been collected, the weak reference yields null and
     * null is passed on.
     */
    public void loadRv() {
        log("Rewarded ad delayed loading...");
        Util_WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadRv(mRefAct.get());
            }
        }, 0L, TimeUnit.SECONDS);
    }

    @Override
    public boolean hasRv() {
        // False until the first load creates the ad object.
        if (rewardedAd == null) {
            return false;
        }
        return rewardedAd.isAdReady();
    }

    @Override
    public void showRV(Activity activity, String scenes) {
        // The scene is stored before any check, so the not-ready report and the later show
        // callbacks all carry it.
        mScenes = scenes;
        if (rewardedAd == null) {
            notifyShowNotReady("show_ad_null");
            return;
        }

        // Readiness is checked again on the UI thread just before show, because the ad may become
        // unavailable between posting and running.
        activity.runOnUiThread(() -> {
            if (hasRv()) {
                rewardedAd.show(activity);
            } else {
                notifyShowNotReady(SHOW_NOT_READY_MSG);
            }
        });
    }

    /**
     * Reports a show failure with code -3004 and a local-state bean; nothing is sent when no
     * listener is set.
     */
    private void notifyShowNotReady(String message) {
        if (mListener == null) {
            return;
        }
        LtvBean ltvBean = createFallbackRewardLtvBean();
        mListener.onRewardVideoPlayFailed(
                mFlag,
                ltvBean,
                SHOW_NOT_READY_CODE,
                message,
                mScenes,
                mGroup
        );
    }

    @Override
    public String getAdLoadId() {
        return mLoadId;
    }

    /**
     * Resets only the stored eCPM; the SDK ad object and its cache stay as they are.
     */
    @Override
    public void clearRv() {
        mECpm = 0;
    }

    @Override
    public void setPollTimes(int times) {
        pollTimes = times;
    }

    /**
     * Builds a two-entry list with the reward id and the interstitial id from the shared ad list.
     * It passes that list to customContentReviewResult and returns the format of the ad info in
     * the result.
     */
    @Override
    public String clcWhoHigh() {
        List<ATCustomContentInfo> customContentList = new ArrayList<>();
        ATCustomContentInfo contentInfo1 = new ATCustomContentInfo(mRewardAdId, null);
        String interId = InitAdsImpl.getToponAdlist().getInterId();
        ATCustomContentInfo contentInfo2 = new ATCustomContentInfo(interId, null);
        customContentList.add(contentInfo1);
        customContentList.add(contentInfo2);
        ATCustomContentInfo clcResult = ATSDKGlobalSetting.customContentReviewResult(customContentList);
        customContentList.clear();
        String format = clcResult.getAdInfo().getFormat();
        return format;
    }

    private void log(Object message) {
        Util_Loggers.LogE(message.toString());
    }

    /**
     * One listener instance serves every load of the shared ad object, so its callbacks read the
     * fields as they are when each event fires.
     */
    private ATRewardVideoListener rewardAdListener = new ATRewardVideoListener() {
        //广告加载成功
        @Override
        public void onRewardedVideoAdLoaded() {
            log("onRewardedVideoAdLoaded " + "===Rewarded ad loaded successfully" + mFlag);
            // Records the success time that getLoadTime returns to callers.
            mAdLoadSuccessTime = ToolsUtil.getCurrentTimeMillis();

            List<ATAdInfo> atAdInfos = rewardedAd.checkValidAdCaches();
            boolean checkNewLoadID = false;
            if (atAdInfos != null) {
                for (ATAdInfo atAdInfo : atAdInfos) {
                    log("Rewarded onRewardedVideoAdLoaded custom_rule:" + atAdInfo.getCustomRule() + "segment_id :" + atAdInfo.getSegmentId() + "detail:" + atAdInfo.toString());
                    // A cached ad counts only if its loadId extra equals the current counter.
                    // After loads 1 and 2, a cache holding only load 1's ad does not match.
                    if (atAdInfo.getLocalExtra().containsKey("loadId") && String.valueOf(atAdInfo.getLocalExtra().get("loadId")).equals(String.valueOf(lastLoadId))) {
                        mLoadId = String.valueOf(atAdInfo.getLocalExtra().get("loadId"));
                        checkNewLoadID = true;
                    }
                }
                Util_Loggers.LogE("Rewarded current cache object count is: " + atAdInfos.size());
            }
            // When no cached ad carries the latest counter, the load is reported as failed with
            // code 777, even though the SDK signalled success.
            if (!checkNewLoadID) {
                LtvBean ltvBean = new LtvBean("topon", "reward", "USD");
                mListener.onRewardVideoLoadedFailed(mFlag, ltvBean, 777, "PourCache", mScenes, mGroup);
            } else {
                ATAdInfo atTopAdInfo;
                ATAdStatusInfo atAdStatusInfo = rewardedAd.checkAdStatus();
                if (atAdStatusInfo != null) {
                    atTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                } else {
                    atTopAdInfo = null;
                }
                // If the SDK gives no top ad info, neither the loaded nor the failed callback is
                // sent.
                if (atTopAdInfo != null) {
                    log("Rewarded ad loaded successfully...ecpm = " + atTopAdInfo.toString());
                    LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atTopAdInfo, "reward", mScenes);


                    // Same fallback as getMaxEcpm: a non-positive eCPM is replaced by revenue
                    // times 1000, and left unchanged when that is not positive either.
                    if (ltvBean.getEcpm() <= 0) {
                        double revenue = ToponInitAdsImpl.resolveRevenue1(atTopAdInfo);
                        double ecpmValue = revenue * 1000;
                        if (ecpmValue > 0) {
                            log("Rewarded AdMob Bidding eCPM: " + ecpmValue + " USD");
                            ltvBean.setEcpm(ecpmValue);
                        } else {
                            log("Rewarded Failed to get eCPM: " + ecpmValue);
                        }
                        log(("Rewarded onRewardedVideoAdLoaded custom_rule:" + atTopAdInfo.getCustomRule() + "segment_id :" + atTopAdInfo.getSegmentId() + "detail:" + atTopAdInfo.toString()));

                    }

                    // The load id comes from the top ad, which may differ from the matched ad
                    // found in the loop above.
                    if (atTopAdInfo.getLocalExtra().containsKey("loadId")) {
                        mLoadId = String.valueOf(atTopAdInfo.getLocalExtra().get("loadId"));
                        ltvBean.setLoadId(mLoadId);
                    }
                    log("Rewarded ad loaded successfully...ecpm = " + ltvBean.getEcpm()
                            + " custom_rule:" + atTopAdInfo.getCustomRule()
                            + "segment_id :" + atTopAdInfo.getSegmentId()
                            + "getRevenue====" + ltvBean.getRevenue()
                            + "instanceId====" + ltvBean.getAdUnitId());


                    log(mFlag + "Rewarded getATTopAdInfo =====Original ad data..."
                            + "ecpm:" + atTopAdInfo.getEcpm()
                            + atTopAdInfo.toString()
                            + "mGroup:" + mGroup + "mLoadId:" + mLoadId);

                    mListener.onRewardVideoLoaded(mFlag, ltvBean, mScenes, mGroup);

                }

            }
        }

        //广告加载失败
        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            log("Rewarded ad loading failed..." + adError.getCode() + adError.getDesc());
            String fullErrorInfo = adError.getFullErrorInfo();
            String platformCode = adError.getPlatformCode();
            String platformMSG = adError.getPlatformMSG();
            log("Rewarded onRewardedVideoAdFailed..." + fullErrorInfo + platformCode + platformMSG);

            // The failure bean carries the network's code and message and the poll count, but no
            // placement or scene.
            LtvBean ltvBean = new LtvBean("topon", "reward", "USD");
            ltvBean.setNetworkCode(adError.getPlatformCode());
            ltvBean.setNetworkMsg(adError.getPlatformMSG());
            ltvBean.setPoll(pollTimes);
            // The SDK error code string is parsed as an int before it is passed on.
            mListener.onRewardVideoLoadedFailed(mFlag, ltvBean, Integer.parseInt(adError.getCode()),
                    adError.getDesc(), mScenes, mGroup);
        }

        //广告开始展示
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            log("Rewarded ad onAdImpression" + (atAdInfo != null ? atAdInfo.toString() : "null"));
            // Revenue is reported before the show bean is built, and it runs even when no manager
            // listener is set.
            reportAdRevenueSafely(atAdInfo);
            LtvBean ltvBean = createRewardLtvBean(atAdInfo, "show");

            if (mListener != null) {
                mListener.onRewardVideoShow(mFlag, ltvBean, mScenes, mGroup);
                // The same bean goes to both the show callback and the user LTV callback.
                mListener.onAdUserLtv(ltvBean, mGroup);
            }

            log("Rewarded ad value networkName = " + ltvBean.getNetworkName()
                    + "adUnitId  = " + ltvBean.getAdUnitId()
                    + "eCpm = " + ltvBean.getEcpm()
                    + " revenue = " + ltvBean.getRevenue()
                    + "isBid = ");

        }

        //广告播放失败
        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            log( "Rewarded ad playback failed..." + adError.getCode() + adError.getDesc());

            LtvBean ltvBean;
            // With ad info, the bean takes its network name, network placement id and placement id
            // from the SDK; without it, only local state is used.
            if (atAdInfo != null) {
                String fullErrorInfo = adError.getFullErrorInfo();
                String platformErrorCode = adError.getPlatformCode();
                String platformMSG = adError.getPlatformMSG();
                log("Rewarded onRewardedVideoAdPlayFailed..." + fullErrorInfo + platformErrorCode + platformMSG);
                ltvBean = new LtvBean("topon", "reward", "USD");
                ltvBean.setNetworkName(atAdInfo.getNetworkName());
                ltvBean.setAdUnitId(atAdInfo.getNetworkPlacementId());//AdUnitId
                ltvBean.setPlacementId(atAdInfo.getPlacementId());
                ltvBean.setScene(mScenes);
            }else{
                ltvBean = createFallbackRewardLtvBean();
            }

            ltvBean.setNetworkCode(adError.getPlatformCode());
            ltvBean.setNetworkMsg(adError.getPlatformMSG());

            if (mListener != null) {
                mListener.onRewardVideoPlayFailed(mFlag, ltvBean, Integer.parseInt(adError.getCode()), adError.getDesc(), mScenes, mGroup);
            }

            // Reload on failure uses the same rule as after close.
            if (mIsAutoLoaded && !mIsFlowAd) {
                loadRv();
            }
        }

        //广告展示点击
        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            // Clicks without ad info are ignored, so no click callback is sent.
            if (null != atAdInfo) {
                log("Rewarded onAdClicked..." + atAdInfo.toString());
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo,"reward",mScenes);
                mListener.onRewardVideoClick(mFlag, ltvBean, mScenes, mGroup);
            }
        }

        //到达可领取奖励的点位
        @Override
        public void onReward(ATAdInfo atAdInfo) {
            // The reward callback gets the same assembled-or-fallback bean as the show and close
            // callbacks.
            LtvBean ltvBean = createRewardLtvBean(atAdInfo, "reward");
            if (mListener != null) {
                mListener.onUserRewarded(mFlag, ltvBean, mScenes, mGroup);
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        }


        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

            if (null != atAdInfo) {
                log("Rewarded onRewardVideoClose..." + atAdInfo.toString());
            } else {
                log("Rewarded onRewardVideoClose...null");
            }

            // The close bean is built even when ad info is null, by falling back to local state.
            LtvBean ltvBean = createRewardLtvBean(atAdInfo, "close");

            if (mListener != null) {
                mListener.onRewardVideoClose(mFlag, ltvBean, mScenes, mGroup);
            }
            //关闭后，广告加载间隔：0
            if (mIsAutoLoaded && !mIsFlowAd) {
                loadRv();
            }
        }
    };
}
