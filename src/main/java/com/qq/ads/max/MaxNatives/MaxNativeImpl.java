/*
 * Wraps the AppLovin MAX native-ad SDK behind INativeAd in three modes: self-rendered ads bound to
 * a layout, template ads loaded without a layout, and ads inserted into RecyclerView lists.
 * Single-ad loads go through loadNativeRequest or loadNativeTemplate, and both attach
 * bindListener's callbacks. A successful load stores the ad view in mMaxNativeAdView, which
 * isReady checks and which showNative or showNativeTemplate adds to a container on the UI thread.
 * Load, click, revenue, failure and expiry events go to the NativeManagerListener set beforehand.
 * init must run first, since it supplies the ad unit id and creates the per-list adapter map.
 */
package com.qq.ads.max.MaxNatives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.R;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MaxNativeImpl implements INativeAd {
    /**
     * Ad unit id read from the shared config in init; every loader and ad placer uses it, and an
     * empty value makes both single-ad load paths log and return.
     */
    private String mNativeId;
    /**
     * Every forwarding callback checks this for null, so events raised before it is set are
     * dropped.
     */
    public NativeManagerListener mNativeListener;
    /**
     * Container from the last show or loadAndShow call; in load-and-show mode a freshly loaded
     * view is added here automatically.
     */
    private ViewGroup mNativeContainer;
    /**
     * Latest loaded ad view; non-null is what isReady reports as ready, and hideNative sets it
     * back to null.
     */
    private MaxNativeAdView mMaxNativeAdView;
    /**
     * Revenue of the latest loaded ad times 1000; reset to 0 on each request and on hide.
     */
    private double mAdECpm;
    /**
     * Set only by the template path, so hideNative and the old-ad destroy step in onNativeAdLoaded
     * act only on template loads.
     */
    private MaxNativeAdLoader mNativeAdLoader;
    /**
     * Previously loaded ad, destroyed through mNativeAdLoader when a newer one arrives.
     */
    private MaxAd mNativeAd;
    /**
     * Scene name from the last show call, attached to revenue data and to the expiry failure
     * callback.
     */
    private String mScenes;
    /**
     * Layout of the last self-rendered request, reused by loadAndShowNative; stays 0 until
     * loadNative or loadNativeForGame sets it.
     */
    private int mAdResId;
    //是否是load&Show模式
    private boolean mIsLoadAndShow = false;
    /**
     * One wrapping adapter per caller-chosen list id, so position lookups find the adapter that
     * inserted ads into that list; registering an id again replaces the earlier adapter.
     */
    private ConcurrentMap<Integer, MaxRecyclerAdapter> mMaxRecyclerAdapterList;

    @Override
    public int getMaxAdjustedPosition(int listId, int originalPosition) {
        // Maps a position in the caller's data to its position in the wrapped list, which also
        // holds the inserted ads; -1 means no adapter is registered for listId.
        MaxRecyclerAdapter maxRecyclerAdapter = mMaxRecyclerAdapterList.get(listId);
        if (maxRecyclerAdapter != null) {
            return maxRecyclerAdapter.getAdjustedPosition(originalPosition);
        } else {
            return -1;
        }
    }

    @Override
    public int getMaxOriginalPosition(int listId, int adjustedPosition) {
        // Reverse of getMaxAdjustedPosition: maps a wrapped-list position back to the caller's
        // data position, or -1 when listId is unknown.
        MaxRecyclerAdapter maxRecyclerAdapter = mMaxRecyclerAdapterList.get(listId);
        if (maxRecyclerAdapter != null) {
            return maxRecyclerAdapter.getOriginalPosition(adjustedPosition);
        } else {
            return -1;
        }
    }

    @Override
    public void setNativeManagerListener(NativeManagerListener listener) {
        mNativeListener = listener;
    }

    @Override
    public void init(Activity activity, String id) {
        // The id argument is ignored and the unit id always comes from config; calling init again
        // also replaces the map, forgetting every registered list.
        mNativeId = InitAdsImpl.getMaxAdlistAdlist().getNativeId();
        mMaxRecyclerAdapterList = new ConcurrentHashMap<>();
    }

    @Override
    public void loadMaxNativeRecyclerView(Activity activity, int repeatInterplate, int listId, int layoutId, RecyclerView recyclerView, RecyclerView.Adapter mRecyclerAdapter) {
        // These view ids differ from the ones in loadNativeRequest's binder, so layoutId must
        // contain this set.
        final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        MaxAdPlacerSettings mMaxAdPlacerSettings = new MaxAdPlacerSettings(mNativeId);
        mMaxAdPlacerSettings.setRepeatingInterval(repeatInterplate);
        // Wraps the caller's adapter; the RecyclerView has to use this wrapper, not the original,
        // for inserted ads to appear.
        final MaxRecyclerAdapter mMaxRecyclerAdapter = new MaxRecyclerAdapter(mMaxAdPlacerSettings, mRecyclerAdapter, activity);
        // Before init the map is null, so the list is simply not registered here.
        if (mMaxRecyclerAdapterList != null) {
            mMaxRecyclerAdapterList.put(listId, mMaxRecyclerAdapter);
        }
        recyclerView.setAdapter(mMaxRecyclerAdapter);
        mMaxRecyclerAdapter.getAdPlacer().setNativeAdViewBinder(binder);
        mMaxRecyclerAdapter.setListener(new MaxAdPlacer.Listener() {
            @Override
            public void onAdLoaded(int i) {
                // Built from fixed strings rather than from the loaded ad, so onAdLoad gets no
                // per-ad details.
                LtvBean ltvBean = new LtvBean("max", "native", "USD");
                if (mNativeListener != null) {
                    mNativeListener.onAdLoad(ltvBean, null);
                }
            }

            @Override
            public void onAdRemoved(int i) {

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                LtvBean ltvBean = new LtvBean("max", "native", "USD");
                if (mNativeListener != null) {
                    mNativeListener.onClick(ltvBean);
                }
            }

            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                log("Native ad displayed...");
                // Revenue is reported only when the ad and its network name are present; mScenes
                // is shared with the other modes, so it holds whatever the last show call set.
                if (maxAd != null && maxAd.getNetworkName() != null) {
                    LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(maxAd, "native", mScenes);
                    MaxInitAdsImpl.getAdRevenueJson(maxAd);
                    if (mNativeListener != null) {
                        mNativeListener.onNativeImpression(ltvBean);
                        mNativeListener.onAdUserLtv(ltvBean);
                    }
                    log("Native ad value networkName = " + ltvBean.getNetworkName() +
                            "adUnitId  = " + ltvBean.getAdUnitId() +
                            "eCpm = " + ltvBean.getEcpm() + " revenue = "
                            + ltvBean.getRevenue() + "isBid = ");
                }
            }
        });
        mMaxRecyclerAdapter.getAdPlacer().setAdSize(-1, -1);
        // Loading starts only after the adapter, binder and listener are attached, so the first
        // events are delivered.
        mMaxRecyclerAdapter.loadAds();
    }

    @Override
    public void loadNative(Activity activity, final int adResourceId) {
        /**
         * 广告SDK初始化
         */
        if (!MaxInitAdsImpl.instance().isInitialized()) {
            // If the SDK isn't initialized, a retry is started and this request is dropped, not
            // queued; the caller must load again later.
            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }
        // 0 counts as a missing layout; this also stops loadAndShowNative when no self-rendered
        // layout has been recorded yet.
        if (adResourceId == 0) {
            log("Native ad type configuration error");
            return;
        }
        mAdResId = adResourceId;
        loadNativeRequest(activity, adResourceId);
    }

    /**
     * @param mAdType  "2":小布局 其他:大布局
     */
    @Override
    public void loadNativeForGame(Activity activity, String mAdType) {
        if (!MaxInitAdsImpl.instance().isInitialized()) {
            MaxInitAdsImpl.instance().retryInitialization(activity);
            return;
        }
        int layoutId;
        // "2" picks the small layout; "1" and any other value pick the big one.
        switch (mAdType) {
            case "1":
                layoutId = R.layout.layout_native_max_big;
                break;
            case "2":
                layoutId = R.layout.layout_native_max_small;
                break;
            default:
                layoutId = R.layout.layout_native_max_big;
                break;
        }
        mAdResId = layoutId;
        loadNativeRequest(activity, layoutId);
    }

    private void loadNativeRequest(Activity activity, int layoutId) {
        if (TextUtils.isEmpty(mNativeId)) {
            log("Native ad ID cannot be empty....");
            return;
        }
        // Clears the old value so getEcpm returns 0 until this request succeeds.
        mAdECpm = 0;
        if (mNativeListener != null) {
            mNativeListener.onNativeRequest();
        }
        final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.tv_title)
                .setBodyTextViewId(R.id.tv_content)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.iv_icon)
                .setMediaContentViewGroupId(R.id.media_view)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.btn_action)
                .build();
        // A fresh loader per request, kept only in this local variable, so it is not the
        // mNativeAdLoader that hideNative destroys.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(mNativeId);
        bindListener(nativeAdLoader);
        MaxNativeAdView nativeAdView = new MaxNativeAdView(binder, activity);
        // Passing the prebuilt view makes the SDK render the ad into the bound layout.
        nativeAdLoader.loadAd(nativeAdView);
    }

    @Override
    public void showNative(Activity activity, String scenes, ViewGroup mAdContainer) {
        // A null container is ignored, and neither scene nor container is remembered.
        if (mAdContainer == null) {
            return;
        }
        this.mScenes = scenes;
        this.mNativeContainer = mAdContainer;
        // View changes must run on the UI thread, and the readiness check runs there too, just
        // before the view is added.
        activity.runOnUiThread(() -> {
            if (isReady()) {
                mNativeContainer.removeAllViews();
                // An Android view can have only one parent, so the ad view is detached from any
                // earlier container before being added again.
                if (mMaxNativeAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mMaxNativeAdView.getParent()).removeView(mMaxNativeAdView);
                }
                mNativeContainer.addView(mMaxNativeAdView);
            }
        });
    }

    @Override
    public void loadNativeTemplate(Activity activity) {
        if (TextUtils.isEmpty(mNativeId)) {
            log("Native ad ID cannot be empty....");
            return;
        }
        mAdECpm = 0;
        if (mNativeListener != null) {
            mNativeListener.onNativeRequest();
        }
        // Loading without a view lets the SDK supply its own template view; storing the loader
        // enables the old-ad destroy step and hideNative's cleanup.
        mNativeAdLoader = new MaxNativeAdLoader(mNativeId);
        bindListener(mNativeAdLoader);
        mNativeAdLoader.loadAd();
    }

    @Override
    public void showNativeTemplate(Activity activity, String scenes, ViewGroup mAdContainer) {
        if (mAdContainer == null) {
            return;
        }
        this.mScenes = scenes;
        this.mNativeContainer = mAdContainer;
        activity.runOnUiThread(() -> {
            // Same as showNative, but the view is added without first detaching it from an earlier
            // parent.
            if (isReady()) {
                mNativeContainer.removeAllViews();
                mNativeContainer.addView(mMaxNativeAdView);
            }
        });
    }

    @Override
    public void hideNative() {
        // Posted to the main looper so callers on any thread can use it; the clearing happens
        // later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // After this runs, isReady is false and getEcpm returns 0 until the next
                // successful load.
                mAdECpm = 0;
                log("hideNative triggered, removing native ad content...");
                if (mMaxNativeAdView != null) {
                    mMaxNativeAdView.removeAllViews();
                    mMaxNativeAdView = null;
                }
                if (mNativeContainer != null) {
                    mNativeContainer.removeAllViews();
                    mNativeContainer = null;
                }
                if (mNativeAdLoader != null) {
                    mNativeAdLoader.destroy();
                    mNativeAdLoader = null;
                }
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        // Only checks that a view has loaded since the last hide; an expired ad still counts as
        // ready.
        return mMaxNativeAdView != null;
    }

    @Override
    public void loadAndShowNative(Activity activity, ViewGroup container, boolean isTemplate) {
        // The flag stays set until resetLoadAndShowStatus, so every later load in this instance
        // also auto-shows into the container.
        mIsLoadAndShow = true;
        mNativeContainer = container;
        if (isTemplate) {
            log("Native template ad expired...");
            loadNativeTemplate(activity);
        } else {
            log("Native self-rendered ad expired...");
            // Reuses the layout from the last self-rendered load; if none was recorded, loadNative
            // logs a configuration error and loads nothing.
            loadNative(activity, mAdResId);
        }
    }

    @Override
    public void resetLoadAndShowStatus() {
        this.mIsLoadAndShow = false;
    }

    @Override
    public double getEcpm() {
        return mAdECpm;
    }

    private void bindListener(MaxNativeAdLoader nativeAdLoader) {
        // Revenue callback fires per paid impression; it turns the ad into an LtvBean tagged with
        // the current scene before notifying the listener.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                log("Native ad displayed...");
                if (maxAd != null && maxAd.getNetworkName() != null) {
                    LtvBean ltvBean = MaxInitAdsImpl.onAssembleData(maxAd, "native", mScenes);
                    MaxInitAdsImpl.getAdRevenueJson(maxAd);
                    if (mNativeListener != null) {
                        mNativeListener.onNativeImpression(ltvBean);//单次广告收益回调
                        mNativeListener.onAdUserLtv(ltvBean);//广告LTV收益回调--平台LTV累加过程
                    }
                    log("Native ad value networkName = " + ltvBean.getNetworkName() +
                            "adUnitId  = " + ltvBean.getAdUnitId() +
                            "eCpm = " + ltvBean.getEcpm() + " revenue = "
                            + ltvBean.getRevenue() + "isBid = ");
                }
            }
        });

        nativeAdLoader.setNativeAdListener((new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                LtvBean ltvBean = new LtvBean("max", "native", "USD");
                if (mNativeListener != null) {
                    mNativeListener.onAdLoad(ltvBean, null);
                }
                // The new view replaces the old one before any show, so a later showNative
                // displays the latest ad.
                mMaxNativeAdView = maxNativeAdView;
                //防止重复Loader，导致未显示的广告未销毁
                if (mNativeAdLoader != null) {
                    // Only the template path reaches this step, because self-rendered loads leave
                    // mNativeAdLoader unset.
                    if (mNativeAd != null) {
                        mNativeAdLoader.destroy(mNativeAd);
                    }
                    mNativeAd = maxAd;
                }
                //一次加载一次展示 有container 就自动展示
                if (mIsLoadAndShow && mNativeContainer != null && maxNativeAdView != null) {
                    mNativeContainer.removeAllViews();
                    mNativeContainer.addView(maxNativeAdView);
                }
                if (maxAd != null) {
                    // Revenue is per impression, so times 1000 gives eCPM: a revenue of 0.0025
                    // becomes 2.5 before Util_Time.getDecimalFormat formats it.
                    mAdECpm = Util_Time.getDecimalFormat(maxAd.getRevenue() * 1000);
                    Util_Loggers.LogE("Native ad loaded successfully...ecpm = " + mAdECpm);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                if (mNativeListener != null) {
                    // The failure is only forwarded; any earlier view stays stored, so isReady
                    // keeps its previous answer.
                    mNativeListener.onLoadFailed(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                LtvBean ltvBean = new LtvBean("max", "native", "USD");
                if (mNativeListener != null) {
                    mNativeListener.onClick(ltvBean);
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd maxAd) {
                // Expiry is reported as a play failure for the current scene, but the stored view
                // is not cleared.
                log("Native ad expired...");
                if (mNativeListener != null) {
                    mNativeListener.onPlayFailed("Native ad expired", mScenes);
                }
            }
        }));
    }

    private void log(final Object o) {
        // Goes through toString, so o must not be null.
        Util_Loggers.LogE(o.toString());
    }
}
