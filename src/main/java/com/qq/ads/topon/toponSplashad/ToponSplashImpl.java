/*
 * Wraps a splash ad SDK behind the ISplashAd interface in two ways: loadAdAndShow requests an ad
 * and shows it once it loads, while loadSplash only preloads and leaves display to ShowSplash.
 * Both need init first to pick up the splash id. Both move to the UI thread if called elsewhere,
 * report the request to the SplashManagerListener, and then replace the single tpSplash instance
 * and the weak Activity reference. SDK callbacks go to that listener with the flag "1" on the
 * load-and-show path and "-1" on the preload path. Impressions also feed the shared revenue
 * listener.
 */
package com.qq.ads.topon.toponSplashad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.SplashManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.splashad.api.ATSplashAd;
import com.brilano.sdk.splashad.api.ATSplashAdExtraInfo;
import com.brilano.sdk.splashad.api.ATSplashAdListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToponSplashImpl implements ISplashAd {
    private String                mSplashId;
    public  SplashManagerListener mSplashListener;
    /**
     * Held weakly so a pending load or auto-reload does not keep the Activity alive; get() returns
     * null once the Activity has been collected.
     */
    private WeakReference<Activity> mRefAct;

    private ViewGroup mSplashContainer;
    /**
     * The one SDK ad object. Each load call replaces it, and the listeners and isReady read
     * whichever instance is current when they run.
     */
    private ATSplashAd tpSplash;
    /**
     * Set by init; when true, a dismiss on the preload path starts the next preload.
     */
    private boolean    mIsAutoLoaded = false;

    /**
     * Scene name from the latest show or load call, read whenever a callback builds its LtvBean.
     */
    private String mScenes;

    @Override
    public void setSplashManagerListener(SplashManagerListener mListener) {
        this.mSplashListener = mListener;
    }

    @Override
    public void init(Activity mAct, String placementId, boolean isAutoLoaded) {
        // The placementId argument is not used; the id comes from the configured ad list. If the
        // result is null or empty, both load methods log and return without making a request.
        mSplashId = InitAdsImpl.getToponAdlist().getSplashId();
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void ShowSplash(Activity mAct, final ViewGroup mSplashContainer, String mActScene) {
        mScenes = mActScene;
        // Showing runs on the UI thread. Any exception thrown while showing is caught and reported
        // through onFailed with code 0 and flag "-1" instead of propagating.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tpSplash.show(mAct, mSplashContainer);
                } catch (Exception e) {
                    Util_Loggers.LogE("Splash cache invalid after add view crash...");
                    if (mSplashListener != null) mSplashListener.onFailed(0, e.toString(), "-1");
                }
            }
        });
    }

    @Override
    public void setSplashContainerSize(int width, int height) {

    }

    @Override
    public void loadAdAndShow(Activity mAct, ViewGroup mSplashContainer, String mActScene) {
        if (TextUtils.isEmpty(mSplashId)) {
            Util_Loggers.LogE("Splash ad ID not configured...");
            return;
        }

        // Off the main thread, the call re-posts itself through runOnUiThread and returns, so the
        // rest of the method runs once, on the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mAct.runOnUiThread(() -> loadAdAndShow(mAct, mSplashContainer, mActScene));
            return;
        }

        // The request is reported before the SDK object is built, tagged "1" for this
        // load-and-show path.
        if (mSplashListener != null) mSplashListener.onSplashRequest("1", buildRequestLtvBean());

        mRefAct = new WeakReference<>(mAct);
        this.mSplashContainer = mSplashContainer;
        mScenes = mActScene;

        // A new listener is made on each call, and it reads scene and container from the fields
        // set just above rather than from the arguments.
        tpSplash = new ATSplashAd(mAct, mSplashId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Util_Loggers.LogE("Splash ad onAdLoaded...");

                // Cache entries are only logged; a null list is logged as size 0.
                List<ATAdInfo> valid_caches = tpSplash.checkValidAdCaches();
                Util_Loggers.LogE("Valid Cache size:" + (valid_caches != null ? valid_caches.size() : 0));
                if (valid_caches != null) {
                    for (ATAdInfo detail : valid_caches) {
                        Util_Loggers.LogE("\nCache detail:" + detail.toString());
                    }
                }

                //get ad status info
                ATAdStatusInfo atAdStatusInfo = tpSplash.checkAdStatus();
                //get ad info
                ATAdInfo atAdInfo = atAdStatusInfo != null ? atAdStatusInfo.getATTopAdInfo() : null;

                // The top-ranked ad from the status check, which may be null, becomes the LtvBean
                // sent with onAdLoad.
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo, "splash", mScenes);

                if (mSplashListener != null) mSplashListener.onAdLoad(ltvBean, "1");
                // Showing is posted to the main looper instead of running inline, using the weakly
                // held Activity and the container stored in the field at load time.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (tpSplash != null) tpSplash.show(mRefAct.get(), ToponSplashImpl.this.mSplashContainer);
                    }
                });

            }

            @Override
            public void onAdLoadTimeout() {
            }

            @Override
            public void onNoAdError(AdError adError) {
                Util_Loggers.LogE("Splash ad onAdFailedToLoad...");
                if (mSplashListener != null)
                    mSplashListener.onFailed(0, adError.getCode() + adError.getDesc(), "1");
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Util_Loggers.LogE("Splash displayed..." + entity);
                // A null entity skips all revenue and impression reporting.
                if (entity == null) return;

                // Revenue goes first to the optional listener held by the ToponInitAdsImpl
                // singleton, then to getAdRevenueJson, before the impression's LtvBean is
                // assembled.
                ToponInitAdsImpl.AdRevenueListener adRevenueListener = ToponInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null)
                    adRevenueListener.onAdRevenue(entity);

                ToponInitAdsImpl.getAdRevenueJson(entity);

                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "splash", mScenes);

                if (mSplashListener != null) {
                    mSplashListener.onSplashImpression(ltvBean, "1");
                    mSplashListener.onAdUserLtv(ltvBean);
                }

                Util_Loggers.LogE("Splash ad value networkName = " +
                        ltvBean.getNetworkName() + "adUnitId  = " + ltvBean.getAdUnitId() +
                        "eCpm = " + ltvBean.getEcpm() +
                        " revenue = " + ltvBean.getRevenue());
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                if (mSplashListener != null) mSplashListener.onClick();
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                // Resets the stored eCPM to zero when the ad closes; getEcpm returns this field.
                mAdECpm = 0;
                if (mSplashListener != null) mSplashListener.onClose();
            }
        });
        tpSplash.loadAd();
    }

    /**
     * Preloads through the shared splashAdListener; the ad waits for ShowSplash.
     */
    @Override
    public void loadSplash(Activity mAct) {
        if (TextUtils.isEmpty(mSplashId)) {
            Util_Loggers.LogE("Splash ad ID not configured...");
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mAct.runOnUiThread(() -> loadSplash(mAct));
            return;
        }

        // Tagged "-1" to mark the preload path, which ShowSplash later completes.
        if (mSplashListener != null) mSplashListener.onSplashRequest("-1", buildRequestLtvBean());

        mRefAct = new WeakReference<>(mAct);

        // The shared field listener is reused, so every preload reports through the same
        // callbacks, including the reload that follows a dismiss.
        tpSplash = new ATSplashAd(mAct, mSplashId, splashAdListener);

        tpSplash.loadAd();
    }

    /**
     * The request-time bean carries only network, format, currency and placement id, since no ad
     * info exists before loading.
     */
    private LtvBean buildRequestLtvBean() {
        LtvBean ltvBean = new LtvBean("topon", "splash", "USD");
        ltvBean.setPlacementId(mSplashId);
        return ltvBean;
    }

    private double mAdECpm = 0.0d;

    /**
     * Shared by every loadSplash call.
     */
    private ATSplashAdListener splashAdListener = new ATSplashAdListener() {
        @Override
        public void onAdLoaded(boolean isTimeout) {
            List<ATAdInfo> valid_caches = tpSplash.checkValidAdCaches();
            Util_Loggers.LogE(" Splash ad loaded successfully onAdLoaded Valid Cache size:" + (valid_caches != null ? valid_caches.size() : 0));
            if (valid_caches != null) {
                for (ATAdInfo detail : valid_caches) {
                    Util_Loggers.LogE("\nCache detail:" + detail.toString());
                }
            }

            //get ad status info
            ATAdStatusInfo atAdStatusInfo = tpSplash.checkAdStatus();
            //get ad info
            ATAdInfo atAdInfo = atAdStatusInfo != null ? atAdStatusInfo.getATTopAdInfo() : null;

            LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(atAdInfo, "splash", mScenes);

            if (mSplashListener != null) mSplashListener.onAdLoad(ltvBean, "-1");
        }

        @Override
        public void onAdLoadTimeout() {
            Util_Loggers.LogE("Splash ad onAdLoadTimeout...");
        }

        @Override
        public void onNoAdError(AdError adError) {
            Util_Loggers.LogE("Splash ad onAdFailedToLoad...");
            // Also logs the full error text along with the ad network's own code and message.
            Util_Loggers.LogE("onNoAdError..." + adError.getFullErrorInfo()+adError.getPlatformCode()+adError.getPlatformMSG());
            if (mSplashListener != null)
                mSplashListener.onFailed(0, adError.getCode() + adError.getDesc(), "-1");
        }

        @Override
        public void onAdShow(ATAdInfo entity) {
            Util_Loggers.LogE("Splash displayed..." + entity);
            if (entity == null) return;
            ToponInitAdsImpl.AdRevenueListener adRevenueListener = ToponInitAdsImpl.instance().getAdRevenueListener();
            if (adRevenueListener != null)
                adRevenueListener.onAdRevenue(entity);
            ToponInitAdsImpl.getAdRevenueJson(entity);
            LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "splash", mScenes);

            if (mSplashListener != null) {
                mSplashListener.onSplashImpression(ltvBean, "-1");
                mSplashListener.onAdUserLtv(ltvBean);
            }
            Util_Loggers.LogE("Splash ad value networkName = " +
                    ltvBean.getNetworkName() + "adUnitId  = " + ltvBean.getAdUnitId() +
                    "eCpm = " + ltvBean.getEcpm() +
                    " revenue = " + ltvBean.getRevenue());
        }

        @Override
        public void onAdClick(ATAdInfo entity) {
            if (mSplashListener != null) mSplashListener.onClick();
        }

        @Override
        public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo atSplashAdExtraInfo) {
            if (mSplashListener != null) mSplashListener.onClose();

            // With auto-load on, each dismiss starts a fresh preload on the same Activity so an ad
            // can be ready for the next ShowSplash; that load replaces tpSplash.
            if (mIsAutoLoaded) {
                loadSplash(mRefAct.get());
            }
        }
    };

    @Override
    public boolean isReady() {
        // Before any load call has created tpSplash, this reports not ready without asking the
        // SDK.
        if (tpSplash == null) return false;
        return tpSplash.isAdReady();
    }
    @Override
    public double getEcpm() {
        return mAdECpm;
    }
}
