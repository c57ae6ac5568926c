package com.qq.ads.admob.admobNatives;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.R;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.INativeAd;
import com.qq.control.Interface.NativeManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;

/**
 * AdMob native ads, rendered into admob_native_ad_medium or admob_native_ad_small, whose root is a
 * NativeAdView. One ad is held at a time; a new load replaces and destroys the previous one. AdMob
 * gives the revenue only with the paid event after the impression, so getEcpm is 0 until then.
 */
public class AdmobNativeImpl implements INativeAd {
    private String mNativeId;
    public NativeManagerListener mNativeListener;
    private WeakReference<Activity> mRefAct;
    private NativeAd mNativeAd;
    private NativeAdView mNativeAdView;
    private ViewGroup mNativeContainer;
    private String mScenes;
    private int mAdResId;
    private double mAdECpm;
    //是否是load&Show模式
    private boolean mIsLoadAndShow = false;

    @Override
    public void setNativeManagerListener(NativeManagerListener listener) {
        mNativeListener = listener;
    }

    @Override
    public void init(Activity activity, String id) {
        // The id argument is not used; the unit id always comes from the AdMob ad list config.
        mNativeId = InitAdsImpl.getAdmobAdlist().getNativeId();
    }

    @Override
    public void loadNative(Activity activity, int adResourceId) {
        // 0 is rejected as an unset layout, as in the MAX implementation.
        if (adResourceId == 0) {
            log("Native ad type configuration error");
            return;
        }
        mAdResId = adResourceId;
        loadNativeRequest(activity, adResourceId);
    }

    /**
     * @param adType "2": small layout, anything else: medium layout
     */
    @Override
    public void loadNativeForGame(Activity activity, String adType) {
        mAdResId = "2".equals(adType) ? R.layout.admob_native_ad_small : R.layout.admob_native_ad_medium;
        loadNativeRequest(activity, mAdResId);
    }

    /**
     * AdMob has no template format of its own, so the template is the medium layout.
     */
    @Override
    public void loadNativeTemplate(Activity activity) {
        loadNativeRequest(activity, R.layout.admob_native_ad_medium);
    }

    private void loadNativeRequest(Activity activity, int layoutId) {
        // Without an initialized SDK the request is dropped after starting another initialization
        // attempt.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(activity);
            return;
        }
        if (TextUtils.isEmpty(mNativeId)) {
            log("Native ad ID cannot be empty....");
            return;
        }
        mRefAct = new WeakReference<>(activity);
        mAdECpm = 0;
        if (mNativeListener != null) {
            mNativeListener.onNativeRequest();
        }
        // The Google SDK loads ads from the main thread.
        activity.runOnUiThread(() -> {
            AdLoader adLoader = new AdLoader.Builder(activity, mNativeId)
                    .forNativeAd(nativeAd -> onNativeAdLoaded(nativeAd, layoutId))
                    .withAdListener(adListener)
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        });
    }

    private void onNativeAdLoaded(NativeAd nativeAd, int layoutId) {
        Activity activity = mRefAct.get();
        // An ad that arrives after its activity is gone is destroyed unshown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        mNativeAd = nativeAd;
        nativeAd.setOnPaidEventListener(adValue -> onPaidEvent(nativeAd, adValue));
        NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(layoutId, null);
        populateNativeAdView(nativeAd, adView);
        // Storing the view is what makes isReady true.
        mNativeAdView = adView;
        log("Native ad loaded successfully...");
        if (mNativeListener != null) {
            mNativeListener.onAdLoad(newLtvBean(), adView);
        }
        //一次加载一次展示 有container 就自动展示
        if (mIsLoadAndShow) {
            attachNativeAdView();
        }
    }

    /**
     * Every asset is optional in the layout; an asset the ad lacks is hidden.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(bindText(adView.findViewById(R.id.ad_headline), nativeAd.getHeadline()));
        adView.setBodyView(bindText(adView.findViewById(R.id.ad_body), nativeAd.getBody()));
        adView.setCallToActionView(bindText(adView.findViewById(R.id.ad_call_to_action), nativeAd.getCallToAction()));
        adView.setAdvertiserView(bindText(adView.findViewById(R.id.ad_advertiser), nativeAd.getAdvertiser()));

        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        if (iconView != null) {
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            adView.setIconView(iconView);
        }

        RatingBar starsView = adView.findViewById(R.id.ad_stars);
        if (starsView != null) {
            Double starRating = nativeAd.getStarRating();
            if (starRating != null) {
                starsView.setRating(starRating.floatValue());
                starsView.setVisibility(View.VISIBLE);
            } else {
                starsView.setVisibility(View.GONE);
            }
            adView.setStarRatingView(starsView);
        }

        // The SDK fills a registered MediaView with the main image or video itself.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }
        // Registered last, after all asset views are set.
        adView.setNativeAd(nativeAd);
    }

    private TextView bindText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("Native ad loading failed... code = " + loadAdError.getCode() + " msg = " + loadAdError.getMessage());
            if (mNativeListener != null) {
                mNativeListener.onLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
            }
        }

        @Override
        public void onAdImpression() {
            log("Native ad impression...");
            // The impression bean carries no revenue; that comes with the paid event.
            if (mNativeListener != null) {
                mNativeListener.onNativeImpression(newLtvBean());
            }
        }

        @Override
        public void onAdClicked() {
            if (mNativeListener != null) {
                mNativeListener.onClick(newLtvBean());
            }
        }
    };

    private void onPaidEvent(NativeAd nativeAd, AdValue adValue) {
        if (adValue == null) {
            return;
        }
        AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
        if (adRevenueListener != null) {
            adRevenueListener.onAdRevenue(adValue);
        }
        // Without loaded adapter info only the revenue listener is told, as for banners.
        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        if (responseInfo == null || responseInfo.getLoadedAdapterResponseInfo() == null) {
            return;
        }
        AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        String networkName = AdmobInitAdsImpl.identifyAdNetwork(adapterResponseInfo.getAdSourceInstanceName());
        Bundle adapterData = adapterResponseInfo.getCredentials();
        LtvBean ltvBean = AdmobInitAdsImpl.onAssembleData(adapterData, networkName, mNativeId, adValue, "native", mScenes);
        AdmobInitAdsImpl.getAdRevenueJson(adapterData, mNativeId, adValue, "native", adapterResponseInfo);
        mAdECpm = ltvBean.getEcpm();
        if (mNativeListener != null) {
            mNativeListener.onAdUserLtv(ltvBean);
        }
        log("Native ad value networkName = " + networkName + " eCpm = " + ltvBean.getEcpm() + " revenue = " + ltvBean.getRevenue());
    }

    private LtvBean newLtvBean() {
        LtvBean ltvBean = new LtvBean("admob", "native", "USD");
        ltvBean.setPolymericNetwork("admob");
        if (!TextUtils.isEmpty(mScenes)) {
            ltvBean.setScene(mScenes);
        }
        return ltvBean;
    }

    @Override
    public void showNative(Activity activity, String scenes, ViewGroup adContainer) {
        if (adContainer == null) {
            return;
        }
        // If no ad is loaded yet, nothing is shown and the container is left unchanged.
        mScenes = scenes;
        mNativeContainer = adContainer;
        activity.runOnUiThread(this::attachNativeAdView);
    }

    @Override
    public void showNativeTemplate(Activity activity, String scenes, ViewGroup adContainer) {
        showNative(activity, scenes, adContainer);
    }

    /**
     * The ad view is moved out of any earlier parent, since the load callback also hands it to the
     * listener, which may have attached it.
     */
    private void attachNativeAdView() {
        if (!isReady() || mNativeContainer == null) {
            return;
        }
        if (mNativeAdView.getParent() != null) {
            ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
        }
        mNativeContainer.removeAllViews();
        mNativeContainer.addView(mNativeAdView);
    }

    @Override
    public void hideNative() {
        // Posted to the main looper because it removes views and may be called from any thread.
        // After it runs, isReady is false and getEcpm returns 0 until the next load.
        new Handler(Looper.getMainLooper()).post(() -> {
            log("hideNative triggered, removing native ad content...");
            mAdECpm = 0;
            if (mNativeContainer != null) {
                mNativeContainer.removeAllViews();
                mNativeContainer = null;
            }
            destroy();
        });
    }

    @Override
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        mNativeAdView = null;
    }

    @Override
    public boolean isReady() {
        return mNativeAdView != null;
    }

    @Override
    public void loadAndShowNative(Activity activity, ViewGroup container, boolean isTemplate) {
        // The container and flag let the load callback attach the view as soon as it arrives.
        mIsLoadAndShow = true;
        mNativeContainer = container;
        if (isTemplate) {
            loadNativeTemplate(activity);
        } else {
            loadNative(activity, mAdResId);
        }
    }

    @Override
    public void resetLoadAndShowStatus() {
        mIsLoadAndShow = false;
    }

    @Override
    public double getEcpm() {
        return mAdECpm;
    }

    // The RecyclerView placer is a MAX feature; AdMob has none.
    @Override
    public void loadMaxNativeRecyclerView(Activity activity, int templateType, int adInterval, int times, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
    }

    @Override
    public int getMaxAdjustedPosition(int position, int viewType) {
        return -1;
    }

    @Override
    public int getMaxOriginalPosition(int position, int viewType) {
        return -1;
    }

    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }
}
