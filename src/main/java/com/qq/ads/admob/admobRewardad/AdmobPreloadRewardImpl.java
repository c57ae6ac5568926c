/*
 * Wraps a RewardedAd that is already loaded, with a known eCPM, as a reward-video source that
 * never loads by itself and can be shown only once. showRV claims the single display, then on the
 * UI thread attaches the full-screen, paid-event and reward callbacks and shows the ad. Each
 * callback reports to the RvManagerListener with an LtvBean built from the current ad's adapter
 * response info. Paid events store the latest AdValue and update mECpm, which later LtvBeans fall
 * back on when their own eCPM is not positive. Dismissal, show failure and clearRv all drop the ad
 * reference.
 */
package com.qq.ads.admob.admobRewardad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.admob.preload.AdmobPreloadDisplayState;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.Objects;

public final class AdmobPreloadRewardImpl extends AdsInstance implements IRvAd {

    private static final String TAG = "admobpro";
    private static final int SHOW_NOT_READY_CODE = -3004;

    private RewardedAd rewardedAd;
    private RvManagerListener listener;
    private final AdmobPreloadDisplayState displayState = new AdmobPreloadDisplayState();
    private AdValue adValue;
    private String scenes = "";
    private int pollTimes;

    /**
     * A null ad throws at once; the given ecpm stays the fallback eCPM in buildLtv until a paid
     * event supplies a positive one.
     */
    public AdmobPreloadRewardImpl(RewardedAd rewardedAd, double ecpm) {
        this.rewardedAd = Objects.requireNonNull(rewardedAd, "rewardedAd");
        this.mECpm = ecpm;
        setLoadState(3);
    }

    @Override public void init(String key, boolean isPreciseLtv) {}
    @Override public void setRvManagerListener(RvManagerListener listener) { this.listener = listener; }
    /**
     * Only logs, so the ad can only come in through the constructor.
     */
    @Override public void loadRv(Activity activity) {
        Util_Loggers.LogE(TAG, "ignore ordinary reward load on preload display adapter");
    }
    /**
     * Turns false as soon as showRV claims the display, even though rewardedAd stays set until the
     * ad is dismissed or fails.
     */
    @Override public boolean hasRv() { return rewardedAd != null && !displayState.isConsumed(); }
    @Override public void setIsFlowAd(boolean isFlowAd) {}
    @Override public String countryCode() { return ""; }
    @Override public double ecpm() { return mECpm; }
    @Override public int group() { return mGroup; }
    @Override public boolean isOKState() { return hasRv(); }
    @Override public void setAdsGroup(int group) { this.mGroup = group; }

    @Override
    public void showRV(Activity activity, String sceneId) {
        scenes = sceneId;
        // A preloaded ad may only be displayed once
        if (!displayState.tryConsume() || rewardedAd == null) {
            notifyShowFailure("preload_reward_already_consumed");
            return;
        }
        // The field is read again on the UI thread because clearRv may null it after the display
        // was claimed. The callbacks are attached before show so they receive the impression, paid
        // and reward events.
        activity.runOnUiThread(() -> {
            RewardedAd ad = rewardedAd;
            if (ad == null) {
                notifyShowFailure("preload_reward_missing");
                return;
            }
            ad.setFullScreenContentCallback(fullScreenContentCallback);
            ad.setOnPaidEventListener(onPaidEventListener);
            ad.show(activity, onUserEarnedRewardListener);
        });
    }

    @Override
    public void clearRv() {
        // Afterwards buildLtv finds no response info and returns a plain "admob" bean with an
        // empty ad unit id.
        rewardedAd = null;
        mECpm = 0;
        setLoadState(1);
    }

    @Override public String clcWhoHigh() { return "Interstitial"; }
    @Override public void setPollTimes(int pollTimes) { this.pollTimes = pollTimes; }
    @Override public void setRewardPlatformCode(String platformCode) {}
    @Override public String getAdLoadId() { return null; }
    @Override public double getLoadTime() { return 0; }

    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            Util_Loggers.LogE(TAG, "preload reward showed");
        }

        @Override
        public void onAdImpression() {
            // Passes no AdValue, so the eCPM in this bean comes from onAssembleData or the mECpm
            // fallback.
            if (listener != null) {
                listener.onRewardVideoShow(mFlag, buildLtv(null), scenes, mGroup);
            }
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onRewardVideoClick(mFlag, buildLtv(adValue), scenes, mGroup);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Both the ad and the bean are taken before the field is nulled, so the bean keeps its
            // adapter data and the log can still print the unit id.
            RewardedAd ad = rewardedAd;
            LtvBean ltv = buildLtv(adValue);
            if (listener != null) {
                listener.onRewardVideoClose(mFlag, ltv, scenes, mGroup);
            }
            rewardedAd = null;
            Util_Loggers.LogE(TAG, "preload reward closed, id=" + adUnitId(ad));
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LtvBean ltv = buildLtv(adValue);
            // The error code goes onto the bean as a string and is also passed to the listener as
            // an int.
            ltv.setNetworkCode(String.valueOf(adError.getCode()));
            ltv.setNetworkMsg(adError.getMessage());
            if (listener != null) {
                listener.onRewardVideoPlayFailed(mFlag, ltv, adError.getCode(), adError.getMessage(), scenes, mGroup);
            }
            rewardedAd = null;
            Util_Loggers.LogE(TAG, "preload reward show failed: " + adError.getMessage());
        }
    };

    private final OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            if (listener != null) {
                listener.onUserRewarded(mFlag, buildLtv(adValue), scenes, mGroup);
            }
        }
    };

    private final OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue value) {
            // Kept so that later click, reward and close events carry the latest revenue value.
            adValue = value;
            AdmobInitAdsImpl.AdRevenueListener revenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
            if (revenueListener != null) {
                revenueListener.onAdRevenue(value);
            }
            LtvBean ltv = buildLtv(value);
            // If the assembled eCPM is not positive, buildLtv has already put mECpm in its place,
            // so mECpm stays unchanged instead of dropping to zero.
            mECpm = ltv.getEcpm();
            // Reports only when the ad still has adapter info with credentials.
            reportAdRevenue(value);
            if (listener != null) {
                listener.onAdUserLtv(ltv, mGroup);
            }
        }
    };

    private void notifyShowFailure(String reason) {
        if (listener != null) {
            // Sends the fixed code SHOW_NOT_READY_CODE with the reason as the message, and a bean
            // built without any AdValue.
            listener.onRewardVideoPlayFailed(mFlag, buildLtv(null), SHOW_NOT_READY_CODE, reason, scenes, mGroup);
        }
        Util_Loggers.LogE(TAG, reason);
    }

    private LtvBean buildLtv(AdValue adValue) {
        // A local copy is used because callbacks and clearRv can null the field.
        RewardedAd ad = rewardedAd;
        String adUnitId = adUnitId(ad);
        AdapterResponseInfo info = adapterInfo(ad);
        LtvBean ltv;
        // With credentials, the bean is assembled from network data; otherwise it falls back to a
        // minimal "admob", "reward", "USD" bean.
        if (info != null && info.getCredentials() != null) {
            String network = networkName(info);
            ltv = AdmobInitAdsImpl.onAssembleData(info.getCredentials(), network, adUnitId, adValue, "reward", scenes);
        } else {
            ltv = new LtvBean("admob", "reward", "USD");
        }
        // The placement id is always overwritten, but the ad unit id is filled in only when
        // onAssembleData left it empty.
        ltv.setPlacementId(adUnitId);
        if (ltv.getAdUnitId() == null || ltv.getAdUnitId().isEmpty()) {
            ltv.setAdUnitId(adUnitId);
        }
        ltv.setScene(scenes);
        ltv.setPoll(pollTimes);
        // For example, if onAssembleData yields an eCPM of 0 and mECpm is 12.5, the bean reports
        // 12.5.
        if (ltv.getEcpm() <= 0) {
            ltv.setEcpm(mECpm);
        }
        return ltv;
    }

    private void reportAdRevenue(AdValue value) {
        RewardedAd ad = rewardedAd;
        AdapterResponseInfo info = adapterInfo(ad);
        if (info != null && info.getCredentials() != null) {
            AdmobInitAdsImpl.getAdRevenueJson(info.getCredentials(), adUnitId(ad), value, "rewarded", info);
        }
    }

    private static AdapterResponseInfo adapterInfo(RewardedAd ad) {
        // Any missing link in the chain (ad, response info) gives null.
        ResponseInfo responseInfo = ad == null ? null : ad.getResponseInfo();
        return responseInfo != null ? responseInfo.getLoadedAdapterResponseInfo() : null;
    }

    private static String networkName(AdapterResponseInfo info) {
        String network = info.getAdSourceInstanceName();
        // A blank instance name such as "  " falls back to the source name, and when both are
        // blank the result is "admob"; any other name is passed through identifyAdNetwork.
        if (network == null || network.trim().isEmpty()) {
            network = info.getAdSourceName();
        }
        return network == null || network.trim().isEmpty()
                ? "admob"
                : AdmobInitAdsImpl.identifyAdNetwork(network);
    }

    private static String adUnitId(RewardedAd ad) {
        // A null ad or a null unit id both give "".
        String value = ad == null ? "" : ad.getAdUnitId();
        return value != null ? value : "";
    }
}
