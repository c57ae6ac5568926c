/*
 * Drives one AppLovin MAX interstitial for an InterManagerListener and reports request, load,
 * show, click, close, failure and revenue events as LtvBean values tagged with the current scene
 * and poll count. init stores the ad unit id and the auto-reload flag. loadIs then checks SDK
 * initialization, keeps a weak reference to the activity and replaces any earlier ad with one that
 * is loading. showIs shows the ad on the UI thread only when it is ready; otherwise it reports a
 * play failure with a fixed code. With auto-reload on, a close, a display failure or a show while
 * not ready starts a new load through the remembered activity.
 */
package com.qq.ads.max.MaxInterstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MaxInterImpl implements IInAd {
    private InterManagerListener mListener;
    private WeakReference<Activity> mRefAct;
    private MaxInterstitialAd intersAd;
    private String mInterstitialId;
    /**
     * Defaults to true, so automatic reloading stays on even when init is never called.
     */
    private boolean mIsAutoLoaded = true;
    /**
     * eCPM of the last loaded ad: revenue per impression times 1000, so 0.0025 gives 2.5 before
     * Util_Time.getDecimalFormat. It is reset to 0 after a close and by clearIn.
     */
    private double mAdECpm = 0;
    private String mScenes;//插屏广告启动的场景
    /**
     * Set by the caller through setPollTimes and stamped on every LtvBean this class sends.
     */
    private int pollTimes = 0;
    /**
     * Code sent with play-failure reports raised here before the SDK is asked to show anything.
     */
    private static final int SHOW_NOT_READY_CODE = -3004;
    private static final String SHOW_NOT_READY_MSG = "show_not_ready";

    @Override
    public void setIsManagerListener(InterManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void setInterAdsGroup(String adGroupName, String adGroupValue) {

    }

    @Override
    public void init(String interAdId, boolean isAutoLoaded, int interTimeOut) {
        // Only stores settings; no request is made until loadIs runs.
        mInterstitialId = interAdId;
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity activity) {

        // While the SDK is not initialized, the load is dropped instead of queued and the listener
        // gets no request or failure callback.
        if (!MaxInitAdsImpl.instance().isInitialized()) {
            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }

        if (TextUtils.isEmpty(mInterstitialId)) {
            log("Interstitial ad ID cannot be empty....");
            return;
        }
        LtvBean ltvBean = new LtvBean("max", "inter", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setPlacementId(mInterstitialId);
        // Remembered so that loadInter can reload from callbacks that have no activity of their
        // own.
        mRefAct = new WeakReference<>(activity);
        // mListener is used here without a null check, so setIsManagerListener must run before
        // loadIs.
        mListener.onInterstitialRequest(mScenes, ltvBean);
        // Destroying the previous instance keeps at most one ad alive, and it also discards any ad
        // that was already ready.
        if (intersAd != null) {
            intersAd.destroy();
        }
        intersAd = new MaxInterstitialAd(mInterstitialId);
        intersAd.setListener(maxAdListener);
        intersAd.setRevenueListener(maxAdRevenueListener);
        intersAd.loadAd();

    }

    @Override
    public boolean hasIs() {
        return intersAd == null ? false : intersAd.isReady();
    }

    @Override
    public void setAdsFilterNetwork(String adFilterNetwork) {

    }

    /**
     * 插屏广告状态监听回调
     */
    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            LtvBean ltvBean = new LtvBean("max", "inter", "USD");
            // Whole seconds by integer division, so a latency of 1800 ms is recorded as 1.
            ltvBean.setAdDuration(ad.getRequestLatencyMillis() / 1000);
            ltvBean.setNetworkName(ad.getNetworkName());
            // The mediated network's placement is stored as adUnitId and the MAX ad unit id as
            // placementId.
            ltvBean.setAdUnitId(ad.getNetworkPlacement());
            ltvBean.setPlacementId(ad.getAdUnitId());
            ltvBean.setPolymericNetwork("max");
            ltvBean.setPoll(pollTimes);
            mAdECpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000);
            log("Interstitial ad loaded successfully..." + "ecpm = " + mAdECpm + "getRevenue====" + ad.getRevenue() + "instanceId====" + ad.getNetworkPlacement());
            ltvBean.setEcpm(mAdECpm);
            mListener.onInterstitialLoaded(ltvBean, mScenes);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("Interstitial ad onAdDisplayed" + ad.toString());
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "inter", mScenes);
            ltvBean.setPoll(pollTimes);
            mListener.onInterstitialShow(ltvBean, mScenes);

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The shown ad is used up, so getEcpm returns 0 until the next load succeeds.
            mAdECpm = 0;
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "inter", mScenes);
            mListener.onInterstitialClose(ltvBean, mScenes);
            if (mIsAutoLoaded) {
                loadInter();
            }

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(ad, "inter", mScenes);
            mListener.onInterstitialClick(ltvBean, mScenes);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {

            LtvBean ltvBean = new LtvBean("max", "inter", "USD");
            // No MaxAd exists on a load failure, so the latency and the network error details come
            // from the MaxError alone.
            ltvBean.setAdDuration(maxError.getRequestLatencyMillis() / 1000);
            Map<String, Object> otherArgs = new HashMap<String, Object>();
            otherArgs.put("network_code", maxError.getMediatedNetworkErrorCode());
            otherArgs.put("network_msg", maxError.getMediatedNetworkErrorMessage());
            ltvBean.setOtherArgs(otherArgs);
            ltvBean.setPoll(pollTimes);
            mListener.onInterstitialLoadedFailed(ltvBean, maxError.getCode(), maxError.getMessage(), s, mScenes);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            LtvBean ltvBean = new LtvBean("max", "inter", "USD");
            ltvBean.setAdDuration(ad.getRequestLatencyMillis() / 1000);
            Map<String, Object> otherArgs = new HashMap<String, Object>();
            otherArgs.put("network_code", maxError.getMediatedNetworkErrorCode());
            otherArgs.put("network_msg", maxError.getMediatedNetworkErrorMessage());
            ltvBean.setOtherArgs(otherArgs);
            ltvBean.setNetworkName(ad.getNetworkName());
            ltvBean.setAdUnitId(ad.getNetworkPlacement());
            ltvBean.setPlacementId(ad.getAdUnitId());
            ltvBean.setPoll(pollTimes);
            ltvBean.setEcpm(Util_Time.getDecimalFormat(ad.getRevenue() * 1000));
            // Reported with the SDK's code and message; an automatic reload follows when that is
            // enabled.
            mListener.onInterstitialPlayFailed(ltvBean, maxError.getCode(), maxError.getMessage(), ad.getAdUnitId(), mScenes);
            if (mIsAutoLoaded) {
                loadInter();
            }

        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue events with no ad or no network name are ignored.
            if (ad != null && ad.getNetworkName() != null) {
                LtvBean ltv = MaxInitAdsImpl.onAssembleData(ad, "inter", mScenes);
                ltv.setPoll(pollTimes);
                MaxInitAdsImpl.getAdRevenueJson(ad);
                mListener.onAdUserLtv(ltv);
                log("Interstitial ad value networkName = " + ltv.getNetworkName() + "adUnitId  = " + ltv.getAdUnitId() + "eCpm = " + ltv.getEcpm()
                        + " revenue = " + ltv.getRevenue() + "isBid = " + "");
            }

        }
    };

    void loadInter() {
        log("Interstitial ad delayed loading...");
        // no activity has been remembered yet when no load request got through
        if (mRefAct == null) {
            return;
        }
        // mRefAct.get() returns null once the activity has been collected, and that null is passed
        // into loadIs.
        loadIs(mRefAct.get());
    }

    @Override
    public void showIs(Activity activity, String scenes) {
        // Stored before any check so that not-ready reports and later SDK callbacks carry this
        // scene.
        mScenes = scenes;

        if (activity == null) {
            notifyShowNotReady("show_activity_null");
            return;
        }

        if (intersAd == null) {
            notifyShowNotReady("show_ad_null");
            if (mIsAutoLoaded) {
                loadInter();
            }
            return;
        }

        // The readiness check and showAd run on the UI thread, so a not-ready report may arrive
        // after showIs has returned.
        activity.runOnUiThread(() -> {
            if (hasIs()) {
                intersAd.showAd(activity);
            } else {
                notifyShowNotReady(SHOW_NOT_READY_MSG);
                if (mIsAutoLoaded) {
                    loadInter();
                }
            }
        });
    }

    /**
     * Returns quietly when no listener is set. The configured id fills both placementId and
     * adUnitId, and a null id or scene is sent as an empty string.
     */
    private void notifyShowNotReady(String msg) {
        if (mListener == null) {
            return;
        }
        LtvBean ltvBean = new LtvBean("max", "inter", "USD");
        ltvBean.setPoll(pollTimes);
        ltvBean.setEcpm(mAdECpm);
        ltvBean.setPlacementId(mInterstitialId);
        ltvBean.setAdUnitId(mInterstitialId);
        String placementId = TextUtils.isEmpty(mInterstitialId) ? "" : mInterstitialId;
        String scenes = TextUtils.isEmpty(mScenes) ? "" : mScenes;
        mListener.onInterstitialPlayFailed(ltvBean, SHOW_NOT_READY_CODE, msg, placementId, scenes);
    }

    @Override
    public void destroy() {
        // Releases only the SDK ad; mAdECpm and the remembered activity stay as they are.
        if (intersAd != null) {
            intersAd.destroy();
            intersAd = null;
        }

    }

    @Override
    public void clearIn() {
        destroy();
        // Unlike destroy, this also clears the stored eCPM, so getEcpm returns 0.
        mAdECpm = 0;
    }

    @Override
    public double getEcpm() {
        return mAdECpm;
    }

    @Override
    public void setPollTimes(int pollTimes) {
        this.pollTimes = pollTimes;
    }

    private void log(String msg) {
        Util_Loggers.LogE(msg);
    }
}
