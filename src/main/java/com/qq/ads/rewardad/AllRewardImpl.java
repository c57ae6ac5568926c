/*
 * Combines three rewarded-video sources behind one IRvAd: iRvAdTopon plus the two slots in
 * mMaxAdList. init creates the sources, forwards each one's callbacks to the outside
 * RvManagerListener, and reads the remote loop count and delay. loadRv loads only iRvAdTopon. Each
 * load success or failure then schedules, through a main-looper Handler, a delayed reload of the
 * lower-eCPM slot in mMaxAdList, for up to TIMER_MAX rounds. showRV stops that polling and shows
 * the source picked by ATSDKGlobalSetting.customContentReviewResult among the labels "topon",
 * "max1" and "max2". A show, close or play failure then starts the load cycle again.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.max.maxRewardad.MaxRewardImpl;
import com.qq.ads.topon.toponRewardad.ToponRewardImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATCustomContentInfo;
import com.brilano.sdk.core.api.ATSDKGlobalSetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllRewardImpl extends AdsInstance implements IRvAd {

    /**
     * Static, so every instance shares these sources, and each init call replaces the ones an
     * earlier instance wired up.
     */
    static IRvAd iRvAdTopon;
    static IRvAd iRvAdMax;
    static IRvAd iRvAdMax1;
    /**
     * The mMaxAdList slot most recently reloaded by the handler.
     */
    static IRvAd nowLoadRV;


    /**
     * Index 0 is iRvAdMax and index 1 is iRvAdMax1. clcWhoToLoad, clcWhoToCompare, clcRvOrIn and
     * the "max1"/"max2" labels all rely on this order. The list is empty until init runs, so
     * methods that read the slots need init first.
     */
    private List<IRvAd> mMaxAdList = new ArrayList<>();

    public AllRewardImpl() {

    }

    private Handler mHandler;
    private WeakReference<Activity> mRefAct;
    private RvManagerListener mListener;
    private boolean mIsAutoLoaded = true;
    private boolean mIsFlowAd = true;

    /**
     * When true, the next load starts as soon as an ad is shown; when false, it starts when the ad
     * is closed. Play failures reload either way.
     */
    private boolean isAdShowLoad = false;

    /**
     * Holds STOP after polling runs out, DIP while loading and PLAYING from showRV until the next
     * loadRv. PLAYING stops load callbacks from scheduling more polling rounds.
     */
    private int iRunInWhere = RunInWhere.RunInWhere_STOP;

    private double mAdLoadSuccessTime;
    /**
     * Upper bound on polling rounds between TimerStop calls; defaults to 3 and is overridden by
     * the remote value "sdk_cfg_loop_times".
     */
    private int TIMER_MAX = 3;
    /**
     * mReawrdId is the id passed to init; it goes to iRvAdTopon and into the "topon" entry of
     * maxPriceCustomContent.
     */
    private String mLoadId = "", mReawrdId = "", mScenes;

    private int lastLoadId = 0;

    /**
     * Counts polling rounds since the last TimerStop; it is handed to the reloaded slot through
     * setPollTimes.
     */
    private int iTimerRunWhere = 0;
    /**
     * Delay between polling rounds, in seconds; the remote value "sdk_cfg_delay_time" overrides
     * it.
     */
    private int postDelayTime = 5;

    @Override
    public double ecpm() {
        // Reports the eCPM of whichever source clcWhoToShow would pick, so it matches the source
        // showRV would use.
        return getMaxEcpm();
    }

    @Override
    public int group() {
        // mGroup comes from AdsInstance; setAdsGroup is empty here, so this class never changes
        // it.
        return getMaxGroup();
    }

    @Override
    public boolean isOKState() {
        return hasRv();
    }

    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }

    @Override
    public String countryCode() {
        // For example "us" becomes "US"; a null or empty code gives "".
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode.toUpperCase(Locale.ROOT);
        }
        return "";
    }

    @Override
    public void setAdsGroup(int i) {

    }

    @Override
    public void setIsFlowAd(boolean isFlowAd) {
        mIsFlowAd = isFlowAd;
    }

    private double getMaxEcpm() {
        return clcWhoToShow().ecpm();
    }

    private int getMaxGroup() {
        return mGroup;
    }


    @Override
    public void setRvManagerListener(RvManagerListener rvManagerListener) {
        this.mListener = rvManagerListener;
    }

    @Override
    public void init(String id, boolean autoLoad) {
        mIsAutoLoaded = autoLoad;

        mReawrdId = id;
        // A fresh list on every call keeps it at exactly two slots if init runs again.
        mMaxAdList = new ArrayList<>();
        iRvAdTopon = new ToponRewardImpl();
        iRvAdMax = new MaxRewardImpl();
        iRvAdMax1 = new MaxRewardImpl();
        mMaxAdList.add(iRvAdMax);
        mMaxAdList.add(iRvAdMax1);

        iRunInWhere = RunInWhere.RunInWhere_DIP;
        // iRvAdTopon is initialized without auto-load, while both slots in mMaxAdList get true and
        // the same id sR1.
        iRvAdTopon.init(mReawrdId, false);
        String sR1 = InitAdsImpl.getMaxAdlistAdlist().getRewardId();
        InitAdsImpl.getMaxAdlistAdlist().getRewardId1();
        InitAdsImpl.getAdmobAdlist().getRewardId();
        iRvAdMax.init(sR1, true);
        iRvAdMax1.init(sR1, true);

        // Must follow the creation of the sources, since initListener dereferences all three
        // fields.
        initListener();
        initHandler();
        String sTimerMax = "sdk_cfg_loop_times";
        String sApiKey = QQSDKInit.instance().getRemoteValue(sTimerMax);
        // checkReady gates the parse; a value that passes it but is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException out of init.
        if (QQSDKInit.instance().checkReady(sApiKey)) {
            TIMER_MAX = Integer.parseInt(sApiKey);
            Util_Loggers.LogE("sdk_loop_maxTime   Come back come go maximum times ============" + iTimerRunWhere);
        }

        String sPostTime = "sdk_cfg_delay_time";
        String sPDApiKey = QQSDKInit.instance().getRemoteValue(sPostTime);
        if (QQSDKInit.instance().checkReady(sPDApiKey)) {
            // The value is in seconds: for example "8" gives an 8000 ms delay in TimerStart.
            postDelayTime = Integer.parseInt(sPDApiKey);
            log("Topon polling load interval time ============" + postDelayTime);
        }

    }

    private void initHandler() {
        // The handler is created once on the main looper, so each reload runs on the main thread
        // whatever thread posted it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (message.what == 0) {
                        // Reloads the slot clcWhoToLoad picks: it clears that slot, passes the
                        // round count, then loads with the Activity kept by loadRv.
                        nowLoadRV = mMaxAdList.get(clcWhoToLoad());
                        nowLoadRV.setPollTimes(iTimerRunWhere);
                        nowLoadRV.clearRv();
                        nowLoadRV.loadRv(mRefAct.get());
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Called from showRV: it resets the round count and drops any pending reload, so no slot is
     * cleared while an ad plays.
     */
    private void TimerStop() {
        iTimerRunWhere = 0;
        mHandler.removeMessages(0);
    }

    private void TimerStart() {
        iTimerRunWhere++;
        // With TIMER_MAX 3, calls 1 to 3 each schedule a reload; call 4 sets STOP and schedules
        // nothing. Only TimerStop resets the count.
        if (iTimerRunWhere > TIMER_MAX) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            log("Flood washed away the Dragon King Temple come back come go ended...");

            return;
        }
        // Dropping any pending message first keeps at most one reload queued.
        mHandler.removeMessages(0);

        sendDelayedMessage(postDelayTime * 1000);
    }

    /**
     * The argument is the delay in milliseconds; nothing is posted before initHandler has run.
     */
    private void sendDelayedMessage(int msg) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, msg);
        }
    }

    /**
     * Wires the same pattern on all three sources. Every event is passed to mListener when set.
     * Load success or failure starts the next polling round unless an ad is playing. Show fills in
     * the eCPM difference. Show or close, depending on isAdShowLoad, and every play failure call
     * loadRv again.
     */
    public void initListener() {
        iRvAdTopon.setRvManagerListener(new RvManagerListener() {
            @Override
            public void onRewardVideoRequest(String adUnitId, LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoRequest(adUnitId, topOnBean, adm);
                }
            }

            @Override
            public void onRewardVideoLoaded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoLoaded(adUnitId, topOnBean, scenes, adm);
                }
                // Because each slot reload ends in this callback or the failure one, the rounds
                // chain until TimerStart stops them.
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }

            @Override
            public void onUserRewarded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onUserRewarded(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoLoadedFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {

                if (mListener != null) {
                    mListener.onRewardVideoLoadedFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }

            @Override
            public void onRewardVideoShow(String adUnitId, LtvBean topOnBean, String scenes, int adm) {

                // The difference is iRvAdTopon's eCPM minus the higher slot eCPM: for example 12.0
                // against max(8.0, 10.0) gives 2.0.
                double dDif = getDiff(topOnBean.getEcpm(), clcWhoToCompare());
                topOnBean.setDiff(dDif);
                if (mListener != null) {
                    mListener.onRewardVideoShow(adUnitId, topOnBean, scenes, adm);
                }
                if (isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onRewardVideoPlayFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {
                if (mListener != null) {
                    mListener.onRewardVideoPlayFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }
                // A play failure always restarts loading, which also puts the state back to DIP.
                loadRv(mRefAct.get());
            }

            @Override
            public void onRewardVideoClick(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClick(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoClose(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClose(adUnitId, topOnBean, scenes, adm);
                }
                if (!isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onAdUserLtv(LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onAdUserLtv(topOnBean, adm);
                }
            }

        });
        iRvAdMax.setRvManagerListener(new RvManagerListener() {
            @Override
            public void onRewardVideoRequest(String adUnitId, LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoRequest(adUnitId, topOnBean, adm);
                }
            }

            @Override
            public void onRewardVideoLoaded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoLoaded(adUnitId, topOnBean, scenes, adm);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }

            }

            @Override
            public void onUserRewarded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onUserRewarded(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoLoadedFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {

                if (mListener != null) {
                    mListener.onRewardVideoLoadedFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }

                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }

            }

            @Override
            public void onRewardVideoShow(String adUnitId, LtvBean topOnBean, String scenes, int adm) {

                // Same sign as the iRvAdTopon case, iRvAdTopon's eCPM minus this slot's: for
                // example 9.0 minus 11.0 gives -2.0.
                double dDif = getDiff(iRvAdTopon.ecpm(), topOnBean.getEcpm());
                topOnBean.setDiff(dDif);

                if (mListener != null) {
                    mListener.onRewardVideoShow(adUnitId, topOnBean, scenes, adm);
                }
                if (isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onRewardVideoPlayFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {
                if (mListener != null) {
                    mListener.onRewardVideoPlayFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }
                loadRv(mRefAct.get());
            }

            @Override
            public void onRewardVideoClick(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClick(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoClose(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClose(adUnitId, topOnBean, scenes, adm);
                }

                if (!isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onAdUserLtv(LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onAdUserLtv(topOnBean, adm);
                }
            }

        });

        // Identical handling to iRvAdMax, for the second slot.
        iRvAdMax1.setRvManagerListener(new RvManagerListener() {
            @Override
            public void onRewardVideoRequest(String adUnitId, LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoRequest(adUnitId, topOnBean, adm);
                }
            }

            @Override
            public void onRewardVideoLoaded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoLoaded(adUnitId, topOnBean, scenes, adm);
                }
                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }

            @Override
            public void onUserRewarded(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onUserRewarded(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoLoadedFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {

                if (mListener != null) {
                    mListener.onRewardVideoLoadedFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }

                if (iRunInWhere != RunInWhere.RunInWhere_PLAYING) {
                    TimerStart();
                }
            }

            @Override
            public void onRewardVideoShow(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                double dDif = getDiff(iRvAdTopon.ecpm(), topOnBean.getEcpm());
                topOnBean.setDiff(dDif);

                if (mListener != null) {
                    mListener.onRewardVideoShow(adUnitId, topOnBean, scenes, adm);
                }
                if (isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onRewardVideoPlayFailed(String adUnitId, LtvBean topOnBean, int adm, String errorCode, String errorMsg, int failCount) {
                if (mListener != null) {
                    mListener.onRewardVideoPlayFailed(adUnitId, topOnBean, adm, errorCode, errorMsg, failCount);
                }
                loadRv(mRefAct.get());
            }

            @Override
            public void onRewardVideoClick(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClick(adUnitId, topOnBean, scenes, adm);
                }
            }

            @Override
            public void onRewardVideoClose(String adUnitId, LtvBean topOnBean, String scenes, int adm) {
                if (mListener != null) {
                    mListener.onRewardVideoClose(adUnitId, topOnBean, scenes, adm);
                }
                if (!isAdShowLoad) {
                    loadRv(mRefAct.get());
                }
            }

            @Override
            public void onAdUserLtv(LtvBean topOnBean, int adm) {
                if (mListener != null) {
                    mListener.onAdUserLtv(topOnBean, adm);
                }
            }

        });


    }

    /**
     * Polling rounds are counted internally, so the value passed in is ignored.
     */
    @Override
    public void setPollTimes(int pollTimes) {

    }

    /**
     * Only iRvAdTopon is loaded directly; the slots in mMaxAdList are reached through the polling
     * chain its load callback starts. The weak reference lets the handler and callbacks reuse the
     * Activity without holding it.
     */
    @Override
    public void loadRv(Activity activity) {
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        mRefAct = new WeakReference<>(activity);
        iRvAdTopon.loadRv(mRefAct.get());

    }

    @Override
    public boolean hasRv() {
        // True when any of the three sources holds an ad, because checkWhoHas falls back to
        // iRvAdTopon only when it reports none.
        return checkWhoHas().hasRv();
    }

    @Override
    public void showRV(Activity activity, String scene) {

        // TimerStop runs first so a pending reload cannot clear a slot during playback. The source
        // shown comes from clcWhoToShow, which picks by price rather than by readiness.
        TimerStop();
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        clcWhoToShow().showRV(activity, scene);
    }

    /**
     * Checks in fixed priority: iRvAdTopon, then iRvAdMax, then iRvAdMax1. It returns the first
     * that holds an ad, or iRvAdTopon when none does.
     */
    private IRvAd checkWhoHas() {

        boolean bIronSource = iRvAdTopon != null && iRvAdTopon.hasRv();
        boolean bAppLovin = iRvAdMax != null && iRvAdMax.hasRv();
        boolean bAdmob = iRvAdMax1 != null && iRvAdMax1.hasRv();
        if (bIronSource) {
            return iRvAdTopon;
        } else if (bAppLovin) {
            return iRvAdMax;
        } else if (bAdmob) {
            return iRvAdMax1;
        }

        return iRvAdTopon;  //Return other to prevent accidents
    }

    /**
     * Maps the label returned by maxPriceCustomContent to a source; any label other than the three
     * known ones leaves the default iRvAdTopon.
     */
    private IRvAd clcWhoToShow() {
        IRvAd iDIP = iRvAdTopon;

        String sWhere = "";
        double ecpm1 = mMaxAdList.get(0).ecpm();
        double ecpm2 = mMaxAdList.get(1).ecpm();

        sWhere = maxPriceCustomContent(ecpm1, ecpm2);
        switch (sWhere) {

            case "max1":
                iDIP = iRvAdMax;
                break;
            case "max2":
                iDIP = iRvAdMax1;
                break;

            case "topon":
                iDIP = iRvAdTopon;
                break;
        }

        return iDIP; //Return other to prevent accidents
    }

    // Index of the Max slot to reload: the one not holding the higher eCPM
    private int clcWhoToLoad() {
        double dOne = mMaxAdList.get(0).ecpm();
        double dTwo = mMaxAdList.get(1).ecpm();
        // Ties reload index 1: for 5.0 against 5.0 slot 0 is kept and slot 1 is reloaded.
        if (dOne >= dTwo) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the higher slot eCPM: for example 3.5 and 4.0 give 4.0.
     */
    private double clcWhoToCompare() {
        double dITPrice = mMaxAdList.get(0).ecpm();
        double dBNLinePrice = mMaxAdList.get(1).ecpm();
        return dITPrice >= dBNLinePrice ? dITPrice : dBNLinePrice;
    }


    @Override
    public String getAdLoadId() {
        return mLoadId;
    }

    /**
     * Only resets the inherited mECpm; the three sources keep their loaded ads.
     */
    @Override
    public void clearRv() {
        mECpm = 0;
    }

    @Override
    public void setRewardPlatformCode(String platform) {

    }

    /**
     * If a slot label wins, clcRvOrIn decides using that slot's price. Otherwise the answer comes
     * from the chosen source's own clcWhoHigh, and clcWhoToShow queries the SDK again with the
     * same prices to pick it.
     */
    @Override
    public String clcWhoHigh() {
        String sWhere = "";
        double ecpm1 = mMaxAdList.get(0).ecpm();
        double ecpm2 = mMaxAdList.get(1).ecpm();

        sWhere = maxPriceCustomContent(ecpm1, ecpm2);
        if (sWhere.contains("max")) {
            return clcRvOrIn(sWhere);
        }
        return clcWhoToShow().clcWhoHigh();
    }

    /**
     * PLAYING differs from the other two states; only equality with it is tested by the load
     * callbacks.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_PLAYING = 100;

    }

    /**
     * Builds three entries: the "topon" entry carries the reward id, and "max1" and "max2" carry
     * the two slot eCPMs. customContentReviewResult returns one entry, and the string of its
     * custom content object is what callers match against those three labels.
     */
    public String maxPriceCustomContent(double one, double two) {
        List<ATCustomContentInfo> neededAdInfoList = new ArrayList<>();
        ATCustomContentInfo customContentInfo1 = new ATCustomContentInfo(mReawrdId, "topon");
        ATCustomContentInfo customContentInfo2 = new ATCustomContentInfo(one, "max1");
        ATCustomContentInfo customContentInfo3 = new ATCustomContentInfo(two, "max2");
        neededAdInfoList.add(customContentInfo1);
        neededAdInfoList.add(customContentInfo2);
        neededAdInfoList.add(customContentInfo3);
        ATCustomContentInfo customContentInfo;
        customContentInfo = ATSDKGlobalSetting.customContentReviewResult(neededAdInfoList);
        String msg = "final maxPriceCustomContentInfo: " + customContentInfo;
        Util_Loggers.LogE(msg);

        String sClcWhere = customContentInfo.getCustomContentObject().toString();
        neededAdInfoList.clear();
        return sClcWhere;
    }

    /**
     * Prices the named slot, or uses 0 for any other key. It pairs that price with the
     * interstitial id from the ad list, and returns the string of the custom content of the entry
     * the SDK picks.
     */
    public String clcRvOrIn(String key) {
        double dPrice = 0;

        switch (key) {
            case "max1":
                dPrice = mMaxAdList.get(0).ecpm();
                break;
            case "max2":
                dPrice = mMaxAdList.get(1).ecpm();
                break;
        }

        List<ATCustomContentInfo> neededAdInfoList = new ArrayList<>();
        ATCustomContentInfo customContentInfo = new ATCustomContentInfo(dPrice, "RewardedVideo");
        neededAdInfoList.add(customContentInfo);
        String inID = InitAdsImpl.getToponAdlist().getInterId();
        ATCustomContentInfo customContentInfoIN = new ATCustomContentInfo(inID, "Interstitial");
        neededAdInfoList.add(customContentInfoIN);

        ATCustomContentInfo atCustomContentInfo = ATSDKGlobalSetting.customContentReviewResult(neededAdInfoList);
        return atCustomContentInfo.getCustomContentObject().toString();
    }

    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }

    /**
     * First minus second: for example 12.0 and 10.0 give 2.0.
     */
    public double getDiff(double dOneEcpm, double dBEcpm) {
        return dOneEcpm - dBEcpm;
    }
}
