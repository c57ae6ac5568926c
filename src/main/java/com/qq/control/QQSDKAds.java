/*
 * Exposes the ad SDK's public entry points through a shared instance that forwards splash, banner,
 * interstitial, rewarded-video and native ad calls to AdsManager, and stores load-on-init switches
 * in InitManager. Most load, show and state calls first check the isInitAds flag, which in this
 * class only setInitAds changes. While the flag is false they log an error and return 0, false or
 * nothing, without reaching AdsManager. Setters, listener registration, the create factories, the
 * recycler position helpers and some hide calls skip that check and forward directly. The two AB
 * lookups read a group from remote config, fall back to ABTest, and record the caller's default
 * when nothing is set.
 */
package com.qq.control;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.control.Interface.AdImpressionListener;
import com.qq.control.Interface.BannerAdStateListener;
import com.qq.control.Interface.IInterCreater;
import com.qq.control.Interface.INativeBanner;
import com.qq.control.Interface.INativeCreater;
import com.qq.control.Interface.ISplashCreater;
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
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.banner.BannerWrapper;
import com.qq.control.config.ABFacade;
import com.qq.control.config.ABTest;
import com.qq.control.interstitial.InterWrapper;
import com.qq.control.natives.NativeWrapper;
import com.qq.control.splash.SplashWrapper;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import java.util.Map;

public class QQSDKAds {
    /**
     * Public constant for callers; nothing in this class reads it.
     */
    public static final String adsVer = "3";
    /**
     * Shared instance; created by the first instance() call and never cleared here.
     */
    private static QQSDKAds QQSDKAdsInstance;

    /**
     * Gate for most ad calls. It starts false, so gated methods only log until setInitAds(true) is
     * called.
     */
    private boolean isInitAds = false;

    public void setInitAds(boolean initAds) {
        this.isInitAds = initAds;
    }

    public boolean getInitAds() {
        return isInitAds;
    }

    /**
     * Returns the shared instance, creating it on the first call; later calls return the same
     * object.
     */
    public static QQSDKAds instance() {
        if (QQSDKAdsInstance == null) {
            QQSDKAdsInstance = new QQSDKAds();
        }
        return QQSDKAdsInstance;
    }

    protected void init(final Activity activity) {
        // Passes a null result, so no InitAdsResult callback is delivered for this init.
        init(activity, null);
    }

    protected void init(final Activity activity, InitAdsResult result) {
        // Only forwards to AdsManager and does not touch isInitAds; the gate must still be opened
        // with setInitAds for gated calls to run.
        AdsManager.instance().init(activity, result);
    }

    protected void setAdsDefaultLoaded(Map<String, Object> placementStyleMap) {
        // Forwards the placement-to-style map to AdsManager unchanged.
        AdsManager.instance().setAdsDefaultLoaded(placementStyleMap);
    }

    /**
     * 设置sdk 广告触发监听
     *
     * @param adImpressionListener AdImpressionListener
     */
    public void setAdImpressionListener(AdImpressionListener adImpressionListener) {
        AdsManager.instance().setAdImpressionListener(adImpressionListener);
    }

    public void initSplashWithLoad(boolean initWithLoad) {
        // Not gated, so the splash load-on-init switch can be stored in InitManager before the SDK
        // is initialised.
        InitManager.getInstance().setSplashWithLoad(initWithLoad);
    }

    public void loadSplash(final Activity activity) {
        if (isInitAds) {
            // A null listener means the caller gets no load callback from this overload.
            AdsManager.instance().loadSplash(activity, null);
        } else {
            Util_Loggers.LogE("loadSplash adsEnable  = false");
        }
    }

    /**
     * @param activity activity
     * @param sl       SplashAdLoadListener
     */
    public void loadSplash(final Activity activity, SplashAdLoadListener sl) {
        if (isInitAds) {
            AdsManager.instance().loadSplash(activity, sl);
        } else {
            Util_Loggers.LogE("loadSplash adsEnable  = false");
        }
    }

    public int showSplash(final Activity activity, String placement, ViewGroup splashContainer, SplashAdStateListener listener) {
        // Stays 0 when the gate is closed; otherwise it holds whatever int AdsManager.ShowSplash
        // returns.
        int shown = 0;
        if (isInitAds) {
            shown = AdsManager.instance().ShowSplash(activity, placement, splashContainer, listener);
        } else {
            Util_Loggers.LogE("showSplash adsEnable  = false");
        }
        return shown;
    }

    public int showSplash(final Activity activity, String placement) {
        int shown = 0;
        if (isInitAds) {
            // The four-argument overload checks isInitAds again and gets a null container and a
            // null listener, leaving both to AdsManager's defaults.
            shown = showSplash(activity, placement, null, null);
        } else {
            Util_Loggers.LogE("showSplash adsEnable  = false");
        }
        return shown;
    }


    public void setSpShowInterval(int spShowInterval) {
        // Interval setters are not gated, so they take effect on AdsManager even before
        // initialisation.
        AdsManager.instance().setSpShowInterval(spShowInterval);
    }

    /**
     * @param spLoadStateInterval 加载倒计时
     */
    public void setSpLoadInterval(int spLoadStateInterval) {
        AdsManager.instance().setSpLoadInterval(spLoadStateInterval);
    }

    public void loadAndShowSplash(final Activity activity, String placement, int timeout) {
        if (isInitAds) {
            // Timeout is passed through unchanged; its unit is decided by AdsManager.
            AdsManager.instance().loadAndShowSplash(activity, placement, timeout);
        } else {
            Util_Loggers.LogE("loadAndShowSplash adsEnable  = false");
        }
    }

    public void loadAndShowSplash(final Activity activity, String placement, ViewGroup splashContainer, int timeout, SplashAdListener listener) {
        if (isInitAds) {
            AdsManager.instance().loadAndShowSplash(activity, placement, splashContainer, timeout, listener);
        } else {
            Util_Loggers.LogE("loadAndShowSplash adsEnable  = false");
        }
    }

    public void loadMaxNativeRecyclerView(final Activity activity, int nativeStyle, int startPosition, int repeatInterval, RecyclerView recyclerView,
            RecyclerView.Adapter adapter) {
        // Not gated: startPosition and repeatInterval go straight to AdsManager together with the
        // recycler view and its adapter.
        AdsManager.instance().loadMaxNativeRecyclerView(activity, nativeStyle, startPosition, repeatInterval, recyclerView, adapter);
    }

    public int getMaxAdjustedPosition(int position, int interval) {
        // Not gated and returns AdsManager's conversion for the given position and interval
        // directly.
        return AdsManager.instance().getMaxAdjustedPosition(position, interval);
    }

    public int getMaxOriginalPosition(int position, int interval) {
        // Counterpart of getMaxAdjustedPosition; also not gated.
        return AdsManager.instance().getMaxOriginalPosition(position, interval);
    }

    public void showBanner(final Activity activity, final ViewGroup bannerContainer, String placement) {
        if (isInitAds) {
            // A null listener and an empty bannerStyle are sent, so no state callbacks arrive for
            // this overload.
            AdsManager.instance().showBanner(activity, bannerContainer, null, placement, "");
        } else {
            Util_Loggers.LogE("showBanner adsEnable  = false");
        }
    }

    public INativeBanner createBanner(final Activity activity, String placement) {
        // Creates a new BannerWrapper on every call without checking isInitAds.
        return new BannerWrapper(activity, placement);
    }

    public void showBanner(final Activity activity, final ViewGroup bannerContainer, BannerAdStateListener listener, String placement) {
        if (isInitAds) {
            AdsManager.instance().showBanner(activity, bannerContainer, listener, placement, "");
        } else {
            Util_Loggers.LogE("showBanner adsEnable  = false");
        }

    }

    public void showBanner(final Activity activity, final ViewGroup bannerContainer, BannerAdStateListener listener, String placement, String bannerStyle) {
        if (isInitAds) {
            // Full form; the shorter container-based overloads reach this same AdsManager call
            // with a null listener or an empty style.
            AdsManager.instance().showBanner(activity, bannerContainer, listener, placement, bannerStyle);
        } else {
            Util_Loggers.LogE("showBanner adsEnable  = false");
        }

    }

    public void showBanner(final Activity activity, boolean isMax) {
        // Sends a null sense and an empty bannerStyle through the Unity overload below.
        showBanner(activity, isMax, null, "");
    }

    /* unity 调用的 */
    public void showBanner(final Activity activity, boolean isMax, String sense, String bannerStyle) {
        if (isInitAds) {
            // Uses AdsManager's isMax overload, which takes no container or listener, unlike the
            // container-based showBanner overloads.
            AdsManager.instance().showBanner(activity, isMax, sense, bannerStyle);
        } else {
            Util_Loggers.LogE("Unity use showBanner adsEnable  = false");
        }
    }

    public void hideBanner() {
        if (isInitAds) {
            AdsManager.instance().hideBanner();
        } else {
            Util_Loggers.LogE("hideBanner adsEnable  = false");
        }
    }

    public void initInterWithLoad(boolean initWithLoad) {
        // Load-on-init switch for interstitials, stored in InitManager and not gated.
        InitManager.getInstance().setInterWithLoad(initWithLoad);
    }

    public void loadInterstitial(Activity activity) {

        if (isInitAds) {
            // A null listener means this load reports nothing back to the caller.
            AdsManager.instance().loadInterstitial(activity, null);
        } else {
            Util_Loggers.LogE("loadInterstitial adsEnable  = false");
        }

    }


    public void setInterAdLoadListener(InterAdLoadListener listener) {
        // Registers a listener on AdsManager separately from the per-call listener of
        // loadInterstitial; not gated.
        AdsManager.instance().setInterAdLoadListener(listener);
    }

    public void loadInterstitial(Activity activity, InterAdLoadListener listener) {
        if (isInitAds) {
            AdsManager.instance().loadInterstitial(activity, listener);
        } else {
            Util_Loggers.LogE("loadInterstitial adsEnable  = false");
        }

    }

    public int showInterstitial(Activity activity,String placement) {

        if (isInitAds) {
            // Returns AdsManager's int result directly; the closed-gate path falls through to
            // return 0.
            return AdsManager.instance().showInterstitial(activity,placement, null);
        } else {
            Util_Loggers.LogE("showInterstitial adsEnable  = false");
        }
        return 0;
    }

    public int showInterstitial(Activity activity,String placement, InterAdStateListener listener) {
        if (isInitAds) {
            return AdsManager.instance().showInterstitial(activity,placement, listener);
        } else {
            Util_Loggers.LogE("showInterstitial adsEnable  = false");
        }
        return 0;
    }

    public void initRewardWithLoad(boolean initWithLoad) {
        // Load-on-init switch for rewarded video, stored in InitManager and not gated.
        InitManager.getInstance().setRewardWithLoad(initWithLoad);
    }

    public void loadRewardVideo(Activity activity) {
        if (isInitAds) {
            // Loads without a listener, so the only callbacks come from any listener registered
            // through setRewardAdLoadListener.
            AdsManager.instance().loadRewardVideo(activity, null);
        } else {
            Util_Loggers.LogE("loadRewardVideo adsEnable  = false");
        }

    }

    public void loadRewardVideo(Activity activity, RewardAdLoadListener listener) {
        if (isInitAds) {
            AdsManager.instance().loadRewardVideo(activity, listener);
        } else {
            Util_Loggers.LogE("loadRewardVideo adsEnable  = false");
        }
    }

    public void setRewardAdLoadListener(RewardAdLoadListener listener) {
        AdsManager.instance().setRewardAdLoadListener(listener);
    }

    public int showRewardVideo(Activity activity, String placement) {
        if (isInitAds) {
            // Passes a null state listener; with the gate closed the method returns 0.
            return AdsManager.instance().showRewardVideo(activity,placement, null);
        } else {
            Util_Loggers.LogE("showRewardVideo adsEnable  = false");
        }
        return 0;
    }

    public void hideRewardPicTip() {

        // This hide call and the tip styling calls below skip the gate and always reach
        // AdsManager.
        AdsManager.instance().hideRewardPicTip();
    }


    public void hideRewardTextTip() {
        AdsManager.instance().hideRewardTextTip();
    }

    public void setRewardTextTipStyle(TextView tipText) {
        AdsManager.instance().setRewardTextTipStyle(tipText);
    }

    public boolean getInterLoadStates() {
        if (isInitAds) {
            // With the gate closed this reports false, so callers see the interstitial as not
            // loaded rather than getting an error.
            return AdsManager.instance().getInterLoadStates();
        } else {
            Util_Loggers.LogE("getInterLoadStates adsEnable  = false");
        }
        return false;
    }

    public boolean getRvLoadStates() {
        if (isInitAds) {
            // Same rule as getInterLoadStates: false when the gate is closed.
            return AdsManager.instance().getRvLoadStates();
        } else {
            Util_Loggers.LogE("getRvLoadStates adsEnable  = false");
        }
        return false;
    }

    public int showRewardVideo(Activity activity, String placement, RewardVideoStateListener listener) {

        if (isInitAds) {
            return AdsManager.instance().showRewardVideo(activity, placement,listener);
        } else {
            Util_Loggers.LogE("showRewardVideo adsEnable  = false");
        }
        return 0;
    }

    public String getRvMaxEcpm() {
        // Not gated; returns AdsManager's string as is.
        return AdsManager.instance().getRvMaxEcpm();
    }

    public String getInMaxEcpm() {
        return AdsManager.instance().getInMaxEcpm();
    }


    public void resetInterAds() {
        if (isInitAds) {
            AdsManager.instance().resetInterAds();
        } else {
            Util_Loggers.LogE("hideBanner adsEnable  = false");
        }
    }

    /**
     * 普通插屏设置过滤广告平台
     *
     * @param network 广告平台
     */
    public void setInterFilterNetwork(String network) {
        if (isInitAds) {
            // The network string is passed unchanged to AdsManager as the interstitial platform
            // code.
            AdsManager.instance().setInterPlatformCode(network);
        } else {
            Util_Loggers.LogE("setFilterNetwork Please initialize the ad before inserting it.");
        }
    }

    /**
     * 激励视频设置过滤广告平台
     *
     * @param network 广告平台
     */
    public void setRewardFilterNetwork(String network) {
        if (isInitAds) {
            // The network string is passed unchanged to AdsManager as the rewarded-video platform
            // code.
            AdsManager.instance().setRewardPlatformCode(network);
        } else {
            Util_Loggers.LogE("setFilterNetwork Please initialize the advertisement first to incentivize it.");
        }
    }


    public INativeCreater createNative(final Activity activity, String placement) {
        // Creates a new NativeWrapper on every call without checking isInitAds.
        return new NativeWrapper(activity, placement);
    }


    public void loadNative(Activity unityActivity, int nativeStyle, NativeAdLoadListener listener) {
        if (isInitAds) {
            // Style and listener go straight to AdsManager; with the gate closed the listener is
            // never called.
            AdsManager.instance().loadNative(unityActivity, nativeStyle, listener);
        } else {
            Util_Loggers.LogE("loadNative Native ads should be initialized first....");
        }
    }

    public void loadNativeForGame(Activity activity, String placement) {
        if (isInitAds) {

            // Loads by placement without a listener.
            AdsManager.instance().loadNativeForGame(activity, placement);
        } else {
            Util_Loggers.LogE("loadMaxNative Native ads should be initialized first....");
        }
    }

    public void showNativeForGame(Activity activity, String placement) {
        if (isInitAds) {
            // Shows by placement; no result is returned to the caller.
            AdsManager.instance().showNativeForGame(activity, placement);
        } else {
            Util_Loggers.LogE("showNativeForUnity adsEnable  = false");

        }
    }

    public int showNative(Activity unityActivity, String placement, ViewGroup parentPanel, NativeAdStateListener listener) {
        if (isInitAds) {
            // Returns AdsManager's int result, or 0 when the gate is closed.
            return AdsManager.instance().showNative(unityActivity, placement, parentPanel, listener);
        } else {
            Util_Loggers.LogE("showNative adsEnable  = false");
        }
        return 0;

    }


    public void loadNativeTemplate(Activity unityActivity) {
        if (isInitAds) {
            // Same as the listener overload below but passes a null listener.
            AdsManager.instance().loadNativeTemplate(unityActivity, null);
        } else {
            Util_Loggers.LogE("loadNativeTemplate Native ads should be initialized first....");
        }
    }

    public void loadMaxNativeTemplate(Activity unityActivity, String sense) {
        if (isInitAds) {
            // Load is keyed by the sense string only.
            AdsManager.instance().loadMaxNativeTemplate(unityActivity, sense);
        } else {
            Util_Loggers.LogE("loadMaxNativeTemplate Native ads should be initialized first....");
        }
    }

    public void showMaxNativeTemplate(Activity unityActivity, String sense, String backgroundColor, String ctaColor) {
        if (isInitAds) {
            // Both colour strings are passed unchanged; any parsing of them happens in AdsManager.
            AdsManager.instance().showMaxNativeTemplate(unityActivity, sense, backgroundColor, ctaColor);
        } else {
            Util_Loggers.LogE("showMaxNativeTemplate Native ads should be initialized first....");
        }
    }

    public void hideMaxNativeTemplate() {
        if (isInitAds) {
            // Gated like the other template calls, so hiding does nothing before initialisation.
            AdsManager.instance().hideMaxNativeTemplate();
        } else {
            Util_Loggers.LogE("hideMaxNativeTemplate Native ads should be initialized first....");
        }
    }

    public void loadNativeTemplate(Activity unityActivity, NativeAdLoadListener listener) {
        if (isInitAds) {
            AdsManager.instance().loadNativeTemplate(unityActivity, listener);
        } else {
            Util_Loggers.LogE("loadNativeTemplate Native ads should be initialized first....");
        }
    }

    public int showNativeTemplate(Activity unityActivity, String placement, ViewGroup parentPanel, int position, NativeAdStateListener listener) {
        if (isInitAds) {

            // Position and container are passed to AdsManager unchanged.
            return AdsManager.instance().showNativeTemplate(unityActivity, placement, parentPanel, position, listener);
        } else {
            Util_Loggers.LogE("showNativeTemplate adsEnable  = false");
        }
        return 0;
    }

    public int showNativeTemplate(Activity unityActivity, String placement, int position
    ) {
        if (isInitAds) {

            // Sends a null container and a null listener through the same AdsManager call as the
            // five-argument overload.
            return AdsManager.instance().showNativeTemplate(unityActivity, placement, null, position, null);
        } else {
            Util_Loggers.LogE("showNativeTemplate adsEnable  = false");
        }
        return 0;
    }


    public void hideNative() {
        // Unlike hideMaxNativeTemplate, this hide is not gated.
        AdsManager.instance().hideNative();
    }

    public boolean getSplashLoadStates() {
        if (isInitAds) {
            // False when the gate is closed, so callers see the splash as not loaded.
            return AdsManager.instance().getSplashLoadStates();
        } else {
            Util_Loggers.LogE("getSplashLoadStates adsEnable  = false");
        }
        return false;
    }

    public IInterCreater createInter(Activity activity, String placement, boolean initWithLoad) {
        // Factory without a gate check; initWithLoad is handed to the wrapper's constructor.
        return new InterWrapper(activity, placement, initWithLoad);
    }

    public ISplashCreater createSplash(Activity activity, String placement, boolean initWithLoad) {
        // Factory without a gate check; initWithLoad is handed to the wrapper's constructor.
        return new SplashWrapper(activity, placement, initWithLoad);
    }


    /**
     * 获取ab类型，未设置时记录并返回默认值
     *
     * @param ab_key        ab名称
     * @param defaultABNums 默认值
     * @return 具体ab类型
     */
    public CommonConstants.ABNums getAdsAB(String ab_key, CommonConstants.ABNums defaultABNums) {
        CommonConstants.ABNums gmTest;
        // Enum.valueOf throws when the remote string is null or names no ABNums constant; the
        // catch then falls back to ABTest's stored result.
        try {
            gmTest = CommonConstants.ABNums.valueOf(ABFacade.INSTANCE.getString(ab_key));
        } catch (Exception e) {
            gmTest = ABTest.instance().getAB(ab_key);
        }

        // When neither source has a group, the default is written back through changeAbResult and
        // returned, e.g. a key with value noset and a default of some constant D yields D and
        // records D for that key.
        if (gmTest == CommonConstants.ABNums.noset) {
            ABTest.instance().changeAbResult(ab_key, defaultABNums);
            gmTest = defaultABNums;
        }
        return gmTest;
    }

    public CommonConstants.ABNums getSDKAB(CommonConstants.ABNums defaultABNums) {
        // The key is not a parameter; it comes from the ads section of the loaded configuration,
        // so that configuration must already be present.
        String ab_key = ConfigurationList.getJsonRootBean().getAds().getAbName();
        CommonConstants.ABNums gmTest;
        try {
            // Same lookup order as getAdsAB: remote string first, ABTest fallback when the string
            // is missing or not an ABNums name.
            gmTest = CommonConstants.ABNums.valueOf(ABFacade.INSTANCE.getString(ab_key));
        } catch (Exception e) {
            gmTest = ABTest.instance().getAB(ab_key);
        }

        if (gmTest == CommonConstants.ABNums.noset) {
            // A noset result is replaced by the caller's default, which is recorded for later
            // lookups of the same key.
            ABTest.instance().changeAbResult(ab_key, defaultABNums);
            gmTest = defaultABNums;
        }
        return gmTest;
    }

    /**
     * 设置插屏ads组合的具体平台 逗号拼接。
     *
     * @param groupName     具体ads组合
     * @param adsPlatforms 逗号拼接平台
     */
    public void setInterAdsGroup(String groupName, String adsPlatforms) {
         // Not gated; group name and the comma-joined platform list go to AdsManager unchanged.
         AdsManager.instance().setInterAdsGroup(groupName, adsPlatforms);
    }

    /**
     * 设置开屏容器大小
     * @param width 宽
     * @param heigh 高
     */
    public void setSplashContainerSize(int width, int heigh) {
        // Not gated; width and height are passed as given, with no range check here.
        AdsManager.instance().setSplashContainerSize(width, heigh);
    }

    /**
     * 获取屏幕安全区域距离
     *
     * @param activity 上下文
     * @param type     类型
     * @return String
     */
    public String getSafeAreaDistances(Activity activity, int type) {
        // Forwards to ToolsUtil; the meaning of type and the format of the returned string are
        // decided there.
        return ToolsUtil.getSafeAreaDistances(activity, type);
    }

}
