/*
 * Wraps a reward-video implementation that is created by reflection, passes load, show and query
 * calls to it, and turns its callbacks into state, listener calls, callback-center messages and
 * analytics reports. The private listener is the only writer of mCurrentRvStatus: request sets 2,
 * loaded 3, load failed 4, shown 5, closed 6 and play failed 8. showRewardVideo reads that status
 * to pick a numeric failure code when no ad can be shown. A successful show stores a trace id and
 * show index, and later callbacks use them for no-impression tracking and reports. requestTime and
 * openTime carry timings from one callback to the next, and the thinkingTaskArray overloads build
 * each report's JSON payload.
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
import com.qq.control.adsmanager.AdNoImpressionTracker;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * If the ad ID is empty or reflection fails, mInitAdStates stays false. The guarded forwarding
 * methods then return fallbacks (0, -1, "" or false) or only log, instead of calling the
 * implementation.
 */
public class RvWrapper extends AdParams implements INativeRv {
    /**
     * init loads this class name and calls newInstance on it, so the class needs an accessible
     * no-argument constructor and must implement IRvAd.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.rewardad.RewardImpl";
    /**
     * When true, every show that cannot play starts a new load, and the status codes for states 1
     * and 6 tell auto mode apart from manual mode.
     */
    private boolean mAdAutoLoaded = true;

    private RewardAdLoadListener mRewardAdLoadListener;
    private RewardVideoStateListener mRewardVideoStateListener;
    private IRvAd iRvAd;//实际调用聚合gamesdk类

    /**
     * Set to true only after the reflected instance has been created. It guards most calls that
     * touch iRvAd.
     */
    public boolean mInitAdStates;//判断aggregationsdk是否初始化成功
    private boolean mIsFlows;//是否是流量广告
    //记录自定义接口标识
    private String mFlag = "";

    // 1 start, 2 loading, 3 loaded, 4 no fill, 5 showing, 6 closed, 8 play error
    private int mCurrentRvStatus = 1;

    //最近一次加载结果
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;

    /**
     * Elapsed-realtime stamp of the first successful load since the last successful show.
     * showRewardVideo resets it to 0, and a later load sets it only while it is 0.
     */
    private long mSystemOneLoadedTime;
    /**
     * The bean from the latest load callback. Its fields are copied into the no-impression payload
     * when a show starts.
     */
    private LtvBean mLastLoadedLtvBean;

    private Class rewardClass = null;

    /*       Thinking Data埋点        */
    private long requestTime = 0L;//reward请求开始时间
    private long openTime = 0L;     //reward展示时间
    /**
     * Trace id of the latest show. It stays empty until the first successful show, and the
     * callbacks skip tracker calls while it is empty.
     */
    private String mActiveShowTraceId = "";
    private int mLastShowIndex = 0;   //Argument: record show index

    /**
     * Stores the auto flag before init runs, so ismAdAutoLoaded still reports it when init returns
     * early.
     */
    public RvWrapper(String AdId, boolean isFlows, boolean AutoLoad) {
        super();
        mAdAutoLoaded = AutoLoad;
        init(AdId, isFlows, AutoLoad);
    }

    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    public int getCurrentRvStatus() {
        return mCurrentRvStatus;
    }

    /**
     * An empty ID returns before reflection. Any exception while loading, instantiating or casting
     * the class is logged and also returns early. In both cases mInitAdStates stays false and no
     * listener is registered.
     */
    private void init(String AdId, boolean isFlows, boolean AutoLoad) {
        if (TextUtils.isEmpty(AdId)) {
            log("Reward ad ID cannot be empty");
            return;
        }
        try {
            rewardClass = Class.forName(INVOKE_CLASS_NAME);
            iRvAd = (IRvAd) rewardClass.newInstance();
        } catch (Exception e) {
            log("RawardImpl reflection exception Exception = " + e.toString());
            return;
        }
        if (iRvAd != null) {
            setAdType("reward");
            mInitAdStates = true;
            // The implementation is initialized before the listener is attached. Callbacks are
            // routed to this wrapper only after setRvManagerListener runs.
            iRvAd.init(AdId, AutoLoad);
            iRvAd.setRvManagerListener(listener);

            mIsFlows = isFlows;
            // The flow flag goes to the implementation and is also kept here. The local copy skips
            // failure-code selection in showRewardVideo and makes the report builders write
            // ad_duration 0.
            iRvAd.setIsFlowAd(mIsFlows);
        } else {
            log("RawardImpl is null");
        }
    }

    @Override
    public void setFlag(String flag) {
        // The flag is stored even without an implementation. It is forwarded only when init
        // succeeded.
        mFlag = flag;
        if (mInitAdStates)
            iRvAd.setFlag(flag);
    }

    @Override
    public String getFlag() {
        return mFlag;
    }

    @Override
    public double getLoadTime() {
        if (mInitAdStates)
            return iRvAd.getLoadTime();
        return 0;
    }

    /**
     * The elapsed-realtime stamp is widened to double. It returns 0 when nothing has loaded since
     * the last successful show.
     */
    public double getLoadSuccessTime() {
        return mSystemOneLoadedTime;
    }

    @Override
    public String countryCode() {
        if (mInitAdStates)
            return iRvAd.countryCode();
        return "";
    }

    @Override
    public double ecpm() {
        if (mInitAdStates)
            return iRvAd.ecpm();
        return 0;
    }

    @Override
    public int status() {
        return mCurrentRvStatus;
    }

    @Override
    public int group() {
        if (mInitAdStates)
            return iRvAd.group();
        return -1;
    }

    @Override
    public boolean isOKState() {
        // Not ready when init failed. With CN configuration, a load id already in playAdsIdList
        // also reports not ready, even when the implementation says it is ready, so one loaded ad
        // is never shown twice.
        if (mInitAdStates) {

            if (ConfigurationList.getJsonRootBean().isCn()) {
                if (playAdsIdList.contains(iRvAd.getAdLoadId())) return false;
            }

            return iRvAd.isOKState();
        }

        return false;
    }

    public String clcWhoWin() {
        // Returns the implementation's result unchanged and logs it at error level.
        String ret = iRvAd.clcWhoHigh();
        Util_Loggers.LogE("Reward who wins!!! " + ret);
        return ret;
    }

    @Override
    public void setAdsGroup(int group) {
        if (mInitAdStates) {
            iRvAd.setAdsGroup(group);
        }
    }

    @Override
    public void loadRewardVideo(final Activity activity) {
        log("Loading reward ad..." + mFlag);
        if (mInitAdStates) {

            Util_WorkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    iRvAd.loadRv(activity);
                }
            }, 0L, TimeUnit.SECONDS);
        } else {
            log("Ad integration exception..");
        }
    }

    @Override
    public int showRewardVideo(Activity activity, String scenes) {
        int ret = 0;
        Activity mContext = activity;
        if (mInitAdStates && this.isOKState()) {
            // Clearing this lets the next successful load record a fresh first-load time.
            mSystemOneLoadedTime = 0;
            int currentRewardShowIndex = AdsManager.getCurrentRewardShowIndex();
            // Saved for the later impression, reward, click, close and play-failed reports, which
            // all send mLastShowIndex.
            mLastShowIndex = currentRewardShowIndex;
            // The "ready" report uses the short overload: an empty error code, subcode 1, the
            // group as tech, and the scene.
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskArray("", 1, String.valueOf(iRvAd.group()), scenes, currentRewardShowIndex));
            AdNoImpressionTracker.Payload impressionPayload = new AdNoImpressionTracker.Payload();
            impressionPayload.adType = "reward";
            impressionPayload.scenes = scenes;
            impressionPayload.showIndex = currentRewardShowIndex;
            // If no load callback has arrived yet, the payload keeps its default network fields
            // and only the type, scene and index are set.
            if (mLastLoadedLtvBean != null) {
                impressionPayload.mediationType = mLastLoadedLtvBean.getMediationType();
                impressionPayload.networkName = mLastLoadedLtvBean.getNetworkName();
                impressionPayload.polymericNetwork = mLastLoadedLtvBean.getPolymericNetwork();
                impressionPayload.placementId = mLastLoadedLtvBean.getPlacementId();
                impressionPayload.adUnitId = mLastLoadedLtvBean.getAdUnitId();
                impressionPayload.loadId = mLastLoadedLtvBean.getLoadId();
                impressionPayload.ecpm = mLastLoadedLtvBean.getEcpm();
            }
            // The trace id is built from the same load id, placement, unit and index placed in the
            // payload, so tracker calls from later callbacks match this show.
            mActiveShowTraceId = AdNoImpressionTracker.buildTraceId(
                    "reward", impressionPayload.loadId, impressionPayload.placementId,
                    impressionPayload.adUnitId, impressionPayload.showIndex
            );
            // onReady registers the trace with the reward timeout before onShowAttempt marks the
            // attempt, and both happen before showRV is called.
            AdNoImpressionTracker.get().onReady(
                    mActiveShowTraceId,
                    impressionPayload,
                    AdNoImpressionTracker.timeoutForAdType("reward")
            );
            AdNoImpressionTracker.get().onShowAttempt(mActiveShowTraceId);
            iRvAd.showRV(mContext, scenes);

            // Recording the load id lets isOKState refuse this same ad under CN configuration. The
            // list only grows and is never cleared in this class.
            playAdsIdList.add(iRvAd.getAdLoadId());
            ret = 1;
        } else {
            // Flow ads skip the code selection and keep ret at 0.
            if (!mIsFlows) {
                switch (mCurrentRvStatus) {
                    case 1:
                        // Status 1 means no request callback has come yet. The code depends on
                        // auto mode and on whether SingleRvManager reports initialized.
                        if (ismAdAutoLoaded()) {
                            log("In auto mode, aggregation not completed initialization");
                            ret = 3101;
                        } else if (SingleRvManager.getInstance().ismInitAdStates()) {
                            log("In non-auto mode, reward did not call manual request");
                            ret = 3102;
                        } else {
                            log("In non-auto mode, aggregation not completed initialization");
                            ret = 3103;
                        }
                        break;
                    case 2:
                        if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                            log("First reward ad requesting");
                            ret = 3110;
                        } else {
                            ret = 3113;
                        }
                        break;
                    case 3:
                        log("Aggregated ads loaded successfully, actual isReady is false");
                        ret = 3140;
                        break;
                    case 4:
                        log("Aggregated ads just failed to load, ad not filled");
                        ret = 3150;
                        break;
                    case 5:
                        log("Reward ad is playing");
                        ret = 3120;
                        break;
                    case 6:
                        if (ismAdAutoLoaded()) {
                            log("Request too frequent, reward ad hasn't initiated new request");
                            ret = 3130;
                        } else {
                            log("In non-auto request ad mode, reward did not request next ad");
                            ret = 3131;
                        }
                        break;

                    case 8:
                        log("Previous status was play failure");
                        ret = 3160;
                        break;

                    default:
                        ret = 3190;
                        break;
                }
            }

            // In auto mode, every failed show starts a load whatever the status, flow ads
            // included.
            if (ismAdAutoLoaded())
                loadRewardVideo(mContext);
        }
        return ret;
    }

    @Override
    public void loadRewardVideo(final Activity activity, RewardAdLoadListener listener) {
        if (listener != null) {
            mRewardAdLoadListener = listener;
        }
        loadRewardVideo(activity);
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener listener) {
        if (listener != null) {
            mRewardAdLoadListener = listener;
        }
    }

    @Override
    public int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener listener) {
        if (listener != null) {
            mRewardVideoStateListener = listener;
        }
        return showRewardVideo(activity, scenes);
    }


    @Override
    public void clearRv() {
        if (mInitAdStates)
            iRvAd.clearRv();
    }

    @Override
    public void setRewardPlatformCode(String code) {
        iRvAd.setRewardPlatformCode(code);
    }

    // Callbacks from the aggregation implementation: update state, notify listeners and report events
    private final RvManagerListener listener = new RvManagerListener() {
        public void onRewardVideoRequest(String Id, LtvBean bean, int autoGroup) {
            // This timestamp is the start for the task durations reported by the load,
            // load-failure and play-failure callbacks.
            requestTime = ToolsUtil.getElapsedRealtime();
            log("Reward onRewardVideoRequest" + "==Auto load ads:" + mAdAutoLoaded);
            mCurrentRvStatus = 2;
            AdsManager.instance().baseReport("task", "request", true, thinkingTaskArray(bean, "", "", Id, autoGroup, 0L));
        }

        public void onRewardVideoLoaded(String currentAdId, LtvBean bean, String sence, int autoGroup) {
            // Measured from the latest request callback. For example, request at 10000 ms and load
            // at 12500 ms give 2500, which is reported as duration 2.5.
            long taskDur = ToolsUtil.getElapsedRealtime() - requestTime;

            log(currentAdId + "Reward onRewardVideoLoaded" + " group===" + autoGroup + "ecpm======" + bean.getEcpm() + bean.toString());
            mLastLoadedLtvBean = bean;
            mCurrentRvStatus = 3;
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            // Only the first load since the last show stamps this, so a reload before showing
            // keeps the earlier time.
            if (mSystemOneLoadedTime == 0) {
                mSystemOneLoadedTime = ToolsUtil.getElapsedRealtime();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoaded(bean, autoGroup);
            }

            AdsManager.instance().baseReport("task", "result", true, thinkingTaskArray(bean, "", "", sence, autoGroup, taskDur));
        }

        public void onUserRewarded(String currentAdId, LtvBean bean, String sence, int autoGroup) {
            log(currentAdId + "Reward ad issuing reward onUserRewarded");
            // The reward, show and close callbacks all send onImpression for the active trace id,
            // not only the show callback.
            if (mActiveShowTraceId != null && !mActiveShowTraceId.isEmpty()) {
                AdNoImpressionTracker.get().onImpression(mActiveShowTraceId);
            }
            HashMap<String, String> dic = new HashMap<>();
            boolean sigmob = false;
            String TransIdInfo = "";
            // isReward from the bean's extra args becomes the success flag of the rewardcplete
            // report. Without it, or with a null bean, the flag is false and the TransIdInfo
            // passed to the listener is "".
            if (bean != null) {
                Map<String, Object> otherArgs = bean.getOtherArgs();
                if (otherArgs.containsKey("isReward")) {
                    sigmob = (boolean) otherArgs.get("isReward");
                }
                if (otherArgs.containsKey("TransIdInfo")) {
                    TransIdInfo = (String) otherArgs.get("TransIdInfo");
                }
            }
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onUserRewarded(TransIdInfo);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");
            AdsManager.instance().baseReport("task", "rewardcplete", sigmob, thinkingTaskArray(bean, "", "", sence, autoGroup, 0L, mLastShowIndex));
        }

        public void onRewardVideoLoadedFailed(String currentAdId, LtvBean bean, int errorCode, String message, String sence, int autoGroup) {
            long taskDur = ToolsUtil.getElapsedRealtime() - requestTime;

            log(currentAdId + "Reward onRewardVideoLoadedFailed");
            mCurrentRvStatus = 4;
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            // Built with no separators, for example code 3 and message "x" give "code:3msg:x".
            String errorMessage = "code:" + errorCode + "msg:" + message;
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoadFailed(errorMessage, autoGroup);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskArray(bean, String.valueOf(errorCode), message, sence, autoGroup, taskDur));

        }

        public void onRewardVideoShow(String currentAdId, LtvBean bean, String sence, int autoGroup) {
            log("Reward onRewardVideoShow");
            if (mActiveShowTraceId != null && !mActiveShowTraceId.isEmpty()) {
                AdNoImpressionTracker.get().onImpression(mActiveShowTraceId);
            }
            // Start of the open-to-close duration measured in onRewardVideoClose.
            openTime = ToolsUtil.getElapsedRealtime();//记录开启广告的开始时间
            mCurrentRvStatus = 5;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onOpen();
            }
            // The bean's interstitial eCPM is set from IsManager before the impression report is
            // built.
            bean.setInterEcpm(IsManager.getInstance().getAdInMaxECpm());
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskArray(bean, "", "", sence, autoGroup, 0L, mLastShowIndex));

        }

        public void onRewardVideoPlayFailed(String currentAdId, LtvBean bean, int errorCode, String message, String sence, int autoGroup) {
            // Measured from the last request, not from the show, so it covers loading plus
            // playback time.
            long taskDur = ToolsUtil.getElapsedRealtime() - requestTime;

            String msg = " code = " + errorCode + " msg = " + message;
            log("Reward onRewardVideoPlayFailed" + msg);
            if (mActiveShowTraceId != null && !mActiveShowTraceId.isEmpty()) {
                AdNoImpressionTracker.get().onShowFailed(mActiveShowTraceId, errorCode, message);
            }
            // Status 8 makes the next unavailable show return 3160.
            mCurrentRvStatus = 8;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onPlayFailed(msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, thinkingTaskArray(bean, String.valueOf(errorCode), message, sence, autoGroup, taskDur, mLastShowIndex));
        }

        public void onRewardVideoClick(String currentAdId, LtvBean bean, String sence, int autoGroup) {
            log("Reward ad clicked");
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
            // Uses the short overload, so no error code or message is written.
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskArray(bean, sence, autoGroup, 0, mLastShowIndex));
        }

        public void onRewardVideoClose(String currentAdId, LtvBean bean, String sence, int autoGroup) {
            log("Reward onRewardVideoClose");
            if (mActiveShowTraceId != null && !mActiveShowTraceId.isEmpty()) {
                AdNoImpressionTracker.get().onImpression(mActiveShowTraceId);
            }
            // openTime is only 0 before any show callback has set it. Setting it now makes the
            // duration 0, and the report then omits duration, since only positive values are
            // written.
            if (openTime == 0)
                openTime = ToolsUtil.getElapsedRealtime();
            long duration = ToolsUtil.getElapsedRealtime() - openTime;
            mCurrentRvStatus = 6;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClose();
            }

            // Closing a reward ad resets the splash manager's last-ad time.
            SplashManager.getInstance().resetLastAdTime();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskArray(bean, sence, autoGroup, duration, mLastShowIndex));
        }


        public void onAdUserLtv(LtvBean bean, int autoGroup) {
            log("Reward onAdUserLtv ");
            // The group number is written into the bean as a string tech value before forwarding
            // to AdsManager.
            bean.setTech(String.valueOf(autoGroup));

            AdsManager.instance().onUserLtvEvent(bean);
        }

    };

    /**
     * Load ids handed to showRV, checked by isOKState under CN configuration.
     */
    List<String> playAdsIdList = new ArrayList<>();

    /**
     * Minimal payload for click and close. It writes type, group, network, polymeric network, unit
     * id, a non-negative show index and a positive duration in seconds; 3450 ms becomes 3.45. The
     * object is added to the array last, so an exception yields "[]".
     */
    private String thinkingTaskArray(LtvBean bean, String scence, int autoGroup, long duration, int showIndex) {
        JSONArray taskArray = new JSONArray();
        JSONObject taskObject = new JSONObject();
        try {
            taskObject.put("ad_type", AdType);
            taskObject.put("tech", String.valueOf(autoGroup));
            if (!TextUtils.isEmpty(bean.getNetworkName()))
                taskObject.put("ad_network_name", bean.getNetworkName());//平台
            if (!TextUtils.isEmpty(bean.getPolymericNetwork()))
                taskObject.put("polymeric_network", bean.getPolymericNetwork());
            if (!TextUtils.isEmpty(bean.getAdUnitId())) taskObject.put("instance_id", bean.getAdUnitId());//广告id
            if (duration > 0) {
                float dur = duration / 1000.0F;
                taskObject.put("duration", dur);
            }
            if(showIndex >= 0){
                taskObject.put("ad_show_index", showIndex);
            }
            taskArray.put(taskObject);
        } catch (Exception e) {
        }
        return taskArray.toString();
    }

    /**
     * Full payload without a show index, used for request, load success and load failure. Empty
     * strings and non-positive eCPM are omitted. Any exception is swallowed before the object is
     * added, so the report becomes "[]".
     */
    private String thinkingTaskArray(LtvBean bean, String code, String msg, String scence, int autoGroup, long duration) {
        JSONArray taskArray = new JSONArray();
        JSONObject taskObject = new JSONObject();
        try {
            taskObject.put("ad_type", AdType);
            if (!TextUtils.isEmpty(bean.getMediationType())) taskObject.put("ad_name", bean.getMediationType());
            taskObject.put("tech", String.valueOf(autoGroup));
            if (!TextUtils.isEmpty(code)) taskObject.put("errorcode", code);
            if (!TextUtils.isEmpty(msg)) taskObject.put("msg", msg);

            if (!TextUtils.isEmpty(bean.getNetworkName()))
                taskObject.put("ad_network_name", bean.getNetworkName());
            if (!TextUtils.isEmpty(bean.getPolymericNetwork()))
                taskObject.put("polymeric_network", bean.getPolymericNetwork());
            if (!TextUtils.isEmpty(bean.getAdUnitId())) taskObject.put("instance_id", bean.getAdUnitId());
            if (!TextUtils.isEmpty(bean.getPlacementId())) taskObject.put("placement_id", bean.getPlacementId());

            if (!TextUtils.isEmpty(bean.getIsBid())) taskObject.put("is_bid", bean.getIsBid());
            if (!TextUtils.isEmpty(bean.getUserId())) taskObject.put("user_id", bean.getUserId());
            if (!TextUtils.isEmpty(bean.getLoadId())) taskObject.put("load_id", bean.getLoadId());
            if (bean.getEcpm() > 0) taskObject.put("ecpm", bean.getEcpm());
            if (bean.getPoll() >= 0) taskObject.put("poll", bean.getPoll());
            // The diff field is left out when it equals -9999.0.
            if (bean.getDiff() != -9999.0) taskObject.put("diff", bean.getDiff());
            if (!TextUtils.isEmpty(bean.getNetworkCode())) taskObject.put("network_code", bean.getNetworkCode());
            if (!TextUtils.isEmpty(bean.getNetworkMsg())) taskObject.put("network_msg", bean.getNetworkMsg());
            // Only for sigmob mediation: TransIdInfo from the extra args is copied as
            // transid_info.
            if (bean.getMediationType().equals("sigmob")) {
                Map<String, Object> otherArgs = bean.getOtherArgs();
                if (otherArgs != null) {
                    if (otherArgs.containsKey("TransIdInfo")) {
                        taskObject.put("transid_info", (String) otherArgs.get("TransIdInfo"));
                    }
                }
            }
            if (duration > 0) {
                float dur = duration / 1000.0F;
                taskObject.put("duration", dur);
            }
            if (!TextUtils.isEmpty(scence)) taskObject.put("scenes", scence);
            // Only for max mediation: ad_duration comes from the bean, or is 0 for flow ads.
            if (bean.getMediationType().equals("max")) {
                if (!mIsFlows) {
                    taskObject.put("ad_duration", bean.getAdDuration());
                } else {
                    taskObject.put("ad_duration", 0L);
                }
            }
            taskArray.put(taskObject);
        } catch (Exception e) {
        }
        return taskArray.toString();
    }


    /**
     * Same fields as the six-argument overload. In addition, ad_show_index is always written here,
     * even when negative; the five-argument overload writes it only when it is not negative.
     */
    private String thinkingTaskArray(LtvBean bean, String code, String msg, String scence, int autoGroup, long duration, int showIndex) {
        JSONArray taskArray = new JSONArray();
        JSONObject taskObject = new JSONObject();
        try {
            taskObject.put("ad_type", AdType);
            if (!TextUtils.isEmpty(bean.getMediationType())) taskObject.put("ad_name", bean.getMediationType());
            taskObject.put("tech", String.valueOf(autoGroup));
            if (!TextUtils.isEmpty(code)) taskObject.put("errorcode", code);
            if (!TextUtils.isEmpty(msg)) taskObject.put("msg", msg);

            if (!TextUtils.isEmpty(bean.getNetworkName()))
                taskObject.put("ad_network_name", bean.getNetworkName());
            if (!TextUtils.isEmpty(bean.getPolymericNetwork()))
                taskObject.put("polymeric_network", bean.getPolymericNetwork());
            if (!TextUtils.isEmpty(bean.getAdUnitId())) taskObject.put("instance_id", bean.getAdUnitId());
            if (!TextUtils.isEmpty(bean.getPlacementId())) taskObject.put("placement_id", bean.getPlacementId());

            if (!TextUtils.isEmpty(bean.getIsBid())) taskObject.put("is_bid", bean.getIsBid());
            if (!TextUtils.isEmpty(bean.getUserId())) taskObject.put("user_id", bean.getUserId());
            if (!TextUtils.isEmpty(bean.getLoadId())) taskObject.put("load_id", bean.getLoadId());
            if (bean.getEcpm() > 0) taskObject.put("ecpm", bean.getEcpm());
            if (bean.getPoll() >= 0) taskObject.put("poll", bean.getPoll());
            if (bean.getDiff() != -9999.0) taskObject.put("diff", bean.getDiff());
            if (!TextUtils.isEmpty(bean.getNetworkCode())) taskObject.put("network_code", bean.getNetworkCode());
            if (!TextUtils.isEmpty(bean.getNetworkMsg())) taskObject.put("network_msg", bean.getNetworkMsg());
            if (bean.getMediationType().equals("sigmob")) {
                Map<String, Object> otherArgs = bean.getOtherArgs();
                if (otherArgs != null) {
                    if (otherArgs.containsKey("TransIdInfo")) {
                        taskObject.put("transid_info", (String) otherArgs.get("TransIdInfo"));
                    }
                }
            }
            if (duration > 0) {
                float dur = duration / 1000.0F;
                taskObject.put("duration", dur);
            }
            if (!TextUtils.isEmpty(scence)) taskObject.put("scenes", scence);
            if (bean.getMediationType().equals("max")) {
                if (!mIsFlows) {
                    taskObject.put("ad_duration", bean.getAdDuration());
                } else {
                    taskObject.put("ad_duration", 0L);
                }
            }
            taskObject.put("ad_show_index", showIndex);
            taskArray.put(taskObject);
        } catch (Exception e) {
        }
        return taskArray.toString();
    }

    /**
     * Payload for the pre-show "ready" report. code and code_sdk are written only when subcode
     * differs from defaultCode. The object is appended after the try block, so an exception still
     * reports whatever fields were added before it.
     */
    private String thinkingTaskArray(String code, int subcode, String catogary, String scence, int showIndex) {
        JSONArray taskArray = new JSONArray();
        JSONObject taskObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(code)) taskObject.put("errorcode", code);
            if (subcode != defaultCode) {
                taskObject.put("code", subcode);
                taskObject.put("code_sdk", String.valueOf(subcode));
            }
            if (!TextUtils.isEmpty(catogary)) taskObject.put("tech", catogary);
            if (!TextUtils.isEmpty(scence)) taskObject.put("scenes", scence);

            taskObject.put("ad_type", AdType);
            taskObject.put("ad_show_index", showIndex);
        } catch (Exception e) {
            log("ThinkingTaskArgs == Extension parameter exception");
        }
        taskArray.put(taskObject);
        return taskArray.toString();
    }
}
