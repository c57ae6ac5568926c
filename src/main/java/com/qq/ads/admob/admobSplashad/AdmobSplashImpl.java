/*
 * Loads Admob App Open ads and shows them as the splash ad behind ISplashAd, reporting each stage
 * to a SplashManagerListener, mostly as LtvBean records. There are two routes. loadAdAndShow shows
 * the ad as soon as it loads and tags its events "1". loadSplash preloads and ShowSplash shows
 * later, tagging events "-1" and reloading after close when auto-load is on. Both routes share the
 * mAppOpenAd, isLoadingAd, isLoaded, mScenes and mAdValue fields. init must run first because it
 * sets the unit id, and neither load runs until AdmobInitAdsImpl reports it is initialized.
 */
package com.qq.ads.admob.admobSplashad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.SplashManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

public class AdmobSplashImpl implements ISplashAd {


    /**
     * Ad unit id taken from the Admob ad list in init; while it is empty both load methods log an
     * error and return.
     */
    private String mSplashId;

    /**
     * Receives every request, load, impression, click, close, failure and revenue event; the
     * setter keeps the old listener when given null, so it can be replaced but not cleared.
     */
    public SplashManagerListener mSplashListener;
    /**
     * Read only by the ShowSplash callbacks, which start loadSplash again after a close or a
     * failed show when this is true.
     */
    private boolean mIsAutoLoaded = false;
    /**
     * Guards against overlapping loads: it is set before AppOpenAd.load and cleared in both the
     * success and the failure callback, so a second load call in between returns early.
     */
    private boolean isLoadingAd = false;
    /**
     * Set when a load succeeds and cleared on show, impression, dismiss or show failure, so it
     * means "loaded and not yet shown".
     */
    private boolean isLoaded = false;
    /**
     * The one ad both routes share; it stays set from load until dismissal or a failed show, so
     * the callbacks that read it during display see a non-null ad.
     */
    private AppOpenAd mAppOpenAd;
    /**
     * Last paid-event value, used to build the revenue bean and passed to the global revenue
     * listener.
     */
    private AdValue mAdValue;
    /**
     * Scene tag copied into every LtvBean; loadSplash reads whatever value the last show call
     * stored, which is null before any show.
     */
    private String mScenes;

    @Override
    public void setSplashManagerListener(SplashManagerListener listener) {
        if (listener != null) {
            mSplashListener = listener;
        }
    }

    /**
     * Left empty; App Open ads are shown full screen through show(activity), so the container size
     * is not used.
     */
    @Override
    public void setSplashContainerSize(int width, int height) {

    }

    @Override
    public void init(Activity activity, String splashId, boolean isAutoLoaded) {
        // The splashId argument does not feed this value; the id always comes from the configured
        // Admob ad list, so an empty list entry disables both load methods.
        this.mSplashId = InitAdsImpl.getAdmobAdlist().getSplashId();
        this.mIsAutoLoaded = isAutoLoaded;


    }


    @Override
    public void loadAdAndShow(Activity activity, ViewGroup container, String scenes) {
        // An uninitialized SDK triggers a retry and the call ends without loading; the caller must
        // call again later, since nothing here re-queues the request.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(activity);
            return;
        }

        if (TextUtils.isEmpty(mSplashId)) {
            Util_Loggers.LogE("Splash ad id not configured...");
            return;
        }
        // AppOpenAd.load and show are driven from the UI thread, so a call from another thread
        // re-posts itself to the activity and returns; the re-posted call repeats the checks
        // above.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activity.runOnUiThread(() -> loadAdAndShow(activity, container, scenes));
            return;
        }
        // The request event fires before the isLoadingAd check, so a call that is skipped because
        // a load is in flight still reports a request.
        if (mSplashListener != null)
            mSplashListener.onSplashRequest("1", buildRequestLtvBean());

        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        // Unlike loadSplash, a successful load here immediately attaches callbacks and shows the
        // ad, so the caller never needs isReady or ShowSplash on this route.
        AppOpenAd.load(activity, mSplashId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Util_Loggers.LogE("Splash ad onAdFailedToLoad...");
                mAppOpenAd = null;
                isLoadingAd = false;
                isLoaded = false;
                if (mSplashListener != null)
                    mSplashListener.onFailed(loadAdError.getCode(), loadAdError.getMessage(), "1");
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                // Storing the ad before clearing isLoadingAd and building the bean matters: the
                // bean and the Runnable below both read mAppOpenAd, not the callback argument.
                mAppOpenAd = appOpenAd;
                isLoadingAd = false;
                isLoaded = true;
                Util_Loggers.LogE("Splash ad onAdLoaded...");
                // 获取广告网络名称


                String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                // The scenes argument is stored so the beans built in this path carry it.
                mScenes = scenes;
                // The revenue slot is null because no paid event has arrived for this ad yet; the
                // bean carries network, credentials, unit id and scene.
                LtvBean bean = AdmobInitAdsImpl.onAssembleData(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, mAppOpenAd.getAdUnitId(), null, "splash", mScenes);
                if (mSplashListener != null)
                    mSplashListener.onAdLoad(bean, "1");

                // Runs on the UI thread; Activity.runOnUiThread executes at once when already on
                // that thread and queues otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This null check covers the case where mAppOpenAd has been cleared
                        // between the load and the Runnable running, for example by another
                        // route's dismiss callback.
                        if (mAppOpenAd != null) {
                            mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    if (mSplashListener != null)
                                        mSplashListener.onClick();
                                    Util_Loggers.LogE("Splash ad onAdClicked...");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Util_Loggers.LogE("Splash ad onAdDismissedFullScreenContent...");
                                    if (mSplashListener != null)
                                        mSplashListener.onClose();
                                    // On this route the ad is dropped on dismiss with no reload,
                                    // whatever mIsAutoLoaded says; a new ad needs another
                                    // loadAdAndShow or loadSplash call.
                                    mAppOpenAd = null;
                                    isLoaded = false;


                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Util_Loggers.LogE("Splash ad onAdFailedToShowFullScreenContent...");
                                    if (mSplashListener != null)
                                        mSplashListener.onAdDisplayFailed();
                                    mAppOpenAd = null;
                                    isLoaded = false;

                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Util_Loggers.LogE("Splash ad displayed...");
                                    // 获取广告网络名称


                                    String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                                    LtvBean bean = AdmobInitAdsImpl.onAssembleData(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, mAppOpenAd.getAdUnitId(), null, "splash", mScenes);
                                    // Clearing isLoaded at impression as well as after show keeps
                                    // isReady false while the ad is on screen.
                                    isLoaded = false;
                                    if (mSplashListener != null)
                                        mSplashListener.onSplashImpression(bean, "1");


                                }

                                @Override
                                public void onAdShowedFullScreenContent() {

                                    Util_Loggers.LogE("Splash ad onAdShowedFullScreenContent...");
                                }
                            });
                            // 设置ImpressionLevel回调监听
                            mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    if (null != adValue) {

                                        Util_Loggers.LogE("Splash ad revenue callback adValue" + adValue.toString());
                                        // The last revenue value is kept in a field and outlives
                                        // this ad.
                                        mAdValue = adValue;
                                        // The global revenue listener gets the raw AdValue first;
                                        // the splash listener then gets it wrapped in an LtvBean
                                        // with network and scene.
                                        AdmobInitAdsImpl.AdRevenueListener listener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                                        if (listener != null) {
                                            listener.onAdRevenue(mAdValue);
                                        }
                                        Util_Loggers.LogE("onPaidEvent====" + mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                                        String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                                        Bundle bundle = mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                                        String adRequestData = mAppOpenAd.getAdUnitId();
                                        LtvBean bean = AdmobInitAdsImpl.onAssembleData(bundle, networkName, adRequestData, mAdValue, "splash", mScenes);
                                        // Only this route also passes the paid data to
                                        // getAdRevenueJson, labelled "app open ad"; the ShowSplash
                                        // route skips that call.
                                        AdmobInitAdsImpl.getAdRevenueJson(bundle, adRequestData, mAdValue, "app open ad", mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo());
                                        if (mSplashListener != null) {
                                            mSplashListener.onAdUserLtv(bean);
                                        }
                                        Util_Loggers.LogE("Splash ad value networkName = " + networkName + "adUnitId  = " + adRequestData + "eCpm = " + bean.getEcpm() + " revenue = " + bean.getRevenue());
                                    }
                                }
                            });
                            // The callbacks are attached before show so that the impression, click
                            // and paid events from this display reach them.
                            mAppOpenAd.show(activity);
                            // isLoaded is cleared right after show, but mAppOpenAd stays set until
                            // dismissal or a failed show.
                            isLoaded = false;

                        } else {
                            Util_Loggers.LogE("Please request splash ad first...");

                        }
                    }
                });
            }
        });


    }

    /**
     * Preloads without showing; the caller later checks isReady and calls ShowSplash. Its events
     * are tagged "-1", and ShowSplash's auto-load path calls it again after each close.
     */
    @Override
    public void loadSplash(Activity activity) {
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(activity);
            return;
        }
        if (TextUtils.isEmpty(mSplashId)) {
            Util_Loggers.LogE("Splash ad id not configured...");
            return;
        }
        // As in loadAdAndShow, the request event is sent even when the isLoadingAd guard below
        // then skips the load.
        if (mSplashListener != null)
            mSplashListener.onSplashRequest("-1", buildRequestLtvBean());
        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, mSplashId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Util_Loggers.LogE("Splash ad onAdFailedToLoad...");
                mAppOpenAd = null;
                isLoadingAd = false;
                if (mSplashListener != null)
                    mSplashListener.onFailed(loadAdError.getCode(), loadAdError.getMessage(), "-1");

            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                // The loaded ad replaces any earlier unshown one in the field, and isLoaded turns
                // isReady true.
                mAppOpenAd = appOpenAd;
                isLoadingAd = false;
                isLoaded = true;
                Util_Loggers.LogE("Splash ad onAdLoaded...");
                String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                // The newly loaded ad has not paid yet, so this bean carries no revenue value.
                LtvBean bean = AdmobInitAdsImpl.onAssembleData(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, mAppOpenAd.getAdUnitId(), null, "splash", mScenes);

                // The load is reported with tag "-1" so the listener can tell a preload from the
                // load-and-show route.
                if (mSplashListener != null)
                    mSplashListener.onAdLoad(bean, "-1");


            }


        });


    }

    /**
     * Shows the ad that loadSplash stored; with none loaded it only logs, and no load is started
     * here.
     */
    @Override
    public void ShowSplash(Activity activity, ViewGroup container, String scenes) {

        // Stored before the Runnable so the impression and paid-event beans built during this
        // display carry the new scene.
        mScenes = scenes;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is not checked, only mAppOpenAd; a second call during display attaches
                // fresh callbacks and calls show again on the same ad.
                if (mAppOpenAd != null) {
                    mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            if (mSplashListener != null)
                                mSplashListener.onClick();
                            Util_Loggers.LogE("Splash ad onAdClicked...");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Util_Loggers.LogE("Splash ad onAdDismissedFullScreenContent...");
                            if (mSplashListener != null)
                                mSplashListener.onClose();
                            mAppOpenAd = null;
                            isLoaded = false;


                            // With auto-load on, each close starts the next preload at once, so
                            // the ad is usually ready for the next ShowSplash call.
                            if (mIsAutoLoaded) {
                                loadSplash(activity);
                            }


                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Util_Loggers.LogE("Splash ad onAdFailedToShowFullScreenContent...");
                            if (mSplashListener != null)
                                mSplashListener.onAdDisplayFailed();
                            mAppOpenAd = null;
                            isLoaded = false;
                            // The same reload follows a failed show, so one show failure does not
                            // leave the splash with no ad when auto-load is on.
                            if (mIsAutoLoaded) {
                                loadSplash(activity);
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Util_Loggers.LogE("Splash ad displayed...");
                            // 获取广告网络名称


                            String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                            LtvBean bean = AdmobInitAdsImpl.onAssembleData(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials(), networkName, mAppOpenAd.getAdUnitId(), null, "splash", mScenes);
                            // Tagged "-1" to match the preload route that produced this ad.
                            isLoaded = false;
                            if (mSplashListener != null)
                                mSplashListener.onSplashImpression(bean, "-1");


                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            Util_Loggers.LogE("Splash ad onAdShowedFullScreenContent...");
                        }
                    });
                    // 设置ImpressionLevel回调监听
                    mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            if (null != adValue) {

                                Util_Loggers.LogE("Splash ad revenue callback adValue");
                                mAdValue = adValue;
                                AdmobInitAdsImpl.AdRevenueListener listener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                                if (listener != null) {
                                    listener.onAdRevenue(mAdValue);
                                }
                                String networkName = AdmobInitAdsImpl.identifyAdNetwork(mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                                Bundle bundle = mAppOpenAd.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                                String adRequestData = mAppOpenAd.getAdUnitId();
                                LtvBean bean = AdmobInitAdsImpl.onAssembleData(bundle, networkName, adRequestData, mAdValue, "splash", mScenes);
                                if (mSplashListener != null) {
                                    mSplashListener.onAdUserLtv(bean);
                                }
                                Util_Loggers.LogE("Splash ad value networkName = " + networkName + "adUnitId  = " + adRequestData + "eCpm = " + bean.getEcpm() + " revenue = " + bean.getRevenue());
                            }
                        }
                    });
                    // Same order as the other route: the listeners are attached first, then show,
                    // then isLoaded is cleared.
                    mAppOpenAd.show(activity);
                    isLoaded = false;

                } else {
                    Util_Loggers.LogE("Please request splash ad first...");

                }
            }
        });
    }

    /**
     * Ready means both a held ad and a true isLoaded flag. After show the flag is false, so the
     * result is false even while the ad is still held before dismissal.
     */
    @Override
    public boolean isReady() {
        if (mAppOpenAd == null) {
            return false;
        } else
            return isLoaded;
    }

    /**
     * Always 0.0; revenue figures reach listeners only through the paid-event beans.
     */
    @Override
    public double getEcpm() {
        return 0.0;
    }


    /**
     * The request-stage bean names the network "admob", the format "splash" and the currency
     * "USD", with the unit id as placement; it carries no revenue, and both load methods send it
     * with onSplashRequest.
     */
    private LtvBean buildRequestLtvBean() {
        // 构建请求 Ltv 参数
        LtvBean bean = new LtvBean("admob", "splash", "USD");
        bean.setPlacementId(mSplashId);
        return bean;
    }



}
