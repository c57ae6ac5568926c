/*
 * Runs a reward-video waterfall over three ad wrappers as one shared instance. init builds the
 * wrappers and polling limits; loadReward picks a free or lowest-eCPM slot and requests an ad at a
 * tier; the internal load listener then moves the state kept in iRunInWhere. The state goes from
 * an untiered DIP load to a tiered DIP_REAL load and then to LOOP_PRO polling, where a main-looper
 * Handler reloads five seconds after each result, aiming one tier above the best cached eCPM,
 * until the round counter runs out. showRv stops polling, shows the highest-eCPM loaded ad (or the
 * mixed interstitial when it pays more), reports trigger and ready events and reloads. Closing or
 * a failed playback restarts the waterfall from DIP.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdLastStatus;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallsFlowRvManager extends AdParams implements IRvCommon {
    /**
     * Held weakly so the manager does not keep an Activity alive; set on every loadReward and read
     * back by the polling Handler and the listeners when they start the next load.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Created once in init on the main looper; only message what 0 is used, posted by TimerStart
     * and removed by TimerStop and before each new post.
     */
    private Handler mHandler;
    private RewardVideoStateListener mRewardVideoStateCallBack;
    private RewardAdLoadListener mLoadCallBack;
    /**
     * List index is the id returned by the selection helpers; indexes 0 to 2 hold the wrappers
     * flagged "1" to "3".
     */
    private List<RvWrapper> mRvWrapperList = new ArrayList<>();
    /**
     * Tier requested by the latest load; states that ClcWhichGroup does not handle leave it as it
     * was, so a load started while PLAYING reuses the last tier.
     */
    private int iRunWhichGroup = 0;
    /**
     * Current waterfall state, one of the RunInWhere constants; the load listener and showRv
     * switch on it to decide the next load.
     */
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;
    private boolean bLoop = false;//Whether to start polling
    private boolean mIsMixInter = false;//Whether to set up mixed interstitial ads
    private boolean b2Waterfall = true;//Whether to open the waterfall
    /**
     * Elapsed realtime of the last showRv that passed the one-second throttle; throttled calls do
     * not move it, so repeated calls keep getting 3199 until a full second has passed since the
     * last accepted one.
     */
    private long lastShowTime = 0;//Triggered last time

    /**
     * eCPM of the wrapper picked by the latest loadReward, read whenever a load succeeds; failures
     * leave it unchanged. In DIP_REAL it chooses the tier, e.g. 250 maps to tier 4.
     */
    private double adDIPECpm = 0;
    private boolean mInitAdStates;
    private double adRvMaxECpm = 0;
    /**
     * Replaced in init by the remote loop count when that parses; every entry into LOOP_PRO resets
     * the counter to this value.
     */
    private int TIMER_MAX = 5;//By default, the loop is executed five times
    /**
     * With 5: entering LOOP_PRO sets 5, successive TimerStart calls leave 4, 3, 2, 1, 0 and queue
     * a tick each, and the sixth call drops to -1 and stops, giving five delayed reloads.
     */
    private int iTimerRunWhere = -1;//Remaining polling rounds
    private MixIsWrapper mixIsWrapper;//Encapsulated mixed interstitial ad class
    /**
     * Read by showRv to park the state in NO_ADS rather than start a second load while one is
     * running.
     */
    private boolean mAdIsLoading=false;//Is the current advertisement loading?
    /**
     * Set to LAST_NO_FILL on any load failure and not reset in this class, so getErrorCode reports
     * 3113 rather than 3110 once any load has failed.
     */
    private AdLastStatus mAdLastRvStatus=AdLastStatus.LAST_DEFAULT;//Status above reward advertising
    private AdLastStatus mAdLastRewardStatus=AdLastStatus.LAST_DEFAULT;//Status above reward advertising
    private boolean mAdAutoLoaded=true;//Automatically load ads
    public static final String  SDK_WATERFALL_MAX_LOOP="sdk_waterfall_loop_count";//Advanced times AB control
    private CommonConstants.ABNums mAdsMaxLoopAB;//Advanced times AB standard

    /**
     * Returns the one instance, built when OmHolder is first initialized.
     */
    public static WaterfallsFlowRvManager getInstance() {
        return WaterfallsFlowRvManager.OmHolder.INSTANCE;
    }

    /**
     * TimerStart queues ticks only when this is true; init forces it on in debug builds.
     */
    public void setIsRvLoop(boolean bLoop2) {
        this.bLoop = bLoop2;
    }

    /**
     * Takes effect only if called before init, which creates the interstitial wrapper only when
     * the flag is already set.
     */
    public void setIsMixInter(boolean mixInter) {
        this.mIsMixInter = mixInter;
    }

    /**
     * Must run before loadReward or showRv, since it sets mInitAdStates; without it loads only log
     * and showRv returns 3100. A second call replaces the list with fresh wrappers but keeps the
     * existing Handler.
     */
    @Override
    public void init() {
                if (ToolsUtil.debug) {
            setIsRvLoop(true);
        }
        setAdType("reward");

        // Outside the isGp configuration all three wrappers use the first reward key, so the
        // waterfall still has three slots on one unit.
        String rvKey1 = Util_CommPrefers.getAdRewardId1();
        String rvKey2 = rvKey1;
        String rvKey3 = rvKey1;

                if (ConfigurationList.getJsonRootBean().isGp()) {
            rvKey2 = Util_CommPrefers.getAdRewardId2();
            rvKey3 = Util_CommPrefers.getAdRewardId3();
        }
        mRvWrapperList = new ArrayList<>();
        rvWrapper1 = new RvWrapper(rvKey1, true, false);
        rvWrapper1.setFlag("1");
        rvWrapper2 = new RvWrapper(rvKey2, true, false);
        rvWrapper2.setFlag("2");
        rvWrapper3 = new RvWrapper(rvKey3, true, false);
        rvWrapper3.setFlag("3");

        mRvWrapperList.add(rvWrapper1);
        mRvWrapperList.add(rvWrapper2);
        mRvWrapperList.add(rvWrapper3);


        // The interstitial wrapper is handed the same internal load and video listeners as the
        // reward wrappers.
        if (mIsMixInter) {
            Util_Loggers.LogE("mIsMixInter Mixed interstitial initialization.....");
            String adInterstitial = Util_CommPrefers.getAdInterstitialId1();
            mixIsWrapper = new MixIsWrapper(adInterstitial, rewardAdLoadListener, rewardVideoStateListener);
        }

        // Starts in DIP with a zero reference eCPM, so the first load asks for tier 0.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        adDIPECpm = 0;
        iTimerRunWhere = TIMER_MAX;
        // Guarded so repeated init calls do not create a second Handler.
        if (mHandler == null) {
            //Each polling tick reloads the reward ad
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Loads in whatever state is current, so in LOOP_PRO the tier is one above the
                    // best cached eCPM; returning false lets Handler fall through to its own
                    // handleMessage.
                    loadReward(mRefAct.get(), null);
                    return false;
                }
            });
        }

        mInitAdStates = true;

                // A ready remote value replaces TIMER_MAX. A value that is not a plain integer is
                // ignored.
                String sTimesStr = QQSDKInit.instance().getRemoteValue("sdk_cfg_loop_times");
        // Worked number: a remote value of 0 sets the counter to 0, so the first TimerStart in
        // LOOP_PRO drops to -1, sets STOP and queues no tick.
        if (QQSDKInit.instance().checkReady(sTimesStr)) {
            try {
                int sTimes = Integer.parseInt(sTimesStr);
                TIMER_MAX = sTimes;
                iTimerRunWhere = TIMER_MAX;
                Util_Loggers.LogE("sdk_loop_maxTime   maximum polling times ============" + TIMER_MAX);
            } catch (NumberFormatException e) {
                log("sdk_cfg_loop_times is not an integer: " + sTimesStr);
            }
        }

        // Passes a as the default group; a keeps TIMER_MAX as the starting counter, b sets 3 and c
        // sets 1.
        mAdsMaxLoopAB=QQSDKAds.instance().getAdsAB(SDK_WATERFALL_MAX_LOOP, CommonConstants.ABNums.a);
        log(SDK_WATERFALL_MAX_LOOP + "...." + mAdsMaxLoopAB);
        switch (mAdsMaxLoopAB) {
            case a:
                iTimerRunWhere = TIMER_MAX;
                break;
            case b:
                iTimerRunWhere = 3;
                break;
            case c:
                iTimerRunWhere = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void setAdAutoLoaded(boolean adLoaded) {
        mAdAutoLoaded=adLoaded;
        Util_Loggers.LogE("setAdAutoLoaded Reward set auto load..."+"status = " + mAdAutoLoaded);
    }

    @Override
    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }


    /**
     * Requests into one slot at the tier from the current state and adDIPECpm; results go to
     * rewardAdLoadListener, which forwards them to the listener from setRewardAdLoadListener
     * before moving the state.
     */
    @Override
    public void loadReward(Activity act, RewardAdLoadListener callback) {
        // Cleared by either load callback; showRv reads it to decide whether a restart can wait
        // for the running load.
        mAdIsLoading=true;
                if (mInitAdStates) {
            mRefAct = new WeakReference<>(act);
                        RvWrapper rvInstance = getEmptyRvInstance();
            // Remembered so the load listener can read the eCPM of the wrapper it just filled.
            nowLoadRV = rvInstance;
            if (rvInstance != null) {
                                // When all three slots are full this discards the lowest-eCPM
                                // cached ad to make room.
                                rvInstance.clearRv();
                // Example: in DIP_REAL with adDIPECpm 250 the tier is 4; in DIP it is 0 whatever
                // the value.
                iRunWhichGroup = ClcWhichGroup(adDIPECpm);
                if (mIsMixInter) {
                    if (mixIsWrapper != null) {
                        int newGroup = iRunWhichGroup;
                        // The interstitial is fetched only on the lowest tier of the tiered dip,
                        // where adDIPECpm is below 80, including the starting 0.
                        if (newGroup == 6 && iRunInWhere == RunInWhere.RunInWhere_DIP_REAL) {
                            mixIsWrapper.loadInterstitial(act);
                        }
                    }
                }
                rvInstance.setAdsGroup(iRunWhichGroup);//Track rv which batch
                rvInstance.loadRewardVideo(act, rewardAdLoadListener);
            } else {
                log("Should not enter this judgment..");
            }
        } else {
            log("Should not enter this judgment..mInitAdStates == false");
        }
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener callback) {
        this.mLoadCallBack = callback;
    }

    /**
     * Returns 1 when an ad starts showing; otherwise 3100 before init, 3199 for a repeat within
     * one second, 3192 when the chosen ad did not show, or a getErrorCode value when none is
     * loaded. Only the non-1 results send the ready report.
     */
    @Override
    public int showRv(Activity act, String scenSTR, RewardVideoStateListener stateListener) {

        Util_Loggers.LogE("Reward ad triggered...");
            /**
         *Reward ad display index
         */
        int showRewardIndex=AdsManager.nextRewardShowIndex();
        // Replaces any earlier listener; the internal video listener forwards to whatever is
        // stored here when each event arrives.
        this.mRewardVideoStateCallBack = stateListener;


        JSONArray taskReadyArray = new JSONArray();
        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put("ad_type", AdType);
            eventObj.put("scenes", scenSTR);
            eventObj.put("ad_show_index",showRewardIndex);
            taskReadyArray.put(eventObj);
            AdsManager.instance().baseReport("task", "trigger",true,taskReadyArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg ===== " + e.getMessage());
        }

        int code;

        if (mInitAdStates) {
            // Cancels the queued tick and resets the counter; PLAYING then makes load callbacks
            // ignore their results while the ad is up.
            TimerStop();
            iRunInWhere = RunInWhere.RunInWhere_PLAYING;//Stop additional tasks and start showing ads directly
                        long timeCurr = ToolsUtil.getElapsedRealtime();
            // Example: calls at 10,000 ms and 10,600 ms differ by 600, so the second returns 3199
            // and lastShowTime stays 10,000.
            if ((timeCurr - lastShowTime) < 1000) {//1 second
                log("Request too frequent...3199");
                code = 3199;
            } else {
                lastShowTime = timeCurr;

                int iMaxEcpmID =ClcWhoIsMaxEcpm();
                log("iMaxEcpmID=========" + iMaxEcpmID);
                if (iMaxEcpmID > -1) {
                    int showFlag;
                    // The interstitial wins only when its eCPM is strictly higher; on a tie the
                    // reward ad is shown.
                    if (mIsMixInter && mixIsWrapper != null && mRvWrapperList.get(iMaxEcpmID).ecpm() < mixIsWrapper.getAdInMaxECpm()) {
                        Util_Loggers.LogE("Companion reading price comparison===" + mixIsWrapper.getAdInMaxECpm() + "Reward highest price is===" + mRvWrapperList.get(iMaxEcpmID).ecpm());
                        showFlag = mixIsWrapper.showInterstitial(act, scenSTR);
                    } else {
                        showFlag = mRvWrapperList.get(iMaxEcpmID).showRewardVideo(act, scenSTR, rewardVideoStateListener);
                    }
                    // Returns at once, with no reload and no ready report; onClose or onPlayFailed
                    // restarts the waterfall later.
                    if (showFlag == 1) {
                        return 1;
                    }
                    // The state is still PLAYING here, so the reload below keeps the last tier.
                    code = 3192;

                } else {
                    code = getErrorCode();//Feedback an error and continue the loop

                    // With a load running, NO_ADS leaves the restart to that load's callback,
                    // which switches to DIP and loads again; otherwise DIP starts a new waterfall
                    // right away.
                    if (mAdIsLoading){
                        iRunInWhere=RunInWhere.RunInWhere_NO_ADS;
                    }else {
                        iRunInWhere =RunInWhere.RunInWhere_DIP ;
                    }
                }
            }
            // Reached on throttle, failed show and empty-without-load; the first two reload while
            // still PLAYING.
            if (iRunInWhere != RunInWhere.RunInWhere_NO_ADS) {
                loadReward(act, null);
            }
        }else{
            code = 3100;
        }

        /**
         * Reporting
         */
        JSONArray rvReadyArray =new JSONArray();
        JSONObject rvEventObj = new JSONObject();
        try {
            rvEventObj.put("ad_type", AdType);
            rvEventObj.put("tech","");
            rvEventObj.put("code", code);
            rvEventObj.put("code_sdk",String.valueOf(code));
            rvEventObj.put("ad_show_index",showRewardIndex);
            rvReadyArray.put(rvEventObj);
            AdsManager.instance().baseReport("task", "ready",false,rvReadyArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        return code;
    }

    /**
     * Error code processing
     */
    private int getErrorCode() {
        // Picks the code by precedence, not count: any 5 gives 3120, else any 2 gives 3110 or
        // 3113, else any 4 gives 3150, else any 3 gives 3140, else 3190. Example: statuses 3, 4, 3
        // give 3150.
        int arrylen = mRvWrapperList.size();
        int[] stateArray = new int[arrylen];
        for (int i = 0; i < mRvWrapperList.size(); i++) {
            stateArray[i] = mRvWrapperList.get(i).status();
        }
        int finalcode;

        boolean hasNoFull=false;
        boolean hasWaiting=false;
        boolean hasNotShow=false;
        boolean huasNotDisplayable=false;
        for (int statu:stateArray){
            if (statu==3){
                hasNoFull = true;
            }
            if (statu==2){
                hasWaiting = true;
            }
            if (statu==5){
                hasNotShow = true;
            }
            if (statu==4){
                huasNotDisplayable = true;
            }
        }

        if (hasNotShow){
            finalcode=3120;
        }else if (hasWaiting){
            // Only onLoadFailed moves mAdLastRvStatus off LAST_DEFAULT, so this is 3110 until some
            // load has failed and 3113 after.
            if (mAdLastRvStatus ==AdLastStatus.LAST_DEFAULT){
                finalcode=3110;
            }else {
                finalcode=3113;
            }
        }else if (huasNotDisplayable){
            finalcode=3150;
        }else if (hasNoFull){
            finalcode=3140;
        }else {
            // Also the result for an empty list and for status values not tested above.
            finalcode=3190;
        }

        return finalcode;
    }



    /**
     * Does not change iRunInWhere; the caller sets the next state.
     */
    private void TimerStop() {
        iTimerRunWhere = TIMER_MAX;
        mHandler.removeMessages(0);
    }

    /**
     * Queues the next tick five seconds out and uses up one round per call; it ends polling with
     * STOP once the counter goes below zero.
     */
    private void TimerStart() {
        if (!bLoop) return;
        // With nothing cached above zero, the counter is zeroed and no tick is queued while the
        // state stays as it was, so polling resumes only when some other path starts a load.
        if (getAdRvMaxECpm() <= 0) {
            iTimerRunWhere = 0;
            log("Waterfall polling TimerStop...");
            return;
        }
        iTimerRunWhere--;
        if (iTimerRunWhere < 0) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            log("Waterfall polling ends...");
            return;
        }
        log("Waterfall polling advanced logic times = " + iTimerRunWhere + " Current cached maximum eCpm = " + adDIPECpm);
        // Removing first keeps at most one tick queued when results arrive close together.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /**
     * Stores and returns the next tier: 0 in DIP and NO_ADS, a bucket of diPecpm in DIP_REAL, and
     * one tier above the best cached eCPM in LOOP_PRO; STOP and PLAYING return the previous tier.
     */
    private int ClcWhichGroup(double diPecpm) {
        int iGroup = 0;
        switch (iRunInWhere) {
            case RunInWhere.RunInWhere_NO_ADS:
            case RunInWhere.RunInWhere_DIP:
            case RunInWhere.RunInWhere_LOOP:
                iRunWhichGroup = 0;
                break;
            case RunInWhere.RunInWhere_DIP_REAL:
            case RunInWhere.RunInWhere_LOOP_REAL:
                // Buckets are half-open: 1800 and up is 1, 900 to 1800 is 2, 400 to 900 is 3, 200
                // to 400 is 4, 80 to 200 is 5, 0 to 80 is 6; e.g. exactly 900 gives 2 and 899.99
                // gives 3.
                if (diPecpm >= 1800) {//First group
                    iGroup = 1;
                } else if (900 <= diPecpm && diPecpm < 1800) {//2group
                    iGroup = 2;
                } else if (400 <= diPecpm && diPecpm < 900) {//Third group
                    iGroup = 3;
                } else if (200 <= diPecpm && diPecpm < 400) {//Fourth group
                    iGroup = 4;
                } else if (80 <= diPecpm && diPecpm < 200) {//5th group
                    iGroup = 5;
                } else if (0 <= diPecpm && diPecpm < 80) {//6th group
                    iGroup = 6;
                } else {//No processing
                    // Only a negative or NaN eCPM lands here, because every comparison above fails
                    // for them.
                    iGroup = 0;
                }
                iRunWhichGroup = iGroup;
                break;
            case RunInWhere.RunInWhere_LOOP_PRO:
                // Example: best cached 950 is bucket 2, so the request goes to tier 1; best 50 is
                // bucket 6 and goes to tier 5; bucket 0 stays 0.
                iGroup = getValueRange(getAdRvMaxECpm());
                iRunWhichGroup = iGroup;
                if (iRunWhichGroup == 1) {
                    // No tier is above 1, so the next TimerStart drops to -2 and ends polling with
                    // STOP; this load still goes out at tier 1.
                    iTimerRunWhere = -1;//Here will not be optimized, so just stop.
                } else if (1 < iGroup && iGroup <= 6) {
                    iRunWhichGroup = iGroup - 1;
                }
                break;
            default:
                break;
        }
        return iRunWhichGroup;
    }

    private int ClcHasAdsCount() {
        int count = 0;
        for (int i = 0; i < mRvWrapperList.size(); i++) {
            if (mRvWrapperList.get(i).isOKState()) count++;
        }
        return count;
    }

    /**
     * Finds the loaded wrapper with the lowest eCPM and returns its index only if diPecpm beats
     * it, strictly when bHasNew and at least equal otherwise; -1 when nothing is loaded or the
     * test fails.
     */
    private int ClcDipEcpmWinWhich(double diPecpm, boolean bHasNew) {
        double diPecpmNew = Double.MAX_VALUE;
        double diWhereLoadTime = 0d;
        int iDipWinWhich = -1;
        for (int i = 0; i < mRvWrapperList.size(); i++) {
            if (mRvWrapperList.get(i).isOKState()) {
                double ecpmNow = mRvWrapperList.get(i).ecpm();
                double iWhereLoadTime = mRvWrapperList.get(i).getLoadTime();
                if (ecpmNow < diPecpmNew) {
                    diPecpmNew = mRvWrapperList.get(i).ecpm();
                    iDipWinWhich = i;
                    diWhereLoadTime = iWhereLoadTime;
                } else if (ecpmNow == diPecpmNew && iWhereLoadTime < diWhereLoadTime) {
                    log("eCpm equal iWhereLoadTime = " + i + " iWhereLoadTime = " + iWhereLoadTime);
                    iDipWinWhich = i;
                    diWhereLoadTime = iWhereLoadTime;
                }
            }
        }
        //Calculate whether to detune

        if (bHasNew) {//New ads must be strictly higher
            // Example: loaded eCPMs 300, 120, 500 give index 1; diPecpm 120 wins when bHasNew is
            // false but not when it is true.
            if (diPecpm > diPecpmNew) {
                return iDipWinWhich;
            } else {
                iDipWinWhich = -1;
            }
        } else {
            if (diPecpm >= diPecpmNew) {
                return iDipWinWhich;
            } else {
                iDipWinWhich = -1;
            }
        }
        return iDipWinWhich;
    }

    /**
     * On equal eCPM the lower getPriority value wins, so tiers 1 to 5 beat tier 6, which beats any
     * other. Example: two wrappers at 150 in tiers 6 and 0 give the tier 6 one.
     */
    private int ClcWhoIsMaxEcpm() {
        int iMaxEcpmID = -1;
        // Starts at the lowest finite double, so any loaded wrapper can be selected; -1 is
        // returned only when none is loaded.
        double adECpm = -Double.MAX_VALUE;
        int priority = 3;//Lower value wins on equal eCpm
        for (int i = 0; i < mRvWrapperList.size(); i++) {
            if (mRvWrapperList.get(i).isOKState()) {
                int newPriority = getPriority(mRvWrapperList.get(i).group());
                double nowEcpm = mRvWrapperList.get(i).ecpm();
                if (nowEcpm > adECpm) {
                    iMaxEcpmID = i;
                    adECpm = nowEcpm;
                    priority = newPriority;
                } else if (nowEcpm == adECpm && newPriority < priority) {
                    log("eCpm equal iWhere = " + i + " priority = " + newPriority + " ecpm = " + adECpm);
                    iMaxEcpmID = i;
                    priority = newPriority;
                }
            }
        }
        return iMaxEcpmID;
    }

    /**
     * Returns the first wrapper not in OK state, else the lowest-eCPM loaded one, else index 0.
     * Example: all loaded at 300, 120, 500 gives index 1, which loadReward then clears.
     */
    private RvWrapper getEmptyRvInstance() {
        int iWhereIsNull = 0;
        if (!b2Waterfall) {
            return mRvWrapperList.get(0);
        }
        for (int i = 0; i < mRvWrapperList.size(); i++) {//Empty state must be before loading
            if (!mRvWrapperList.get(i).isOKState()) {
                iWhereIsNull = i;
                break;
            }
            // Reset after every loaded wrapper, so it stays -1 only when all of them are loaded.
            iWhereIsNull = -1;
        }
        if (iWhereIsNull == -1) {
            // Double.MAX_VALUE with the strict test selects the lowest loaded eCPM unless that
            // eCPM is itself Double.MAX_VALUE.
            iWhereIsNull = ClcDipEcpmWinWhich(Double.MAX_VALUE, true);
        }

        if (iWhereIsNull == -1) {
            log("iDipWinWhich" + iWhereIsNull + "size======" + mRvWrapperList.size());
            return mRvWrapperList.get(0);
        } else {
            return mRvWrapperList.get(iWhereIsNull);
        }
    }

    /**
     * Values of iRunInWhere: DIP is the untiered first load, DIP_REAL the tiered one after it,
     * LOOP_PRO the timed climb and STOP its end; PLAYING makes load results ignored while showing,
     * and NO_ADS marks a restart left to the running load.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_DIP_REAL = 2;
        private static final int RunInWhere_LOOP = 3;//Enter here means it is necessary to re -optimize
        private static final int RunInWhere_LOOP_REAL = 4;
        private static final int RunInWhere_LOOP_PRO = 5;

        private static final int RunInWhere_PLAYING = 100;
        private static final int RunInWhere_NO_ADS = 101;//No advertisement, Redo
    }

    @Override
    public double getAdRvMaxECpm() {
        int maxECpmID = getInstance().ClcWhoIsMaxEcpm();
        // 0 when nothing is loaded, which TimerStart treats as nothing to poll for.
        double adECpm = 0;
        if (maxECpmID > -1) {
            adECpm = mRvWrapperList.get(maxECpmID).ecpm();
        }
        return adECpm;
    }

    @Override
    public void setRewardPlatformCode(String code) {
                // Only the first wrapper receives the code; the other two are not touched.
                if (mRvWrapperList.size()>0) {
            mRvWrapperList.get(0).setRewardPlatformCode(code);
        }
    }


    @Override
    public boolean ismRvLoadStates() {
        if (mRvWrapperList.size() == 0) return false;
        for (RvWrapper temp : mRvWrapperList) {
            if (temp.isOKState()) return true;
        }
        return false;
    }

    /**
     * The internal listeners stay on the wrappers, so loads and closes still drive the waterfall,
     * but nothing is forwarded outward.
     */
    @Override
    public void destroyRewardAdListeners() {
        mLoadCallBack = null;
        mRewardVideoStateCallBack=null;
    }

    /**
     * Sets DIP without loading; the next load result then takes the DIP path.
     */
    public void resetRewardRunInWhere() {
        iRunInWhere=RunInWhere.RunInWhere_DIP;
    }

    /**
     * True only when some wrapper reports current status 3 while not loaded and none reports 3
     * while loaded; empty gives false. Example: one 3 not loaded plus one 3 loaded gives false.
     */
    public boolean rewardAdIsExpire() {
        boolean isExpire=false;
        boolean isLimited=false;
        if (mRvWrapperList.isEmpty()){
            return false;
        }else{
            for (RvWrapper wrapper:mRvWrapperList){
                int state =wrapper.getCurrentRvStatus();
                if (state==3  && wrapper.isOKState()){
                    isLimited=true;
                    break;
                }else if (state==3  && !wrapper.isOKState()){
                    isExpire=true;
                }
            }
        }
        return  isExpire && !isLimited;
    }

    /**
     * Tie-break rank for ClcWhoIsMaxEcpm; lower ranks win.
     */
    private int getPriority(int group) {
        if (group >= 1 && group <= 5) {
            return 1;
        } else if (group == 6) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Same half-open buckets as the DIP_REAL branch of ClcWhichGroup; e.g. 400 gives 3, 399.9
     * gives 4, a negative value gives 0.
     */
    private int getValueRange(double ecpm) {
        int iGroup = 0;
        if (ecpm >= 1800) {//First group
            iGroup = 1;
        } else if (900 <= ecpm && ecpm < 1800) {//2group
            iGroup = 2;
        } else if (400 <= ecpm && ecpm < 900) {//Third group
            iGroup = 3;
        } else if (200 <= ecpm && ecpm < 400) {//Fourth group
            iGroup = 4;
        } else if (80 <= ecpm && ecpm < 200) {//5th group
            iGroup = 5;
        } else if (0 <= ecpm && ecpm < 80) {//6th group
            iGroup = 6;
        } else {//No processing
            iGroup = 0;
        }
        return iGroup;
    }

    /**
     * Handed to every wrapper load; it forwards the result outward first and then moves the state.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
        @Override
        public void onLoaded(LtvBean ltvBean, int which) {
            mAdLastRewardStatus=AdLastStatus.LAST_LOADED;
            mAdIsLoading=false;
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(ltvBean, which);
            }
                        // Read from the wrapper picked by the latest loadReward; it sets the tier
                        // of the DIP_REAL load that follows.
                        adDIPECpm = nowLoadRV.ecpm();
            int iDipWinWhich;
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP_REAL:
                    // A tiered dip that loads starts the climb with a full counter.
                    iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                    iTimerRunWhere = TIMER_MAX;
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_DIP:
                    // When the just-loaded wrapper reports isOKState, it is among the loaded ones,
                    // so the lowest loaded eCPM is at most adDIPECpm and this non-strict test
                    // passes, sending a tiered second load; e.g. 250 leads to tier 4.
                    iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm, false);
                    log("rvOld compared with self" + iDipWinWhich + "iDipWinWhich");
                    if (iDipWinWhich > -1) {//Winning
                        iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                        loadReward(mRefAct.get(), null);
                    }

                    break;

                case RunInWhere.RunInWhere_LOOP:
                    iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm, true);
                    log("rvOld compared with self" + iDipWinWhich + "iDipWinWhich");
                    if (iDipWinWhich > -1) {
                        iRunInWhere = RunInWhere.RunInWhere_LOOP_REAL;
                        loadReward(mRefAct.get(), null);
                    } else {
                        log("Dipping value too low, no processing=====TimerStart");
                        TimerStart();
                    }
                    break;
                case RunInWhere.RunInWhere_LOOP_REAL:
                    TimerStart();
                    break;

                case RunInWhere.RunInWhere_LOOP_PRO:
                    TimerStart();
                    break;
                // The running load that showRv waited on has finished, so the waterfall starts
                // over from DIP.
                case RunInWhere.RunInWhere_NO_ADS:
                    //Redo
                    iRunInWhere = RunInWhere.RunInWhere_DIP;
                    loadReward(mRefAct.get(), null);
                    break;

                // STOP and PLAYING ignore results, so a load that finishes while an ad shows
                // starts nothing.
                default:
                    break;
            }
        }

        @Override
        public void onLoadFailed(String code, int whichSDK) {
            mAdLastRvStatus=AdLastStatus.LAST_NO_FILL;//No filling
            mAdIsLoading=false;

            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(code, whichSDK);
            }

                        switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP_REAL:
                    log("Real dipping group failed, go to advanced polling  group =======" + iRunWhichGroup);
                    // The climb starts even after failure; TimerStart ends it early when nothing
                    // cached is above zero.
                    iRunInWhere = RunInWhere.RunInWhere_LOOP_PRO;
                    iTimerRunWhere = TIMER_MAX;
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_DIP://First time
                    // adDIPECpm is not updated on failure, so this retry uses the last successful
                    // value, or 0 at start, which is tier 6.
                    iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                    loadReward(mRefAct.get(), null);
                    log("Dipping failed, go to real dipping group  group =======" + iRunWhichGroup);
                    break;
                case RunInWhere.RunInWhere_LOOP:
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_LOOP_REAL:
                    TimerStart();
                    break;

                case RunInWhere.RunInWhere_LOOP_PRO:
                    log("Advanced polling failed, continue trying advancement  group =======" + iRunWhichGroup);
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_NO_ADS:
                    //Redo
                    iRunInWhere = RunInWhere.RunInWhere_DIP;
                    loadReward(mRefAct.get(), null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Given to the wrapper that shows; forwards each event to the listener stored by showRv, and
     * on play failure or close restarts the waterfall.
     */
    RewardVideoStateListener rewardVideoStateListener = new RewardVideoStateListener() {
        @Override
        public void onOpen() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onOpen();
            }
        }

        @Override
        public void onPlayFailed(String code) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onPlayFailed(code);
            }
                        // Leaving PLAYING before loading lets the new load's result take the DIP
                        // path.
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
        public void onComplete(String code) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onComplete(code);
            }
        }

        @Override
        public void onUserRewarded(String code) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onUserRewarded(code);
            }

        }

        @Override
        public void onClose() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClose();
            }
                        log("Ad closed");
            // Every close restarts from an untiered DIP load.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadReward(mRefAct.get(), null);
        }
    };

    private RvWrapper rvWrapper1;
    private RvWrapper rvWrapper2;
    private RvWrapper rvWrapper3;
    private RvWrapper nowLoadRV;

    /**
     * The JVM initializes this holder, and so builds INSTANCE, on the first getInstance call.
     */
    private static final class OmHolder {
        private static final WaterfallsFlowRvManager INSTANCE = new WaterfallsFlowRvManager();
    }
}
