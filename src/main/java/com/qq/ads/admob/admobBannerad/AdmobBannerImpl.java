/*
 * Loads and shows one adaptive AdMob banner inside a container the caller supplies, using either a
 * plain AdView or a BannerRefreshView depending on a remote refresh decision. loadBanner checks
 * that the SDK is initialized, moves to the UI thread, destroys the previous views, and then
 * builds the chosen view with the shared adListener and onPaidEventListener. Both listeners work
 * on whichever view is current through getCurrentBannerView, getCurrentResponseInfo and
 * getCurrentAdUnitId, so at most one of adView and bannerRefreshView should be non-null at a time.
 * onAdLoaded attaches the loaded view to the container. Paid events go to the global revenue
 * listener and, tagged with the refresh-experiment fields, to the BannerAdListener. hideBanner
 * tears everything down.
 */
package com.qq.ads.admob.admobBannerad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration;
import com.google.android.ads.googlebannerrefresh.BannerRefreshView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.control.QQSDKInit;
import com.qq.control.banner.BannerRefreshConfig;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Density;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Used as a singleton through instance(). All fields below describe the single current banner, so
 * each loadBanner replaces whatever banner was loaded before.
 */
public class AdmobBannerImpl implements IBannerAd {

    /**
     * Created lazily on the first call to instance().
     */
    private static AdmobBannerImpl Instance;
    private String mBannerId;
    private ViewGroup mBannerContainer;
    public  BannerAdListener mBannerListener;
    private AdView adView;
    private BannerRefreshView bannerRefreshView;
    /**
     * Fetched again on every loadBanner that gets past the initialization check. The listeners
     * read it to tag LtvBeans, and destroyBannerViews does not clear it, so it keeps describing
     * the most recent load.
     */
    private BannerRefreshConfig.Decision bannerRefreshDecision;
    private static final boolean ADMOB_BANNER_REFRESH_PLUGIN_SUPPORTED = true;
    /**
     * Holds the activity only through a WeakReference, so this long-lived singleton does not keep
     * it from being garbage-collected.
     */
    private WeakReference<Activity> mRefAct;

    /**
     * renderBannerView parses this with Color.parseColor. A non-empty bgColor passed to loadBanner
     * replaces it, and later loads that pass an empty color keep the last one set.
     */
    private String mColorString="#ffffff";
    /**
     * Overwritten on every non-null paid event and then passed to the revenue listener and to the
     * LtvBean assembly.
     */
    private AdValue mAdValue;

    @Override
    public void setBannerListener(BannerAdListener bannerListener) {
        mBannerListener=bannerListener;
    }

    @Override
    public void loadBanner(final Activity activity, final String addr, final ViewGroup container,  final String collapsible, final String bgColor) {

        // Before the SDK is initialized, this call only triggers a retry of initialization and
        // loads nothing. The caller has to call loadBanner again afterwards.
        if (!AdmobInitAdsImpl.instance().isInitialized()) {
            AdmobInitAdsImpl.instance().retryInitialization(activity);
            return;
        }
        mRefAct = new WeakReference<>(activity);
        // The unit id always comes from the configured ad list, whatever value addr holds.
        mBannerId = InitAdsImpl.getAdmobAdlist().getBannerId();
        mBannerContainer=container;

        Util_Loggers.LogE("bannerid==="+mBannerId);
        // The views below must be created on the main thread. Off that thread, the call re-posts
        // itself to the UI thread with the stored id and container, and the re-entry passes
        // through the initialization check again.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // 不在UI线程
            activity.runOnUiThread(() -> {
                loadBanner(activity,mBannerId,mBannerContainer,collapsible,bgColor);
            });
            return;
        }
        if (!TextUtils.isEmpty(bgColor)) {
            mColorString=bgColor;
        }
        // Destroying first leaves only the view built below alive. The getCurrent* helpers depend
        // on that when they pick the refresh view ahead of adView.
        destroyBannerViews();
        bannerRefreshDecision = BannerRefreshConfig.getRemoteDecision(ADMOB_BANNER_REFRESH_PLUGIN_SUPPORTED);
        Util_Loggers.LogE("Admob banner refresh decision abGroup=" + bannerRefreshDecision.getAbGroup()
                + ", config=" + bannerRefreshDecision.getConfiguredValue()
                + ", applied=" + bannerRefreshDecision.getAppliedValue()
                + ", customRefreshEnabled=" + bannerRefreshDecision.isCustomRefreshEnabled()
                + ", reason=" + bannerRefreshDecision.getReason());
        if (bannerRefreshDecision.isCustomRefreshEnabled()) {
            loadBannerWithRefreshPlugin(activity, collapsible);
        } else {
            loadBannerWithDefaultAdView(activity, collapsible);
        }

    }

    /**
     * Plugin path. The refresh view receives the request builder rather than a built request, and
     * it handles its own reloads according to the configuration from createRefreshConfiguration.
     */
    private void loadBannerWithRefreshPlugin(Activity activity, String collapsible) {
        bannerRefreshView = new BannerRefreshView(activity);
        bannerRefreshView.setAdSize(getAdSize(activity));
        bannerRefreshView.setAdUnitId(mBannerId);
        bannerRefreshView.adListener = adListener;
        bannerRefreshView.onPaidEventListener = onPaidEventListener;
        bannerRefreshView.setConfiguration(createRefreshConfiguration(bannerRefreshDecision));
        bannerRefreshView.load(createAdRequestBuilder(collapsible));
    }

    /**
     * Default path: a single AdView that is loaded once with a built request.
     */
    private void loadBannerWithDefaultAdView(Activity activity, String collapsible) {
        adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));
        String adUnitId = mBannerId;
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(onPaidEventListener);
        AdRequest adRequest = createAdRequestBuilder(collapsible).build();
        adView.loadAd(adRequest);
    }


    /**
     * Shared by both kinds of view. Each callback forwards to mBannerListener only when that
     * listener is set.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            Util_Loggers.LogE("Banner ad clicked...");
            if (mBannerListener!=null) mBannerListener.onClick();
        }

        @Override
        public void onAdClosed() {

            Util_Loggers.LogE("Banner ad closed...");
            if (mBannerListener!=null) mBannerListener.onClose();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            String errorMsg="error code = " +adError.getCode()+ " msg = " +adError.getMessage();
            Util_Loggers.LogE("Banner ad failed to load..."+errorMsg);
            if (mBannerListener!=null) mBannerListener.onFailed(errorMsg);
        }

        @Override
        public void onAdImpression() {
            Util_Loggers.LogE("Banner ad impression...");
            LtvBean mAdmobLtvBean=new LtvBean("admob","banner", "USD");
            // Tags the impression bean with the refresh A/B fields so impressions can be split by
            // experiment group.
            addRefreshExperimentArgs(mAdmobLtvBean);
            if (mBannerListener!=null) mBannerListener.onImpression(mAdmobLtvBean);
        }

        // Attaches the view each time a load succeeds; renderBannerView re-adds it only when its
        // parent is not the container. Any exception while rendering, such as a color string that
        // cannot be parsed, is reported through onFailed, and onLoaded is then skipped.
        @Override
        public void onAdLoaded() {
            Util_Loggers.LogE("Banner ad loaded successfully...");
            try {

                View bannerView = getCurrentBannerView();
                if (mBannerContainer != null && bannerView != null) {
                    renderBannerView(bannerView);
                }

            } catch (Exception e) {
                Util_Loggers.LogE("Banner loading failed" + e.getMessage());
                if (mBannerListener != null) mBannerListener.onFailed(e.getMessage());
                return;
            }
            if (mBannerListener!=null) mBannerListener.onLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            Util_Loggers.LogE("System calls onAdOpened() method when ad opens and overlays the screen.");
        }

        @Override
        public void onAdSwipeGestureClicked() {

            Util_Loggers.LogE("Banner ad onAdSwipeGestureClicked...");
            if (mBannerListener!=null) mBannerListener.onClick();
        }
    };
    /**
     * Sends the global revenue listener the raw AdValue first. It then builds an LtvBean from the
     * loaded adapter's info, logs the revenue JSON, and passes the bean to the banner listener.
     */
    private OnPaidEventListener onPaidEventListener=new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            if (adValue!=null) {
                mAdValue=adValue;
                // Used to notify the sdk publishers of the paid event.
                AdmobInitAdsImpl.AdRevenueListener adRevenueListener = AdmobInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(mAdValue);
                }
                // 获取广告平台的信息
                ResponseInfo responseInfo = getCurrentResponseInfo();
                // With no response info or no loaded adapter info, only the global revenue
                // listener has been notified, and no LtvBean reaches mBannerListener.
                if (responseInfo != null && responseInfo.getLoadedAdapterResponseInfo() != null) {
                    AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                    Util_Loggers.LogE("onPaidEvent===="+adapterResponseInfo.toString());
                    // The ad network name is derived from the adapter's source instance name, and
                    // the credentials bundle supplies the adapter data for the bean and the
                    // revenue JSON.
                    String networkName = AdmobInitAdsImpl.identifyAdNetwork(adapterResponseInfo.getAdSourceInstanceName());
                    Bundle adapterData = adapterResponseInfo.getCredentials();
                    String adUnitId = getCurrentAdUnitId();
                    LtvBean mAdmobLtvBean = AdmobInitAdsImpl.onAssembleData(adapterData, networkName, adUnitId, mAdValue, "banner", "");
                    addRefreshExperimentArgs(mAdmobLtvBean);
                    AdmobInitAdsImpl.getAdRevenueJson(adapterData, adUnitId, mAdValue, "banner", adapterResponseInfo);
                    if (mBannerListener != null) {
                        mBannerListener.onAdUserLtv(mAdmobLtvBean);
                    }
                    Util_Loggers.LogE("Banner ad value"+ " networkName = " + networkName + "adUnitId  = " + adUnitId + "eCpm = " + mAdmobLtvBean.getEcpm()+ " revenue = " + mAdmobLtvBean.getRevenue());

                }
            }


        }
    };
    public static AdmobBannerImpl instance() {
        if (Instance == null)
            Instance = new AdmobBannerImpl();
        return Instance;
    }

    /**
     * Ad width in dp is the container width in pixels divided by density, truncated. For example,
     * 1080 px at density 2.75 gives 392.7, which becomes 392. A container that has not been laid
     * out yet (width 0) falls back to the display width. Tablets, as judged by Util_Density.isPad,
     * use a fixed width of 640. mBannerContainer must be set first, which loadBanner does before
     * calling this.
     */
    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = mBannerContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, Util_Density.isPad(activity) ? 640 : adWidth);
    }

    private void renderBannerView(View bannerView) {
        mBannerContainer.setVisibility(View.VISIBLE);
        // Re-parents the view only when it is not already in the container. Repeated onAdLoaded
        // calls from the refresh view then skip the clear-and-add, while visibility and layout are
        // still refreshed.
        if (bannerView.getParent() != mBannerContainer) {
            // A view can have only one parent, and addView would throw if the old parent still
            // held it.
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Clears the previous banner and anything else the container holds, so it shows only
            // this banner.
            mBannerContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            bannerView.setLayoutParams(params);
            bannerView.setBackgroundColor(Color.parseColor(mColorString));
            mBannerContainer.addView(bannerView);
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerView.requestLayout();
        bannerView.invalidate();
        Util_Loggers.LogE("Banner render state parentAttached="
                + (bannerView.getParent() == mBannerContainer)
                + " containerVisibility=" + mBannerContainer.getVisibility()
                + " containerChildren=" + mBannerContainer.getChildCount()
                + " containerSize=" + mBannerContainer.getWidth() + "x" + mBannerContainer.getHeight()
                + " bannerViewSize=" + bannerView.getWidth() + "x" + bannerView.getHeight());
    }

    /**
     * The refresh view takes priority over adView. Returns null after destroyBannerViews or before
     * the first load.
     */
    private View getCurrentBannerView() {
        if (bannerRefreshView != null) {
            return bannerRefreshView;
        }
        return adView;
    }

    private ResponseInfo getCurrentResponseInfo() {
        if (bannerRefreshView != null) {
            return bannerRefreshView.getResponseInfo();
        }
        if (adView != null) {
            return adView.getResponseInfo();
        }
        return null;
    }

    /**
     * Falls back to the configured id when neither view exists.
     */
    private String getCurrentAdUnitId() {
        if (bannerRefreshView != null) {
            return bannerRefreshView.getAdUnitId();
        }
        return adView != null ? adView.getAdUnitId() : mBannerId;
    }

    /**
     * Writes the five refresh-decision fields into the bean's otherArgs, creating and attaching
     * the map when it is absent. Does nothing for a null bean or before the first loadBanner has
     * fetched a decision.
     */
    private void addRefreshExperimentArgs(LtvBean bean) {
        if (bean == null || bannerRefreshDecision == null) {
            return;
        }
        Map<String, Object> otherArgs = bean.getOtherArgs();
        if (otherArgs == null) {
            otherArgs = new HashMap<>();
            bean.setOtherArgs(otherArgs);
        }
        otherArgs.put("admob_banner_refresh_ab", bannerRefreshDecision.getAbGroup());
        otherArgs.put("admob_banner_refresh_config", bannerRefreshDecision.getConfiguredValue());
        otherArgs.put("admob_banner_refresh_applied", bannerRefreshDecision.getAppliedValue());
        otherArgs.put("admob_banner_refresh_custom_enabled", bannerRefreshDecision.isCustomRefreshEnabled());
        otherArgs.put("admob_banner_refresh_reason", bannerRefreshDecision.getReason());
    }

    /**
     * Destroys whichever view exists and nulls the field, so the getCurrent* helpers stop
     * returning it.
     */
    private void destroyBannerViews() {
        if (bannerRefreshView != null) {
            bannerRefreshView.destroy();
            bannerRefreshView = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Keeps a buffer of two ads, takes the refresh interval from the decision, and retries on
     * failure. The retry flag reuses the plugin-supported constant, which is true.
     */
    private BannerRefreshConfiguration createRefreshConfiguration(BannerRefreshConfig.Decision decision) {
        int refreshSeconds = decision.getRefreshSeconds();
        Util_Loggers.LogE("Admob banner refreshSeconds=" + refreshSeconds
                + ", retryOnFailure=" + ADMOB_BANNER_REFRESH_PLUGIN_SUPPORTED);
        return new BannerRefreshConfiguration.Builder()
                .setAdsBufferSize(2)
                .setDefaultRefreshRateInSeconds(refreshSeconds)
                .setRetryOnFailure(ADMOB_BANNER_REFRESH_PLUGIN_SUPPORTED)
                .build();
    }

    /**
     * Collapsible extras are added only when the A/B value for sdk_banner_collapsible equals "b".
     * Each request then gets a new random UUID as collapsible_request_id. getAB's result is
     * dereferenced directly, so it has to be non-null.
     */
    private AdRequest.Builder createAdRequestBuilder(String collapsible) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (QQSDKInit.instance().getAB("sdk_banner_collapsible").equals("b")){
            Bundle extras = new Bundle();
            extras.putString("collapsible", collapsible);
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder;
    }

    @Override
    public void hideBanner() {
        // Detaches and destroys the views and hides the container, so showing a banner again
        // requires a new loadBanner.
        View bannerView = getCurrentBannerView();
        // Detaches the view before destroying it so the container holds no destroyed view.
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.GONE);
        }
        destroyBannerViews();
    }
}
