/*
 * Manages one interstitial ad slot as a process-wide singleton and also serves a reward-style
 * "mix" show through that same slot. init() must run first: it creates the ad implementation by
 * reflection, passes it the ad id and load mode, and registers the listener that receives every
 * load, show, click and close event. loadInterstitial queues a request on a worker thread, and
 * RequestInterstitial approves or rejects it against the current status and cache. The listener
 * callbacks move mCurrentInterStatus, notify app listeners, broadcast to AdsCallbackCenter and
 * send analytics. showInterstitial either shows the cached ad or turns the current status into a
 * diagnostic code, while mIsMixInter sends the callbacks down the reward path and, after a mix
 * close, starts a reload with bounded delayed retries.
 */
package com.qq.control.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterAdLoadListener;
import com.qq.control.Interface.InterAdStateListener;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdNoImpressionTracker;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdType and defaultCode, read by the report builders below, come from AdParams; init sets the
 * type with setAdType("inter") before any load can be reported.
 */
public class IsManager extends AdParams {
    private IInAd iInAd;
    private InterAdLoadListener mInterAdLoadListener;
    private InterAdStateListener mInterAdStateListener;
    private RewardVideoStateListener mRewardVideoStateListener;

    /**
     * When true, a rejected or throttled show calls loadInterstitial again. The value is also
     * passed to iInAd.init, so it must be set before init().
     */
    private boolean mAdAutoLoaded = false;//是否auto
    /**
     * Passed as-is to iInAd.init, so setInterAdLoadType only has an effect when called before
     * init().
     */
    private int mInterLoadType = 1;
    /**
     * Set by every show attempt that passes the 1-second throttle, and cleared when a queued load
     * is approved; while set, RequestInterstitial allows a new request even if an ad is cached.
     */
    private boolean mLastRequestAdShown = false;
    /**
     * True only after reflection and a non-empty ad id both succeeded; it separates code 3202 from
     * 3203 and gates interAdIsExpire.
     */
    private boolean mInitAdStates;
    // 1 未请求, 2 请求中, 3 已加载, 4 无填充, 5 展示中, 6 已关闭, 8 播放失败
    private int mCurrentInterStatus = 1;
    /**
     * Stays LAST_DEFAULT until the first load result arrives, which lets a requesting status
     * report 3210 for the first request and 3213 for later ones.
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.interstitialad.InterImpl";
    /**
     * Weak reference, so this singleton does not keep an Activity alive; the delayed retry and the
     * reload after a mix close read it with get(), which can return null once the Activity is
     * collected.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Last successful load result; showInterstitial copies its network and id fields into the
     * no-impression tracker payload.
     */
    private LtvBean mLastLoadedLtvBean;
    private boolean mIsMixInter;
    private long mSystemOneLoadedTime;
    private Class classzz = null;
    private String mIsAdId = "";
    /**
     * Static elapsed-realtime milliseconds of the last approved full-screen show; it is shared
     * with other code through the static accessors and used for the 1-second gap check.
     */
    private static long lastFullScreenAdShowTime = 0;
    /**
     * Elapsed time when the last request started; load durations and play-failure durations are
     * both measured from it.
     */
    private long requestTime = 0;
    private long openTime = 0;
    /**
     * Trace key of the show in progress; show, failure and close callbacks report against it when
     * it is non-empty.
     */
    private String mActiveShowTraceId = "";
    /**
     * ECPM from the last load, used by getAdInMaxECpm only when iInAd is null; it is zeroed once
     * the ad shows or fails to play.
     */
    private double adInMaxECpm = 0;
    private int mLastShowIndex = 0;
    /**
     * Failed retries of the current mix reload, compared against MAX_INTERSTITIAL_RETRY and reset
     * on success or when a new mix reload starts.
     */
    private int mInterstitialRetryCount = 0;

    /**
     * Set only after a mix-mode close, so automatic retries happen only for the reload that
     * follows a reward show.
     */
    private boolean mIsTryingMixLoad = false;
    /**
     * Defaults of 1 retry and a 10-second delay; init() replaces them with remote config values
     * when those are ready.
     */
    private static int MAX_INTERSTITIAL_RETRY = 1;
    private static int delay_time = 10;
    /**
     * Registered with iInAd at the end of init(); all status changes after a load starts arrive
     * through these callbacks.
     */
    InterManagerListener listener = new InterManagerListener() {//获取插屏广告状态自定义接口
        @Override
        public void onInterstitialRequest(String oneadScenes, LtvBean ltvBean) {
            // Status 2 makes RequestInterstitial reject further requests until a loaded or failed
            // callback changes it.
            requestTime = ToolsUtil.getElapsedRealtime();
            log("onInterstitialRequest");
            mCurrentInterStatus = 2;
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, 0, -1));
        }

        @Override
        public void onInterstitialLoaded(LtvBean ltvBean, String oneadScenes) {
            // Load time in milliseconds from the request callback; thinkingTaskArray reports it in
            // seconds.
            long loadduration = ToolsUtil.getElapsedRealtime() - requestTime;
            mSystemOneLoadedTime = ToolsUtil.getCurrentTimeMillis();
            log("onInterstitialLoaded" + ltvBean.toString());
            mLastLoadedLtvBean = ltvBean;
            adInMaxECpm = ltvBean.getEcpm();
            mCurrentInterStatus = 3;
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoaded(ltvBean);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, loadduration, -1));

            // A successful load ends any mix retry sequence, and clearCacheIn then calls
            // iInAd.clearIn.
            mInterstitialRetryCount = 0;
            mIsTryingMixLoad = false;
            clearCacheIn();
        }

        @Override
        public void onInterstitialLoadedFailed(LtvBean ltvBean, int errorcode, String errormsg, String dsp, String oneadScenes) {
            long loadduration = ToolsUtil.getElapsedRealtime() - requestTime;
            log("onInterstitialLoadedFailed " + errorcode + errormsg);
            mCurrentInterStatus = 4;
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;
            // For example, errorcode 3 and errormsg "timeout" give "code = 3msg = timeout".
            String error = "code = " + errorcode + "msg = " + errormsg;
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoadFailed(error);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskArray(ltvBean, String.valueOf(errorcode), errormsg, oneadScenes, loadduration, -1));

            // With MAX_INTERSTITIAL_RETRY at 1, the first failure after a mix close raises the
            // count to 1 and schedules loadInterstitial after delay_time seconds. A second failure
            // finds 1 < 1 false and ends the sequence.
            if (mIsTryingMixLoad && mInterstitialRetryCount < MAX_INTERSTITIAL_RETRY) {
                mInterstitialRetryCount++;
                Util_WorkExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Runs later on the worker thread; if the Activity has been collected by
                        // then, loadInterstitial receives null.
                        loadInterstitial(mRefAct.get());
                    }
                }, delay_time, TimeUnit.SECONDS);
            } else {
                mIsTryingMixLoad = false;
            }
        }

        @Override
        public void onInterstitialShow(LtvBean ltvBean, String oneadScenes) {
            openTime = ToolsUtil.getElapsedRealtime();
            mCurrentInterStatus = 5;
            // Clearing the fallback ECPM keeps getAdInMaxECpm from reporting a value for an ad
            // that has already been shown.
            adInMaxECpm = 0;
            if (!TextUtils.isEmpty(mActiveShowTraceId)) {
                AdNoImpressionTracker.get().onImpression(mActiveShowTraceId);
            }
            // In mix mode the same interstitial event is sent to the reward listener and broadcast
            // as a REWARD event instead of an INTERSTITIAL one.
            if (mIsMixInter) {
                log("onRewardVideoShow");

                if (mRewardVideoStateListener != null) {
                    mRewardVideoStateListener.onOpen();
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
                // Tech "9" makes thinkingTaskArray override ad_type to "reward" for this report.
                ltvBean.setTech("9");
                AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, 0, mLastShowIndex));
            } else {
                log("onInterstitialShow");
                if (mInterAdStateListener != null) {
                    mInterAdStateListener.onOpen();
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
                AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, 0, mLastShowIndex));
            }
        }

        @Override
        public void onInterstitialPlayFailed(LtvBean ltvBean, int errorCode, String errorMessage, String dsp, String oneadScenes) {
            // Measured from requestTime, so this duration includes the load time as well as the
            // time spent trying to show.
            long showduration = ToolsUtil.getElapsedRealtime() - requestTime;
            String errorFailed = " code = " + errorCode + " msg = " + errorMessage;
            mCurrentInterStatus = 8;
            adInMaxECpm = 0;
            if (!TextUtils.isEmpty(mActiveShowTraceId)) {
                AdNoImpressionTracker.get().onShowFailed(mActiveShowTraceId, errorCode, errorMessage);
            }
            if (mIsMixInter) {
                log("onRewardVideoPlayFailed" + errorFailed);
                if (mRewardVideoStateListener != null) {
                    mRewardVideoStateListener.onPlayFailed(errorFailed);
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
                ltvBean.setTech("9");
                AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(ltvBean, String.valueOf(errorCode), errorMessage, oneadScenes, showduration, mLastShowIndex));
                // Clearing the mix flag here means later callbacks for this slot go to the
                // interstitial path.
                mIsMixInter = false;
            } else {
                log("onInterstitialPlayFailed" + errorFailed);
                mCurrentInterStatus = 8;
                if (mInterAdStateListener != null) {
                    mInterAdStateListener.onPlayFailed(errorFailed);
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
                AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(ltvBean, String.valueOf(errorCode), errorMessage, oneadScenes, showduration, mLastShowIndex));
            }
        }

        @Override
        public void onInterstitialClick(LtvBean ltvBean, String oneadScenes) {
            if (mIsMixInter) {
                log("Rewarded ad clicked");
                if (mRewardVideoStateListener != null) {
                    mRewardVideoStateListener.onClick();
                }
                ltvBean.setTech("9");
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
                AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, 0, mLastShowIndex));
            } else {
                log("onInterstitialClick");
                if (mInterAdStateListener != null) {
                    mInterAdStateListener.onClick();
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
                AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, 0, mLastShowIndex));
            }
        }

        @Override
        public void onInterstitialClose(LtvBean ltvBean, String oneadScenes) {
            // The close also reports the impression to the tracker under the active trace id.
            if (!TextUtils.isEmpty(mActiveShowTraceId)) {
                AdNoImpressionTracker.get().onImpression(mActiveShowTraceId);
            }
            // openTime is only written by the show callback, so if none has arrived it is set
            // here; the reported duration is then 0 instead of the whole uptime.
            if (openTime == 0) {
                openTime = ToolsUtil.getElapsedRealtime();
            }
            long showduration = ToolsUtil.getElapsedRealtime() - openTime;
            mCurrentInterStatus = 6;
            // The splash manager's last-ad time is reset on both the mix and the interstitial
            // close.
            SplashManager.getInstance().resetLastAdTime();//记录最后一个广告展示时间
            // In mix mode a close always grants the reward, sending USER_REWARD and the
            // reward-complete report before the close events.
            if (mIsMixInter) {
                if (mRewardVideoStateListener != null) {
                    mRewardVideoStateListener.onUserRewarded("");
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");
                ltvBean.setTech("9");
                AdsManager.instance().baseReport("task", "rewardcplete", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, showduration, mLastShowIndex));
                log("onRewardVideoClose");
                if (mRewardVideoStateListener != null) {
                    mRewardVideoStateListener.onClose();
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
                AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, showduration, mLastShowIndex));
                // 仅在成功展示发生关闭后，设置重试触发
                mInterstitialRetryCount = 0;
                mIsTryingMixLoad = true;
                loadInterstitial(mRefAct.get());
                // The reload itself runs later on the executor; clearing the flag right after
                // queuing it means its callbacks take the interstitial path.
                mIsMixInter = false;
            } else {
                log("onInterstitialClose");
                if (mInterAdStateListener != null) {
                    mInterAdStateListener.onClose();
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
                AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskArray(ltvBean, "", "", oneadScenes, showduration, mLastShowIndex));
            }
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            log("onAdUserLtv");
            AdsManager.instance().onUserLtvEvent(ltvBean);

        }
    };

    /**
     * Holder-class singleton: INSTANCE is created when getInstance first loads OmHolder, and class
     * initialization makes that creation thread-safe.
     */
    private static final class OmHolder {
        private static final IsManager INSTANCE = new IsManager();
    }

    public static IsManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setAdAutoLoaded(boolean mAdAutoLoaded) {
        this.mAdAutoLoaded = mAdAutoLoaded;
    }

    public void setInterAdLoadType(int adLoadType) {
        mInterLoadType = adLoadType;
    }

    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    /**
     * Prefers the live ECPM from the implementation; the cached value from the last load is used
     * only when reflection did not create one.
     */
    public double getAdInMaxECpm() {
        if (iInAd != null) {
            return iInAd.getEcpm();
        } else {
            return adInMaxECpm;
        }
    }

    /**
     * 设置插屏广告加载监听
     */
    public void setInterAdLoadListener(InterAdLoadListener listener) {
        mInterAdLoadListener = listener;
    }

    public void setInterstitialAdStateListener(InterAdStateListener listener) {
        mInterAdStateListener = listener;
    }

    /**
     * Forwards the group to the implementation and does nothing before a successful reflection in
     * init().
     */
    public void setInterAdsGroup(String adsTag, String adsKey) {
        if (iInAd != null) {
            iInAd.setInterAdsGroup(adsTag, adsKey);
        }
    }

    /**
     * Order matters here: reflection, then the ad id check, then implementation init, then
     * listener registration. An early return leaves later steps undone, and the retry settings are
     * read only when all of them succeed.
     */
    public void init() {

        try {
            // If the class is missing, iInAd stays null; the null-guarded methods then do nothing
            // and loadInterstitial reports "noInit".
            classzz = Class.forName(INVOKE_CLASS_NAME);
            iInAd = (IInAd) classzz.newInstance();
        } catch (Exception ex) {
            log(" InterImpl reflection exception Exception = " + ex.toString());
            return;
        }

        // With an empty id, iInAd exists but was never inited and mInitAdStates stays false, so a
        // show with no cache returns 3201 or 3203.
        mIsAdId = Util_CommPrefers.getAdInterstitialId();
        if (TextUtils.isEmpty(mIsAdId)) {
            log("Interstitial ad ID cannot be empty");
            return;
        }

        setAdType("inter");
        mInitAdStates = true;
        iInAd.init(mIsAdId, mAdAutoLoaded, mInterLoadType);
        iInAd.setIsManagerListener(listener);

        // The remote values replace the static defaults only when checkReady accepts the string;
        // otherwise the retry count 1 and delay 10 remain.
        String RETRY_TIMES_BY_POOL = QQSDKInit.instance().getRemoteValue("sdk_cfg_mixinter_retry_times");
        if (QQSDKInit.instance().checkReady(RETRY_TIMES_BY_POOL)) {
            MAX_INTERSTITIAL_RETRY = Integer.parseInt(RETRY_TIMES_BY_POOL);
            Util_Loggers.LogE("sdk_cfg_mixinter_retry_times   times ============" + MAX_INTERSTITIAL_RETRY);
        }

        String DELAY_TIME = QQSDKInit.instance().getRemoteValue("sdk_cfg_mixinter_delay_time");
        if (QQSDKInit.instance().checkReady(DELAY_TIME)) {
            delay_time = Integer.parseInt(DELAY_TIME);
            Util_Loggers.LogE("sdk_cfg_mixinter_delay_time   times ============" + delay_time);

        }
    }

    /**
     * Records the Activity and queues the request with zero delay; RequestInterstitial runs on the
     * worker thread, so it sees the status at run time, not at call time.
     */
    public void loadInterstitial(Activity act) {
        log("Loading interstitial ad...");
        mRefAct = new WeakReference<>(act);
        if (iInAd != null) {
            Util_WorkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RequestInterstitial()) {
                        // Clearing the shown flag makes the next approval depend on cache and
                        // expiry again rather than on a past show.
                        mLastRequestAdShown = false;
                        iInAd.loadIs(act);
                    } else {
                        Util_Loggers.LogE("Ad cache exists or is being requested, duplicate loading is prohibited!");
                    }
                }
            }, 0, TimeUnit.SECONDS);
        } else {
            interInterceptInfo("ad_exception", "iInAd:" + "noInit");
        }
    }

    /**
     * The checks run in a fixed order. An in-flight request (status 2) blocks even after a show, a
     * past show forces a request even with a cache, and only then are cache presence and expiry
     * checked. Only the two rejections produce ad_request events.
     */
    private boolean RequestInterstitial() {

        // 1. 当前广告正在请求中，禁止重复请求
        if (mCurrentInterStatus == 2) {
            Util_Loggers.LogE("Ad is being requested, duplicate requests are prohibited!");
            trackInterRequestEvent(InterstitialReqError.AD_REQ_DENIED_REQUESTING, "requesting");
            return false;
        }
        // 2. 上一个广告已显示，强制请求新广告
        if (mLastRequestAdShown) {
            Util_Loggers.LogE("Last ad has been shown, forcing request for new ad!");
            return true;
        }

        // 3. 检查广告缓存有效性
        if (!iInAd.hasIs()) {
            Util_Loggers.LogE("Current ad cache is empty, allowing request!");
            return true;
        }

        // 4. 缓存广告已过期
        if (interAdIsExpire()) {
            Util_Loggers.LogE("Current ad has expired, allowing request!");
            return true;
        }

        // 5. 所有条件均不满足
        Util_Loggers.LogE("Ad cache is valid and last ad not shown, request not allowed!");
        trackInterRequestEvent(InterstitialReqError.AD_REQ_DENIED_HAS_CACHE, "has_cache_not_shown");
        return false;
    }

    /**
     * 获取插屏广告状态
     */
    public boolean isInterStates() {
        // Reports whether the implementation holds a ready ad; false before reflection succeeds.
        if (iInAd != null) {
            return iInAd.hasIs();
        } else {
            return false;
        }
    }

    /**
     * A null callback keeps the previously set reward listener. The mix flag is cleared at once
     * when no ad is shown; otherwise it stays set until a close or play failure clears it.
     */
    public int showInterstitial(Activity act, String scenes, boolean isMixInter, RewardVideoStateListener rewardCallback) {
        if (rewardCallback != null) {
            mRewardVideoStateListener = rewardCallback;
        }
        mIsMixInter = isMixInter;
        int code = showInterstitial(act, scenes);
        if (code != 1) {
            mIsMixInter = false;
        }
        return code;
    }

    /**
     * Returns 1 when the ad is handed to showIs. Otherwise it returns a diagnostic code: 3299 for
     * a show within 1 second of the last one, or a code from 3201 to 3290 chosen by
     * mCurrentInterStatus.
     */
    public int showInterstitial(Activity act, String scenes) {
        log("Interstitial ad triggered...");
        int code = defaultCode;
        String tech = "";
        // Interstitial shows take a new index; mix shows reuse the current reward index, so both
        // are reported under the reward show's index.
        if (!mIsMixInter) {
            mLastShowIndex = AdsManager.nextInterShowIndex();
        } else {
            mLastShowIndex = AdsManager.getCurrentRewardShowIndex();
        }
        long interShowTime = ToolsUtil.getElapsedRealtime();
        long gapTime = interShowTime - lastFullScreenAdShowTime;

        // Example: last show at 50,000 ms elapsed and now 50,600 ms gives a gap of 600, so a
        // non-mix call returns 3299. Mix calls skip this check, and their trigger report is not
        // sent.
        if (gapTime < 1000 && !mIsMixInter) { // 预留1秒判断是否请求过快
            AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams("", code, scenes, tech, mLastShowIndex));
            code = 3299;
            Util_Loggers.LogE("Request too frequent..." + code);
            AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams("", code, scenes, tech, mLastShowIndex));
            if (mAdAutoLoaded) {
                loadInterstitial(act);
            }
            return code;
        }
        // Set before the cache check, so even a show that finds no ad lets the next load bypass
        // the cache rule.
        mLastRequestAdShown = true;
        mRefAct = new WeakReference<>(act);
        if (!mIsMixInter) {
            AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams("", code, scenes, tech, mLastShowIndex));
        }

        tech = mIsMixInter ? "9" : "";

        // Success path: the show timestamp and status 5 are recorded before showIs, so a second
        // call within 1 second is throttled even if the show callback has not arrived yet.
        if (this.iInAd != null && this.iInAd.hasIs()) {
            lastFullScreenAdShowTime = interShowTime;
            mCurrentInterStatus = 5;
            mSystemOneLoadedTime = 0;
            code = 1;
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams("", code, scenes, tech, mLastShowIndex));
            String adTypeName = mIsMixInter ? "reward" : "inter";
            AdNoImpressionTracker.Payload payload = new AdNoImpressionTracker.Payload();
            payload.adType = adTypeName;
            payload.scenes = scenes;
            payload.showIndex = mLastShowIndex;
            // Without a previous load result, the payload keeps only type, scenes and index, and
            // the trace id is built from those unset fields.
            if (mLastLoadedLtvBean != null) {
                payload.mediationType = mLastLoadedLtvBean.getMediationType();
                payload.networkName = mLastLoadedLtvBean.getNetworkName();
                payload.polymericNetwork = mLastLoadedLtvBean.getPolymericNetwork();
                payload.placementId = mLastLoadedLtvBean.getPlacementId();
                payload.adUnitId = mLastLoadedLtvBean.getAdUnitId();
                payload.loadId = mLastLoadedLtvBean.getLoadId();
                payload.ecpm = mLastLoadedLtvBean.getEcpm();
            }
            mActiveShowTraceId = AdNoImpressionTracker.buildTraceId(
                    adTypeName,
                    payload.loadId,
                    payload.placementId,
                    payload.adUnitId,
                    payload.showIndex
            );
            // onReady and onShowAttempt are registered before showIs, so the trace exists when
            // onInterstitialShow or onInterstitialPlayFailed reports against mActiveShowTraceId.
            AdNoImpressionTracker.get().onReady(mActiveShowTraceId, payload, AdNoImpressionTracker.timeoutForAdType(adTypeName));
            AdNoImpressionTracker.get().onShowAttempt(mActiveShowTraceId);
            this.iInAd.showIs(act, scenes);
            return code;
        } else {
            // The status at the time of the failed show picks the code. For example, status 6
            // after a close returns 3230 in auto mode and 3231 otherwise.
            switch (mCurrentInterStatus) {
                case 1: {
                    if (mAdAutoLoaded) {
                        code = 3201;
                        log("In auto mode, aggregation not completed initialization");
                    } else if (mInitAdStates) {
                        code = 3202;
                        log("In non-auto mode, interstitial did not call manual request");
                    } else {
                        code = 3203;
                        log("In non-auto mode, aggregation not completed initialization");
                    }
                    break;
                }
                case 2: {
                    if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                        code = 3210;
                        log("First interstitial ad requesting");
                    } else {
                        code = 3213;
                    }
                    break;
                }
                case 5: {
                    code = 3220;
                    log("Interstitial ad is playing");
                    break;
                }
                case 6: {
                    if (mAdAutoLoaded) {
                        code = 3230;
                        log("Request too frequent, interstitial ad interval less than delay time");
                    } else {
                        code = 3231;
                        log("In non-auto request ad mode, interstitial did not request next ad");
                    }
                    break;
                }
                case 3: {
                    code = 3240;
                    log("Aggregated ads loaded successfully, actual isReady is false");
                    break;
                }
                case 4: {
                    code = 3250;
                    log("Aggregated ads just failed to load, status requested ads before has interface called too early");
                    break;
                }
                case 8: {
                    code = 3260;
                    log("Previous status was play failure");
                    break;
                }
                default:
                    code = 3290;
            }
            AdsManager.instance().baseReport("task", "ready", false, thinkingTaskParams("", code, scenes, tech, mLastShowIndex));
            // In auto mode every rejected show queues a new load, which RequestInterstitial then
            // approves or rejects.
            if (mAdAutoLoaded) { // 自动模式下重新加载
                loadInterstitial(act);
            }
            return code;
        }
    }

    private void clearCacheIn() {
        iInAd.clearIn();
    }

    /**
     * Builds a one-element JSON array for baseReport and leaves out empty strings, zero durations
     * and unset numbers. For example, duration 2500 becomes 2.5 seconds, and a diff of -9999 is
     * omitted. An exception inside the try leaves the object out and returns "[]".
     */
    private String thinkingTaskArray(LtvBean ltvBean, String errorCode, String msg, String scenes, long duration, int showIndex) {
        JSONArray params = new JSONArray();
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("ad_type", AdType);
            if (!TextUtils.isEmpty(errorCode)) {
                paramMap.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(ltvBean.getMediationType())) {
                paramMap.put("ad_name", ltvBean.getMediationType());
            }

            if (!TextUtils.isEmpty(msg)) {
                paramMap.put("msg", msg);
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkCode())) {
                paramMap.put("network_code", ltvBean.getNetworkCode());
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkMsg())) {
                paramMap.put("network_msg", ltvBean.getNetworkMsg());
            }
            if (0 != duration) {
                paramMap.put("duration", (float) duration / 1000.0F);
            }

            if (!TextUtils.isEmpty(scenes)) {
                paramMap.put("scenes", scenes);
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                paramMap.put("ad_network_name", ltvBean.getNetworkName());
            }

            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                paramMap.put("polymeric_network", ltvBean.getPolymericNetwork());
            }

            if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                paramMap.put("instance_id", ltvBean.getAdUnitId());
            }
            if (!TextUtils.isEmpty(ltvBean.getPlacementId())) {
                paramMap.put("placement_id", ltvBean.getPlacementId());
            }
            if (ltvBean.getEcpm() > 0) {
                paramMap.put("ecpm", ltvBean.getEcpm());
            }
            if (ltvBean.getPoll() >= 0) {
                paramMap.put("poll", ltvBean.getPoll());
            }
            if (ltvBean.getDiff() != -9999) {
                paramMap.put("diff", ltvBean.getDiff());
            }
            if (ltvBean.getMediationType().equals("max") && ltvBean.getAdDuration() != 0) {
                paramMap.put("ad_duration", ltvBean.getAdDuration());
            }

            if( !TextUtils.isEmpty(ltvBean.getTech())) {
                paramMap.put("tech", ltvBean.getTech());
            }
            // Tech "9" is set on the bean by the mix callbacks, so their reports carry ad_type
            // "reward" instead of AdType.
            if(ltvBean.getTech().equals("9")){
                paramMap.put("ad_type", "reward");
            }
            if (showIndex >= 0) {
                paramMap.put("ad_show_index", showIndex);
            }
            params.put(paramMap);
        } catch (Exception e) {
        }
        return params.toString();
    }

    /**
     * Builds the show-time report. "code" and "code_sdk" are included only when the code differs
     * from defaultCode, and a non-empty tech replaces ad_type with "reward". The object is added
     * outside the try, so the array always has one element.
     */
    private String thinkingTaskParams(String errorCode, int code, String scenes, String tech, int showIndex) {
        JSONArray params = new JSONArray();
        JSONObject paramMap = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                paramMap.put("errorcode", errorCode);
            }

            if (code != defaultCode) {
                paramMap.put("code", code);
                paramMap.put("code_sdk", String.valueOf(code));
            }

            paramMap.put("ad_type", AdType);
            if (!TextUtils.isEmpty(scenes)) {
                paramMap.put("scenes", scenes);
            }

            if (!TextUtils.isEmpty(tech)) {
                paramMap.put("tech", tech);
                paramMap.put("ad_type", "reward");
            }
            if (showIndex >= 0) {
                paramMap.put("ad_show_index", showIndex);
            }
        } catch (Exception e) {
            log("thinkingTaskParams == Extension parameter exception");
        }
        params.put(paramMap);
        return params.toString();
    }

    /**
     * Returning the status to 1 makes a later show without a cache report 3201, 3202 or 3203.
     */
    public void resetInterAds() {
        mCurrentInterStatus = 1;
        if (iInAd != null) {
            iInAd.destroy();
        }
    }

    /**
     * Codes written into the error_code field of ad_request analytics events.
     */
    public interface InterstitialReqError {
        int AD_REQ_DENIED_REQUESTING = 2001; // 正在请求中
        int AD_REQ_DENIED_HAS_CACHE = 2002;  // 已有有效缓存
        int AD_REQ_NO_CACHE = 2003;          // 无缓存广告
        int AD_REQ_EXPIRED = 2004;           // 缓存广告已过期
        int AD_FORCE_REQUEST_AFTER_SHOWN = 2005; // 广告展示后强制请求
        int AD_REQ_INIT_ERROR = 2006;        // SDK 未初始化
    }

    /**
     * The event JSON is sent as a string inside the "msg" field built by interInterceptInfo, so it
     * is nested one level down.
     */
    private void trackInterRequestEvent(int errorCode, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("error_code", errorCode);   // 错误码（如 2002）
            json.put("reason", reason);          // 错误原因（如 "has_cache_not_shown"）
            json.put("ad_type", "interstitial");   // 广告类型
            json.put("timestamp", System.currentTimeMillis());
            interInterceptInfo("ad_request", json.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("trackInterRequestEvent error:" + e.getMessage());
        }
    }

    /**
     * Sends a single-object array with the ad type and message under the given task name; any JSON
     * exception is swallowed and nothing is sent.
     */
    private void interInterceptInfo(String task, String errorInfo) {
        try {
            JSONArray params = new JSONArray();
            JSONObject paramMap = new JSONObject();
            paramMap.put("ad_type", AdType);
            paramMap.put("msg", errorInfo);
            params.put(paramMap);
            QQSDKAnalytics.instance().logTaskEvent(task, params.toString());
        } catch (Exception e) {

        }
    }

    public void setAdsFilterNetwork(String networks) {
        if (iInAd != null) {
            iInAd.setAdsFilterNetwork(networks);
        }
    }

    /**
     * Counts as expired only when config is CN and the status still says loaded (3) while the
     * implementation no longer holds an ad. Every other case returns false, so only the
     * cache-empty check in RequestInterstitial applies there.
     */
    public boolean interAdIsExpire() {
        if (!mInitAdStates || iInAd == null){
            return false;
        }
        if (ConfigurationList.getJsonRootBean().isCn()&&mCurrentInterStatus == 3) {
            return !iInAd.hasIs();
        } else {
            return false;
        }
    }

    /**
     * The listener and callbacks stay registered; events that arrive after this reach only
     * AdsCallbackCenter and the reports.
     */
    public void destroyInterAdListener() {
        mInterAdLoadListener = null; // 清空对外接口的本地引用
        mInterAdStateListener = null;
        mRewardVideoStateListener = null;
    }

    /**
     * Lets other full-screen formats share the 1-second throttle by writing their own show time
     * here.
     */
    public static void setLastFullScreenAdShowTime(long lastFullScreenAdShowTime) {
        IsManager.lastFullScreenAdShowTime = lastFullScreenAdShowTime;
    }

    public static long getLastFullScreenAdShowTime() {
        return lastFullScreenAdShowTime;
    }
}
