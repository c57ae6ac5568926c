/*
 * Wraps an AppLovin MAX app-open ad as the splash implementation behind ISplashAd, forwarding MAX
 * callbacks to a SplashManagerListener as LtvBean reports. The expected order of calls is
 * setSplashManagerListener, then init to read the splash unit id, then loadSplash to create and
 * load a fresh MaxAppOpenAd, then ShowSplash once isReady is true. The ad listener keeps the
 * latest eCPM in mAdECpm for getEcpm. The revenue listener tags paid revenue with the scene from
 * the last ShowSplash call.
 */
package com.qq.ads.max.MaxSplashad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.SplashManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;

public class MaxSplashImpl implements ISplashAd {
    /**
     * Set only by init; while it is null or empty, loadSplash logs and returns without loading.
     */
    private String mSplashId;
    /**
     * Replaced on every loadSplash after the previous instance is destroyed, so only one app-open
     * ad holds these listeners at a time.
     */
    private MaxAppOpenAd mAppOpenAd;
    public SplashManagerListener mSplashListener;
    /*
        * onAdLoaded      加载成功
        * onAdDisplayed   展示成功
        * onAdHidden     隐藏
        * onAdClicked     点击广告
        * onAdDisplayFailed   预加载成功但展示时失败了
        * onAdLoadFailed     预加载广告失败
    */
    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // The load report carries only network, format and currency; network name, placement
            // and eCPM are filled in only for the impression report.
            LtvBean mLtvBean = new LtvBean("max", "splash", "USD");
            if (mSplashListener != null) {
                mSplashListener.onAdLoad(mLtvBean, "-1");
            }
            // eCPM is revenue per thousand impressions, so a revenue of 0.0025 becomes 2.5 before
            // Util_Time.getDecimalFormat formats it; the value stays until the ad is hidden or the
            // next load starts.
            if (ad != null) {
                //ECPM
                mAdECpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000);
                Util_Loggers.LogE("Splash ad loaded successfully...ecpm = " + mAdECpm);
            }
        }


        @Override
        public void onAdDisplayed(MaxAd ad) {
            Util_Loggers.LogE("Splash displayed...");
            LtvBean mLtvBean = new LtvBean("max", "splash", "USD");
            //ECPM
            double ecpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000);
            mLtvBean.setNetworkName(ad.getNetworkName());
            mLtvBean.setAdUnitId(ad.getNetworkPlacement());
            mLtvBean.setPlacementId(ad.getPlacement());
            mLtvBean.setEcpm(ecpm);
            if (mSplashListener != null) {
                mSplashListener.onSplashImpression(mLtvBean, "-1");
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reset so getEcpm reports 0 after the shown ad closes, until another load succeeds.
            mAdECpm = 0;
            if (mSplashListener != null) {
                mSplashListener.onClose();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (mSplashListener != null) {
                mSplashListener.onFailed(error.getCode(), error.getMessage(), "-1");
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mSplashListener != null) {
                mSplashListener.onClick();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (mSplashListener != null) {
                mSplashListener.onAdDisplayFailed();
            }
        }
    };

    @Override
    public void setSplashManagerListener(SplashManagerListener listener) {
        mSplashListener = listener;
    }

    @Override
    public void init(Activity activity, String scenes, boolean FullAD) {
        // The id is captured once here, so a later change in the ad-list config is not seen until
        // init runs again.
        mSplashId = InitAdsImpl.getMaxAdlistAdlist().getSplashId();
    }

    @Override
    public void loadAdAndShow(Activity activity, ViewGroup adContainer, String scenes) {

    }

    /**
     * 广告ecpm值
     */
    private double mAdECpm;
    private String mScenes;
    /**
     * MaxInitAdsImpl.onAssembleData builds the report with mScenes, so the scene is the one passed
     * to the most recent ShowSplash, not the one current at load time.
     */
    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            if (maxAd != null && maxAd.getNetworkName() != null) {
                LtvBean mLtvBean = MaxInitAdsImpl.onAssembleData(maxAd, "splash", mScenes);
                MaxInitAdsImpl.getAdRevenueJson(maxAd);
                if (mSplashListener != null) {
                    mSplashListener.onAdUserLtv(mLtvBean);
                }
                Util_Loggers.LogE("Splash ad value " + "networkName = " + mLtvBean.getNetworkName() + "adUnitId  = " + mLtvBean.getAdUnitId() + "eCpm = " + mLtvBean.getEcpm() + " revenue = " + mLtvBean.getRevenue());
            }
        }
    };

    @Override
    public void loadSplash(Activity activity) {
        // When MAX is not initialized the call only starts re-initialization and returns without
        // loading; loadSplash has to be called again later.
        if (!MaxInitAdsImpl.instance().isInitialized()) {
            //当前未初始化，需要重新初始化
            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }

        if (TextUtils.isEmpty(mSplashId)) {
            Util_Loggers.LogE("Splash ad ID not configured...");
            return;
        }

        if (mSplashListener != null) {
            // The request is reported before the load starts, with the configured unit id as
            // placement.
            mSplashListener.onSplashRequest("-1", buildRequestLtvBean());
        }

        // Cleared so the previous ad's eCPM is not reported while the new one loads.
        mAdECpm = 0;
        if (mAppOpenAd != null)
            mAppOpenAd.destroy();
        mAppOpenAd = new MaxAppOpenAd(mSplashId);
        mAppOpenAd.setListener(maxAdListener);
        mAppOpenAd.setRevenueListener(maxAdRevenueListener);
        mAppOpenAd.loadAd();
    }

    private LtvBean buildRequestLtvBean() {
        LtvBean ltvBean = new LtvBean("max", "splash", "USD");
        ltvBean.setPlacementId(mSplashId);
        return ltvBean;
    }

    @Override
    public void ShowSplash(Activity activity, ViewGroup adContainer, String scenes) {
        mScenes = scenes;
        // The show call is posted to the UI thread; if the ad is not ready it does nothing and no
        // listener callback fires.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mAppOpenAd.showAd();
                }
            }
        });
    }

    @Override
    public boolean isReady() {

        if (mAppOpenAd != null)
            return mAppOpenAd.isReady();
        return false;
    }

    @Override
    public double getEcpm() {
        return mAdECpm;
    }

    @Override
    public void setSplashContainerSize(int width, int height) {

    }
}
