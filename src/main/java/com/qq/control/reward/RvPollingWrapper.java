/*
 * Wraps one reward-video ad unit. The constructor loads an IRvAd implementation by reflection,
 * initializes it and registers the private RvManagerListener, whose callbacks are the only places
 * that advance mCurrentRvStatus and mAdLastRvStatus. Those callbacks also forward events to the
 * optional load and state listeners, broadcast a message through AdsCallbackCenter, and report to
 * AdsManager.baseReport. The reports carry JSON-array strings built by the thinkingTaskArray and
 * thinkingTaskParams overloads. showRewardVideo either shows a ready ad or turns the current
 * status into a numeric error code, and in auto-load mode it then requests the next ad.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.Interface.INativeRv;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个激励视频实例的封装
 */
public class RvPollingWrapper extends AdParams implements INativeRv {
    /**
     * Fully qualified class that init instantiates by reflection. If it cannot be loaded, or is
     * not an IRvAd, the wrapper stays uninitialized and its guarded methods fall back to their
     * defaults.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.topon.toponRewardad.ToponRewardImpl";

    // rv 状态
    private IRvAd iRvAd;
    /**
     * Overwritten by the constructor. It decides whether showRewardVideo issues a new load after
     * every show attempt, and it picks between the error codes for statuses 1 and 6.
     */
    private boolean mAdAutoLoaded = true;// 默认自动加载广告
    /**
     * Set to true only after the implementation was created and initialized. Most delegating
     * methods check it before touching iRvAd, and return 0, -1, "" or false, or do nothing, while
     * it is false.
     */
    public boolean mInitAdStates;// 默认未初始化
    private String mFlag = "";// 来源标记
    /**
     * For flow ads, showRewardVideo returns 0 instead of a diagnostic code when no ad is ready.
     * Reports for "max" mediation also send ad_duration as 0.
     */
    private boolean mIsFlows = false;// 是否是流量广告标记

    /**
     * The listener callbacks move it: a request sets 2, a load 3, a load failure 4, a show 5, a
     * close 6 and a play failure 8. Only the initial value is 1.
     */
    private int mCurrentRvStatus = 1;// 当前rv的状态 ,1：初始；2：加载中；3：加载成功；4：加载失败；5：播放中；6：已关闭；8：播放失败
    /**
     * Stays LAST_DEFAULT until the first load result arrives, then becomes LAST_LOADED or
     * LAST_NO_FILL. Status 2 uses it to tell a first request (3110) from a repeat request (3113).
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;// 上次的加载状态

    /**
     * Elapsed-realtime stamp of the first successful load since the last successful show. A
     * successful show sets it back to 0, so 0 means no load has completed since then.
     */
    private long mSystemOneLoadedTime;//系统第一次加载成功时间

    private Class rvClass = null;

    /**
     * Stamped in onRewardVideoRequest. Load-result, load-failure and play-failure durations are
     * all measured from it.
     */
    private long requestTime = 0;//广告开始请求的时间
    /**
     * Stamped in onRewardVideoShow. Only the close duration uses it, so that report covers the
     * time the ad was on screen.
     */
    private long openTime = 0;//广告显示时间

    private RewardVideoStateListener mRewardVideoStateListener;
    private RewardAdLoadListener mRewardAdLoadListener;

    /**
     * 封装的指定rv广告位id
     * @param id  rv id
     * @param isFlows 是否是流量广告
     * @param autoLoaded 是否聚合自动加载
     */
    public RvPollingWrapper(String id, boolean isFlows, boolean autoLoaded) {
        // Stored here because init passes autoLoaded only to the implementation and never keeps it
        // itself.
        this.mAdAutoLoaded = autoLoaded;
        init(id, isFlows, autoLoaded);
    }

    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    /**
     * 当前状态
     */
    public int getCurrentRvStatus() {
        return mCurrentRvStatus;
    }

    /**
     * 初始
     * @param id       rv id
     * @param isFlows  是否是流量广告
     * @param autoLoad 是否自动加载广告
     */
    private void init(String id, boolean isFlows, boolean autoLoad) {
        // An empty or null id returns before reflection, so mInitAdStates stays false and the
        // wrapper is inert.
        if (TextUtils.isEmpty(id)) {
            log("Reward ad ID cannot be empty");
            return;
        }

        //反射激励视频实现类
        try {
            // newInstance needs an accessible no-argument constructor. A missing class, an
            // instantiation error or a failed cast all land in the catch and leave the wrapper
            // uninitialized.
            rvClass = Class.forName(INVOKE_CLASS_NAME);
            iRvAd = (IRvAd) rvClass.newInstance();
        } catch (Exception e) {
            log("RawardImpl reflection exception Exception = " + e.toString());
            return;
        }

        if (iRvAd != null) {
            // The implementation is set up first: the flag that unlocks delegation is raised, init
            // gets the id and auto-load mode, and only then is the listener attached. The
            // listener's callbacks feed all the status changes below.
            setAdType("reward");
            mInitAdStates = true;
            iRvAd.init(id, autoLoad);
            iRvAd.setRvManagerListener(listener);

            mIsFlows = isFlows;
            iRvAd.setIsFlowAd(isFlows);

        } else {
            log("RawardImpl is null");
        }
    }

    @Override
    public void setFlag(String flag) {
        // The flag is kept even before initialization, so getFlag and the load log always see it.
        // It is passed on to iRvAd only when initialized.
        mFlag = flag;
        if (mInitAdStates) {
            iRvAd.setFlag(flag);
        }
    }

    @Override
    public String getFlag() {
        return mFlag;
    }

    @Override
    public double getLoadTime() {
        if (mInitAdStates) {
            return iRvAd.getLoadTime();
        }
        return 0;
    }

    /**
     * Returns the long stamp as a double. 0 means no load has succeeded since the last successful
     * show.
     */
    public double getLoadSuccessTime() {
        return mSystemOneLoadedTime;
    }

    @Override
    public String countryCode() {
        if (mInitAdStates) {
            return iRvAd.countryCode();
        }
        return "";
    }

    @Override
    public double ecpm() {
        if (mInitAdStates) {
            return iRvAd.ecpm();
        }
        return 0;
    }

    @Override
    public int status() {
        return mCurrentRvStatus;
    }

    /**
     * 广告组
     */
    @Override
    public int group() {
        if (mInitAdStates) {
            return iRvAd.group();
        }

        return -1;
    }

    @Override
    public boolean isOKState() {
        boolean state = false;

        // With the cn configuration, a load whose id was already shown (it is in playAdsIdList)
        // counts as unavailable even if the implementation reports it ready. This stops one fill
        // from being shown twice.
        if (mInitAdStates) {
            // cn 下已播放过的同一次加载不再视为可用
            if (ConfigurationList.getJsonRootBean().isCn()) {
                if(playAdsIdList.contains(iRvAd.getAdLoadId())){
                    return false;
                }
            }
            state = iRvAd.isOKState();
        }

        return state;
    }

    /**
     * 比较哪家广告赢了拍卖
     */
    public String clcWhoWin() {
        // Asks the implementation which network's offer is higher and logs the result. Unlike its
        // neighbours, it calls iRvAd without checking mInitAdStates.
        String who = iRvAd.clcWhoHigh();
        Util_Loggers.LogE("Who wins!!! "+who);
        return who;
    }
    /**
     * 设置 广告组
     */
    @Override
    public void setAdsGroup(int group) {
        if (mInitAdStates) {
            iRvAd.setAdsGroup(group);
        }
    }

    /**
     * 请求Raward
     * @param activity 当前activity
     */
    @Override
    public void loadRewardVideo(Activity activity) {
        log("Loading reward ad..." + mFlag);
        if (mInitAdStates) {
            iRvAd.loadRv(activity);
        } else {
            log("Ad integration exception..");
        }
    }

    /**
     * 展示Raward
     * @param activity 当前activity
     */
    @Override
    public int showRewardVideo(Activity activity, String slot) {

        int errorCode = 0;

        // Ready path: it clears the first-load stamp, reports "task/ready" with code 1 and the
        // group, shows the ad, then records the load id so isOKState rejects it under cn, and
        // returns 1.
        if (mInitAdStates && isOKState()) {
            mSystemOneLoadedTime = 0;
            AdsManager.instance().baseReport("task", "ready", true,
                    thinkingTaskParams("", 1, String.valueOf(iRvAd.group()), slot, AdsManager.getCurrentRewardShowIndex()));
            iRvAd.showRV(activity, slot);
            playAdsIdList.add(iRvAd.getAdLoadId());
            errorCode = 1;
        } else {
            // Non-flow ads map the status to a code. For example, status 2 after an earlier fill
            // gives mAdLastRvStatus LAST_LOADED, so 3113 is returned. Flow ads keep 0.
            if (!mIsFlows) {
                switch (mCurrentRvStatus) {
                    case 1:
                        // Status 1 means no request has started yet. Auto mode gives 3101. Manual
                        // mode gives 3102 if SingleRvManager reports initialized (no manual
                        // request was made), otherwise 3103.
                        if (ismAdAutoLoaded()) {
                            log("In auto mode, aggregation not completed initialization");
                            errorCode = 3101;
                        } else if (SingleRvManager.getInstance().ismInitAdStates()) {
                            log("In non-auto mode, reward did not call manual request");
                            errorCode = 3102;
                        } else {
                            log("In non-auto mode, aggregation not completed initialization");
                            errorCode = 3103;
                        }
                        break;
                    case 2:
                        if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                            log("First reward ad requesting");
                            errorCode = 3110;
                        } else {
                            errorCode = 3113;
                        }
                        break;
                    // The implementation reported a load, but isOKState is false. Under cn this
                    // also happens when that load was already shown.
                    case 3:
                        log("Aggregated ads loaded successfully, actual isReady is false");
                        errorCode = 3140;
                        break;
                    case 4:
                        log("Aggregated ads just failed to load, ad not filled");
                        errorCode = 3150;
                        break;
                    case 5:
                        log("Reward ad is playing");
                        errorCode = 3120;
                        break;
                    case 6:
                        if (ismAdAutoLoaded()) {
                            log("Request too frequent, reward ad hasn't initiated new request");
                            errorCode = 3130;
                        } else {
                            log("In non-auto request ad mode, reward did not request next ad");
                            errorCode = 3131;
                        }
                        break;
                    case 8:
                        log("Previous status was play failure");
                        errorCode = 3160;
                        break;
                    default:
                        errorCode = 3190;
                        break;
                }
            }
        }

        // Runs after both the ready and the failure paths, so in auto mode every show attempt also
        // starts the next load, even while the current ad plays.
        if (ismAdAutoLoaded()) {
            loadRewardVideo(activity);
        }

        return errorCode;
    }

    @Override
    public void loadRewardVideo(Activity activity, RewardAdLoadListener mRewardAdLoadListener) {
        // A null argument keeps the previously stored listener, so these setters cannot clear it.
        if (mRewardAdLoadListener != null) {
            this.mRewardAdLoadListener = mRewardAdLoadListener;
        }
        loadRewardVideo(activity);
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener mRewardAdLoadListener) {
        if (mRewardAdLoadListener != null) {
            this.mRewardAdLoadListener = mRewardAdLoadListener;
        }
    }

    @Override
    public int showRewardVideo(Activity activity, String slot, RewardVideoStateListener mRewardVideoStateListener) {
        // Same rule as for the load listener: null leaves the existing state listener in place.
        if (mRewardVideoStateListener != null) {
            this.mRewardVideoStateListener = mRewardVideoStateListener;
        }

        return showRewardVideo(activity, slot);
    }

    /**
     * Load ids of ads already shown through showRewardVideo. Ids are only ever added in this
     * class, and isOKState consults the list only under the cn configuration.
     */
    List<String> playAdsIdList = new ArrayList<>();


    @Override
    public void clearRv(){
        if (mInitAdStates) {
            iRvAd.clearRv();
        }
    }

    @Override
    public void setRewardPlatformCode(String code){
        if (mInitAdStates) {
            iRvAd.setRewardPlatformCode(code);
        }
    }

    /**
     * rv回调接口
     */
    private final RvManagerListener listener = new RvManagerListener() {

        /**
         * 请求广告。
         * @param ads 当前广告的类型以及id
         */
        @Override
        public void onRewardVideoRequest(String ads, LtvBean ltvBean, int group) {
            // This timestamp is the base for the load-result, load-failure and play-failure
            // durations reported later.
            requestTime = ToolsUtil.getElapsedRealtime();

            log("onRewardVideoRequest==Auto load ads:" + mAdAutoLoaded);

            mCurrentRvStatus = 2;
            // Reports the request with no error code, using ads in the scenes slot and a zero
            // duration, so duration is omitted.
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskArray(ltvBean, "", "", ads, group, 0));
        }

        /**
         * 广告请求回来了，已经标好ecpm。返回
         * @param ads    当前广告的类型以及id
         * @param ltvBean    返回信息
         */
        @Override
        public void onRewardVideoLoaded(String ads, LtvBean ltvBean, String result, int group) {
            // duration is in milliseconds and is turned into seconds in the report. For example,
            // 1500 ms becomes 1.5.
            long succ = ToolsUtil.getElapsedRealtime();
            long duration = (succ - requestTime);

            log(ads + "onRewardVideoLoaded group===" + group + "ecpm======" + ltvBean.toString());

            mCurrentRvStatus = 3;
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            // Only the first success after a reset is recorded. Later reloads before the next show
            // keep the earlier stamp.
            if (mSystemOneLoadedTime == 0) {
                mSystemOneLoadedTime = succ;
            }

            // The broadcast runs before the load listener. The report sends result in the scenes
            // slot of the six-argument builder.
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoaded(ltvBean, group);
            }
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskArray(ltvBean, "", "", result, group, duration));
        }

        /**
         * 用户获得奖励
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         */
        @Override
        public void onUserRewarded(String ads, LtvBean ltvBean, String scene,int group) {
            log(ads + "Reward ad issuing reward onUserRewarded");

            // The bean's extra arguments supply "isReward", which defaults to false and becomes
            // the success flag of the rewardcplete report. They also supply "TransIdInfo", passed
            // to the state listener and empty if absent. A null bean keeps both defaults.
            Map<String, Object> aaa = new HashMap<>();

            String s = "";
            boolean b = false;
            if (ltvBean != null) {
                aaa = ltvBean.getOtherArgs();
                if (aaa.containsKey("isReward")) {
                    b = (Boolean) aaa.get("isReward");
                }
                if (aaa.containsKey("TransIdInfo")) {
                    s = (String) aaa.get("TransIdInfo");
                }
            }

            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onUserRewarded(s);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");
            AdsManager.instance().baseReport("task", "rewardcplete", b, thinkingTaskArray(ltvBean, "", "", scene,group, 0));
        }

        /**
         * 广告失败
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         * @param code 错误代码
         * @param msg 错误信息
         */
        @Override
        public void onRewardVideoLoadedFailed(String ads, LtvBean ltvBean, int code, String msg, String scene,int group) {
            long succ = ToolsUtil.getElapsedRealtime();
            long duration = (succ - requestTime);

            log(ads + "onRewardVideoLoadedFailed");
            // Marks no-fill, so a later status-2 show attempt yields 3113 rather than 3110.
            mCurrentRvStatus = 4;
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;

            // For example, code 3 and msg "no fill" give "code:3msg:no fill", with no separator
            // between the parts.
            String errorMessage = "code:" + code + "msg:" + msg;

            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoadFailed(errorMessage, group);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskArray(ltvBean, String.valueOf(code), msg, scene, group, duration));
        }

        /**
         * 激励视频展示
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         */
        @Override
        public void onRewardVideoShow(String ads, LtvBean ltvBean, String scene, int group) {
            log("onRewardVideoShow");
            openTime = ToolsUtil.getElapsedRealtime();
            // Status 5 makes failed show attempts return 3120 until close or play failure.
            mCurrentRvStatus = 5;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onOpen();
            }

            // Attaches the current interstitial maximum eCPM from IsManager to the bean before the
            // impression is reported.
            ltvBean.setInterEcpm(IsManager.getInstance().getAdInMaxECpm());

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
            // The impression report uses the seven-argument builder, which adds placement_id and
            // the current reward show index.
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(ltvBean, "", "", scene,  group, 0, AdsManager.getCurrentRewardShowIndex()));
        }

        /**
         * 激励视频播放失败
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         * @param code 错误代码
         * @param msg 错误信息
         */
        @Override
        public void onRewardVideoPlayFailed(String ads, LtvBean ltvBean, int code, String msg, String scene,int group) {
            long f = ToolsUtil.getElapsedRealtime();
            // Measured from the request time, not from the open time, so it includes loading.
            long duration = (f - requestTime);

            String err = " code = " + code + " msg = " + msg;
            log("onRewardVideoPlayFailed" + err);
            // Status 8 makes later failed show attempts return 3160 until a new request moves the
            // status on.
            mCurrentRvStatus = 8;

            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onPlayFailed(err);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");

            AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(ltvBean, String.valueOf(code), msg, scene, group, duration, AdsManager.getCurrentRewardShowIndex()));

        }

        /**
         * 广告展示点击
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         */
        @Override
        public void onRewardVideoClick(String ads, LtvBean ltvBean, String scene, int group) {
            log("Reward ad clicked");
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClick();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
            // Passing defaultCode means thinkingTaskParams leaves out the code fields. The click
            // report carries only tech, scenes and ad_type.
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams("", defaultCode, String.valueOf(group), scene));
        }

        /**
         * 关闭广告
         * @param ads 当前广告的类型以及id
         * @param ltvBean 返回信息
         */
        @Override
        public void onRewardVideoClose(String ads, LtvBean ltvBean, String scene, int group) {
            log("onRewardVideoClose");

            long f = ToolsUtil.getElapsedRealtime();
            // The on-screen time, from the open stamp to now. It is reported in seconds when
            // positive.
            long duration = (f - openTime);
            mCurrentRvStatus = 6;

            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClose();
            }
            // Tells SplashManager to reset its last-ad timestamp after a reward ad closes.
            SplashManager.getInstance().resetLastAdTime();

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");

            AdsManager.instance().baseReport("task", "adclose", true,
                    thinkingTaskArray(ltvBean, scene, group, duration));

        }


        /**
         * 当前视屏的所有广告用户的花费回传
         * @param ltvBean
         */
        @Override
        public void onAdUserLtv(LtvBean ltvBean, int followGroup) {
            log("onAdUserLtv ");
            // The follow group is written into the bean's tech field before AdsManager handles the
            // user LTV event.
            ltvBean.setTech(String.valueOf(followGroup));
            AdsManager.instance().onUserLtvEvent(ltvBean);
        }

    };

    /**
     * Short builder used by the close report: a one-element array holding ad_type, tech, the
     * network names and instance_id when present, and duration in seconds when positive. An
     * exception while filling leaves the array empty, and "[]" is returned.
     */
    private String thinkingTaskArray(LtvBean ltvBean, String scenes, int followGroup, long duration) {
        JSONArray mArray = new JSONArray();
        JSONObject mObject = new JSONObject();
        try {

            //ad type
            mObject.put("ad_type", AdType);

            //聚合的配置组
            mObject.put("tech", String.valueOf(followGroup));

            if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                mObject.put("ad_network_name", ltvBean.getNetworkName());
            }
            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                mObject.put("polymeric_network", ltvBean.getPolymericNetwork());
            }

            //如果有instance_id，也需要上报
            if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                mObject.put("instance_id", ltvBean.getAdUnitId());
            }

            //duration
            if (duration > 0) {
                // Float division keeps fractions. For example, 2500 ms becomes 2.5.
                mObject.put("duration", duration / 1000f);
            }

            mArray.put(mObject);
        } catch (Exception e) {
        }

        return mArray.toString();
    }

    /**
     * Builder for request, load, failure and reward reports. It returns one object as a JSON-array
     * string, and each optional field is skipped when empty or at its sentinel. An exception
     * leaves the array empty, giving "[]".
     */
    private String thinkingTaskArray(LtvBean ltvBean, String errorcode, String msg, String scenes, int followGroup, long duration) {
        JSONArray mArray = new JSONArray();
        JSONObject mObject = new JSONObject();
        try {

            mObject.put("ad_type", AdType);

            if (!TextUtils.isEmpty(ltvBean.getMediationType())) {
                mObject.put("ad_name", ltvBean.getMediationType());
            }

            //聚合的配置组
            mObject.put("tech", String.valueOf(followGroup));

            if (!TextUtils.isEmpty(errorcode)) {
                mObject.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(msg)) {
                mObject.put("msg", msg);
            }
            if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                mObject.put("ad_network_name", ltvBean.getNetworkName());
            }
            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                mObject.put("polymeric_network", ltvBean.getPolymericNetwork());
            }
            //如果有instance_id，也需要上报
            if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                mObject.put("instance_id", ltvBean.getAdUnitId());
            }

            if (!TextUtils.isEmpty(ltvBean.getIsBid())) {
                mObject.put("is_bid", ltvBean.getIsBid());
            }

            if (!TextUtils.isEmpty(ltvBean.getUserId())) {
                mObject.put("user_id", ltvBean.getUserId());
            }

            if (!TextUtils.isEmpty(ltvBean.getLoadId())) {
                mObject.put("load_id", ltvBean.getLoadId());
            }

            // ecpm appears only when positive. poll appears at 0 and above, so a poll of 0 is
            // sent. diff is omitted only when it equals -9999.
            if (ltvBean.getEcpm() > 0) {
                mObject.put("ecpm", ltvBean.getEcpm());
            }
            if (ltvBean.getPoll() >= 0) {
                mObject.put("poll", ltvBean.getPoll());
            }
            if (ltvBean.getDiff() != -9999) {
                mObject.put("diff", ltvBean.getDiff());
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkCode())) {
                mObject.put("network_code", ltvBean.getNetworkCode());
            }
            if (!TextUtils.isEmpty(ltvBean.getNetworkMsg())) {
                mObject.put("network_msg", ltvBean.getNetworkMsg());
            }

            // Only sigmob mediation gets transid_info, taken from the bean's extra arguments when
            // that key exists.
            if (ltvBean.getMediationType().equals("sigmob")) {
                Map<String, Object> otherArgs = ltvBean.getOtherArgs();
                String str = "";
                if (otherArgs != null) {
                    if (otherArgs.containsKey("TransIdInfo")) {
                        str = (String) otherArgs.get("TransIdInfo");
                        mObject.put("transid_info", str);
                    }
                }
            }

            //duration
            if (duration > 0) {
                mObject.put("duration", duration / 1000f);
            }

            //显示的位置
            if (!TextUtils.isEmpty(scenes)) {
                mObject.put("scenes", scenes);
            }

            //广告持续时间
            if (ltvBean.getMediationType().equals("max")) {
                if (!mIsFlows) {
                    mObject.put("ad_duration", ltvBean.getAdDuration());
                } else {
                    mObject.put("ad_duration", 0L);
                }
            }

            mArray.put(mObject);
        } catch (Exception e) {
        }

        return mArray.toString();
    }

    /**
     * Same as the six-argument builder, but also sends placement_id when present and always
     * ad_show_index. It is used for impression and play-failure reports.
     */
    private String thinkingTaskArray(LtvBean ltvBean, String errorcode, String msg, String scenes, int followGroup, long duration, int showDex) {
        JSONArray mArray = new JSONArray();
        JSONObject mObject = new JSONObject();
        try {

            mObject.put("ad_type", AdType);

            if (!TextUtils.isEmpty(ltvBean.getMediationType())) {
                mObject.put("ad_name", ltvBean.getMediationType());
            }

            //聚合的配置组
            mObject.put("tech", String.valueOf(followGroup));

            if (!TextUtils.isEmpty(errorcode)) {
                mObject.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(msg)) {
                mObject.put("msg", msg);
            }
            if (!TextUtils.isEmpty(ltvBean.getNetworkName())) {
                mObject.put("ad_network_name", ltvBean.getNetworkName());
            }
            if (!TextUtils.isEmpty(ltvBean.getPolymericNetwork())) {
                mObject.put("polymeric_network", ltvBean.getPolymericNetwork());
            }
            //如果有instance_id，也需要上报
            if (!TextUtils.isEmpty(ltvBean.getAdUnitId())) {
                mObject.put("instance_id", ltvBean.getAdUnitId());
            }
            //如果有 placement_id，也需要上报
            if (!TextUtils.isEmpty(ltvBean.getPlacementId())) {
                mObject.put("placement_id", ltvBean.getPlacementId());
            }

            if (!TextUtils.isEmpty(ltvBean.getIsBid())) {
                mObject.put("is_bid", ltvBean.getIsBid());
            }

            if (!TextUtils.isEmpty(ltvBean.getUserId())) {
                mObject.put("user_id", ltvBean.getUserId());
            }

            if (!TextUtils.isEmpty(ltvBean.getLoadId())) {
                mObject.put("load_id", ltvBean.getLoadId());
            }

            if (ltvBean.getEcpm() > 0) {
                mObject.put("ecpm", ltvBean.getEcpm());
            }
            if (ltvBean.getPoll() >= 0) {
                mObject.put("poll", ltvBean.getPoll());
            }
            if (ltvBean.getDiff() != -9999) {
                mObject.put("diff", ltvBean.getDiff());
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkCode())) {
                mObject.put("network_code", ltvBean.getNetworkCode());
            }

            if (!TextUtils.isEmpty(ltvBean.getNetworkMsg())) {
                mObject.put("network_msg", ltvBean.getNetworkMsg());
            }

            // Same sigmob rule as above: transid_info is copied only when the extra-argument map
            // is present and holds the key.
            if (ltvBean.getMediationType().equals("sigmob")) {
                Map<String, Object> otherArgs = ltvBean.getOtherArgs();
                String str = "";
                if (otherArgs != null) {
                    if (otherArgs.containsKey("TransIdInfo")) {
                        str = (String) otherArgs.get("TransIdInfo");
                        mObject.put("transid_info", str);
                    }
                }
            }

            //duration
            if (duration > 0) {
                mObject.put("duration", duration / 1000f);
            }

            //显示的位置
            if (!TextUtils.isEmpty(scenes)) {
                mObject.put("scenes", scenes);
            }

            //广告持续时间
            if (ltvBean.getMediationType().equals("max")) {
                if (!mIsFlows) {
                    mObject.put("ad_duration", ltvBean.getAdDuration());
                } else {
                    mObject.put("ad_duration", 0L);
                }
            }

            //show 次
            mObject.put("ad_show_index", showDex);

            mArray.put(mObject);
        } catch (Exception e) {
        }

        return mArray.toString();
    }

    /**
     * Builds the short parameter set. code and code_sdk appear only when code differs from
     * defaultCode, so code 1 yields "code":1,"code_sdk":"1". ad_type is always set. The object is
     * appended outside the try, so a partly filled object is still returned.
     */
    private String thinkingTaskParams(String errorcode, int code, String tech, String scene) {
        JSONArray mArray = new JSONArray();
        JSONObject mObject = new JSONObject();
        try {

            if (!TextUtils.isEmpty(errorcode)) {
                mObject.put("errorcode", errorcode);
            }

            if (code != defaultCode) {
                mObject.put("code", code);
                mObject.put("code_sdk", String.valueOf(code));
            }

            //聚合channel
            if (!TextUtils.isEmpty(tech)) {
                mObject.put("tech", tech);
            }

            //显示的位置
            if (!TextUtils.isEmpty(scene)) {
                mObject.put("scenes", scene);
            }

            mObject.put("ad_type", AdType);

        } catch (Exception e) {
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        mArray.put(mObject);
        return mArray.toString();
    }

    /**
     * Same as the four-argument version, plus ad_show_index. showRewardVideo uses it for the
     * "task/ready" report.
     */
    private String thinkingTaskParams(String errorcode, int code, String tech, String scene, int showDex) {
        JSONArray mArray = new JSONArray();
        JSONObject mObject = new JSONObject();
        try {

            if (!TextUtils.isEmpty(errorcode)) {
                mObject.put("errorcode", errorcode);
            }

            if (code != defaultCode) {
                mObject.put("code", code);
                mObject.put("code_sdk", String.valueOf(code));
            }

            //聚合channel
            if (!TextUtils.isEmpty(tech)) {
                mObject.put("tech", tech);
            }

            //显示的位置
            if (!TextUtils.isEmpty(scene)) {
                mObject.put("scenes", scene);
            }

            mObject.put("ad_type", AdType);

            mObject.put("ad_show_index", showDex);

        } catch (Exception e) {
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        // Appended after the try, so whatever was filled before an exception is still reported.
        mArray.put(mObject);
        return mArray.toString();
    }

}
