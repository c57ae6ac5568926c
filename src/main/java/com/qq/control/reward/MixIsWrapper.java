/*
 * Drives an interstitial ad implementation, loaded by reflection, as a rewarded ad. The
 * constructor resolves and initialises the implementation, loadInterstitial asks it to load, and
 * showInterstitial either shows a ready ad or returns a numeric status code and starts a new load.
 * The anonymous listener receives the implementation's callbacks and moves mCurrentRvStatus from 1
 * (nothing requested) through 2 (requesting), 3 (loaded), 4 (load failed), 5 (showing) and 6
 * (closed). It forwards each event to the caller's listeners and to AdsCallbackCenter, and reports
 * it through AdsManager.baseReport with JSON strings built by the three helpers at the end.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdType, defaultCode, setAdType and log are not declared in this class and come from the
 * inherited side of AdParams.
 */
public class MixIsWrapper extends AdParams {


    //通过反射加载的插屏实现类
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.topon.toponInterstitialad.ToponInterImpl";
    private Class interImplClass = null;
    /**
     * Stays null if reflection fails, so every method that uses it checks for null first.
     */
    private IInAd iInAd;
    /**
     * Set to true only after reflection succeeds and the implementation is initialised; load and
     * show check it before touching iInAd.
     */
    private boolean mInitAdStates;
    private String mInAdId = "";
    //激励广告状态
    private int mCurrentRvStatus = 1;
    //上一次激励广告状态
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;
    //当前广告的平台
    private int group = 9;
    //最大的价格
    private double adInMaxECpm = 0;
    //加载时间
    private long requestTime = 0;
    //展示时间
    private long openTime = 0;

    //弱引用Activity
    private WeakReference<Activity> mRefAct;
    //广告加载监听
    private RewardAdLoadListener mRewardAdLoadListener;
    //广告状态监听
    private RewardVideoStateListener mRewardVideoStateListener;

    /**
     * 激励广告构造方法
     * inAdId：激励ID
     * RewardAdLoadListener 广告加载监听
     * mRewardVideoStateListener 广告状态监听
     */
    public MixIsWrapper(String inAdId, RewardAdLoadListener rewardAdLoadListener, RewardVideoStateListener rewardVideoStateListener) {
        // The listeners are stored before init runs, so callbacks fired during or right after
        // initialisation can already reach them.
        this.mInAdId = inAdId;
        this.mRewardAdLoadListener = rewardAdLoadListener;
        this.mRewardVideoStateListener = rewardVideoStateListener;

        // With an empty ID, init is skipped and mInitAdStates stays false, so later loads only log
        // and show always falls through to a status code.
        if (TextUtils.isEmpty(mInAdId)) {
            log("Interstitial ad ID cannot be empty");
        } else {
            //激励初始化
            log("Companion reading object initialization");
            init(mInAdId);
        }


    }

    /**
     * Returns the implementation's current eCPM whenever it exists; the cached adInMaxECpm is
     * returned only when reflection left iInAd null.
     */
    public double getAdInMaxECpm() {
        if (iInAd != null) {
            return iInAd.getEcpm();
        }
        return adInMaxECpm;
    }


    /**
     * 激励广告初始化
     *
     * @param inAdId 插屏广告id
     */
    private void init(final String inAdId) {
        try {
            // Class.newInstance needs a public no-argument constructor; a missing class, a failed
            // construction or a failed cast all land in the catch.
            interImplClass = Class.forName(INVOKE_CLASS_NAME);
            iInAd = (IInAd) interImplClass.newInstance();
        } catch (Exception exception) {
            log(" InterImpl reflection exception Exception = " + exception.toString());
            // Returning here leaves mInitAdStates false and iInAd null, which disables loading and
            // showing for this wrapper.
            return;
        }

        if (iInAd == null) {
            log("InterImpl is null");
        } else {
            setAdType("reward");
            mInitAdStates = true;
            iInAd.init(inAdId, false, 1);
            // The listener field is assigned by its initializer before the constructor body runs,
            // so it is non-null when init is called from the constructor.
            iInAd.setIsManagerListener(listener);
            log("Companion reading object initialization successful");
        }
    }


    /**
     * 加载Reward
     */
    public void loadInterstitial(Activity activity) {
        log("Loading interstitial ad...");
        // The Activity is held weakly so that the close and play-failed callbacks can start a
        // reload later without keeping the Activity alive.
        mRefAct = new WeakReference<Activity>(activity);
        // When not initialised, the call only logs; no callback fires and the status stays
        // unchanged.
        if (mInitAdStates) {
            if (iInAd != null) {
                iInAd.loadIs(activity);
            }
        } else {
            log("Ad not initialized...");
        }
    }

    /**
     * 显示激励广告  如果没有广告，执行加载方法
     */
    public int showInterstitial(Activity activity, String scenes) {
        mRefAct = new WeakReference<Activity>(activity);
        if (mInitAdStates) {
            // A ready ad is shown at once and 1 is returned; the status moves to 5 only when
            // onInterstitialShow arrives.
            if (iInAd != null && iInAd.hasIs()) {
                iInAd.showIs(activity, scenes);
                return 1;
            }
        }

        // If no ad was shown, the current status is turned into a reason code. For example, after
        // a load failure the status is 4, so 3150 is returned and a new load starts.
        int code = 0;
        switch (mCurrentRvStatus) {
            case 1:
                // Status 1 means no request callback has arrived yet; the SingleRvManager
                // singleton decides between 3103 (not initialised) and 3102 (initialised but
                // nothing requested).
                if (!SingleRvManager.getInstance().ismInitAdStates()) {
                    //非自动模式当前还没有初始化聚合SDK
                    log("In non-auto mode, aggregation not completed initialization");
                    code = 3103;
                } else {
                    //说明没有主动请求广告
                    log("In non-auto mode, reward did not call manual request");
                    code = 3102;
                }
                break;

            // Status 2 gives 3110 while no load result has ever arrived, and 3113 once an earlier
            // load ended as loaded or no-fill.
            case 2:
                //聚合广告正在加载
                if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                    //表明是第一次加载
                    log("First reward ad requesting");
                    code = 3110;
                } else {
                    code = 3113;
                }
                break;

            case 3:
                //聚合广告SDK加载成功，但此时 isReady 为false
                log("Aggregated ads loaded successfully, actual isReady is false");
                code = 3140;
                break;

            case 4:
                //聚合广告SDK刚加载失败，广告没有填充上
                log("Aggregated ads just failed to load, ad not filled");
                code = 3150;
                break;

            case 5:
                //激励广告播放中
                log("Reward ad is playing");
                code = 3120;
                break;

            case 6:
                log("In non-auto request ad mode, reward did not request next ad");
                code = 3131;
                break;

            default:
                code = 3190;
                break;
        }
        // Every path that did not show an ad also starts a load, including while an ad is playing,
        // so a caller that keeps calling show both gets a reason and keeps a load going.
        loadInterstitial(activity);
        return code;
    }


    /**
     * 判断广告是否加载成功
     */
    public boolean isInterStates() {
        // Delegates readiness straight to the implementation; it does not check mInitAdStates or
        // mCurrentRvStatus.
        if (iInAd != null) {
            return iInAd.hasIs();
        }
        return false;
    }


    InterManagerListener listener = new InterManagerListener() {

        //发起广告请求时回调
        @Override
        public void onInterstitialRequest(String scenes, LtvBean adsInfo) {
            // The request timestamp is the start point for load durations in the loaded and failed
            // callbacks, and also for the play-failed duration.
            requestTime = ToolsUtil.getElapsedRealtime();
            log("Companion reading object onInterstitialRequest");
            mCurrentRvStatus = 2;
            // Passing defaultCode makes thinkingTaskParams leave out the code fields, so the
            // request report carries only tech, scenes and ad_type.
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams("", defaultCode, String.valueOf(group), scenes));
        }

        @Override
        public void onInterstitialLoaded(LtvBean adsInfo, String scenes) {
            // The elapsed time is in milliseconds; the helper reports it in seconds, so 2500 ms
            // becomes 2.5.
            long time = ToolsUtil.getElapsedRealtime() - requestTime;
            log("Companion reading object onInterstitialLoaded");
            // Caches the loaded ad's price as the fallback value returned by getAdInMaxECpm.
            adInMaxECpm = adsInfo.getDkECpm();
            mCurrentRvStatus = 3;
            // Recording LAST_LOADED makes a later show during status 2 return 3113 instead of
            // 3110.
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            if (mRewardAdLoadListener != null) {
                // The 9 passed to the load listener matches the group value used as tech in the
                // reports.
                mRewardAdLoadListener.onLoaded(adsInfo, 9);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskArray(adsInfo, "", "", scenes, group, time));
        }

        @Override
        public void onInterstitialLoadedFailed(LtvBean adsInfo, int code, String result, String extra, String scenes) {
            long time = ToolsUtil.getElapsedRealtime() - requestTime;
            log("Companion reading object onInterstitialLoadedFailed " + code + result);
            mCurrentRvStatus = 4;
            // Like LAST_LOADED, LAST_NO_FILL marks that a load has already finished, which later
            // changes the status-2 code to 3113.
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            String errorMsg = "code = " + code + "msg = " + result;
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoadFailed(errorMsg, 9);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskArray(adsInfo, String.valueOf(code), result, scenes, group, time));
        }

        @Override
        public void onInterstitialShow(LtvBean adsInfo, String scenes) {
            log("Companion reading object onInterstitialShow");
            // The open time is the start point for the duration reported on close.
            openTime = ToolsUtil.getElapsedRealtime();
            mCurrentRvStatus = 5;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onOpen();
            }
            // The cached price is cleared once an ad opens, because that ad has been used.
            adInMaxECpm = 0;
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
            // The seven-argument overload adds ad_show_index and, with a duration of 0, leaves
            // duration out.
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(adsInfo, "", "", scenes, group, 0, AdsManager.getCurrentRewardShowIndex()));
        }

        @Override
        public void onInterstitialPlayFailed(LtvBean adsInfo, int code, String msg, String extra, String scenes) {
            // This duration runs from the last request, not from the open.
            long time = ToolsUtil.getElapsedRealtime() - requestTime;
            String errorMsg = " code = " + code + " msg = " + msg;
            log("Companion reading object onInterstitialPlayFailed" + errorMsg);
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onPlayFailed(errorMsg);
            }
            adInMaxECpm = 0;
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(adsInfo, String.valueOf(code), msg, scenes, group, time, AdsManager.getCurrentRewardShowIndex()));
            //展示失败则重新加载广告
            loadInterstitial(mRefAct.get());
        }

        @Override
        public void onInterstitialClick(LtvBean adsInfo, String scenes) {
            log("Companion reading object onInterstitialClick");
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams("", defaultCode, String.valueOf(group), scenes));
        }

        @Override
        public void onInterstitialClose(LtvBean adsInfo, String scenes) {
            log("Companion reading object onInterstitialClose");
            long time = ToolsUtil.getElapsedRealtime() - openTime;
            // Status 6 makes show return 3131 until the reload's request callback sets status 2.
            mCurrentRvStatus = 6;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClose();
                // The reward is granted on every close with an empty string, right after onClose;
                // the engine messages go the other way round, USER_REWARD before REWARD_CLOSE.
                mRewardVideoStateListener.onUserRewarded("");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
            AdsManager.instance().baseReport("task", "rewardcplete", true, thinkingTaskArray(adsInfo, "", "", scenes, group, time));
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskArray(adsInfo, "", "", scenes, group, time));
            // Starts loading the next ad once the current one closes, using the Activity from the
            // last load or show.
            loadInterstitial(mRefAct.get());
        }

        @Override
        public void onAdUserLtv(LtvBean adsInfo) {
            log("Companion reading object onAdUserLtv");
            // The LTV data is stamped with this wrapper's ad type and group before it is passed to
            // AdsManager.
            adsInfo.setAdType(AdType);
            adsInfo.setTech(String.valueOf(group));
            AdsManager.instance().onUserLtvEvent(adsInfo);
        }
    };

    /**
     * Builds a one-element JSON array for result and close reports; tech always comes from the
     * parameter, and empty strings or a non-positive eCPM are left out.
     */
    private String thinkingTaskArray(LtvBean adsInfo, String errorCode, String errorMsg, String scenes, int tech, long duration) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", AdType);
            jsonObject.put("tech", String.valueOf(tech));
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("msg", errorMsg);
            }

            if (!TextUtils.isEmpty(adsInfo.getNetworkName())) {
                jsonObject.put("ad_network_name", adsInfo.getNetworkName());
            }
            if (!TextUtils.isEmpty(adsInfo.getAdUnitId())) {
                jsonObject.put("instance_id", adsInfo.getAdUnitId());
            }
            if (!TextUtils.isEmpty(adsInfo.getPlacementId())) {
                jsonObject.put("placement_id", adsInfo.getPlacementId());
            }

            if (!TextUtils.isEmpty(adsInfo.getIsBid())) {
                jsonObject.put("is_bid", adsInfo.getIsBid());
            }

            // Duration is always written, in seconds; for example 1500 ms becomes 1.5.
            jsonObject.put("duration", duration / 1000.0F);
            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            if (adsInfo.getEcpm() > 0) {
                jsonObject.put("ecpm", adsInfo.getEcpm());
            }

            // Only the "max" mediation type adds ad_duration here. An exception anywhere in the
            // try, such as a null mediation type, leaves the array empty, so "[]" is returned.
            if (adsInfo.getMediationType().equals("max")) {
                //max
                jsonObject.put("ad_duration", adsInfo.getAdDuration());
                if (!TextUtils.isEmpty(adsInfo.getNetworkName())) {
                    jsonObject.put("ad_network_name", adsInfo.getNetworkName());
                }
                if (!TextUtils.isEmpty(adsInfo.getAdUnitId())) {
                    jsonObject.put("instance_id", adsInfo.getAdUnitId());
                }
            }
            jsonArray.put(jsonObject);
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }


    /**
     * Builds the impression and play-error payload: tech prefers the value stored on adsInfo,
     * polymeric_network is added when present, duration is left out when 0, and ad_show_index is
     * always written.
     */
    private String thinkingTaskArray(LtvBean adsInfo, String errorCode, String errorMsg, String scenes, int tech, long duration, int index) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", AdType);

            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("msg", errorMsg);
            }

            if (!TextUtils.isEmpty(adsInfo.getNetworkName())) {
                jsonObject.put("ad_network_name", adsInfo.getNetworkName());
            }

            if (!TextUtils.isEmpty(adsInfo.getPolymericNetwork())) {
                jsonObject.put("polymeric_network", adsInfo.getPolymericNetwork());
            }

            if (!TextUtils.isEmpty(adsInfo.getAdUnitId())) {
                jsonObject.put("instance_id", adsInfo.getAdUnitId());
            }
            if (!TextUtils.isEmpty(adsInfo.getPlacementId())) {
                jsonObject.put("placement_id", adsInfo.getPlacementId());
            }

            if (adsInfo.getMediationType().equals("max")) {
                if (adsInfo.getAdDuration() != 0) {
                    jsonObject.put("ad_duration", adsInfo.getAdDuration());
                }
            }

            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            if (!TextUtils.isEmpty(adsInfo.getTech())) {
                jsonObject.put("tech", adsInfo.getTech());
            } else {
                jsonObject.put("tech", String.valueOf(tech));
            }

            if (0 != duration) {
                // The cast to float gives fractional seconds, so 750 ms is written as 0.75.
                jsonObject.put("duration", (float) duration / 1000);
            }

            jsonObject.put("ad_show_index", index);

            jsonArray.put(jsonObject);
        } catch (Exception e) {
        }

        return jsonArray.toString();
    }


    /**
     * Builds a flat payload; the code and code_sdk fields appear only when code differs from
     * defaultCode, and both calls in this class pass defaultCode.
     */
    private String thinkingTaskParams(String errorCode, int code,
                                      String tech, String scenes) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (code != defaultCode) {
                jsonObject.put("code", code);
                jsonObject.put("code_sdk", String.valueOf(code));
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }

            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            jsonObject.put("ad_type", AdType);
        } catch (Exception e) {
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        // Unlike the two other helpers, the object is added outside the try, so a partly filled
        // object is still reported after an exception.
        jsonArray.put(jsonObject);


        return jsonArray.toString();
    }

}
