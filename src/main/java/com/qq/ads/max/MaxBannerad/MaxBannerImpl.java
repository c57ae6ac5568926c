/*
 * Loads a single AppLovin MAX banner view through a process-wide instance and, once loaded, places
 * it in the container passed to loadBanner. loadBanner first asks MaxInitAdsImpl whether the SDK
 * is ready; if not, it requests a retry and returns. Otherwise it either reloads the existing view
 * or creates one wired to the two listener fields. The load callback sizes the view and inserts
 * it, while the other callbacks and the revenue callback forward events to whichever
 * BannerAdListener is set. hideBanner destroys the view, so the next loadBanner builds a new one.
 */
package com.qq.ads.max.MaxBannerad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

public class MaxBannerImpl implements IBannerAd {

    /**
     * Created lazily by instance(); every caller of that accessor shares the view, container and
     * listener state below.
     */
    private static MaxBannerImpl Instance;
    private String mBannerId;

    private MaxAdView mMaxAdView;
    private ViewGroup mBannerContainer;
    /**
     * Held weakly so the banner does not keep the Activity alive; it is read only in onAdLoaded,
     * to convert dp to pixels.
     */
    private WeakReference<Activity> mRefAct;
    public BannerAdListener mBannerListener;

    /**
     * eCPM of the last loaded banner, computed as revenue times 1000 (a revenue of 0.0015 gives
     * 1.5 before formatting); it stays -1 until the first load.
     */
    public double mECpm = -1;
    /**
     * Passed unchanged on every impression; per-revenue values travel in a separately built bean
     * from the revenue listener.
     */
    private LtvBean ltvBean = new LtvBean("max", "banner", "USD");

    @Override
    public void setBannerListener(BannerAdListener listener) {
        mBannerListener = listener;
    }

    public static MaxBannerImpl instance() {
        if (Instance == null) {
            Instance = new MaxBannerImpl();

        }

        return Instance;
    }

    @Override
    public void loadBanner(Activity activity, String adPlace, ViewGroup container, String bannerSize, String id) {
        
        // Without a finished SDK init no ad view is made and the call just returns; nothing here
        // repeats the load, so loadBanner must be called again after init succeeds.
        if (!MaxInitAdsImpl.instance().isInitialized()) {

            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }

        mRefAct = new WeakReference<>(activity);
        // The unit id is taken from the MAX config, not from the id argument; adPlace and
        // bannerSize are not read either.
        mBannerId = InitAdsImpl.getMaxAdlistAdlist().getBannerId();
        mBannerContainer = container;
        Util_Loggers.LogE("banner id ===" + mBannerId);

        // Reusing the view keeps its listeners attached, and onAdLoaded will place it into the
        // container just recorded above.
        if (mMaxAdView != null) {
            mMaxAdView.loadAd();
            return;
        }

        //Create The Max Banner Ad View
        mMaxAdView = new MaxAdView(mBannerId);
        mMaxAdView.setListener(maxAdViewAdListener);
        mMaxAdView.setRevenueListener(maxAdRevenueListener);
        //Load the banner ad
        mMaxAdView.loadAd();
    }

    @Override
    public void hideBanner() {

        // Destroying the view and clearing the field makes the next loadBanner create a fresh
        // MaxAdView.
        if (mMaxAdView != null) {
            mMaxAdView.destroy();
            mMaxAdView = null;
        }
    }

    private MaxAdViewAdListener maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            Util_Loggers.LogE("banner onAdExpanded...");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Util_Loggers.LogE("banner onAdCollapsed...");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            mECpm = Util_Time.getDecimalFormat(ad.getRevenue() * 1000);
            Util_Loggers.LogE("banner ad loaded successfully..." + mECpm + "getRevenue====" + ad.getRevenue() + "instanceId====" + ad.getNetworkPlacement());

            // onLoaded fires before the view is placed, so a listener can receive onLoaded and
            // then onFailed from the catch below for the same load.
            if (mBannerListener != null) {
                mBannerListener.onLoaded();
            }

            try {
                // A view can have only one parent; without detaching it from an earlier container,
                // addView would throw.
                if (mMaxAdView.getParent() != null) {
                    ((ViewGroup) mMaxAdView.getParent()).removeView(mMaxAdView);
                }
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    // Uses a fixed 320 by 50 dp size, converted with the Activity's density and
                    // centred horizontally, whatever size was requested.
                    int widthPx = AppLovinSdkUtils.dpToPx((Context) mRefAct.get(), 320);
                    int heightPx = AppLovinSdkUtils.dpToPx((Context) mRefAct.get(), 50);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, heightPx);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    mMaxAdView.setLayoutParams(params);
                    mMaxAdView.setBackgroundColor(Color.parseColor("#ffffff"));
                    mBannerContainer.addView(mMaxAdView);

                }
            } catch( Exception e){
                Util_Loggers.LogE("banner loading failed" + e.getMessage());
                // 通知发送异常
                if (mBannerListener != null) {
                    mBannerListener.onFailed(e.getMessage());
                }
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Util_Loggers.LogE("banner ad displayed...");
            if (mBannerListener!=null){
                mBannerListener.onImpression(ltvBean);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Util_Loggers.LogE("banner ad closed...");
            if (mBannerListener!=null){
                mBannerListener.onClose();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Util_Loggers.LogE("banner ad clicked...");
            if (mBannerListener!=null){
                mBannerListener.onClick();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {


            // Only the MAX code and message reach the listener; the mediated network's code and
            // message are only logged.
            int errorCode = error.getCode();
            int mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
            String mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
            String errorInfo = "error code = " + errorCode + " msg = " + error.getMessage();
            String networkErrorInfo = "networkCode = " + mediatedNetworkErrorCode + " networkMsg = " + mediatedNetworkErrorMessage;
            Util_Loggers.LogE("banner ad loading failed..." + errorInfo + networkErrorInfo);
            if (mBannerListener!=null){
                mBannerListener.onFailed(errorInfo);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Util_Loggers.LogE("banner ad playback failed...");

            // Unlike load failures, both the MAX info and the mediated network info go to onError,
            // and neither is logged in detail.
            int errorCode = error.getCode();
            int mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
            String mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
            String errorInfo = "error code = " + errorCode + " msg = " + error.getMessage() ;
            String networkErrorInfo = "networkCode = " + mediatedNetworkErrorCode + " networkMsg = " + mediatedNetworkErrorMessage;
            if (mBannerListener!=null){
                mBannerListener.onError(errorInfo, networkErrorInfo);
            }
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener(){
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Events without an ad or a network name are dropped. Otherwise a bean is built with
            // no scene id, and the revenue is also passed to getAdRevenueJson.
            if(ad !=null && ad.getNetworkName()!=null) {
                LtvBean mLtvBean = MaxInitAdsImpl.onAssembleData(ad, "banner", "");
                MaxInitAdsImpl.getAdRevenueJson(ad);

                if (mBannerListener!=null){
                    mBannerListener.onAdUserLtv(mLtvBean);
                }

                Util_Loggers.LogE("banner ad value networkName = " + mLtvBean.getNetworkName() + "adUnitId  = " + mLtvBean.getAdUnitId() + "eCpm = " + mLtvBean.getEcpm() + " revenue = " + mLtvBean.getRevenue());
            }
        }
    };

}
