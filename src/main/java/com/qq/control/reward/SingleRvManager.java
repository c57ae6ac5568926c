/*
 * Singleton front end for one rewarded-video wrapper. init builds an RvWrapper from the stored
 * reward id, loadReward loads through it and relays the results to the caller's listener, and
 * showRv reports a trigger, chooses between the rewarded ad and a ready interstitial, then reports
 * any non-success code. init must run first: until then loadReward only logs an error and showRv
 * returns 3100. A last-show timestamp shared with IsManager keeps rewarded and interstitial shows
 * at least one second apart.
 */
package com.qq.control.reward;

import android.app.Activity;

import com.qq.control.Interface.IRvCommon;
import com.qq.control.Interface.RewardAdLoadListener;
import com.qq.control.Interface.RewardVideoStateListener;
import com.qq.control.adsmanager.AdParams;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.worker.AppWorkManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRvManager extends AdParams implements IRvCommon {

    /**
     * Read only by init when it builds the wrapper, so changing it afterwards does not affect the
     * current wrapper.
     */
    private boolean mAdAutoLoaded = true;
    /**
     * Cache of the wrapper's eCPM; it stays 0.0 until a wrapper exists.
     */
    private double adRvMaxECpm = 0.0D;
    private long lastShowTime = 0L;
    /**
     * Copied from the wrapper during init and used as the gate for load, show and expiry checks.
     */
    private boolean mInitAdStates;
    /**
     * Kept in a field so destroyRewardAdListeners can release it.
     */
    private RewardVideoStateListener mRewardVideoStateCallBack;
    private RvWrapper rvWrapper;
    /**
     * Caller's load listener. The relay rewardAdLoadListener forwards to it only when it is
     * non-null.
     */
    private RewardAdLoadListener mLoadCallBack;

    /**
     * Holder-class idiom: the instance is created the first time OmHolder is touched, and JVM
     * class initialization makes that creation thread-safe.
     */
    public static SingleRvManager getInstance() {
        return SingleRvManager.OmHolder.INSTANCE;
    }

    public boolean ismInitAdStates() {
        return mInitAdStates;
    }

    public void setAdAutoLoaded(boolean mAdAutoLoaded) {
        this.mAdAutoLoaded = mAdAutoLoaded;
    }

    /**
     * Returns the wrapper's own flag, not this class's field, and returns false before init.
     */
    public boolean ismAdAutoLoaded() {
        if (!this.mInitAdStates) {
            return false;
        } else {
            return this.rvWrapper.ismAdAutoLoaded();
        }
    }

    /**
     * setAdType runs first so AdType is set before any report uses it. Calling init again replaces
     * the wrapper and its state.
     */
    public void init() {
        setAdType("reward");
        String rvId = Util_CommPrefers.getAdRewardId();
        this.rvWrapper = new RvWrapper(rvId, false, this.mAdAutoLoaded);
        this.rvWrapper.setFlag("1");
        this.mInitAdStates = this.rvWrapper.mInitAdStates;
    }

    /**
     * The listener is stored before the init check, so it replaces the previous one even when no
     * load happens. Load type 511 sets the wrapper's ads group to -1 before loading.
     */
    public void loadReward(Activity activity, RewardAdLoadListener savedLoadCallBack) {
        int adLoadType = ConfigurationList.getJsonRootBean().getAds().getAdLoadType();
        this.mLoadCallBack = savedLoadCallBack;
        if (this.mInitAdStates) {
            AppWorkManager.instance().startRvWorkManager(activity);
            if (adLoadType == 511) {
                this.rvWrapper.setAdsGroup(-1);
            }
            this.rvWrapper.loadRewardVideo(activity, rewardAdLoadListener);
        } else {
            Util_Loggers.LogE("Please initialize ads first!!!");
        }
    }

    public void setRewardAdLoadListener(RewardAdLoadListener mLoadCallBack) {
        this.mLoadCallBack = mLoadCallBack;
    }


    /**
     * Returns 1 when an ad was shown, 3199 when the call is too frequent, 3100 before init, or
     * otherwise the code from ClcWhoToShow.
     */
    public int showRv(Activity activity, String adPositionType, RewardVideoStateListener rewardCallBack) {
        Util_Loggers.LogE("Reward ad triggered...");
        int adIndex_show = AdsManager.nextRewardShowIndex();
        int result;
        this.mRewardVideoStateCallBack = rewardCallBack;
        JSONArray jsonArraytask = new JSONArray();
        JSONObject jsonObjecttask = new JSONObject();
        try {
            jsonObjecttask.put("ad_type", AdType);
            jsonObjecttask.put("scenes", adPositionType);
            jsonObjecttask.put("ad_show_index", adIndex_show);
            jsonArraytask.put(jsonObjecttask);
            AdsManager.instance().baseReport("task", "trigger", true, jsonArraytask.toString());

        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        if (this.mInitAdStates) {
            long time = ToolsUtil.getElapsedRealtime();
            // Example: last full-screen show at 10,000 ms and now 10,400 ms gives 400 < 1000, so
            // the result is 3199 and the timestamp is left unchanged.
            if (time - IsManager.getLastFullScreenAdShowTime() < 1000L) {
                Util_Loggers.LogE("Request too frequent...3199");
                result = 3199;
            } else {
                // The timestamp is set before the show attempt, so a failed show still starts a
                // new one-second window.
                IsManager.setLastFullScreenAdShowTime(time);
                result = ClcWhoToShow(activity, adPositionType, this.mRewardVideoStateCallBack);
                if (result == 1) {
                    // A success returns here, so only failure codes reach the "ready" report
                    // below.
                    return result;
                }
            }
        } else {
            result = 3100;
        }
        JSONArray jsonArraystart = new JSONArray();
        JSONObject jsonObjectstart = new JSONObject();
        try {
            jsonObjectstart.put("ad_type", AdType);
            jsonObjectstart.put("tech", "1");
            jsonObjectstart.put("code", result);
            jsonObjectstart.put("code_sdk", String.valueOf(result));
            jsonObjectstart.put("scenes", adPositionType);
            jsonObjectstart.put("ad_show_index", adIndex_show);
            jsonArraystart.put(jsonObjectstart);
            AdsManager.instance().baseReport("task", "ready", false, jsonArraystart.toString());

        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }
        return result;
    }


    /**
     * False before init, because no wrapper exists yet.
     */
    public boolean ismRvLoadStates() {
        return this.rvWrapper == null ? false : this.rvWrapper.isOKState();
    }

    public double getAdRvMaxECpm() {
        if (this.rvWrapper != null) {
            this.adRvMaxECpm = this.rvWrapper.ecpm();
        }

        return this.adRvMaxECpm;
    }

    @Override
    public void setRewardPlatformCode(String rewardPlatformCode) {
        if (this.rvWrapper != null) {
            this.rvWrapper.setRewardPlatformCode(rewardPlatformCode);
        }
    }


    /**
     * When both ads are ready and both eCPMs are positive, the higher eCPM wins and a tie goes to
     * the interstitial (2.5 vs 2.5 shows the interstitial). If either eCPM is 0 or less, the
     * wrapper's clcWhoWin decides. When neither ad is ready, the rewarded show is still attempted
     * and its code is returned.
     */
    private int ClcWhoToShow(Activity activity, String s, RewardVideoStateListener rewardCallBack) {
        int resultCode;
        boolean rewardOkStates = this.rvWrapper.isOKState();
        boolean isInterstitialOkStates = IsManager.getInstance().isInterStates();
        if (rewardOkStates && isInterstitialOkStates) {
            if (this.rvWrapper.ecpm() > 0.0D && IsManager.getInstance().getAdInMaxECpm() > 0.0D) {
                if (this.rvWrapper.ecpm() > IsManager.getInstance().getAdInMaxECpm()) {
                    resultCode = this.rvWrapper.showRewardVideo(activity, s, rewardCallBack);
                } else {
                    resultCode = IsManager.getInstance().showInterstitial(activity, s, true, rewardCallBack);
                }
            } else {
                // Locale.ROOT keeps the lowercase match independent of the device language. Any
                // value other than "interstitial" falls through to the rewarded ad.
                switch (this.rvWrapper.clcWhoWin().toLowerCase(Locale.ROOT)) {
                    case "interstitial":
                        resultCode = IsManager.getInstance().showInterstitial(activity, s, true, rewardCallBack);
                        break;
                    case "reward":
                    default:
                        resultCode = this.rvWrapper.showRewardVideo(activity, s, rewardCallBack);
                }
            }
        } else if (rewardOkStates) {
            resultCode = this.rvWrapper.showRewardVideo(activity, s, rewardCallBack);
        } else if (isInterstitialOkStates) {
            resultCode = IsManager.getInstance().showInterstitial(activity, s, true, rewardCallBack);
        } else {
            resultCode = this.rvWrapper.showRewardVideo(activity, s, rewardCallBack);
        }

        return resultCode;
    }

    public boolean rewardAdIsExpire() {
        if (this.mInitAdStates) {
            // True only when the wrapper reports status 3 and is not in its OK state.
            return this.rvWrapper == null ? false : this.rvWrapper.getCurrentRvStatus() == 3 && !this.rvWrapper.isOKState();
        } else {
            return false;
        }
    }

    @Override
    public void destroyRewardAdListeners() {
        // After this, the relay below drops load events and no show callback is kept here.
        this.mLoadCallBack = null;
        this.mRewardVideoStateCallBack = null;
    }


    private static final class OmHolder {
        private static final SingleRvManager INSTANCE = new SingleRvManager();
    }

    /**
     * Relay passed to the wrapper in loadReward. It reads mLoadCallBack each time an event
     * arrives, so a later setRewardAdLoadListener call also redirects loads that are already
     * pending.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
        @Override
        public void onLoaded(LtvBean ltvBean, int loadCount) {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded(ltvBean, loadCount);
            }
        }

        @Override
        public void onLoadFailed(String message, int retryCount) {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(message, retryCount);
            }
        }


    };
}
