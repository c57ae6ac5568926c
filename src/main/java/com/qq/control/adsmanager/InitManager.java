/*
 * Loads an ad-initialization implementation by reflection, hands it the stored network app ids and
 * the saved app key, and on its success callback initializes the banner, splash, native,
 * interstitial and load-model managers, then optionally starts the first splash, interstitial and
 * reward loads. setADNAppId must be called before initAds, because the map is passed to the
 * implementation during initAds; the three with-load flags are read only when the success callback
 * fires. A process-wide lifecycle observer, posted to the main thread, re-checks the interstitial
 * and reward caches whenever the app pauses or starts, and reloads expired ones. The start of
 * initialization, with the channel, and its success, with the elapsed seconds, are reported to
 * analytics.
 */
package com.qq.control.adsmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitAdsResult;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.banner.SingleBannerManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.natives.NativeManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.splash.SplashManager;
import com.qq.control.worker.AppWorkManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitManager extends AdParams {

    public static final String SDK_INTER_MIX_REWARD = "sdk_inter_mix_reward";

    /**
     * Fully qualified name loaded in initAds; the class must be present, have an accessible
     * no-argument constructor and implement IInitAd, otherwise initAds logs the exception and
     * returns before doing anything else.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.InitAdsImpl";
    private Class classzz = null;
    /**
     * Created by initAds and used by onInitAdsEvent; it stays null until a reflection attempt
     * succeeds.
     */
    private IInitAd iInitAd;
    private InitAdsResult mInitAdsResult;
    /**
     * Held weakly so this long-lived singleton does not keep the activity from being collected.
     */
    private WeakReference<Activity> mLoadRefAct;
    /**
     * Millisecond timestamp taken in initAds; the success callback subtracts it and divides by
     * 1000, so 2500 ms is reported as a duration of 2.5.
     */
    private double starInitAdsTime;
    /**
     * Keys "csj", "gdt", "ks" and "baidu", filled by setADNAppId; a later call replaces all four
     * values.
     */
    private final Map<String, String> adnMap = new HashMap<>();
    /**
     * Becomes true only at the end of the success callback, and is what getAdStatus returns; it
     * stays false after a failure.
     */
    private boolean mIsInitAds;
    /**
     * Splash and interstitial are not loaded after initialization unless enabled, while the
     * rewarded ad is loaded unless disabled.
     */
    private boolean mSplashWithLoad = false;
    private boolean mInterWithLoad = false;
    private boolean mRewardWithLoad = true;
    /**
     * Keeps one LtvBean per key "Reward" or "Inter"; a second call with the same key replaces the
     * first, and triggeredEvent names the key set most recently.
     */
    private Map<String, LtvBean> eventMap = new HashMap<>();
    private long pauseTime = 0L;
    private String triggeredEvent = null;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static final class OmHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public boolean getAdStatus() {
        return mIsInitAds;
    }

    public void setSplashWithLoad(boolean splashWithLoad) {
        this.mSplashWithLoad = splashWithLoad;
    }

    public void setInterWithLoad(boolean mInterWithLoad) {
        this.mInterWithLoad = mInterWithLoad;
    }

    public void setRewardWithLoad(boolean mRewardWithLoad) {
        this.mRewardWithLoad = mRewardWithLoad;
    }

    public void setRewardWithClick(LtvBean ltvBean) {
        eventMap.put("Reward", ltvBean);
        triggeredEvent = "Reward";
    }

    public void setInterWithClick(LtvBean ltvBean) {
        eventMap.put("Inter", ltvBean);
        triggeredEvent = "Inter";
    }

    /**
     * Resets the click state and pause time together, so after this call no key is stored and
     * triggeredEvent is null.
     */
    public void setAdClear() {
        eventMap.clear();
        pauseTime = 0 ;
        triggeredEvent = null ;
    }

    public void setADNAppId(String csjAppId, String gdtAppId, String ksAppId, String bdAppId) {
        adnMap.put("csj", csjAppId);
        adnMap.put("gdt", gdtAppId);
        adnMap.put("ks", ksAppId);
        adnMap.put("baidu", bdAppId);
    }

    /**
     * Steps run in order: reflection, channel and start-time capture, the "adstart" analytics
     * event, the platform initialization, then lifecycle registration.
     */
    public void initAds(Activity activity, InitAdsResult initAdsResult) {
        this.mInitAdsResult = initAdsResult;
        mLoadRefAct = new WeakReference<>(activity);

        // Any failure here (missing class, failed construction, wrong type) returns early, so no
        // analytics event, no observer, and no result is delivered to the listener.
        try {
            classzz = Class.forName(INVOKE_CLASS_NAME);
            iInitAd = (IInitAd) classzz.newInstance();
        } catch (Exception e) {
            Util_Loggers.LogE(" InitAdsImpl reflection exception Exception = " + e.toString());
            return;
        }

        String channel = ToolsUtil.getChannelName();
        starInitAdsTime = ToolsUtil.getCurrentTimeMillis();

        String modeName = ToolsUtil.debug ? "test mode" : "release mode";
        Util_Loggers.LogE("Current mode=" + modeName);

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
        } catch (Exception e) {
        }
        jsonArray.put(jsonObject);

        // The same single-key object is set as a user property and, wrapped in a one-element
        // array, sent as the "adstart" payload.
        QQSDKAnalytics.instance().setUserProperty(jsonObject, false);
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adstart", true, jsonArray.toString());

        onInitAdsEvent(activity);
        // Runs even when onInitAdsEvent returned early on an empty app key, so cache checks still
        // happen on pause and start.
        registerLifeCycle();
    }

    private void onInitAdsEvent(final Activity activity) {
        String adAppKey = Util_CommPrefers.getStringByKey("ADS_APP_KEY");
        Util_Loggers.LogE("Ad aggregation/platform initialization starts");
        // An empty or missing key stops here without calling the listener or sending INIT_FAIL, so
        // callers receive no result at all.
        if (TextUtils.isEmpty(adAppKey)) {
            Util_Loggers.LogE("app key cannot be empty");
            return;
        }
        try {

            // Registered before iInitAd.initAds so that a success reported during that call is
            // still delivered.
            iInitAd.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    double end_times = ToolsUtil.getCurrentTimeMillis() - starInitAdsTime;

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    double dou_time = end_times / 1000;
                    try {
                        jsonObject.put("duration", dou_time);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                    }

                    QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, jsonArray.toString());

                    // Managers are initialized and the SDK flagged as initialized before any load
                    // call below, so those loads run against initialized managers.
                    SingleBannerManager.getInstance().init(activity);
                    SplashManager.getInstance().init(activity);
                    NativeManager.getInstance().init(activity);
                    IsManager.getInstance().init();
                    AdsManager.instance().LoadOnAdModel().init();
                    QQSDKAds.instance().setInitAds(true);

                    // The listener is told about success before the optional loads and before
                    // mIsInitAds is set, so getAdStatus still returns false inside that listener.
                    if (mInitAdsResult != null) {
                        mInitAdsResult.initAdResult(true);
                    }
                    if (mSplashWithLoad) {
                        SplashManager.getInstance().loadSplash(activity);
                    }

                    if (mInterWithLoad) {
                        IsManager.getInstance().loadInterstitial(activity);
                    }

                    if (mRewardWithLoad) {
                        AdsManager.instance().LoadOnAdModel().loadReward(activity, null);
                    }

                    mIsInitAds = true;
                    // The INIT_SUCCEED message is sent last, after every load request above has
                    // been issued.
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_SUCCEED");
                }
            });

            iInitAd.setADNAppId(adnMap);
            iInitAd.initAds(activity, adAppKey);
        } catch (Exception e) {
            if (mInitAdsResult != null) {
                mInitAdsResult.initAdResult(false);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_FAIL");
        }
    }

    /**
     * The observer is added from a task posted to the main looper, because lifecycle observers
     * must be added on the main thread.
     */
    private void registerLifeCycle() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onPause(LifecycleOwner owner) {
                        DefaultLifecycleObserver.super.onPause(owner);
                        Util_Loggers.LogE("app InitManager onPause...");
                        // Pause passes scene "1" and start passes scene "2"; the scene ends up as
                        // expire_type in the expiry event.
                        onCheckInterAd("1");
                        onCheckRewardAd("1");
                    }

                    @Override
                    public void onStart(LifecycleOwner owner) {
                        DefaultLifecycleObserver.super.onStart(owner);
                        Util_Loggers.LogE("app InitManager onStart...");
                        onCheckInterAd("2");
                        onCheckRewardAd("2");
                    }
                });
            }
        });
    }

    /**
     * Only checks when AppWorkManager reports availability; an expired interstitial is reloaded
     * with AppWorkManager's activity and then an "inter_expire" event is logged.
     */
    public void onCheckInterAd(String scene) {
        if (AppWorkManager.instance().isAtcAvailable()) {
            boolean interAdIsExpire = IsManager.getInstance().interAdIsExpire();
            Util_Loggers.LogE("IsManager interstitial cache check  status = " + interAdIsExpire);
            if (interAdIsExpire) {
                IsManager.getInstance().loadInterstitial(AppWorkManager.instance().getLoadAdAct());
                logInterAdExpire("IsManager", scene);
            }
        }
    }

    /**
     * Logs one object whose expire_flag is the manager name passed in; exceptions are swallowed so
     * a logging failure cannot break the lifecycle callback.
     */
    private void logInterAdExpire(String status, String scene) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_type", "inter");
            jsonObject.put("expire_type", scene);
            jsonObject.put("expire_flag", status);
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logTaskEvent("inter_expire", jsonArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onCheckInterAd for rewarded ads, reloading through SingleRvManager with a null
     * callback.
     */
    public void onCheckRewardAd(String scene) {
        if (AppWorkManager.instance().isAtcAvailable()) {
            boolean rewardAdIsExpire = SingleRvManager.getInstance().rewardAdIsExpire();
            Util_Loggers.LogE("refreshSingleAds reward cache check  status = " + rewardAdIsExpire);
            if (rewardAdIsExpire) {
                SingleRvManager.getInstance().loadReward(AppWorkManager.instance().getLoadAdAct(), null);
                logRewardAdExpire("SingleRvManager", scene);
            }
        }
    }

    /**
     * Same payload shape as logInterAdExpire, but with ad_type "reward" and the event name
     * "reward_expire".
     */
    private void logRewardAdExpire(String status, String scene) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_type", "reward");
            jsonObject.put("expire_type", scene);
            jsonObject.put("expire_flag", status);
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logTaskEvent("reward_expire", jsonArray.toString());
        } catch (Exception e) {
        }
    }

}
