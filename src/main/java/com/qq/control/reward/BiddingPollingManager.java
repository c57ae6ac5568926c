/*
 * Runs a singleton reward-video loader with two RvPollingWrapper slots: S0, reloaded at a group
 * chosen by eCPM, and S6, fixed at group 6. init must run first, because it builds both slots, the
 * main-thread Handler and the group thresholds read from remote config. loadReward starts both
 * slots, and their load listeners drive the iRunInWhere state machine. That machine maps eCPM to a
 * group with getVaule, picks the next group with ClcWhichGroup, and schedules further rounds
 * through Handler messages until group 1 is reached or the TIMER_MAX budget runs out. showRv plays
 * the slot with the higher eCPM, reports the outcome and, on open or failure, resets state and
 * starts a new cycle.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.worker.AppWorkManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its state lives in the single instance from getInstance and is shared by the Handler callback
 * and the listener fields declared below.
 */
public class BiddingPollingManager extends AdParams implements IRvCommon {

    //组的Key
    public static final String SDK_CFG_REWARD_GROUP_INFO = "sdk_cfg_reward_group_info";
    public static final String SDK_BIDDING_POLLIING = "sdk_bidding_polliing";
    /**
     * Handler message code for one scheduled advanced polling round; TimerStart posts it and
     * TimerStop removes it.
     */
    public static final int SDK_REWARD_LOOP_PRO_CODE = 1111;

    /**
     * Message code for the one-second retry that checks whether the S6 load has finished;
     * TimerWaitS6Start posts it and TimerWaitS6Stop removes it.
     */
    public static final int SDK_REWARD_WAIT_S6_CODE = 1112;

    /**
     * Lower eCPM bounds for groups S6 to S2, in ascending order. getVaule tests them from S2
     * downward, so a value at or above group_S2 is group 1 and a value below group_S6 is group 6.
     */
    private int group_S6 = 20;
    private int group_S5 = 50;
    private int group_S4 = 100;
    private int group_S3 = 300;
    private int group_S2 = 500;

    /**
     * Current phase of the polling state machine; the listeners branch on it, and ClcWhichGroup
     * turns it into the group to load.
     */
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;
    private RewardAdLoadListener mLoadCallBack;
    private RewardVideoStateListener mRewardVideoStateCallBack;

    /**
     * Last load outcome from either slot. It stays LAST_DEFAULT until the first result arrives,
     * and getErrorCode uses that to tell 3110 from 3113.
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;

    /**
     * S0 slot, reloaded at a computed group; rvWrapper6 is always loaded at group 6.
     */
    private RvPollingWrapper rvWrapper0;
    private RvPollingWrapper rvWrapper6;
    /**
     * Set by init; loadReward, showRv and the advanced load only do their work when it is true.
     */
    private boolean mInitAdStates;
    /**
     * Group last chosen by ClcWhichGroup; it keeps its old value when the current phase has no
     * case there.
     */
    private int iRunWhichGroup = -1;
    /**
     * Seconds between advanced polling rounds, multiplied by 1000 in TimerStart.
     */
    private long loopInterval = 5;

    /**
     * Activity from the latest loadReward call, held weakly; the delayed reloads load against it.
     */
    private WeakReference<Activity> mRefAct;
    private Handler mHandler;
    /**
     * Elapsed-realtime milliseconds of the last accepted showRv, used for the one-second throttle.
     */
    private long lastShowTime = 0L;
    /**
     * Phase values for iRunInWhere. DIP is the first load at group 0, DIP_REAL is a reload at the
     * group of the best eCPM, LOOP_PRO is the repeated climb toward higher groups, PLAYING is set
     * while showing, and NO_ADS is set when a show fails while a load is still pending.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_DIP_REAL = 2;
        private static final int RunInWhere_LOOP = 3;
        private static final int RunInWhere_LOOP_REAL = 4;
        private static final int RunInWhere_LOOP_PRO = 5;

        private static final int RunInWhere_PLAYING = 100;
        private static final int RunInWhere_NO_ADS = 101;
    }

    /**
     * eCPM of S0 when its latest load finished; LOOP_PRO restarts from this value after a DIP_REAL
     * round.
     */
    private double adDIPECpm = 0f;

    /**
     * Reference eCPM for LOOP_PRO. A value of -1 makes ClcWhichGroup pick group 6, and any other
     * value picks one group above the value's own group.
     */
    private double adLoopProECpm = 0f;

    /**
     * Cache of the larger of the two slots' eCPM, refreshed on each getAdRvMaxECpm call.
     */
    private double adRvMaxECpm = 0f;

    public static BiddingPollingManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches OmHolder, and JVM class
     * initialisation makes sure only one is created.
     */
    private static final class OmHolder {
        private static final BiddingPollingManager INSTANCE = new BiddingPollingManager();
    }

    /**
     * TIMER_MAX is the round budget per cycle (remote sdk_cfg_loop_poll_times, default 5), and
     * iTimerRunWhere counts down from it in TimerStart. DELAY_TIME is the delay, in seconds,
     * before a posted load runs.
     */
    private int TIMER_MAX = 5;
    private int DELAY_TIME = 0;
    private int iTimerRunWhere = -1;


    /**
     * mAdIsLoading is true from the start of a load until either slot reports a result; bLoop
     * decides whether TimerStart schedules anything.
     */
    private boolean mAdIsLoading = false;
    private boolean bLoop = true;


    public void setIsRvLoop(boolean b) {
        bLoop = b;
    }

    @Override
    public void init() {
        setAdType("reward");

        //初始化广告单元-S0组
        String adKeyWaterfallsFlow = Util_CommPrefers.getAdRewardId1();

        // Both slots are built from stored unit ids: S0 uses the first reward id and S6 the
        // second.
        rvWrapper0 = new RvPollingWrapper(adKeyWaterfallsFlow,true,false);
        rvWrapper0.setFlag("0");

        //初始化广告单元-S6组
        String adKeyWaterfallsFlow6 = Util_CommPrefers.getAdRewardId2();
        rvWrapper6 = new RvPollingWrapper(adKeyWaterfallsFlow6,true,false);
        rvWrapper6.setFlag("6");


        adDIPECpm = 0f;
        // New cycles begin in DIP, so the first loadReward loads S0 at group 0.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        // The Handler is created once and bound to the main looper, so repeated init calls reuse
        // it along with its queued messages.
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case SDK_REWARD_LOOP_PRO_CODE:
                            log("Reward advanced polling task in progress...");
                            postDelayedAdvancedLoadAd();
                            break;
                        case SDK_REWARD_WAIT_S6_CODE:
                            log("Reward S0 no ads, waiting for S6 result task in progress...");
                            S0NoAdTask();
                            break;
                    }
                    // Returning false lets the Handler's own handleMessage run too; the message
                    // needs no further handling here.
                    return false;
                }
            });
        //激励视频
        mInitAdStates = true;


        // Group thresholds come from remote JSON keyed S6 to S2. A missing key falls back to its
        // default, and JSON that fails to parse leaves all five values unchanged.
        String valueRewardGroup = QQSDKInit.instance().getRemoteValue(SDK_CFG_REWARD_GROUP_INFO);
        if (QQSDKInit.instance().checkReady(valueRewardGroup)) {
            try {
                JSONObject jsonObject = new JSONObject(valueRewardGroup);

                group_S6 = jsonObject.optInt("S6",20);
                group_S5 = jsonObject.optInt("S5",50);
                group_S4 = jsonObject.optInt("S4",100);
                group_S3 = jsonObject.optInt("S3",300);
                group_S2 = jsonObject.optInt("S2",500);

                log("Reward WaterfallsFlowRvManager reward ad config configuration " +
                " group_S6 = "+group_S6+" group_S5 = "+group_S5+" group_S4 = "+
                        group_S4+" group_S3 = "+group_S3+" group_S2 = "+group_S2);
            } catch (Exception ignored) {
            }
        }

        log("Reward WaterfallsFlowRvManager reward ad config configuration " +
         " = "+valueRewardGroup);



        //sdk_cfg_loop_poll_times  循环轮询最大次数
        String value2 = QQSDKInit.instance().getRemoteValue("sdk_cfg_loop_poll_times");
        // A non-numeric value keeps the previous TIMER_MAX; the counter is then reset to it.
        if (QQSDKInit.instance().checkReady(value2)) {
            try {
                TIMER_MAX = Integer.parseInt(value2);
            } catch (NumberFormatException ignored) {
            }
            Util_Loggers.LogE("Reward sdk_cfg_loop_poll_times   Maximum polling times ============"+iTimerRunWhere);
        }
        // Starting the counter at TIMER_MAX gives the first LOOP_PRO cycle its full budget.
        iTimerRunWhere = TIMER_MAX;

    }

    @Override
    public void loadReward(Activity context, RewardAdLoadListener callBack) {

        // Set before any check, so showRv treats a failed show as NO_ADS while this round is
        // pending.
        mAdIsLoading = true;
        mLoadCallBack = callBack;
        if (mInitAdStates){
            AppWorkManager.instance().startRvWorkManager(context);

            mRefAct = new WeakReference<>(context);

            if (rvWrapper0 != null && rvWrapper6 != null) {

                rvWrapper0.clearRv();
                // S0's group follows the phase: 0 in DIP and NO_ADS, and the group of the best
                // cached eCPM in DIP_REAL. For example, in LOOP_PRO with adLoopProECpm 120 and
                // default thresholds, getVaule gives 3 and ClcWhichGroup returns 2.
                double ecpm = getAdRvMaxECpm();
                iRunWhichGroup = ClcWhichGroup(ecpm);
                rvWrapper0.setAdsGroup(iRunWhichGroup);
                rvWrapper0.loadRewardVideo(context, rewardAdLoadListener);

                // S6 is reloaded in parallel at group 6 every time, and its result is what
                // S0NoAdTask waits for.
                rvWrapper6.clearRv();
                rvWrapper6.setAdsGroup(6);
                rvWrapper6.loadRewardVideo(context, rewardAdLoadListener6);

            } else {

                Util_Loggers.LogE("Should not enter this judgment..");
            }

        }else {

            Util_Loggers.LogE("Should not enter this judgment..mInitAdStates == false");
        }
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener callBack) {
        // Replaces the callback that both slots' load results are forwarded to.
        mLoadCallBack = callBack;
    }

    @Override
    public void setAdAutoLoaded(boolean isAutoLoaded) {

    }

    @Override
    public boolean ismAdAutoLoaded() {
        // Always reports auto loading as on; setAdAutoLoaded does not change this.
        return true;
    }

    @Override
    public int showRv(Activity context, String where, RewardVideoStateListener callBack) {

        Util_Loggers.LogE("Reward ad triggered...");
        // One show index ties this call's trigger report to its ready report.
        int identifier = AdsManager.nextRewardShowIndex();
        mRewardVideoStateCallBack = callBack;

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", AdType);
            jsonObject.put("scenes", where);
            jsonObject.put("ad_show_index", identifier);
            jsonArray.put(jsonObject);
            AdsManager.instance().baseReport("task",
                    "trigger",true,jsonArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads"," msg ===== "+e.getMessage());
        }


        int state;
        if (mInitAdStates){
            //增加播放接口,最小相隔时间控制
            long currentTimeMillis = ToolsUtil.getElapsedRealtime();
            // A call less than 1000 ms after the last accepted one returns 3199 without updating
            // lastShowTime, so the window is measured from the last call that got through.
            if ((currentTimeMillis - lastShowTime) < 1000L) {
                state = 3199;
                Util_Loggers.LogE("Request frequent...3199");
            }else {
                lastShowTime = currentTimeMillis;
                // Pending rounds are cancelled and the counter reset. The phase becomes PLAYING,
                // so the phase branches in the load listeners do nothing while the ad is up.
                TimerStop();
                iRunInWhere = RunInWhere.RunInWhere_PLAYING;

                RvPollingWrapper wrapper = clcWhoToShow();

                int tempState;
                tempState = wrapper.showRewardVideo(context, where, rewardVideoStateListener);
                // On success the method returns 1 at once and sends no ready report.
                if (tempState == 1) {

                    return 1;
                }

                // The failed slot's status becomes an error code. The phase then becomes NO_ADS if
                // a load is still pending, or returns to DIP otherwise, and a new cycle is posted.
                state = getErrorCode(wrapper);
                if (mAdIsLoading) {
                    iRunInWhere = RunInWhere.RunInWhere_NO_ADS;
                } else {
                    iRunInWhere = RunInWhere.RunInWhere_DIP;
                }
                Util_Loggers.LogE("Reward readyfalse I need to load " + iRunInWhere);
                postDelayedLoadAd();
            }
        } else {
            // 3100 is returned when init has not run.
            state = 3100;
        }
        //失败

        JSONArray jsonArray1 = new JSONArray();
        // Every outcome other than 1, including 3199 and 3100, is reported as ready=false with its
        // code.
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("ad_type", AdType);
            jsonObject1.put("tech", "");
            jsonObject1.put("code", state);
            jsonObject1.put("code_sdk", String.valueOf(state));
            jsonObject1.put("ad_show_index", identifier);
            jsonArray1.put(jsonObject1);
            AdsManager.instance().baseReport("task",
                    "ready",false,jsonArray1.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads"," msg 215 ===== "+e.getMessage());
        }


        return state;


    }

    @Override
    public void destroyRewardAdListeners() {
        mLoadCallBack = null;
        mRewardVideoStateCallBack = null;
    }

    @Override
    public double getAdRvMaxECpm() {
        // If either slot is missing, the last cached value is returned, which is 0 before any
        // load.
        if (rvWrapper0 != null && rvWrapper6 != null) {
            adRvMaxECpm = Math.max(rvWrapper0.ecpm(),rvWrapper6.ecpm());
        }
        return adRvMaxECpm;
    }


    @Override
    public void setRewardPlatformCode(String platformCode) {

    }

    @Override
    public boolean ismRvLoadStates() {
        // Readiness reflects only the S0 slot.
        if (rvWrapper0 == null) return false;
        return rvWrapper0.isOKState();
    }


    private int getErrorCode(RvPollingWrapper wrapper) {
        //        "3101":"广告自动模式下聚合反查用户自定义的广告未完成初始化",
//                "3110":"广告初始化触发了并且未完成未请求过第一次的时候显示广告",
//                "3113":"广告初始化触发了并且未完成。并且，初始化之前和之后，使用立即加载且还未完成",
//                "3120":"广告正在播放，不能play",
//                "3130":"广告请求过于频繁",
//                "3140":"自动模式-命中已加载，但是实际未加载成功",
//                "3150":"自动模式-命中加载失败",
//                "3199":"播放请求过于频繁，上次请求后的1秒内无法再次请求",
//                "3190":"未知原因，请查看log",
        int state;
        // Maps the slot's status code to a public error code. Status 2 gives 3110 before any load
        // result has been seen and 3113 after, and an unknown status gives 3190.
        switch (wrapper.status()) {
            case 1: {
                state = 3101;
                log("In auto mode, aggregation not completed initialization");
            }
            break;
            case 2: {
                if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                    state = 3110;
                    log("First reward ad requesting");
                } else {
                    state = 3113;
                }
            }
            break;
            case 3: {
                state = 3140;
                //加载完成，但是没有显示
//             广告自动模式-命中已加载，但是实际未加载成功
                log("Aggregated ads loaded successfully, actual isReady is false");
            }
            break;
            case 4: {
                state = 3150;
                log("Aggregated ads just failed to load, ad not filled");
            }
            break;
            case 5: {
                state = 3120;
                log("Reward ad is playing");
            }
            break;
            case 6: {
                state = 3130;
                log("Request too frequent, reward ad hasn't initiated new request");
            }
            break;
            default: {
                state = 3190;
            }
            break;
        }
        return state;
    }

    private RvPollingWrapper clcWhoToShow(){
        if (rvWrapper0 != null && rvWrapper6 != null) {
            double ecpm1 = rvWrapper0.ecpm();
            double ecpm2 = rvWrapper6.ecpm();
            // The slot with the higher eCPM wins, and a tie goes to S0; if a slot is missing, S0
            // is returned.
            return ecpm1>=ecpm2?rvWrapper0:rvWrapper6;
        }
        else {
            return rvWrapper0;
        }
    }

    private boolean mS6AdIsLoadComplete = false;
    private boolean mS6HasAd = false;

    //S0无广告的处理逻辑
    private void S0NoAdTask() {

        // Runs after S0 reports no fill. If S6 has already answered, the climb starts now;
        // otherwise the check is retried every second through SDK_REWARD_WAIT_S6_CODE.
        if (mS6AdIsLoadComplete) {
            //如果S6加载结果已经返回，则视为执行S6结果返回的任务队列
            iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
            iTimerRunWhere = TIMER_MAX;
            TimerWaitS6Stop();
            if (!mS6HasAd) {
                // -1 makes ClcWhichGroup choose group 6, so the next round reloads the S6 slot.
                adLoopProECpm = -1;
                Util_Loggers.LogE("Reward S0 no ads, start advanced polling from S6...");
                TimerStart();
            } else {
                // group_S6-1 sits just under the S6 threshold (19 by default), so getVaule gives 6
                // and ClcWhichGroup steps up to group 5 for S0.
                adLoopProECpm = group_S6-1;
                Util_Loggers.LogE("Reward got S6 result and has ads, start polling advanced task...adLoopProECpm = " + adLoopProECpm);
                TimerStart();
            }
        } else {
            //如果S6尚未加载结果返回，则继续等待返回
            Util_Loggers.LogE("Reward S0NoAdTask enable S6...");
            TimerWaitS6Start();
        }
    }

    /**
     * Called when a new cycle starts, so the previous cycle's S6 result is not reused.
     */
    private void resetS6Status() {
        mS6HasAd = false;
        mS6AdIsLoadComplete = false;
    }

    //====================循环轮询
    private void TimerStop() {
        Util_Loggers.LogE("Reward stop advanced polling..");
        // Reset to the full budget so the next TimerStart begins a fresh count.
        iTimerRunWhere = TIMER_MAX;
        if (mHandler != null)
        mHandler.removeMessages(SDK_REWARD_LOOP_PRO_CODE);
    }

    /**
     * 停止等待S6的结果返回.
     */
    private void TimerWaitS6Stop() {
        Util_Loggers.LogE("Reward stop waiting for S6 load result..");
        if (mHandler != null)
        mHandler.removeMessages(SDK_REWARD_WAIT_S6_CODE);
    }

    /**
     * 等待S6的结果返回.
     */
    private void TimerWaitS6Start() {
        Util_Loggers.LogE("Reward waiting for S6 load result..");
        // Removing first keeps only one wait pending. mHandler is used here without a null check,
        // so init must have run.
        mHandler.removeMessages(SDK_REWARD_WAIT_S6_CODE);
        mHandler.sendEmptyMessageDelayed(SDK_REWARD_WAIT_S6_CODE, 1000);
    }

    private void TimerStart() {
        // With looping disabled, neither the counter nor the phase changes.
        if (!bLoop) {
            Util_Loggers.LogE("Reward advanced polling not enabled!");
            return;
        }
        // The counter is decremented before the check. With TIMER_MAX 5 it goes 4, 3, 2, 1, 0,
        // scheduling five rounds; the sixth call drops it to -1 and sets the phase to STOP.
        iTimerRunWhere = iTimerRunWhere - 1;
        if (iTimerRunWhere < 0) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            log("Reward Waterfall polling ended...");
            return;
        }
        Util_Loggers.LogE("Reward start advanced polling..");
        log("Reward current polling times  = " + iTimerRunWhere + " Current cached max eCpm = " + getAdRvMaxECpm());
        mHandler.removeMessages(SDK_REWARD_LOOP_PRO_CODE);
        // Each round fires after loopInterval seconds (5000 ms by default) and replaces any round
        // still queued.
        mHandler.sendEmptyMessageDelayed(SDK_REWARD_LOOP_PRO_CODE, loopInterval * 1000);
    }

    /**
     * Listener for the S0 slot: it records the outcome, forwards it to mLoadCallBack, then
     * advances the state machine according to the phase.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
        @Override
        public void onLoaded(LtvBean ltvBean, int code) {
            Util_Loggers.LogE("Reward S0 loaded successfully: "+ltvBean.toString());

            mAdLastRvStatus = AdLastStatus.LAST_LOADED;

            mAdIsLoading = false;

            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(ltvBean, code);
            }
            // adDIPECpm is refreshed on every S0 load, before the phase switch reads it.
            adDIPECpm = rvWrapper0.ecpm();
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP:
                        // In DIP only code 0 moves on. Groups 1 to 5 trigger one DIP_REAL reload,
                        // and group 6 goes straight to LOOP_PRO. For example, if the best cached
                        // eCPM is 120 with default thresholds, S0 is reloaded at group 3.
                        if (code == 0) {
                            int inGroup = getVaule(adDIPECpm);
                            if (0 < inGroup && inGroup < 6) {
                                iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                                postDelayedAdvancedLoadAd();
                            }else if (inGroup == 6){
                                //如果是S6，则进入循环队列
                                iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                                adLoopProECpm = rvWrapper0.ecpm();
                                iTimerRunWhere = TIMER_MAX;
                                TimerStart();
                            }

                        }
                    break;
                case RunInWhere.RunInWhere_DIP_REAL:
                    Util_Loggers.LogE("Reward S0 loaded successfully, current status is: RunInWhere_DIP_REAL");
                    // After the DIP_REAL reload, reaching group 1 ends polling; otherwise LOOP_PRO
                    // starts from adDIPECpm with a fresh budget.
                    adLoopProECpm = ltvBean.getEcpm();
                    int inGroup = getVaule(adLoopProECpm);
                    //如果已是最高组S1，则结束广告轮询业务，否则继续循环轮询任务
                    if (inGroup == 1) {
                        TimerStop();
                    } else {
                        iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                        adLoopProECpm = adDIPECpm;
                        iTimerRunWhere = TIMER_MAX;
                        TimerStart();
                    }
                    break;
                case RunInWhere.RunInWhere_LOOP_PRO:
                    Util_Loggers.LogE("Reward S0 loaded successfully, current status is: RunInWhere_LOOP_PRO");
                    // In LOOP_PRO the better of the two slots decides: group 1 stops polling, and
                    // any other group spends another round.
                    adLoopProECpm = getAdRvMaxECpm();
                    inGroup = getVaule(adLoopProECpm);
                    if (inGroup == 1) {
                        TimerStop();
                    } else
                        TimerStart();
                    break;
            }
        }

        @Override
        public void onLoadFailed(String s, int code) {
            Util_Loggers.LogE("Reward S0 loading failed: "+s);
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;

            mAdIsLoading = false;
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(s, code);
            }
            // A failed DIP_REAL reload falls back to LOOP_PRO from the first result's eCPM; in
            // LOOP_PRO a failure spends another round.
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP_REAL:
                    iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                    iTimerRunWhere = TIMER_MAX;
                    adLoopProECpm = adDIPECpm;
                    Util_Loggers.LogE("Reward S0 onLoadFailed: RunInWhere_DIP_REAL");
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_LOOP_PRO:
                    Util_Loggers.LogE("Reward S0 onLoadFailed: RunInWhere_LOOP_PRO");
                    TimerStart();
                    break;
            }
            // On code 0, if S6 has already answered, S0NoAdTask resets the counter and its
            // TimerStart replaces any round queued above. Otherwise a one-second wait for S6 is
            // queued alongside that round.
            if (code == 0) {
                // 如果有S6并且任务执行完成，则直接进入轮询阶段否则，等待TimerWaitS6,S6加载结果返回.
                if (mS6AdIsLoadComplete) {
                    S0NoAdTask();
                } else {
                    TimerWaitS6Start();
                }
            }
        }
    };


    /**
     * Listener for the S6 slot. Its results set the flags that S0NoAdTask reads, and a failure
     * also advances DIP_REAL or LOOP_PRO the same way an S0 failure does.
     */
    RewardAdLoadListener rewardAdLoadListener6 = new RewardAdLoadListener() {
        @Override
        public void onLoaded(LtvBean ltvBean, int code) {
            Util_Loggers.LogE("Reward S6 loaded successfully: "+ltvBean.toString());

            mAdLastRvStatus = AdLastStatus.LAST_LOADED;

            mAdIsLoading = false;

            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(ltvBean, code);
            }
            // An S6 success only records the result; the state machine picks it up later through
            // S0NoAdTask.
            mS6AdIsLoadComplete = true;
            mS6HasAd = true;
        }

        @Override
        public void onLoadFailed(String s, int code) {
           Util_Loggers.LogE("Reward S6 loading failed: "+s);
           mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;

           mAdIsLoading = false;

           if (mLoadCallBack != null)
            mLoadCallBack.onLoadFailed(s,code);

           mS6AdIsLoadComplete = true;
           mS6HasAd = false;
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP_REAL:
                    iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                    iTimerRunWhere = TIMER_MAX;
                    adLoopProECpm = adDIPECpm;
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_LOOP_PRO:
                    TimerStart();
                    break;
            }

        }

    };


    /**
     * Forwards playback events to the caller's listener and starts a new cycle when the ad opens
     * or fails.
     */
    RewardVideoStateListener rewardVideoStateListener = new RewardVideoStateListener() {
        @Override
        public void onOpen() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onOpen();
            }


            // isAdShowLoad starts true and this class never changes it, so the next cycle starts
            // when the ad opens rather than when it closes.
            if (isAdShowLoad)loadNextAd();

        }

        @Override
        public void onPlayFailed(String code) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onPlayFailed(code);
            }
            // A failed play starts a new cycle from DIP.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadNextAd();
        }

        @Override
        public void onClick() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClick();
            }
        }

        @Override
        public void onComplete(String s) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onComplete(s);
            }
        }

        @Override
        public void onUserRewarded(String s) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onUserRewarded(s);
            }
        }

        @Override
        public void onClose() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClose();
            }
            Util_Loggers.LogE("Reward ad closed");
            // Reloads on close only when isAdShowLoad is false, so one show never starts two
            // cycles.
            if (!isAdShowLoad)loadNextAd();
        }
    };

    /**
     * Starts a fresh cycle: it clears both timers, forgets the last S6 result, returns to DIP and
     * posts a full two-slot load.
     */
    private void loadNextAd() {
        TimerStop();
        TimerWaitS6Stop();
        resetS6Status();
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        postDelayedLoadAd();
    }

    /**
     * In LOOP_PRO, groups 2 to 6 step up one group and group 1 stays 1. Phases with no case here,
     * such as PLAYING or STOP, return the previous iRunWhichGroup unchanged.
     */
    private int ClcWhichGroup(double ecpm) {
        switch (iRunInWhere) {
            case RunInWhere.RunInWhere_DIP:
                iRunWhichGroup = 0;
                break;
            case RunInWhere.RunInWhere_DIP_REAL:
                iRunWhichGroup = getVaule(ecpm);
                break;
            case RunInWhere.RunInWhere_LOOP:
                iRunWhichGroup = 0;
                break;
            case RunInWhere.RunInWhere_LOOP_PRO:
                // An exact -1 is the no-S6-ad marker set in S0NoAdTask.
                if (adLoopProECpm == -1){
                    iRunWhichGroup = 6;
                }else {
                    iRunWhichGroup = getVaule(adLoopProECpm);
                    if (1 < iRunWhichGroup && iRunWhichGroup <= 6)
                        iRunWhichGroup = iRunWhichGroup - 1;
                }
                break;
            case RunInWhere.RunInWhere_NO_ADS:
                iRunWhichGroup = 0;
                break;
        }
        return iRunWhichGroup;
    }

    /**
     * Returns group 1 to 6 by the first threshold met, testing from the top. With default
     * thresholds, 500 gives 1, 299.9 gives 3, 20 gives 5 and 19.9 gives 6.
     */
    private int getVaule(double value) {

        if (value >= group_S2) return 1;

        if (group_S3 <= value)return 2;

        if (group_S4 <= value)return 3;

        if (group_S5 <= value)return 4;

        if (group_S6 <= value)return 5;

        return 6;
    }

    /**
     * Decides whether the next cycle begins on onOpen (true) or onClose (false).
     */
    private boolean isAdShowLoad = true;

    /**
     * Each call posts to a new main-looper Handler, so removeMessages on mHandler cannot cancel
     * it. With DELAY_TIME 0 it runs on the next turn of the main loop.
     */
    private void postDelayedLoadAd() {
        Util_Loggers.LogE("Reward start re-loading a new round");
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reloads against the Activity from the last loadReward with a null
                        // listener, so mLoadCallBack stays cleared for later rounds until a
                        // listener is set again.
                        loadReward(mRefAct.get(), null);
                    }
                }, this.DELAY_TIME * 1000);
    }

    /**
     * Runs one advanced round that reloads only one slot: S6 when ClcWhichGroup returns 6,
     * otherwise S0 at the chosen group.
     */
    private void postDelayedAdvancedLoadAd() {
        Util_Loggers.LogE("Reward start advanced polling loading");
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set to loading so that a show attempt during this round ends in NO_ADS.
                        mAdIsLoading = true;
                        if (mInitAdStates){
                            if (rvWrapper0 != null) {
                                double ecpm = getAdRvMaxECpm();
                                //配置广告阶层组
                                iRunWhichGroup = ClcWhichGroup(ecpm);
                                if (iRunWhichGroup == 6){
                                    rvWrapper6.clearRv();
                                    rvWrapper6.setAdsGroup(6);
                                    rvWrapper6.loadRewardVideo(mRefAct.get(), rewardAdLoadListener6);
                                }else {
                                    rvWrapper0.clearRv();
                                    rvWrapper0.setAdsGroup(iRunWhichGroup);
                                    rvWrapper0.loadRewardVideo(mRefAct.get(), rewardAdLoadListener);
                                }

                            }
                            else {

                                Util_Loggers.LogE("Reward should not enter this judgment..");
                            }

                        }else {

                            Util_Loggers.LogE("Reward should not enter this judgment..mInitAdStates == false");
                        }
                    }
                }, this.DELAY_TIME * 1000);
    }
}
