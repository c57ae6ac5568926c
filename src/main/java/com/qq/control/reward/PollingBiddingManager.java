/*
 * Manages two rewarded-video sources as one process-wide singleton: a waterfall source and a
 * bidding source. init builds both from stored ad ids and reads the remote polling settings.
 * loadReward starts loads on both, and showRv plays whichever ready source has the higher eCPM.
 * After each bidding load result, unless a video is playing, a main-looper handler reloads only
 * the bidding source after a delay, up to a remote-set number of times. Load results go to the
 * caller's load listener and playback events to the show listener. init must run first, because
 * loadReward and showRv check mInitAdStates and polling needs the handler.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollingBiddingManager
        extends AdParams
        implements IRvCommon
{
    /**
     * Set only by init; until it is true, loadReward only records the listener and showRv only
     * reports code 3100.
     */
    private boolean mInitAdStates;

    /**
     * Holds the waterfall source at index 0 and the bidding source at index 1; ClcWhoIsMaxEcpm's
     * tie rule and fallback depend on this order.
     */
    private List<RvWrapper> mRvWrapperList = new ArrayList<>();

    /**
     * Both source listeners forward to this. Reloads started from showRv or after playback pass
     * null, which clears it, so their results are not forwarded.
     */
    private RewardAdLoadListener mLoadCallBack;

    /**
     * Replaced on each showRv call; rewardVideoListener forwards every playback event to it.
     */
    private RewardVideoStateListener mRewardVideoStateCallBack;


    /**
     * PLAYING stops bidding results from scheduling polls; TimerStart sets STOP once the poll
     * count runs out.
     */
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;

    // 最近一次Rv广告加载状态记录
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;


    /**
     * Seconds between bidding polls, multiplied by 1000 when posted; replaced by
     * sdk_cfg_delay_time when that remote value is ready.
     */
    private int postDelayTime = 5;  //延基时间
    /**
     * Created in init on the main looper, so polls run on the main thread; it is null before init.
     */
    private Util_Handler.HandlerHolder mHandler;


    /**
     * The single pending poll, or null when none is queued.
     */
    private TimeoutRunnable mTimeoutRunnable;

    private RvWrapper rvWrapperWaterFull;
    private RvWrapper rvWrapperBidding;
    /**
     * Activity from the latest loadReward, used by polls and by reloads after close or play
     * failure; get() returns null once the activity has been collected.
     */
    private WeakReference<Activity> mRefAct;


    /**
     * Elapsed-realtime milliseconds of the last accepted show attempt; rejected attempts leave it
     * unchanged.
     */
    private long lastShowTime = 0;


    private double adDIPECpm = 0;
    private double adRvMaxECpm = 0;

    /**
     * Maximum bidding polls per cycle, 5 unless sdk_cfg_loop_times overrides it.
     */
    private int TIMER_MAX = 5;

    /**
     * The holder class is initialized on first access, so the instance is created lazily and only
     * once.
     */
    public static PollingBiddingManager getInstance()
    {
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder
    {
        private static final PollingBiddingManager INSTANCE = new PollingBiddingManager();
    }


    /**
     * Remaining polls. TimerStart decrements before it checks, so from 5 it posts at 4, 3, 2, 1
     * and 0 (five polls), and the sixth result sets STOP. Only init and showRv refill it;
     * loadReward does not.
     */
    private int iTimerRunWhere = -1;


    /**
     * Set by loadReward and cleared by the first result from either source, even while the other
     * is still loading.
     */
    private boolean mAdIsLoading = false;

    /**
     * When false, TimerStart returns at once, so no polls are scheduled.
     */
    private boolean bLoop = true;

    public void setIsRvLoop(boolean b)
    {
        bLoop = b;
    }

    @Override
    public void init()
    {

        setAdType("reward");
        String sz = Util_CommPrefers.getAdRewardId();
        String szBidding = Util_CommPrefers.getAdRewardId2();

        // Rebuilding the list drops any earlier wrappers; adding waterfall first, then bidding,
        // fixes their order.
        mRvWrapperList = new ArrayList<>();
        rvWrapperWaterFull = new RvWrapper(sz, true, false);
        rvWrapperWaterFull.setFlag("1");
        mRvWrapperList.add(rvWrapperWaterFull);


        rvWrapperBidding = new RvWrapper(szBidding, true, false);
        rvWrapperBidding.setFlag("2");
        mRvWrapperList.add(rvWrapperBidding);


        adDIPECpm = 0;

        iRunInWhere = RunInWhere.RunInWhere_DIP;

        // Main looper, so scheduled polls and their loads run on the UI thread.
        mHandler = new Util_Handler.HandlerHolder(null, Looper.getMainLooper());

        mInitAdStates = true;

        String deelay_count = QQSDKInit.instance().getRemoteValue("sdk_cfg_loop_times");
        if (QQSDKInit.instance().checkReady(deelay_count))
        {
            TIMER_MAX = Integer.parseInt(deelay_count);
            Util_Loggers.LogE("sdk_cfg_max_loop_time   maximum polling times ============" + iTimerRunWhere);
        }
        // The count starts full, using either the default or the remote value.
        iTimerRunWhere = TIMER_MAX;


        String deelay_time = QQSDKInit.instance().getRemoteValue("sdk_cfg_delay_time");
        if (QQSDKInit.instance().checkReady(deelay_time))
        {
            postDelayTime = Integer.parseInt(deelay_time);
            log("topon polling load interval time ============" + postDelayTime);
        }

    }

    @Override
    public void loadReward(Activity act, RewardAdLoadListener loadCallback)
    {
        // Marked before either load starts, so showRv can see a load is pending.
        mAdIsLoading = true;
        mLoadCallBack = loadCallback;

        if (mInitAdStates)
        {
            // Resets the phase from PLAYING or NO_ADS so that bidding results may schedule polls
            // again.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            this.mRefAct = new WeakReference<>(act);
            if (rvWrapperWaterFull != null)
            {
                // 设置组id
                rvWrapperWaterFull.setAdsGroup(11);
                // Both sources load together, and each reports to its own listener below.
                rvWrapperWaterFull.loadRewardVideo(act, rewardAdWaterFullLoadListener);
            } else
            {
                Util_Loggers.LogE("Should not enter this judgment..");
            }
            if (rvWrapperBidding != null)
            {
                // 设置组id
                rvWrapperBidding.setAdsGroup(22);
                rvWrapperBidding.loadRewardVideo(act, rewardAdBiddingLoadListener);
            } else
            {
                Util_Loggers.LogE("Should not enter this judgment..");
            }

        } else
        {
            Util_Loggers.LogE("should't into this..mInitAdStates == false");
        }
    }

    /**
     * Waterfall results update the shared last status and forward, but never schedule polls.
     */
    RewardAdLoadListener rewardAdWaterFullLoadListener = new RewardAdLoadListener()
    {
        @Override
        public void onLoaded(LtvBean lbean, int time)
        {
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            mAdIsLoading = false;

            if (mLoadCallBack != null)
            {
                mLoadCallBack.onLoaded(lbean, time);
            }
        }

        @Override
        public void onLoadFailed(String str, int value)
        {
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            mAdIsLoading = false;
            if (null != mLoadCallBack)
            {
                mLoadCallBack.onLoadFailed(str, value);
            }

        }
    };

    /**
     * Bidding results drive the polling loop: success and failure both call TimerStart unless a
     * video is playing.
     */
    RewardAdLoadListener rewardAdBiddingLoadListener = new RewardAdLoadListener()
    {
        @Override
        public void onLoaded(LtvBean lbean, int time)
        {
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            mAdIsLoading = false;

            if (mLoadCallBack != null)
            {
                mLoadCallBack.onLoaded(lbean, time);
            }

            // add polling logic
            if (iRunInWhere != RunInWhere.RunInWhere_PLAYING)
            {
                TimerStart();
            }

        }

        @Override
        public void onLoadFailed(String str, int value)
        {
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            mAdIsLoading = false;
            if (null != mLoadCallBack)
            {
                mLoadCallBack.onLoadFailed(str, value);
            }

            // add polling logic
            if (iRunInWhere != RunInWhere.RunInWhere_PLAYING)
            {
                // A no-fill is retried too, so bidding reloads every postDelayTime seconds until
                // the count runs out.
                TimerStart();
            }
        }
    };


    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener loadCallback)
    {
        mLoadCallBack = loadCallback;
    }

    @Override
    public int showRv(Activity act, String str, RewardVideoStateListener listener)
    {
        Util_Loggers.LogE("trigger rv...");
        // Returned when init has not run; the ready report below is still sent with this code.
        int errorCode = 3100;// not initialized
        String tech = "";

        // One index ties this attempt's trigger and ready reports together.
        int tempShowNum = AdsManager.nextRewardShowIndex();

        this.mRewardVideoStateCallBack = listener;

        JSONArray rewardarray = new JSONArray();

        JSONObject rewardjsonObject = new JSONObject();
        try
        {
            rewardjsonObject.put("ad_type", AdType);
            rewardjsonObject.put("scenes", str);
            rewardjsonObject.put("ad_show_index", tempShowNum);
            rewardarray.put(rewardjsonObject);

            AdsManager.instance().baseReport("task", "trigger", true, rewardarray.toString());
        }
        catch (Exception e)
        {
            Util_Loggers.LogE("ads", " msg ===== " + e.getMessage());
        }

        if (mInitAdStates)
        {
            // Cancels any pending poll and refills the count before playing; PLAYING then blocks
            // new polls until the next loadReward.
            TimerStop();
            iRunInWhere = RunInWhere.RunInWhere_PLAYING;// rv is playing...
            long nowTime = ToolsUtil.getElapsedRealtime();
            // Example: last show at 10000 ms and now 10600 ms, so 600 < 1000 and code 3199 is
            // returned.
            if (nowTime - lastShowTime < 1000L)
            {
                Util_Loggers.LogE("Request too frequent...3199");
                errorCode = 3199;
            } else
            {
                lastShowTime = nowTime;
                // The highest-eCPM ready source, or the waterfall source when neither is ready.
                RvWrapper wrapper = ClcWhoIsMaxEcpm();
                int r = wrapper.showRewardVideo(act, str, rewardVideoListener);
                // 1 means playback started, so the method returns without the ready report or a
                // reload; onClose or onPlayFailed reloads later.
                if (r == 1)
                {
                    return r;
                }
                errorCode = getErrorCode();
                // NO_ADS while a load is pending, DIP otherwise; neither blocks polling.
                if (mAdIsLoading)
                {
                    iRunInWhere = RunInWhere.RunInWhere_NO_ADS;
                } else
                {
                    iRunInWhere = RunInWhere.RunInWhere_DIP;
                }

            }

            Util_Loggers.LogE("readyfalse I need to load " + iRunInWhere + "");
            // Runs after a failed show or a throttled call; it reloads both sources with the
            // stored activity, or act when none is stored, and clears the load listener.
            loadReward(mRefAct != null ? mRefAct.get() : act, null);
        }

        JSONArray rearray = new JSONArray();

        JSONObject rejsonObject = new JSONObject();
        try
        {

            rejsonObject.put("ad_type", AdType);
            rejsonObject.put("tech", tech);
            rejsonObject.put("code", errorCode);
            rejsonObject.put("code_sdk", String.valueOf(errorCode));
            rejsonObject.put("ad_show_index", tempShowNum);
            rearray.put(rejsonObject);

            AdsManager.instance().baseReport("task", "ready", false, rearray.toString());
        }
        catch (Exception e)
        {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        // Here the value is 3100, 3199 or a getErrorCode result; only a started playback returns 1
        // above.
        return errorCode;
    }

    @Override
    public double getAdRvMaxECpm()
    {
        // When neither source is ready this returns the waterfall source's eCPM, not 0.
        RvWrapper wrapper = ClcWhoIsMaxEcpm();
        if (null != wrapper)
        {
            return wrapper.ecpm();
        }
        return 0;
    }

    /**
     * Only ready sources are compared. reco starts at the lowest finite double, so any ready
     * source can win. On a tie the later index, the bidding source, wins.
     * With no winner, index 0 is returned even if it is not ready.
     */
    private RvWrapper ClcWhoIsMaxEcpm()
    {
        double reco = -Double.MAX_VALUE;
        int lock = 0;
        for (int i = 0; i < mRvWrapperList.size(); i++)
        {
            RvWrapper wrapper = mRvWrapperList.get(i);
            if (wrapper.isOKState())
            {
                double ecpm = mRvWrapperList.get(i).ecpm();
                if (ecpm >= reco)
                {
                    lock = i;
                    reco = ecpm;
                }
            }
        }
        return mRvWrapperList.get(lock);
    }


    /**
     * Called only from showRv, so polling restarts with a full count after the next bidding
     * result.
     */
    private void TimerStop()
    {
        iTimerRunWhere = TIMER_MAX;
        removeTimeout();
    }

    /**
     * Forwards playback events to the current show listener; play failure and close also reload
     * both sources.
     */
    RewardVideoStateListener rewardVideoListener = new RewardVideoStateListener()
    {

        @Override
        public void onOpen()
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onOpen();
            }
        }

        // After forwarding, reloads with the stored activity and a null load listener.
        @Override
        public void onPlayFailed(String errorCode)
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onPlayFailed(errorCode);
            }
            // 失败就加载
            loadReward(mRefAct.get(),null);
        }

        @Override
        public void onClick()
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onClick();
            }
        }

        @Override
        public void onComplete(String str)
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onComplete(str);
            }
        }

        @Override
        public void onUserRewarded(String str)
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onUserRewarded(str);
            }
        }

        @Override
        public void onClose()
        {
            if (mRewardVideoStateCallBack != null)
            {
                mRewardVideoStateCallBack.onClose();
            }

            // The reload after close uses the stored activity and clears the caller's load
            // listener.
            Util_Loggers.LogE("ad close");

            // 关闭之后手动加载下一个广告
            loadReward(mRefAct.get(),null);

        }
    };

    /**
     * Reads each source's status and picks one code by priority: loading (3), then not loaded (5),
     * then no fill (2), then ready (4). Any other mix gives 3190; for example, statuses 2 and 3
     * give 3140.
     */
    private int getErrorCode()
    {

        int rvVideoStates[] = new int[mRvWrapperList.size()];
        for (int i = 0; i < mRvWrapperList.size(); i++)
        {
            rvVideoStates[i] = mRvWrapperList.get(i).status();
        }

        boolean isloading = false;
        boolean noFill = false;
        boolean adNotLoad = false;
        boolean adReady = false;

        for (int i = 0; i < rvVideoStates.length; i++)
        {
            int st = rvVideoStates[i];
            if (st == 3)
            {
                isloading = true;
            }
            if (st == 2)
            {
                noFill = true;
            }
            if (st == 5)
            {
                adNotLoad = true;
            }
            if (st == 4)
            {
                adReady = true;
            }
        }

        int errorCode = 3190;// ILLEGAL_STATE;
        if (isloading)
        {
            errorCode = 3140;// loading,please wait;
        } else if (adNotLoad)
        {
            errorCode = 3120;// Ad List Empty;
        } else if (noFill)
        {
            // LAST_DEFAULT holds only until the first load result, so a no-fill before any result
            // gives 3110 and one after gives 3113.
            if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT)
            {
                errorCode = 3110;// upload failed,try load again;
            } else
            {
                errorCode = 3113;// please load later;
            }
        } else if (adReady)
        {
            // Reached when a source is ready but showRewardVideo did not return 1.
            errorCode = 3150;// READY_TRUE;
        }

        return errorCode;
    }


    /**
     * Each call uses one poll from the count and schedules at most one bidding reload.
     */
    private void TimerStart()
    {
        if (!bLoop)
        {
            return;
        }

        --iTimerRunWhere;
        if (iTimerRunWhere < 0)
        {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            return;
        }

        // Removing the old runnable keeps no more than one poll queued.
        if (mTimeoutRunnable != null)
        {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        mTimeoutRunnable = new TimeoutRunnable();
        // The runnable runs on the main looper after postDelayTime seconds.
        mHandler.postDelayed(mTimeoutRunnable, postDelayTime * 1000L);
    }


    /**
     * Clears its own entry, then reloads only the bidding source; that result calls TimerStart
     * again, which closes the loop.
     */
    private class TimeoutRunnable implements Runnable
    {
        @Override
        public void run()
        {
            removeTimeout();

            if (rvWrapperBidding != null)
            {
                // 设置组id
                rvWrapperBidding.setAdsGroup(22);
                rvWrapperBidding.loadRewardVideo(mRefAct.get(), rewardAdBiddingLoadListener);
            } else
            {
                Util_Loggers.LogE("Should not enter this judgment..");
            }

        }
    }

    /**
     * Can be called before init, because the null check skips removal; the field is cleared every
     * time.
     */
    protected void removeTimeout()
    {
        if (mHandler != null && mTimeoutRunnable != null)
        {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;
    }


    /**
     * True when at least one source reports an OK state; an empty list gives false.
     */
    @Override
    public boolean ismRvLoadStates()
    {
        if (mRvWrapperList.size() == 0)
        {
            return false;
        } else
        {
            for (RvWrapper w : mRvWrapperList)
            {
                if (w.isOKState())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Always true, and setAdAutoLoaded ignores its argument; the reloads here happen either way.
     */
    @Override
    public boolean ismAdAutoLoaded()
    {
        return true;
    }

    @Override
    public void setAdAutoLoaded(boolean b)
    {}

    /**
     * Later events are dropped by the null checks, but source loads and polls keep running.
     */
    @Override
    public void destroyRewardAdListeners()
    {
        mLoadCallBack = null;
        mRewardVideoStateCallBack = null;
    }

    @Override
    public void setRewardPlatformCode(String str)
    {}

    /**
     * Phase values for iRunInWhere; the code here assigns only STOP, DIP, PLAYING and NO_ADS.
     */
    static class RunInWhere
    {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_DIP_REAL = 2;
        private static final int RunInWhere_LOOP = 3;
        private static final int RunInWhere_LOOP_REAL = 4;
        private static final int RunInWhere_LOOP_PRO = 5;
        private static final int RunInWhere_PLAYING = 100;
        private static final int RunInWhere_NO_ADS = 101;
    }
}
