/*
 * Acts as the single entry point for the SDK's ads: it routes each ad format to its own manager,
 * then records and reports revenue for every impression. Reward calls go to a strategy object that
 * LoadOnAdModel picks once and caches. Interstitial, splash, native and banner calls go straight
 * to their managers' singletons, usually after registering any non-null listener. When an
 * impression is reported, onUserLtvEvent updates the per-type counts and revenue totals, which
 * init loads from preferences. It then fans the same data out to analytics, the impression
 * callbacks, the attribution revenue methods and the AB user properties.
 */
package com.qq.control.adsmanager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.control.Interface.AdImpressionListener;
import com.qq.control.Interface.BannerAdStateListener;
import com.qq.control.Interface.IAd;
import com.qq.control.Interface.INativeBanner;
import com.qq.control.Interface.INativeCreater;
import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.InitAdsResult;
import com.qq.control.Interface.InterAdLoadListener;
import com.qq.control.Interface.InterAdStateListener;
import com.qq.control.Interface.NativeAdLoadListener;
import com.qq.control.Interface.NativeAdStateListener;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.Interface.SplashAdListener;
import com.qq.control.Interface.SplashAdLoadListener;
import com.qq.control.Interface.SplashAdStateListener;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.control.QQSDKInit;
import com.qq.control.analytics.AdmobPreloadExperimentEventParams;
import com.qq.control.analytics.UserValueSegmentReporter;
import com.qq.control.banner.BannerWrapper;
import com.qq.control.banner.SingleBannerManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.natives.NativeManager;
import com.qq.control.natives.NativeWrapper;
import com.qq.control.reward.BiddingPollingManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.encrypt.Util_GrayRule;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods only forward to a manager, and a null listener usually leaves the one registered
 * earlier in place. The state held here covers banner visibility, reward tip options, the native
 * template creator, the impression listener and the running ad counts and revenue.
 */
public class AdsManager extends AdParams implements IAd {

    /**
     * Counts each interstitial show index handed out by nextInterShowIndex. It is static, so it is
     * shared by all callers for the life of the process and never resets.
     */
    private static final AtomicInteger sInterShowIndex = new AtomicInteger(0);
    private static final AtomicInteger sRewardShowIndex = new AtomicInteger(0);
    /**
     * Keeps the index most recently handed out, so later code can read it with
     * getCurrentInterShowIndex without taking a new one.
     */
    private static final AtomicInteger sCurrentInterShowIndex = new AtomicInteger(0);
    private static final AtomicInteger sCurrentRewardShowIndex = new AtomicInteger(0);
    /**
     * Holds the reward strategy chosen by LoadOnAdModel. It is static and package-visible, so once
     * it is set every AdsManager and every caller in the package shares the same object.
     */
    static IRvCommon irvCommon = null;

    /**
     * Starts as true. This class only stores the flag through its getter and setter and never acts
     * on it.
     */
    private boolean mIsPermissionEnable = true;
    private static AdsManager instance;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static AdsManager instance() {

        if (instance == null) {
            instance = new AdsManager();
        }

        return instance;
    }

    /**
     * getAndIncrement returns the value before the increment, so the first call returns 0 and the
     * second returns 1. The value returned is also stored as the current index.
     */
    public static int nextInterShowIndex() {
        int index = sInterShowIndex.getAndIncrement();
        sCurrentInterShowIndex.set(index);
        return index;
    }

    public static int getCurrentInterShowIndex() {
        return sCurrentInterShowIndex.get();
    }

    /**
     * Works the same way as nextInterShowIndex but uses the reward counters, so reward and
     * interstitial indexes advance on their own.
     */
    public static int nextRewardShowIndex() {
        int index = sRewardShowIndex.getAndIncrement();
        sCurrentRewardShowIndex.set(index);
        return index;
    }

    public static int getCurrentRewardShowIndex() {
        return sCurrentRewardShowIndex.get();
    }

    public boolean isIsPermissionEnable() {
        return mIsPermissionEnable;
    }

    public void setIsPermissionEnable(boolean mIsPermissionEnable) {
        this.mIsPermissionEnable = mIsPermissionEnable;
    }

    /**
     * Interstitial filtering goes to the IsManager singleton, while the reward code goes to
     * whatever strategy LoadOnAdModel returns, so the two settings are held in different places.
     */
    public void setInterPlatformCode(String platformCode) {
        IsManager.getInstance().setAdsFilterNetwork(platformCode);
    }

    public void setRewardPlatformCode(String platformCode) {
        LoadOnAdModel().setRewardPlatformCode(platformCode);
    }

    /**
     * Set to false when a banner is shown and true when it is hidden, but only when a banner
     * wrapper exists; otherwise it keeps its last value.
     */
    private boolean mIsHide;

    public boolean ismIsHide() {
        return mIsHide;
    }

    public void setmIsHide(boolean mIsHide) {
        this.mIsHide = mIsHide;
    }

    /**
     * Nothing in this class changes this flag except the setter.
     */
    private boolean mIsNativeHide;

    public boolean ismIsNativeHide() {
        return mIsNativeHide;
    }

    public void setmIsNativeHide(boolean mIsNativeHide) {
        this.mIsNativeHide = mIsNativeHide;
    }

    private TextView mRewardTexView;

    public TextView getRewardTextTipStyle() {
        return mRewardTexView;
    }

    public void setRewardTextTipStyle(TextView mRewardTexView) {
        this.mRewardTexView = mRewardTexView;
    }

    /**
     * Starts enabled; hideRewardTextTip is the same as calling setRewardTextTip(false).
     */
    private boolean mIsRewardTextTip = true;

    public void hideRewardTextTip() {
        this.mIsRewardTextTip = false;
    }

    public boolean isRewardTextTip() {
        return mIsRewardTextTip;
    }

    public void setRewardTextTip(boolean mIsRewardTextTip) {
        this.mIsRewardTextTip = mIsRewardTextTip;
    }

    /**
     * Starts enabled; hideRewardPicTip is the same as calling setRewardPicTip(false).
     */
    private boolean mIsRewardPicTip = true;

    public void hideRewardPicTip() {
        this.mIsRewardPicTip = false;
    }

    public boolean isRewardPicTip() {
        return mIsRewardPicTip;
    }

    public void setRewardPicTip(boolean mIsRewardPicTip) {
        this.mIsRewardPicTip = mIsRewardPicTip;
    }

    @Override
    public void init(Activity activity, final InitAdsResult initAdsResult) {
        InitManager.getInstance().initAds(activity, initAdsResult);
        // Runs as soon as initAds returns, not when the InitAdsResult callback fires, so stored
        // counts are loaded even while setup is still running.
        initAdCountAndRevenue();
    }

    /**
     * A public field that can be set directly or through setAdImpressionListener;
     * sendUnityAdImpressionData calls it only when it is non-null.
     */
    public AdImpressionListener mAdImpressionListener;

    @Override
    public void setAdsDefaultLoaded(Map<String, Object> map) {
        // Each key is optional. A value that is present must be a non-null Boolean, or an Integer
        // for interLoadType, because the casts unbox it. Keys that are missing leave the matching
        // manager's setting unchanged.
        if (map.containsKey("isRvAutoLoaded")) {
            boolean isRvAutoLoaded = (boolean) map.get("isRvAutoLoaded");
            // The reward auto-load flag goes to the strategy from LoadOnAdModel, so calling this
            // can trigger that one-time strategy choice.
            LoadOnAdModel().setAdAutoLoaded(isRvAutoLoaded);
        }
        if (map.containsKey("isSpAutoLoaded")) {
            boolean isSpAutoLoaded = (boolean) map.get("isSpAutoLoaded");
            SplashManager.getInstance().setAdAutoLoaded(isSpAutoLoaded);
        }
        if (map.containsKey("isInAutoLoaded")) {
            boolean isInAutoLoaded = (boolean) map.get("isInAutoLoaded");
            IsManager.getInstance().setAdAutoLoaded(isInAutoLoaded);
        }

        if (map.containsKey("interLoadType")) {
            int interLoadType = (int) map.get("interLoadType");
            IsManager.getInstance().setInterAdLoadType(interLoadType);
        }
    }

    @Override
    public void loadRewardVideo(Activity activity, final RewardAdLoadListener rewardAdLoadListener) {
        // Every reward call goes through LoadOnAdModel, so the first reward call of any kind fixes
        // which strategy serves all of them.
        LoadOnAdModel().loadReward(activity, rewardAdLoadListener);
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener) {
        LoadOnAdModel().setRewardAdLoadListener(rewardAdLoadListener);
    }

    @Override
    public void destroyRewardAdListeners() {
        LoadOnAdModel().destroyRewardAdListeners();
    }

    @Override
    public int showRewardVideo(Activity activity, String placement, final RewardVideoStateListener rewardVideoStateListener) {
        return LoadOnAdModel().showRv(activity, placement, rewardVideoStateListener);
    }

    @Override
    public boolean getRvLoadStates() {
        return LoadOnAdModel().ismRvLoadStates();
    }

    @Override
    public void setInterAdsGroup(String key , String value) {
        IsManager.getInstance().setInterAdsGroup(key , value);
    }


    @Override
    public void setInterAdLoadListener(final InterAdLoadListener listener) {
        // A null listener is ignored, so the listener registered before stays active.
        if (listener != null) {
            IsManager.getInstance().setInterAdLoadListener(listener);
        }
    }

    @Override
    public void destroyInterAdListener() {
        IsManager.getInstance().destroyInterAdListener();
    }

    @Override
    public void loadInterstitial(Activity activity, final InterAdLoadListener listener) {
        // The listener is replaced only when one is given; the load itself always runs.
        if (listener != null) {
            IsManager.getInstance().setInterAdLoadListener(listener);
        }
        IsManager.getInstance().loadInterstitial(activity);
    }

    @Override
    public void resetInterAds() {
        IsManager.getInstance().resetInterAds();
    }

    @Override
    public int showInterstitial(Activity activity, String placement, final InterAdStateListener listener) {
        // Unlike the load path, this sets the state listener even when it is null. It then shows
        // with the fixed arguments false and null.
        IsManager.getInstance().setInterstitialAdStateListener(listener);
        return IsManager.getInstance().showInterstitial(activity, placement, false, null);
    }

    @Override
    public boolean getInterLoadStates() {
        return IsManager.getInstance().isInterStates();
    }

    @Override
    public void showBanner(Activity activity, boolean isBottom, String placement, String scene) {
        // Does nothing until SingleBannerManager has a wrapper. When one exists, the hide flag is
        // cleared and the wrapper's request count is reset to 0 before each show.
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            mIsHide = false;
            SingleBannerManager.getInstance().getBannerWrapper().setmCurrentRequestCount(0);
            SingleBannerManager.getInstance().getBannerWrapper().showBanner(isBottom, placement, scene);
        }
    }

    @Override
    public void showBanner(Activity activity, ViewGroup viewGroup, final BannerAdStateListener listener, String placement, String scene) {
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            mIsHide = false;
            SingleBannerManager.getInstance().getBannerWrapper().setmCurrentRequestCount(0);
            // Picks the wrapper overload that takes a listener only when one is given; otherwise
            // it uses the overload without a listener.
            if (listener != null) {
                SingleBannerManager.getInstance().getBannerWrapper().showBanner(viewGroup, listener, placement, scene);
            } else {
                SingleBannerManager.getInstance().getBannerWrapper().showBanner(viewGroup, placement, scene);
            }
        }
    }

    @Override
    public void hideBanner() {
        // Hiding, like showing, is skipped entirely without a wrapper, and then mIsHide is not
        // set.
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            mIsHide = true;
            SingleBannerManager.getInstance().getBannerWrapper().hideBanner();
        }
    }

    @Override
    public INativeBanner createBanner(Activity activity, String placement) {
        // Returns a new BannerWrapper on every call. The wrapper is not stored here, so showBanner
        // and hideBanner do not act on it.
        return new BannerWrapper(activity, placement);
    }

    @Override
    public void loadSplash(Activity activity, final SplashAdLoadListener splashAdLoadListener) {
        // Registers the load listener only if it is non-null, then always starts the load,
        // matching the interstitial and native load paths.
        if (splashAdLoadListener != null) {
            SplashManager.getInstance().setSplashAdLoadListener(splashAdLoadListener);
        }
        SplashManager.getInstance().loadSplash(activity);
    }

    @Override
    public int ShowSplash(Activity activity, String placement, ViewGroup viewGroup, final SplashAdStateListener splashAdStateListener) {
        // The splash state listener is replaced only when one is supplied; the return value comes
        // straight from SplashManager.ShowSplash.
        if (splashAdStateListener != null) {
            SplashManager.getInstance().setSplashAdStateListener(splashAdStateListener);
        }

        return SplashManager.getInstance().ShowSplash(activity, placement, viewGroup);
    }

    @Override
    public void setSpShowInterval(int showSpInterval) {
        SplashManager.getInstance().setSpShowInterval(showSpInterval);
    }

    @Override
    public void setSpLoadInterval(int loadSpInterval) {
        SplashManager.getInstance().setSpLoadInterval(loadSpInterval);
    }

    @Override
    public void setSplashContainerSize(int separatelyWidth, int separatelyHeight) {
        SplashManager.getInstance().setSplashContainerSize(separatelyWidth, separatelyHeight);
    }

    @Override
    public void loadAndShowSplash(Activity activity, String placement, int showType) {
        SplashManager.getInstance().loadAndShowSplash(activity, placement, showType);
    }

    @Override
    public boolean getSplashLoadStates() {
        return SplashManager.getInstance().isSplashLoadStates();
    }

    @Override
    public void loadAndShowSplash(Activity activity, String placement, ViewGroup adContainer, int type, final SplashAdListener listener) {
        // The combined load-and-show listener is set only when it is non-null, so the
        // three-argument overload above keeps whatever listener was set earlier.
        if (listener != null) {
            SplashManager.getInstance().setSplashAdListener(listener);
        }
        SplashManager.getInstance().loadAndShowSplash(activity, placement, adContainer, type);
    }


    @Override
    public void loadMaxNativeRecyclerView(Activity activity, int currentAdPosition, int adInterval, int adQuantity, RecyclerView oView, RecyclerView.Adapter adapter) {
        // Builds a feed of native ads inside the given RecyclerView. The two position methods
        // below convert between list positions with and without the inserted ads.
        NativeManager.getInstance().loadMaxNativeRecyclerView(activity, currentAdPosition, adInterval, adQuantity, oView, adapter);
    }

    @Override
    public int getMaxAdjustedPosition(int position, int adInterval) {
        return NativeManager.getInstance().getMaxAdjustedPosition(position, adInterval);
    }

    @Override
    public int getMaxOriginalPosition(int adjustedPosition, int adInterval) {
        return NativeManager.getInstance().getMaxOriginalPosition(adjustedPosition, adInterval);
    }

    @Override
    public void loadNative(Activity activity, int type, final NativeAdLoadListener nativeAdLoadListener) {
        // Load and show listeners are registered on the NativeManager singleton, so they apply to
        // every native load and show that follows, not just this call.
        if (nativeAdLoadListener != null) {
            NativeManager.getInstance().setNativeAdLoadListener(nativeAdLoadListener);
        }
        NativeManager.getInstance().loadNative(activity, type);
    }

    @Override
    public void loadNativeForGame(Activity activity, String placement) {
        // The game-facing load calls NativeManager.loadNativeForUnity, the method named for that
        // engine.
        NativeManager.getInstance().loadNativeForUnity(activity, placement);
    }

    @Override
    public void showNativeForGame(Activity activity, String placement) {
        NativeManager.getInstance().showNativeForGame(activity, placement);
    }

    @Override
    public int showNative(Activity activity, String placement, ViewGroup viewGroup, final NativeAdStateListener nativeAdStateListener) {
        if (nativeAdStateListener != null) {
            NativeManager.getInstance().setNativeAdStateListener(nativeAdStateListener);
        }

        return NativeManager.getInstance().showNative(activity, placement, viewGroup);
    }

    @Override
    public void loadNativeTemplate(Activity activity, final NativeAdLoadListener nativeAdLoadListener) {
        if (nativeAdLoadListener != null) {
            NativeManager.getInstance().setNativeAdLoadListener(nativeAdLoadListener);
        }

        NativeManager.getInstance().loadNativeTemplate(activity);
    }

    /**
     * Created by the first loadMaxNativeTemplate call and reused after that. showMaxNativeTemplate
     * and hideMaxNativeTemplate do nothing until it exists.
     */
    private INativeCreater mINativeCreater;

    @Override
    public void loadMaxNativeTemplate(Activity activity, String placement) {
        // The activity and placement passed on the first call build the wrapper. Later calls with
        // a different placement reuse that first wrapper and only load again.
        if (mINativeCreater == null) {
            mINativeCreater = new NativeWrapper(activity, placement);
        }

        mINativeCreater.loadNativeTemplate(activity);
    }

    @Override
    public void showMaxNativeTemplate(Activity activity, String placement, String textColor, String backgroundColor) {
        if (mINativeCreater != null) {
            mINativeCreater.showMaxNativeTemplate(activity, placement, textColor, backgroundColor);
        }
    }

    @Override
    public void hideMaxNativeTemplate() {
        if (mINativeCreater != null) {
            mINativeCreater.hideNative();
        }
    }

    @Override
    public int showNativeTemplate(Activity activity, String placement, ViewGroup viewGroup, int type, final NativeAdStateListener nativeAdStateListener) {
        if (nativeAdStateListener != null) {
            NativeManager.getInstance().setNativeAdStateListener(nativeAdStateListener);
        }

        return NativeManager.getInstance().showNativeTemplate(activity, placement, viewGroup, type);
    }

    @Override
    public void hideNative() {
        NativeManager.getInstance().hideNative();
    }

    @Override
    public void setAdImpressionListener(AdImpressionListener listener) {
        this.mAdImpressionListener = listener;
    }

    @Override
    public String getRvMaxEcpm() {

        // Returns the strategy's highest reward eCPM turned into a string with String.valueOf.
        return String.valueOf(LoadOnAdModel().getAdRvMaxECpm());
    }

    @Override
    public String getInMaxEcpm() {

        return String.valueOf(IsManager.getInstance().getAdInMaxECpm());
    }

    /**
     * Builds one impression record and sends it to every reporting path. The order is: update the
     * per-type count and revenue, notify the impression callbacks, log the "imuserdata" task event
     * with a one-element JSON array, send revenue to the attribution methods, then the AB
     * properties. An exception thrown by any step inside the try skips every step after it and is
     * only logged.
     */
    public void onUserLtvEvent(LtvBean ltvBean) {
        JSONArray arrayMsg = new JSONArray();
        JSONObject oMsg = new JSONObject();
        try {
            oMsg.put("ad_network_name", ltvBean.getNetworkName());//network name
            oMsg.put("instance_id", ltvBean.getAdUnitId());//adUnitId
            oMsg.put("ad_type", ltvBean.getAdType());//adType
            oMsg.put("placement_id", ltvBean.getPlacementId());//placementId
            oMsg.put("revenue", ltvBean.getRevenue());
            // Scene and polymeric network are added only when non-empty, so readers of this event
            // must treat those keys as optional.
            if (!TextUtils.isEmpty(ltvBean.getScene())){
                oMsg.put("scenes", ltvBean.getScene());   //场景点判断
            }
            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())){
                oMsg.put("polymeric_network", ltvBean.getPolymericNetwork());
            }
            if(ltvBean.getMediationType().equals("admob")){
                oMsg.put("mtype", "admob");
            }
            // Bidding 激励上报
            if (ltvBean.getAdType().equals("reward")) {
                if (!TextUtils.isEmpty(ltvBean.getToken())){
                    if(!TextUtils.isEmpty(ltvBean.getAdNetworkType())){
                        oMsg.put("ad_network_type", ltvBean.getAdNetworkType());
                    }
                    if (!TextUtils.isEmpty(ltvBean.getToken())){
                        oMsg.put("is_bid", ltvBean.getIsBid());
                        oMsg.put("load_id",ltvBean.getLoadId());
                        oMsg.put("token", ltvBean.getToken());
                    }
                }
            }
            oMsg.put("ecpm", ltvBean.getEcpm());
            if (!TextUtils.isEmpty(ltvBean.getTech())){
                oMsg.put("tech", ltvBean.getTech());
            }

            // A negative poll value is left out, so poll appears only when it is 0 or more.
            if (ltvBean.getPoll() >= 0) {
                oMsg.put("poll", ltvBean.getPoll());
            }
            oMsg.put("dk_currency",ltvBean.getCurrency());//	货币类型
            oMsg.put("dk_ecpm",ltvBean.getDkECpm());//	demand ecpm
            // This adds the new running ad_count to oMsg and saves the totals before the array is
            // turned into text, so the logged record includes the count for this impression.
            saveAdCountAndRevenue(ltvBean.getAdType(), ltvBean.getRevenue(), oMsg);
            arrayMsg.put(oMsg);
            sendUnityAdImpressionData(ltvBean);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "imuserdata", true, arrayMsg.toString());

            logAppFlyerRevenue(ltvBean.getRevenue());//AppsFlyer LTV事件上报, 中文渠道不需要上报

            logAdjustRevenue(ltvBean.getRevenue());//Adjust LTV事件上报, 中文渠道不需要上报

            logAppFirebaseRevenue(ltvBean);//Google Firebase LTV事件上报, 中文渠道不需要上报

            logAppFacebookRevenue(ltvBean);//Facebook LTV事件上报, 中文渠道不需要上报

            logSigMobAb(ltvBean);
            Util_Loggers.LogE(" ThinkingTaskEvent LTV  ad  data = " + arrayMsg.toString());
        } catch (Exception e) {
            Util_Loggers.LogE(" ThinkingTaskEvent Exception = " + e.getMessage());
        }

    }

    /**
     * Reports the AB flag once per placement, as a user property named by channel: "ab_tobid_"
     * plus the placement id on the CN channel, "ab_topon_" plus the id on GP, nothing on either
     * other channel. Example: placement p1 with flag b and nothing stored saves b under key p1 and
     * reports ab_tobid_p1 = b; a later impression with flag b is only logged.
     */
    private void logSigMobAb(LtvBean ltvBean) {
        //当前为CN渠道
        if (ConfigurationList.getJsonRootBean().isCn()) {
            String splitId = ltvBean.getPlacementId();
            String savedAbValue = Util_CommPrefers.getString(splitId, "");
            String formatAbFlag = ltvBean.getAbFlag();
            if (!savedAbValue.equals(formatAbFlag)) {
                String formatSavedAbValue = "ab_tobid_" + splitId;
                Util_Loggers.LogE("First save value, report attribute... " + formatSavedAbValue + " = " + formatAbFlag);

                // The raw placement id is the preferences key. The new flag is saved before the
                // property is sent, so if the send throws, this flag is not retried on later
                // impressions.
                Util_CommPrefers.putString(splitId, formatAbFlag);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(formatSavedAbValue, formatAbFlag);
                    QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
                } catch (Exception exp) {

                }
            } else {
                Util_Loggers.LogE("Already reported or no AB configuration, no need to report repeatedly " + formatAbFlag);
            }
        } else if (ConfigurationList.getJsonRootBean().isGp()) {//GP渠道
            String splitId = ltvBean.getPlacementId();
            String savedAbValue = Util_CommPrefers.getString(splitId, "");
            String formatAbFlag = ltvBean.getAbFlag();
            if (!savedAbValue.equals(formatAbFlag)) {
                String formatSavedAbValue = "ab_topon_" + splitId;
                Util_Loggers.LogE("First save value, report attribute... " + formatSavedAbValue + " = " + formatAbFlag);

                Util_CommPrefers.putString(splitId, formatAbFlag);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(formatSavedAbValue, formatAbFlag);
                    QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
                } catch (Exception exp) {

                }
            } else {
                Util_Loggers.LogE("Already reported or no AB configuration, no need to report repeatedly " + formatAbFlag);
            }
        }
    }

    ///AppsFlyer LTV事件上报, 中文渠道不需要上报
    private void logAppFlyerRevenue(double revenue) {
        // Like the three helpers below, it skips the report when the configuration marks the CN
        // channel.
        if (!ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKAttribution.instance().logAdsAfRevenue(revenue);
        }
    }

    //Adjust LTV事件上报, 中文渠道不需要上报
    private void logAdjustRevenue(double revenue) {
        if (!ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKAttribution.instance().logAdsAdjustRevenue(revenue);
        }
    }

    //Google Firebase LTV事件上报, 中文渠道不需要上报
    private void logAppFirebaseRevenue(LtvBean ltvBean) {
        if (!ConfigurationList.getJsonRootBean().isCn()) {
            double revenue = ltvBean.getRevenue();
            // The mediation type is lower-cased with Locale.ROOT so the result does not depend on
            // the device language.
            String mediationType = ltvBean.getMediationType().toLowerCase(Locale.ROOT);
            String networkName = ltvBean.getNetworkName();
            String adUnitId = ltvBean.getAdUnitId();
            String adType = ltvBean.getAdType();
            QQSDKAttribution.instance().logAdsFireBaseRevenue(revenue,mediationType, networkName, adType, adUnitId);
        }
    }

    private void logAppFacebookRevenue(LtvBean ltvBean) {
        if (!ConfigurationList.getJsonRootBean().isCn()) {
            double revenue = ltvBean.getRevenue();
            String adType = ltvBean.getAdType();
            QQSDKAttribution.instance().logAdsFaceBookRevenue(revenue, adType);
        }
    }


    /**
     * Builds the compact impression payload for the engine callback and the optional listener.
     * Both get the same JSON text, and AdsCallbackCenter gets it even when no listener is set.
     */
    public void sendUnityAdImpressionData(LtvBean ltvBean) {
        JSONObject oMsg = new JSONObject();
        try {
            oMsg.put("adtype", ltvBean.getAdType());
            oMsg.put("networkName", ltvBean.getNetworkName());
            oMsg.put("instanceID", ltvBean.getAdUnitId());
            // ecpm is sent as a string, while ad_revenue is a number.
            oMsg.put("ecpm", String.valueOf(ltvBean.getDkECpm()));
            // Converts the demand eCPM, which is per thousand impressions, into revenue for one
            // impression; multiplying by 1.0 forces floating-point division. Example: a dkECpm of
            // 2.5 gives an ad_revenue of 0.0025.
            oMsg.put("ad_revenue", ltvBean.getDkECpm() * 1.0 / 1000);
            String scene = ltvBean.getScene();
            if (!TextUtils.isEmpty(scene)) {
                oMsg.put("scenes", scene);
            }
            if (mAdImpressionListener != null) {
                mAdImpressionListener.onAdLtvData(oMsg.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ImpressionCallback.toString(), oMsg.toString());

            Util_Loggers.LogE(" sendUnityAdImpressionData  ad  data = " + oMsg.toString());

        } catch (Exception e) {

            Util_Loggers.LogE(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }

    }

    /**
     * Picks the reward strategy on the first call and caches it in the static irvCommon; later
     * calls return the cached object without reading the config again. The load type comes from
     * the config's Ads section, but a ready remote value for sdk_cfg_ad_load_type replaces it.
     * Example: config 3 with remote "4" gives case 4.
     */
    public IRvCommon LoadOnAdModel() {
        if (irvCommon == null) {
            Ads ads = ConfigurationList.getJsonRootBean().getAds();
            int adLoadType = ads.getAdLoadType();
            String sdk_adloadtype = QQSDKInit.instance().getRemoteValue("sdk_cfg_ad_load_type");
            Util_Loggers.LogE("sdk_adloadtype...reAdModel===" + sdk_adloadtype);
            boolean isCheck = QQSDKInit.instance().checkReady(sdk_adloadtype);
            if (isCheck) {
                try {
                    // If the remote value is not a number, the exception is logged and the type
                    // from the config is kept.
                    adLoadType = Integer.parseInt(sdk_adloadtype);
                } catch (Exception e) {
                    Util_Loggers.LogE("sdk_adloadtype...conversion exception");
                }
            }
            boolean mIsMixInter;
            String sdk_IsMixInter = QQSDKInit.instance().getRemoteValue("sdk_isMixInter");
            Util_Loggers.LogE("SDK_ISMIXINTER...mIsMixInter===" + sdk_IsMixInter);
            boolean isCheckMixInter = QQSDKInit.instance().checkReady(sdk_IsMixInter);
            // Mixing is turned on only when the remote value is ready and exactly "1"; any other
            // value, or no value, turns it off.
            if (isCheckMixInter) {
                mIsMixInter = sdk_IsMixInter.equals("1");
            } else {
                mIsMixInter = false;
            }
            switch (adLoadType) {
                // Type 1 always uses the waterfall manager with the remote mix setting.
                case 1:
                    WaterfallsFlowRvManager waterfallsFlowRvManager = WaterfallsFlowRvManager.getInstance();
                    waterfallsFlowRvManager.setIsMixInter(mIsMixInter);
                    irvCommon = waterfallsFlowRvManager;
                    break;
                // Type 2 splits users by the config's AB name. Group b gets the waterfall in loop
                // mode, and everyone else gets the waterfall with the mix setting, so only the
                // non-b group receives the mix flag.
                case 2:
                    String name = ads.getAbName();
                    if (QQSDKAds.instance().getAdsAB(name, CommonConstants.ABNums.a) == CommonConstants.ABNums.b) {
                        WaterfallsFlowRvManager waterfallsFlowRvManager1 = WaterfallsFlowRvManager.getInstance();
                        waterfallsFlowRvManager1.setIsRvLoop(true);
                        irvCommon = waterfallsFlowRvManager1;
                    } else {
                        WaterfallsFlowRvManager waterfallsFlowRvManager1 = WaterfallsFlowRvManager.getInstance();
                        waterfallsFlowRvManager1.setIsMixInter(mIsMixInter);
                        irvCommon = waterfallsFlowRvManager1;
                    }
                    break;
                // Type 3 uses the same AB split, but users outside group b get the single-instance
                // manager instead of the waterfall.
                case 3:
                    String str = ads.getAbName();
                    if (QQSDKAds.instance().getAdsAB(str, CommonConstants.ABNums.a) == CommonConstants.ABNums.b) {
                        WaterfallsFlowRvManager waterfallsFlowRvManager3 = WaterfallsFlowRvManager.getInstance();
                        waterfallsFlowRvManager3.setIsRvLoop(true);
                        irvCommon = waterfallsFlowRvManager3;
                    } else {
                        irvCommon = SingleRvManager.getInstance();
                    }
                    break;
                // Type 4 always uses the waterfall in loop mode, without an AB check.
                case 4:
                    WaterfallsFlowRvManager waterfallsFlowRvManager4 = WaterfallsFlowRvManager.getInstance();
                    waterfallsFlowRvManager4.setIsRvLoop(true);
                    irvCommon = waterfallsFlowRvManager4;
                    break;
                // Type 511 splits users on the fixed AB name "sdk_bidding_polliing". Group b gets
                // the bidding polling manager and others get the single-instance manager.
                case 511:
                    String BIDDING_AB = "sdk_bidding_polliing";
                    if (QQSDKAds.instance().getAdsAB(BIDDING_AB, CommonConstants.ABNums.a) == CommonConstants.ABNums.b) {
                        Util_Loggers.LogE("511-------BiddingPollingManager！！！！！！！！！！！");
                        irvCommon = BiddingPollingManager.getInstance();
                    } else {
                        irvCommon = SingleRvManager.getInstance();
                    }
                    break;
                case 512:
                    break;
                // Any load type not listed above falls back to the single-instance manager.
                default:
                    Util_Loggers.LogE("Finally went to single instance！！！！！！！！！！！");
                    irvCommon = SingleRvManager.getInstance();
                    break;
            }
        }
        return irvCommon;
    }


    /**
     * Samples ad events by user. A number derived from the distinct id is compared with the remote
     * sdk_ads_report percentage, or 100 when that value is not ready, and the event is dropped
     * when the number is not below it. Example: with a threshold of 30, a user whose number is 45
     * reports nothing and one whose number is 12 reports.
     */
    public void baseReport(String action, String semantic, boolean reporting, String extra) {
        String SDK_ADS_Report = QQSDKInit.instance().getRemoteValue("sdk_ads_report");
        int per = Util_GrayRule.getEndNumber(ToolsUtil.getDistinctid());
        try {
            if (per >= (QQSDKInit.instance().checkReady(SDK_ADS_Report) ? Integer.valueOf(SDK_ADS_Report) : 100)){
                return;
            }
        } catch (Exception e) {
            Util_Loggers.LogE("getVaule to int exception" + e.toString());
        }
        // Adds the user value segment first and then the current preload experiment group to extra
        // before it is logged.
        extra = UserValueSegmentReporter.withUserValueSegmentForAdEvent(action, semantic, extra);
        extra = AdmobPreloadExperimentEventParams.withCurrentGroupParams(extra);
        // Only "show", "click" and "task" are sent, each to its own analytics method; any other
        // action is dropped without a log.
        switch (action) {
            case "show":
                QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", semantic, extra);
                break;
            case "click":
                QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", semantic, extra);
                break;
            case "task":
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", semantic, reporting, extra);
                break;
            default:
                break;
        }
    }


    /**
     * Running per-type totals, mirrored in preferences. They start at zero until
     * initAdCountAndRevenue loads the stored values, so init must run before any impression is
     * recorded or the stored totals get overwritten from zero.
     */
    private int bannerCount, splashCount, interCount, rewardCount;
    private double bannerRevenue = 0.000d, splashRevenue = 0.000d, interRevenue = 0.000d, rewardRevenue = 0.000d;

    private void initAdCountAndRevenue() {
        bannerCount = Util_CommPrefers.getBannerCount();
        splashCount = Util_CommPrefers.getSplashCount();
        interCount = Util_CommPrefers.getInterCount();
        rewardCount = Util_CommPrefers.getRewardCount();
        // All four revenue parses share one try, so a stored string that fails to parse leaves it
        // and every revenue after it at its earlier value.
        try {
            bannerRevenue = Double.parseDouble(Util_CommPrefers.getBannerRevenue());
            splashRevenue = Double.parseDouble(Util_CommPrefers.getSplashRevenue());
            interRevenue = Double.parseDouble(Util_CommPrefers.getInterRevenue());
            rewardRevenue = Double.parseDouble(Util_CommPrefers.getRewardRevenue());
            Util_Loggers.LogE("init ads bannerRevenue  = " + bannerRevenue + " splashRevenue = " + splashRevenue + " interRevenue = " + interRevenue + " rewardRevenue = " + rewardRevenue);
        } catch (Exception e) {

        }
    }

    /**
     * Adds one to the matching ad type's count and adds its revenue, writing both to preferences
     * and putting the new count into the record as ad_count. Example: a reward count of 9 with
     * 0.12 in revenue becomes 10 and about 0.15 after a 0.03 impression.
     */
    private void saveAdCountAndRevenue(String adType, double revenue, JSONObject jsonObject) {
        try {
            switch (adType) {
                case "banner":
                    bannerCount++;
                    jsonObject.put("ad_count", bannerCount);
                    Util_CommPrefers.setBannerCount(bannerCount);
                    bannerRevenue = bannerRevenue + revenue;
                    Util_CommPrefers.saveBannerRevenue(Double.toString(bannerRevenue));
                    break;
                case "splash":
                    splashCount++;
                    jsonObject.put("ad_count", splashCount);
                    Util_CommPrefers.setSplashCount(splashCount);
                    splashRevenue = splashRevenue + revenue;
                    Util_CommPrefers.saveSplashRevenue(Double.toString(splashRevenue));
                    break;
                case "inter":
                    interCount++;
                    jsonObject.put("ad_count", interCount);
                    Util_CommPrefers.setInterCount(interCount);
                    interRevenue = interRevenue + revenue;
                    Util_CommPrefers.saveInterRevenue(Double.toString(interRevenue));
                    break;
                case "reward":
                    rewardCount++;
                    jsonObject.put("ad_count", rewardCount);
                    Util_CommPrefers.setRewardCount(rewardCount);
                    rewardRevenue = rewardRevenue + revenue;
                    Util_CommPrefers.saveRewardRevenue(Double.toString(rewardRevenue));
                    break;
                // Types other than the four listed change nothing, and their record gets no
                // ad_count.
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

}
