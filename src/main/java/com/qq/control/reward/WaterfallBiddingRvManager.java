/*
 * Manages a list of rewarded-video wrappers as a waterfall of groups, one per ad unit id read at
 * init, where a wrapper's list index is also its group number. The state field iRunInWhere decides
 * where each load goes: a DIP load always uses group 0. If that load fails, or its eCPM is at
 * least the lowest loaded eCPM, the state moves to DIP_REAL and a second load goes to a group
 * chosen from the highest loaded eCPM and a configurable range table. showRv plays the loaded
 * wrapper with the highest eCPM, reports trigger and ready events, and returns a result code;
 * closing or failing playback restarts the cycle at group 0. init must run first, or loads are
 * skipped and showRv returns 3100.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.os.Looper;

import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.Util_Handler;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallBiddingRvManager extends AdParams implements IRvCommon {

    /**
     * Weak so the singleton does not keep an activity alive; reloads started from callbacks take
     * the activity from here, so it can be null after that activity is collected.
     */
    private WeakReference<Activity> mRefAct;

    /**
     * Set only when init found a '#'-separated id list; loadReward and showRv do nothing but
     * report while it is false.
     */
    private boolean mInitAdStates;
    /**
     * Outside listeners that callbacks are forwarded to; internal reloads pass null to loadReward,
     * which overwrites mLoadCallBack, so only the first load outcome after an outside loadReward
     * reaches that caller.
     */
    private RewardAdLoadListener mLoadCallBack;
    private RewardVideoStateListener mRewardVideoStateCallBack;

    /**
     * Index i holds the wrapper for the i-th configured id, and loadReward sets its group to i, so
     * group numbers and list indexes are interchangeable.
     */
    private List<RvWrapper> mRvWrapperList = new ArrayList();
    /**
     * The wrapper most recently handed a load; onLoaded reads its eCPM.
     */
    private RvWrapper nowLoadRV;
    private Map<String, Integer> map = new HashMap<>();

    /**
     * 当前组ID
     */
    private int iRunWhichGroup = 0;
    /**
     * 0停止 1没有播放依赖请求， 2没有播放依赖请求成功，3没有播放轮询中， 100播放中   101暂无广告播放，请稍后再试
     */
    private int iRunInWhere = 0;
    /**
     * 是否重复轮询,  在没有广告push情况下
     */
    private boolean bLoop = false;

    /**
     * 二类插屏、二类激励都是否做展示
     */
    private boolean mIsMixInter = false;

    /**
     * Gates TimerStart: with looping off it returns before touching the poll counter.
     */
    public void setIsRvLoop(boolean bLoop) {
        this.bLoop = bLoop;
    }

    public void setIsMixInter(boolean mixInter) {
        this.mIsMixInter = mixInter;
    }

    /**
     * Never set to false within this class, so getLoadRvInstance always picks by group.
     */
    private boolean b2Waterfall = true;

    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call and class
     * initialisation makes that creation happen once.
     */
    private static final class OmHolder {
        private static final WaterfallBiddingRvManager INSTANCE = new WaterfallBiddingRvManager();
    }

    public static WaterfallBiddingRvManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Elapsed-realtime milliseconds of the last show that passed the one-second throttle.
     */
    private long lastShowTime = 0;
    /**
     * eCPM of the latest finished load, reset to 0 when a load fails.
     */
    private double adDIPECpm = 0.00f;
    private double adRvMaxECpm = 0.00f;

    /**
     * Number of scheduled polls allowed per cycle; TimerStop refills iTimerRunWhere from it, and
     * init may replace it from remote config.
     */
    private int TIMER_MAX = 5;
    /**
     * Remaining poll count; -1 until init copies TIMER_MAX into it.
     */
    private int iTimerRunWhere = -1;
    /**
     * Poll delay in seconds; TimerStart multiplies it by 1000 for postDelayed.
     */
    private int postDelayTime = 10;

    /**
     * True from a loadReward call until its listener reports loaded or failed; showRv uses it to
     * pick NO_ADS over DIP.
     */
    private boolean mAdIsLoading = false;

    /**
     * Outcome of the most recent load; getErrorCode only distinguishes "nothing finished yet" from
     * any finished load.
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;

    @Override
    public void init() {

        setAdType("reward");

        // Ids are only accepted as a '#'-separated string; a single id without '#' takes the error
        // branch and leaves the manager uninitialised.
        String rewardIdAll = Util_CommPrefers.getAdRewardId3();
        if(rewardIdAll.contains("#") ){
            // String.split drops trailing empty strings, so "a#b#" yields two wrappers and "a#"
            // yields one.
            String[] rewardIDList = rewardIdAll.split("#");
            if (rewardIDList.length > 0) {
                int i = 0;
                for (String id : rewardIDList
                     ) {
                    RvWrapper rvWrapper = new RvWrapper(id,true,false);
                    // The flag is the list index as text; loadReward parses it back to set the
                    // wrapper's group.
                    rvWrapper.setFlag(""+i);
                    mRvWrapperList.add(rvWrapper);
                    i++;
                }
            }
            // The first load after init is a DIP load, which always targets group 0.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            adDIPECpm = 0.00f;
            // 在轮询的时候 ，使用mHandler
            mHandler = new Util_Handler.HandlerHolder(null, Looper.getMainLooper());
            mInitAdStates = true;

            String dataStr5 = QQSDKInit.instance().getRemoteValue("sdk_cfg_loop_times");
            if (QQSDKInit.instance().checkReady(dataStr5) ) {
                TIMER_MAX = Integer.parseInt(dataStr5);
                Util_Loggers.LogE("sdk_loop_maxTime   Maximum polling times ============" + iTimerRunWhere);
            }
            // Arms the poll counter with the possibly remote-overridden maximum.
            iTimerRunWhere = TIMER_MAX;
            String dataStr6 = QQSDKInit.instance().getRemoteValue("sdk_cfg_delay_time");
            if (QQSDKInit.instance().checkReady(dataStr6) ) {
                // Read as seconds; see TimerStart.
                postDelayTime = Integer.parseInt(dataStr6);
                log("topon polling load interval time ============" + postDelayTime);
            }

        }else{
            Util_Loggers.LogE( "Ad placement configuration error, please check.");
        }

    }

    /**
     * Starts one load on the wrapper picked for the current state and group, always with the
     * internal listener, whose result may chain another load.
     */
    @Override
    public void loadReward(final Activity activity, RewardAdLoadListener callBack) {
        // Set before the init check, so an uninitialised manager reports loading with no load
        // running.
        mAdIsLoading = true;
        this.mLoadCallBack = callBack;

        if (mInitAdStates) {
            // Replaced on every call, including internal reloads that pass the remembered activity
            // back in.
            mRefAct = new WeakReference<>(activity);

            // Chooses by iRunInWhere: group 0 for DIP, LOOP and NO_ADS, a range-based group for
            // DIP_REAL and LOOP_REAL, and the previous group otherwise.
            nowLoadRV = getLoadRvInstance();

            if(nowLoadRV!=null){
                // The wrapper is cleared and its group reset to its own index before each load.
                nowLoadRV.clearRv();
                nowLoadRV.setAdsGroup(Integer.parseInt(nowLoadRV.getFlag()));
                nowLoadRV.loadRewardVideo(activity, rewardAdLoadListener);
            }else{
                log("Should not enter this judgment..");
            }

        } else {
            log("Should not enter this judgment..mInitAdStates == false");
        }

    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener listener) {
        this.mLoadCallBack = listener;
    }

    /**
     * Shared by every load started here; it forwards the outcome, then decides from iRunInWhere
     * whether to start another load.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {

        @Override
        public void onLoaded(LtvBean mLtvBean, int errorCode) {
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            mAdIsLoading = false;
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(mLtvBean, errorCode);
            }

            // Read from nowLoadRV, which the latest loadReward set, so this is the eCPM of the
            // load that just finished.
            adDIPECpm = nowLoadRV.ecpm();
            // 加载之后 ， 根据不同的加载目的做处理
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP: {
                    // 依赖加载成功后，与已加载的广告比较，满足条件则进入分组加载
                    int iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm, false);
                    log("rvOld and self comparison" + iDipWinWhich + "iDipWinWhich");
                    // With no qualifying wrapper the state stays DIP and no further load starts.
                    if (iDipWinWhich > -1) {
                        iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                        loadReward(mRefAct.get(), null);
                    }
                }
                break;

                case RunInWhere.RunInWhere_PLAYING: {

                }
                break;
                // A load was running when showRv found nothing to play; once it ends, a fresh
                // group-0 load starts.
                case RunInWhere.RunInWhere_NO_ADS: {
                    // 执行无广告逻辑
                    iRunInWhere = RunInWhere.RunInWhere_DIP;

                    loadReward(mRefAct.get(), null);
                }
                break;
            }
        }

        @Override
        public void onLoadFailed(String errorMsg, int errorCode) {
            // Any finished outcome leaves LAST_DEFAULT, which changes getErrorCode's code for
            // status 2 from 3110 to 3113.
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            mAdIsLoading = false;
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(errorMsg, errorCode);
            }

            adDIPECpm = 0.00f;
            // 失败的回调 , 判断是不是依赖加载 ，是则 执行分组逻辑
            switch (iRunInWhere) {
                // A failed group-0 load falls through to a grouped load. With nothing loaded the
                // max eCPM is 0, which meets the default floor range 0, so the group is min(3,
                // size - 1).
                case RunInWhere.RunInWhere_DIP: {
                    iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                    loadReward(mRefAct.get(), null);
                    log("Dip failed, go to dip real group  group =======" + iRunWhichGroup);
                }
                break;
                // Failures in DIP_REAL, PLAYING, LOOP and LOOP_PRO end the load chain here; a
                // DIP_REAL success ends it too, since onLoaded has no case for it.
                case RunInWhere.RunInWhere_DIP_REAL: {
                }
                break;
                case RunInWhere.RunInWhere_PLAYING: {

                }
                break;
                case RunInWhere.RunInWhere_NO_ADS: {

                    iRunInWhere = RunInWhere.RunInWhere_DIP;

                    loadReward(mRefAct.get(), null);
                }
                break;
                case RunInWhere.RunInWhere_LOOP: {
                }
                break;
                case RunInWhere.RunInWhere_LOOP_PRO: {

                }
                break;
                default: {
                    // no such case value
                }
                break;
            }
        }
    };


    /**
     * Passed to the wrapper being shown; forwards each event to the caller's listener, and on
     * failure or close restarts loading.
     */
    RewardVideoStateListener rewardVideoStateListener = new RewardVideoStateListener() {
        @Override
        public void onOpen() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onOpen();
            }
        }

        @Override
        public void onPlayFailed(String error) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onPlayFailed(error);
            }
            // Playback failed, so loading restarts from group 0 as after a close.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadReward(mRefAct.get(), null);
        }

        @Override
        public void onClick() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClick();
            }
        }

        @Override
        public void onComplete(String adId) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onComplete(adId);
            }
        }

        @Override
        public void onUserRewarded(String adId) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onUserRewarded(adId);
            }
        }

        @Override
        public void onClose() {

            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClose();
            }

            // 激励关闭，重新加载
            log("Ad closed");

            // Returning to DIP makes the next load target group 0 rather than a range group.
            iRunInWhere = RunInWhere.RunInWhere_DIP;

            loadReward(mRefAct.get(), null);
        }
    };


    /**
     * 展示广告
     *
     * @param activity
     * @param loadScenes
     */
    @Override
    public int showRv(final Activity activity, String loadScenes, RewardVideoStateListener callBack) {

        // Returns 1 when a wrapper started playing, 3199 when called within a second of the last
        // accepted show, 3192 when the chosen wrapper did not return 1, a status-derived code from
        // getErrorCode when nothing is loaded, and 3100 when uninitialised.
        Util_Loggers.LogE( "Reward ad triggered...");
        int iShow = 3100;
        // Same index goes into both the trigger and the ready report so the two events can be
        // paired.
        int i = AdsManager.nextRewardShowIndex();
        mRewardVideoStateCallBack = callBack;

        JSONArray data2 = new JSONArray();
        JSONObject ob2 = new JSONObject();
        try {
            ob2.put("ad_type", AdType);
            ob2.put("scenes", loadScenes);
            ob2.put("ad_show_index", i);
            data2.put(ob2);
            AdsManager.instance().baseReport("task", "trigger", true, data2.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg ===== " + e.getMessage());
        }


        if (mInitAdStates) {

            // Cancels any pending poll and refills the poll counter before the state is
            // overwritten.
            TimerStop();
            // While in PLAYING, ClcWhichGroup keeps the previous group, so the reload at the end
            // of this method reuses it.
            iRunInWhere = RunInWhere.RunInWhere_PLAYING;

            long now = ToolsUtil.getElapsedRealtime();
            // lastShowTime is not updated for throttled calls, so the second is counted from the
            // last accepted show.
            if (now - lastShowTime < 1000) {
                log("Request too frequent...3199");
                iShow = 3199;
            } else {
                lastShowTime = now;

                // Highest eCPM among loaded wrappers; ties go to a middle group, then the last
                // group, then group 0.
                int iMaxEcpmID = ClcWhoIsMaxEcpm();
                log("iMaxEcpmID=========" + iMaxEcpmID);
                if (iMaxEcpmID > -1) {
                    // 获取最大的广告信息
                    int iShowR = mRvWrapperList.get(iMaxEcpmID).showRewardVideo(activity, loadScenes, rewardVideoStateListener);
                    if (iShowR == 1) {
                        iShow = 1;
                        // Returns before the ready report and the reload; reloading waits for the
                        // close or play-failed callback.
                        return iShow;
                    } else {
                        iShow = 3192;
                    }
                } else {
                    iShow = getErrorCode();
                    // If a load is still running its result will trigger a new DIP load via the
                    // NO_ADS case; otherwise the reload below is a plain DIP load.
                    if (mAdIsLoading) {
                        iRunInWhere = RunInWhere.RunInWhere_NO_ADS;
                    } else {
                        iRunInWhere = RunInWhere.RunInWhere_DIP;
                    }
                }
            }

            // Also clears mLoadCallBack, since null is passed as the listener.
            loadReward(activity, null);
        }

        // Reached for every outcome except a successful show, including the uninitialised case
        // with 3100.
        JSONArray data3 = new JSONArray();
        JSONObject ob3 = new JSONObject();
        try {
            ob3.put("ad_type", AdType);
            ob3.put("tech", "");
            ob3.put("code", iShow);
            ob3.put("code_sdk", String.valueOf(iShow));
            ob3.put("ad_show_index", i);
            data3.put(ob3);
            AdsManager.instance().baseReport("task", "ready", false, data3.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        return iShow;
    }

    /**
     * Reduces wrapper statuses to one code by precedence 3, then 5, then 2, then 4. Example:
     * statuses [2, 4] give 3110 before any load finished and 3113 after. An empty list, or
     * statuses outside 2 to 5, give 3190.
     */
    private int getErrorCode (){
        int[] ints = new int[mRvWrapperList.size()];
        for (int i=0;i<mRvWrapperList.size();i++){
            ints[i] = mRvWrapperList.get(i).status();
        };

        int q1 = 0;
        int q2 = 0;
        int q3 = 0;
        int q5 = 0;
        for (int i : ints
        ) {
            if (i == 3) {
                q3 = 1;
            }
            if (i == 4) {
                q1 = 1;
            }
            if (i == 2) {
                q2 = 1;
            }

            if (i == 5) {
                q5 = 1;
            }
        }
        if (q3 != 0) {
            return 3140;
        } else if (q5 != 0) {
            return 3120;
        } else if (q2 != 0) {
            // LAST_DEFAULT means no load has reported loaded or failed since the manager was
            // created.
            if(mAdLastRvStatus == AdLastStatus.LAST_DEFAULT){
                return 3110;
            }
            return 3113;
        } else if (q1 != 0) {
            return 3150;
        } else {
            return 3190;
        }
    }

    /**
     * 0 未执行 , 100-pro正在播放  , 1 -- 执行依赖  , 2 -- 执行依赖分组  ,3 -- 执行轮询逻辑 , 4 -- 执行轮询分组加载去了   5 -- 执行轮询对比
     */
    static class RunInWhere {
        /**
         * Values stored in iRunInWhere; the switches in ClcWhichGroup and the load listener
         * compare it against these.
         */
        private static final int RunInWhere_STOP = 0;
        // 正在播放了
        private static final int RunInWhere_PLAYING = 100;
        // 无广告情况
        private static final int RunInWhere_NO_ADS = 101;
        // 依赖逻辑
        private static final int RunInWhere_DIP = 1;
        // 依赖分组逻辑
        private static final int RunInWhere_DIP_REAL = 2;
        // 轮询逻辑 ， 就是在没有广告事的逻辑
        private static final int RunInWhere_LOOP = 3;
        // 轮询分组逻辑 ， 就是在加载后的继续加载逻辑
        private static final int RunInWhere_LOOP_REAL = 4;
        // 轮询分组逻辑 ， 就是在加载后的判断是否下一个逻辑
        private static final int RunInWhere_LOOP_PRO = 5;
    }

    /**
     * Must run before a new polling cycle so TimerStart counts down from the full maximum again.
     */
    private void TimerStop() {
        iTimerRunWhere = TIMER_MAX;
        removeTimeout();
    }

    /**
     * Schedules one delayed reload per call while looping is enabled and something is loaded.
     * Example with TIMER_MAX 5: the count goes 4, 3, 2, 1, 0 with a poll each time, and the sixth
     * call reaches -1 and sets STOP.
     */
    private void TimerStart() {

        if (!bLoop) {
            return;
        }

        // With nothing loaded the counter is zeroed and no poll is scheduled, so the next call
        // ends polling.
        double iMax = getAdRvMaxECpm();
        if (iMax <= 0) {
            iTimerRunWhere = 0;
            log("Waterfall polling TimerStop...");
            return;
        }

        iTimerRunWhere--;
        if (iTimerRunWhere < 0) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            log("Waterfall polling ended...");
            return;
        }

        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        log(    "Waterfall polling advanced logic times  = " + iTimerRunWhere
                        + " Current cached max eCpm = " + adDIPECpm);

        mTimeoutRunnable = new TimeoutRunnable();
        // postDelayed takes milliseconds, so the default 10 waits ten seconds.
        mHandler.postDelayed(mTimeoutRunnable, postDelayTime * 1000);
    }

    private TimeoutRunnable mTimeoutRunnable;
    private Util_Handler.HandlerHolder mHandler;

    /**
     * Posted on the main-looper handler created in init; each run is one poll.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Called in main thread
            removeTimeout();

            // The reload targets a group by the current iRunInWhere, as any other load does.
            loadReward(mRefAct.get(), null);


        }
    }

    /**
     * Nulls the runnable even when no handler exists, so a later TimerStart never cancels a stale
     * one.
     */
    protected void removeTimeout() {
        if (mHandler != null && mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;

    }

    /**
     * Stores and returns the group for the next load; the result is used directly as a list index.
     */
    private int ClcWhichGroup(double ecpm) {
        switch (iRunInWhere) {
            case RunInWhere.RunInWhere_DIP:
            case RunInWhere.RunInWhere_LOOP:
            case RunInWhere.RunInWhere_NO_ADS:
                iRunWhichGroup = 0;
                break;

            // Only here and for LOOP_REAL does the max loaded eCPM decide the group.
            case RunInWhere.RunInWhere_DIP_REAL://
                int iWhichGroup = getValueRange(ecpm);
                iRunWhichGroup = iWhichGroup;
                break;
            case RunInWhere.RunInWhere_LOOP_REAL://
                int iWhichGroup1 = getValueRange(ecpm);
                iRunWhichGroup = iWhichGroup1;
                break;
            // PLAYING and unknown states leave iRunWhichGroup at its last value.
            case RunInWhere.RunInWhere_PLAYING:
                break;
            default:
                //no such case value
                break;
        }
        return iRunWhichGroup;
    }

    /**
     * Maps an eCPM to a group by descending floors: the first floor it meets at position i gives
     * group i + 1, capped at the last index. Example with {5, 3, 0}: 4.0 misses 5, meets 3, so it
     * gets group 2 when at least three wrappers exist.
     */
    private int getValueRange(double ecpm) {

        //当没有配置式
        int iWhichGroup = mRvWrapperList.size() - 1;
        // Defaults used where remote config is absent or has fewer than three values.
        int[] ranges = {5, 3, 0};
        try {
            String rangesStr = QQSDKInit.instance().getRemoteValue("sdk_cfg_topon_ranges");
            if (QQSDKInit.instance().checkReady(rangesStr)) {
                // Accepts text such as "[6, 4, 1]": the brackets are stripped and it is split on
                // commas with optional spaces.
                String[] elements = rangesStr.replaceAll("\\[|\\]", "").split(",\\s*");
                for (int k = 0; k < elements.length; k++) {
                    // More than three values overflow the array and a non-integer fails parsing;
                    // both land in the catch and give the last group.
                    ranges[k] = Integer.parseInt(elements[k]);
                }
            }

            // 按区间从高到低匹配，命中第 i 个区间则进入第 i + 1 组
            for (int i = 0; i < 3; i++) {
                if (ecpm >= ranges[i]) {
                    // The group is used as a direct index into mRvWrapperList, so it is capped
                    // at the last index of the list.
                    iWhichGroup = Math.min(i + 1, mRvWrapperList.size() - 1);
                    break;
                }
            }
        } catch (Exception e) {
            // 如果JSON解析出现异常，则使用默认值
            Util_Loggers.LogE("JSON parsing exception, default to return group 3");
            iWhichGroup = mRvWrapperList.size() - 1;
        }
        return iWhichGroup;
    }

    /**
     * 是否有已加载广告
     *
     * @return
     */
    private int ClcHasAdsCount() {
        // Counts wrappers whose isOKState is true; 0 for an empty list.
        int hasAds = 0;
        // 是否有符合 Ad 的广告
        for (int i = 0; i < mRvWrapperList.size(); i++) {

            boolean is = mRvWrapperList.get(i).isOKState();
            if (is) {
                hasAds++;
            }
        }
        return hasAds;
    }

    /**
     * 依赖状态下比较
     *
     * @param checkEcpm
     * @param needEqual
     * @return
     */
    private int ClcDipEcpmWinWhich(double checkEcpm, boolean needEqual) {
        // Despite the variable names, this finds the lowest eCPM among loaded wrappers, breaking
        // ties by the shorter load time.
        int iRet = -1;
        // Starts above any real eCPM so the first loaded wrapper always sets it; with none loaded
        // iRet stays -1 and -1 is returned.
        double maxEcpm = Double.MAX_VALUE;
        double maxLoadTime = 0;
        for (int i = 0; i < mRvWrapperList.size(); i++) {

            boolean is = mRvWrapperList.get(i).isOKState();
            if (is) {

                double adEcpm = mRvWrapperList.get(i).ecpm();
                double adLoadTime = mRvWrapperList.get(i).getLoadTime();

                // Example: loaded eCPMs 3.0, 1.5, 1.5 with load times 200 and 100 for the two
                // 1.5s; the one with load time 100 is kept.
                if (adEcpm < maxEcpm) {
                    // eCpm没有相等的情况下 ， 给maxEcpm赋值最小值
                    maxEcpm = mRvWrapperList.get(i).ecpm();
                    iRet = i;
                    maxLoadTime = adLoadTime;
                } else if (adEcpm == maxEcpm && adLoadTime < maxLoadTime) {
                    // ecpm相等 ， loadTime比之前的要小
                    iRet = i;
                    maxLoadTime = adLoadTime;
                    log("eCpm equal iWhereLoadTime = " + i + " iWhereLoadTime = " + adLoadTime);
                }
            }
        }

        // 只有不低于已加载广告中的最低eCpm时，才返回
        if (needEqual) {
            // needEqual true requires a strictly higher eCPM; false also accepts a tie with the
            // lowest.
            if (checkEcpm > maxEcpm) {
                return iRet;
            }
        } else {
            if (checkEcpm >= maxEcpm) {
                return iRet;
            }
        }

        return -1;
    }

    /**
     * 在已加载状态判断最大ecpm来自于谁
     *
     * @return
     */
    private int ClcWhoIsMaxEcpm() {
        // Starts at the lowest finite double, so a loaded ad reporting eCPM 0 can be picked. With
        // no loaded ad the result is -1 and showRv treats it as having no ad.
        double maxEcpm = -Double.MAX_VALUE;
        int iRet = -1;
        // Starts at the weakest priority so the first loaded wrapper sets it; a lower number wins
        // ties, see getPriority.
        int iMaxPriority = 3;
        for (int i = 0; i < mRvWrapperList.size(); i++) {

            boolean is = mRvWrapperList.get(i).isOKState();
            if (is) {

                // Example: groups 0, 1 and 2 all at eCPM 3.0; group 0 is taken first with priority
                // 3, group 1 replaces it with priority 1, and group 2 with priority 2 does not, so
                // group 1 is shown.
                int iPriority = getPriority(mRvWrapperList.get(i).group());
                double adEcpm = mRvWrapperList.get(i).ecpm();
                // 选择最大的ecpm的Rv进行展示
                if (adEcpm > maxEcpm) {
                    maxEcpm = adEcpm;
                    iRet = i;
                    iMaxPriority = iPriority;
                    // eCpm相等 ， 判断权重大小
                } else if (adEcpm == maxEcpm && iPriority < iMaxPriority) {
                    iRet = i;
                    iMaxPriority = iPriority;
                    log("eCpm equal iWhere = " + i + " priority = " + iPriority + " ecpm = " + maxEcpm);
                }
            }
        }

        return iRet;
    }

    /**
     * get the priority
     *
     * @param group
     */
    private int getPriority(int group) {
        // Middle groups get 1, the last group 2, and group 0 or any group outside the list 3.
        int priority = 3;
        int valueMax = mRvWrapperList.size() - 1;
        // Checked first, so with a single wrapper group 0 is the last group and gets 2.
        if (group == valueMax) {
            priority = 2;
        } else if (group >= 1 && group <= mRvWrapperList.size() - 2) {
            priority = 1;
        }
        return priority;
    }


    /**
     * get the load instance
     */
    private RvWrapper getLoadRvInstance() {
        // The load target is the wrapper at the group index, chosen from the highest loaded eCPM
        // and the current state.
        if (!b2Waterfall) {
            return mRvWrapperList.get(0);
        } else {
            //先找到当前最大的ecpm  , 然后根据最大的ecpm 找到组 ， 然后就在组上加载
            int iWhichGroup = ClcWhichGroup(getAdRvMaxECpm());
            return mRvWrapperList.get(iWhichGroup);
        }
    }

    /**
     * 获取当前展示的最大eCpm
     * getAdRvMaxECpm
     *
     * @return
     */
    @Override
    public double getAdRvMaxECpm() {
        // Goes through the singleton, which is this object when called on getInstance(); returns 0
        // when nothing is loaded.
        int iMaxEcpmID = getInstance().ClcWhoIsMaxEcpm();
        if (iMaxEcpmID > -1) {
            return mRvWrapperList.get(iMaxEcpmID).ecpm();
        }
        return 0.00f;
    }

    /**
     * 判断依赖信息
     */
    @Override
    public boolean ismRvLoadStates() {

        // Returns true as soon as any wrapper is loaded, false for an empty list.
        if (mRvWrapperList.size() == 0) {
            return false;
        }

        for (RvWrapper rvWrapper : mRvWrapperList
        ) {
            if (rvWrapper.isOKState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否自动加载
     */
    @Override
    public boolean ismAdAutoLoaded() {
        // Always true; setAdAutoLoaded has no effect on it.
        return true;
    }

    /**
     * 无价值逻辑
     * @param mAdAutoLoaded
     */
    @Override
    public void setAdAutoLoaded(boolean mAdAutoLoaded) {

    }

    /**
     * 清除激励视频回调
     */
    @Override
    public void destroyRewardAdListeners() {
        // Only stops forwarding: the internal listeners still run and still start reloads after
        // close, play failure or load results.
        mLoadCallBack = null;
        mRewardVideoStateCallBack = null;
    }

    @Override
    public void setRewardPlatformCode(String from) {

    }
}
