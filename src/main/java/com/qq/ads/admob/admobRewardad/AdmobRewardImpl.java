/*
 * Loads and shows one AdMob rewarded ad at a time and reports each stage to an RvManagerListener.
 * loadRv sends a request event and hands the result to adLoadCallback. On success it sets load
 * state 3 and estimates eCPM from tracked history; showRV then attaches the full-screen,
 * paid-event and reward listeners and plays the ad. Those listeners build LtvBean records from the
 * loaded adapter's response info and release the held ad once it is dismissed or fails to show.
 * setRvManagerListener and init must run before loadRv, because loadRv calls the listener without
 * a null check and needs the ad unit id.
 */
package com.qq.ads.admob.admobRewardad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

public class AdmobRewardImpl extends AdsInstance implements IRvAd {

    /**
     * Error code passed to onRewardVideoPlayFailed when showRV finds no ad or finds it already
     * used; both cases share it and differ only by message.
     */
    private static final int SHOW_NOT_READY_CODE = -3004;
    private static final String SHOW_NOT_READY_MSG = "show_not_ready";

    private static boolean isFirstLoad = true;
    /**
     * rewardedAd and isHasRewarded together decide readiness: the ad object is kept after show
     * until dismissal or show failure, while the flag drops as soon as show is called.
     */
    private RewardedAd rewardedAd;
    private boolean isHasRewarded;
    private String mRewardAdId;
    private RvManagerListener mListener;
    private boolean mIsAutoLoaded = true;//是否自动拉取下一个广告
    private boolean loadWhilePlaying = false;//播放中是否进行拉取
    private boolean mIsFlowAd = true;// 是否是走通用流量，true：拉取广告属于通用流量    false：拉取广告属于本平台流程
    /**
     * Revenue from the latest paid event for the ad now showing; showRV resets it so click, reward
     * and close beans do not carry an earlier ad's value.
     */
    private AdValue mAdValue;
    /**
     * Activity of the last request that passed the init, id and thread checks; the no-argument
     * loadRv reuses it for automatic reloads.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Scene from the latest showRV call; load events use it too, so a load reports the scene of
     * the ad shown before it.
     */
    private String mScenes;
    private int pollTimes = 0;//瀑布流轮询次数

    @Override
    public double ecpm() {
        return mECpm;
    }

    @Override
    public int group() {
        return mGroup;
    }

    @Override
    public void setPollTimes(int pollTimes) {
        this.pollTimes = pollTimes;
    }

    @Override
    public boolean isOKState() {
        // Ready only when the load callback has set state 3 and an unshown ad is still held;
        // clearRv sets state 1, which makes this false.
        Util_Loggers.LogE("Set ad group isOKState S ==" + (getLoadState() == 3) + hasRv());
        return getLoadState() == 3 && hasRv();
    }

    @Override
    public double getLoadTime() {
        return 0;
    }

    @Override
    public String countryCode() {
        return "";
    }

    @Override
    public String getAdLoadId() {
        return null;
    }

    @Override
    public void setAdsGroup(int i) {
        // Changing group drops the stored eCPM to 0 until the next load or paid event sets it
        // again.
        Util_Loggers.LogE("Set ad group initCustomMap S ==" + i);
        mECpm = 0;
        mGroup = i;
    }

    @Override
    public void setIsFlowAd(boolean isFlow) {
        mIsFlowAd = isFlow;
    }

    @Override
    public void setRewardPlatformCode(String platformCode) {

    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void init(String adUnitId, boolean isAutoLoaded) {
        // Only records the unit id and the reload choice and resets the group; no request is made
        // until loadRv.
        this.mRewardAdId = adUnitId;
        this.mIsAutoLoaded = isAutoLoaded;
        mGroup = 0;
    }

    @Override
    public void loadRv(Activity refAct) {
        /**
         * 在loadRv之前需要确认一下sdk是否已经初始化了
         * */
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            // If the SDK is not ready, only a retry of initialization starts here; this call makes
            // no request and sends nothing to the listener.
            AdmobInitAdsImpl.instance().retryInitialization(refAct);
            return;
        }

        if (TextUtils.isEmpty(mRewardAdId)) {
            log("Rewarded ad id cannot be empty....");
            return;
        }

        // From any thread other than the main one, the call is reposted to the activity's UI
        // thread and starts over, so the init and id checks run twice.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            refAct.runOnUiThread(() -> loadRv(refAct));
            return;
        }
        // Stored only after all checks pass, so the no-argument loadRv works only once a request
        // has got this far; before that mRefAct is null.
        mRefAct = new WeakReference<Activity>(refAct);
        LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setPlacementId(mRewardAdId);
        // The request event goes out before the SDK call and carries the current poll count and
        // unit id.
        mListener.onRewardVideoRequest(mScenes, ltvBean, mGroup);
        log("Start loading admob rewarded ad...." + mRewardAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(refAct, mRewardAdId, adRequest, adLoadCallback);

    }

    /**
     * Reload path used by the show callbacks; it reuses the stored activity, which may have been
     * collected since the reference is weak.
     */
    public void loadRv() {
        log("Rewarded ad delayed loading...");
        loadRv(mRefAct.get());
    }

    private Long admobTime = 0L;

    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            rewardedAd = ad;
            isHasRewarded = true;
            log("Rewarded ad loaded successfully...");
            // State 3 is set before the listener call at the end, so isOKState already returns
            // true inside onRewardVideoLoaded.
            setLoadState(3);
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            String adUnitId = rewardedAd.getAdUnitId();
            LtvBean ltv = AdmobInitAdsImpl.onAssembleData(bundle, identifyAdNetwork, adUnitId, null, "reward", mScenes);
            String countryCode = ToolsUtil.getSystemCountry();

            // Fall back from source history to source, placement and finally country default eCPM
            String key = EcpmTracker.generateAdSourceKey(adUnitId, ltv.getAdUnitId());
            // Each step takes the first value above 0. For example, with no history and no source
            // value but a placement average of 2.5, the bean gets 2.5. The server request for the
            // country starts whenever the first two steps miss, before the placement average is
            // read.
            double aecpm = EcpmTracker.getInstance().getHistoryAverageEcpm(key);
            if (aecpm > 0) {
                ltv.setEcpm(aecpm);
            } else {
                double temp = EcpmTracker.getInstance().getAdSourceEcpm(adUnitId, ltv.getAdUnitId());
                if (temp > 0) {
                    ltv.setEcpm(temp);
                } else {
                    EcpmTracker.getInstance().requestServerEcpm(countryCode);
                    temp = EcpmTracker.getInstance().getPlacementAverageEcpm(adUnitId);
                    if (temp > 0) {
                        ltv.setEcpm(temp);
                    } else {
                        ltv.setEcpm(EcpmTracker.getInstance().getDefaultEcpmByCountry(countryCode, "reward"));
                    }
                }
            }
            ltv.setPoll(pollTimes);
            // The estimate becomes the value ecpm() returns until showRV or clearRv resets it or a
            // paid event replaces it.
            mECpm = ltv.getEcpm();
            log("Rewarded ad loaded successfully result..." + "ecpm==" + ltv.getEcpm() + "channel==" + ltv.getNetworkName() + "ad source id==" + ltv.getAdUnitId());
            mListener.onRewardVideoLoaded(mFlag, ltv, mScenes, mGroup);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Failure drops any held ad but leaves the load state unchanged; the AdMob code and
            // message go both into the bean and as arguments.
            rewardedAd = null;
            isHasRewarded = false;
            log("Rewarded ad failed to load..." + loadAdError.getCode() + loadAdError.getMessage());
            LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
            ltvBean.setNetworkCode(String.valueOf(loadAdError.getCode()));
            ltvBean.setNetworkMsg(loadAdError.getMessage());
            ltvBean.setPoll(pollTimes);
            mListener.onRewardVideoLoadedFailed(mFlag, ltvBean, loadAdError.getCode(), loadAdError.getMessage(), mScenes, mGroup);
        }
    };

    @Override
    public boolean hasRv() {
        if (rewardedAd == null) {
            return false;
        }
        return isHasRewarded;
    }

    @Override
    public void showRV(Activity refAct, String scenes) {
        // Scene and eCPM are set before the null check, so a not-ready report already carries this
        // scene and eCPM 0.
        mScenes = scenes;
        mECpm = 0;
        if (rewardedAd == null) {
            notifyShowNotReady(SHOW_NOT_READY_CODE, "show_ad_null");
            return;
        }

        // The flag is checked again on the UI thread; a second showRV for the same ad finds it
        // false after the first show and reports show_not_ready instead of replaying.
        refAct.runOnUiThread(() -> {
            if (isHasRewarded) {
                mAdValue = null;
                rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                rewardedAd.setOnPaidEventListener(onPaidEventListener);
                rewardedAd.show(refAct, onUserEarnedRewardListener);
                // Cleared right after show is called, so hasRv turns false at once even though
                // rewardedAd stays set until dismissal or failure.
                isHasRewarded = false;
            } else {
                notifyShowNotReady(SHOW_NOT_READY_CODE, SHOW_NOT_READY_MSG);
            }
        });

    }

    private void notifyShowNotReady(int code, String msg) {
        // Without a listener the report is dropped; the bean uses the configured unit id for both
        // placement and ad unit, since a loaded response may not exist.
        if (this.mListener == null) {
            return;
        }
        LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setEcpm(mECpm);
        ltvBean.setScene(mScenes);
        ltvBean.setPlacementId(mRewardAdId);
        ltvBean.setAdUnitId(mRewardAdId);
        mListener.onRewardVideoPlayFailed(mFlag, ltvBean, code, msg, mScenes, mGroup);
    }

    @Override
    public void clearRv() {
        // Releases the held ad and resets eCPM; isHasRewarded is left as it is, but hasRv and
        // isOKState both return false afterwards.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        mECpm = 0;
        setLoadState(1);
    }

    @Override
    public String clcWhoHigh() {
        // Returns the same fixed string on every call; no comparison is made.
        Util_Loggers.LogE("Admob rewarded wins, then play interstitial");
        return "Interstitial";
    }

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            // mAdValue is null if the click arrives before this ad's paid event, and the bean is built
            // without revenue.
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle, identifyAdNetwork, rewardedAd.getAdUnitId(),
                    mAdValue, "reward", mScenes);
            log("onAdClicked..." + ltvBean.toString());
            mListener.onRewardVideoClick(mFlag, ltvBean, mScenes, mGroup);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("Rewarded ad onAdShowedFullScreenContent");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            log("Rewarded ad failed to play..." + adError.getCode() + adError.getMessage());
            // The bean is built from rewardedAd before it is nulled below; reversing these steps
            // would throw when the response info is read.
            LtvBean ltvBean = new LtvBean("admob", "reward", "USD");
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            ltvBean.setNetworkName(identifyAdNetwork);
            ltvBean.setAdUnitId(AdmobInitAdsImpl.identifyAdInstanceId("reward", identifyAdNetwork, mRewardAdId, bundle));
            ltvBean.setScene(mScenes);
            mListener.onRewardVideoPlayFailed(mFlag, ltvBean, adError.getCode(), adError.getMessage(), mScenes, mGroup);
            isHasRewarded = false;
            rewardedAd = null;
            // Reloads only when auto loading is on and the ad is not loaded for the shared flow.
            if (mIsAutoLoaded && !mIsFlowAd) {
                loadRv();
            }
        }

        @Override
        public void onAdImpression() {
            log("Rewarded ad onAdDisplayed");
            // The show bean is built with a null AdValue, so it carries no revenue even if a paid
            // event has already arrived.
            isHasRewarded = false;
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle, identifyAdNetwork, rewardedAd.getAdUnitId(),
                    null, "reward", mScenes);
            ltvBean.setPoll(pollTimes);
            mListener.onRewardVideoShow(mFlag, ltvBean, mScenes, mGroup);

            // With loadWhilePlaying, the next ad is requested as soon as this one is displayed;
            // otherwise the request waits for dismissal below. Both paths need auto loading on and
            // non-flow mode.
            if (loadWhilePlaying && mIsAutoLoaded && !mIsFlowAd) {
                loadRv();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            log("onRewardVideoClose...");
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            // The close bean includes revenue if a paid event arrived; the ad is released only
            // after the listener call, because the bean reads its response info.
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle, identifyAdNetwork, rewardedAd.getAdUnitId(),
                    mAdValue, "reward", mScenes);
            mListener.onRewardVideoClose(mFlag, ltvBean, mScenes, mGroup);

            isHasRewarded = false;
            rewardedAd = null;

            if (!loadWhilePlaying && mIsAutoLoaded && !mIsFlowAd) {
                loadRv();
            }
        }
    };

    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // A null value is ignored entirely, leaving the previous mAdValue and mECpm in place.
            if (adValue != null) {
                Util_Loggers.LogE("Rewarded ad revenue callback adValue" + adValue.toString());
                mAdValue = adValue;
                // Revenue goes first to the global listener held by AdmobInitAdsImpl, if one is
                // set, then to this ad's listener through onAdUserLtv.
                AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(mAdValue);
                }
                Util_Loggers.LogE("onPaidEvent===="+rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                String networkName = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                Bundle credentials = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                String adUnitId = rewardedAd.getAdUnitId();
                LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(credentials, networkName, adUnitId,
                        adValue, "reward", mScenes);

                // The paid eCPM from the assembled bean replaces the load-time estimate for this
                // instance.
                mECpm = ltvBean.getEcpm();
                ltvBean.setPoll(pollTimes);
                AdmobInitAdsImpl.getAdRevenueJson(credentials, adUnitId, adValue,"rewarded",rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo());
                mListener.onAdUserLtv(ltvBean, mGroup);
                log("Rewarded ad value networkName = " + networkName + "adUnitId  = " + adUnitId + "eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue() + "isBid = ");
            }
        }
    };

    private OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            String identifyAdNetwork = AdmobInitAdsImpl.identifyAdNetwork(rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            Bundle bundle = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
            // The reward bean includes revenue only if the paid event came before the reward;
            // otherwise mAdValue is null.
            LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(bundle, identifyAdNetwork, rewardedAd.getAdUnitId(),
                    mAdValue, "reward", mScenes);
            ltvBean.setPoll(pollTimes);
            mListener.onUserRewarded(mFlag, ltvBean, mScenes, mGroup);
        }
    };

    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }
}
