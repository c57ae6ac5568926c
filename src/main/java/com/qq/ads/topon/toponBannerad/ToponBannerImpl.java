/*
 * Shows one banner ad at a time inside a caller-supplied FrameLayout and relays its lifecycle to a
 * BannerAdListener. loadBanner moves to the UI thread if needed, records screen metrics, replaces
 * any previous ATBannerView, sizes the request from screen width and starts loading. The shared
 * bannerAdListener then attaches the view to the container once loaded. Impressions and
 * auto-refreshes become LtvBean revenue records via ToponInitAdsImpl, and each auto-refresh also
 * pushes layout sizes through bannerSizeCallback. The container, view and metric fields are shared
 * across these steps; hideBanner clears the container and view, which later callbacks check before
 * use.
 */
package com.qq.ads.topon.toponBannerad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.bannerad.BannerImpl;
import com.qq.ads.topon.TopOnChannelManager;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.ads.topon.ToponMediationNativeAdUtil;
import com.qq.control.Interface.BannerAdListener;
import com.qq.control.Interface.IBannerAd;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Density;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponBannerImpl implements IBannerAd {

    /**
     * Created on demand by instance(); callers share this one object, so its fields carry state
     * across loadBanner and hideBanner calls.
     */
    private static ToponBannerImpl Instance;
    private String mBannerId;
    private ATBannerView atBannerView;
    private ViewGroup mBannerContainer;
    private WeakReference<Activity> mRefAct;
    public BannerAdListener mBannerListener;

    /**
     * Returns the shared object, creating it on the first call.
     */
    public static ToponBannerImpl instance() {
        if (Instance == null) {
            Instance = new ToponBannerImpl();
        }
        return Instance;
    }

    /**
     * Container background color, kept from the last non-empty colorString passed to loadBanner
     * and white until then.
     */
    private String mColorString = "#ffffff";
    private int mWeightRatio = 100;
    /**
     * Screen metrics captured on each main-thread pass of loadBanner and reported later by
     * bannerSizeCallback.
     */
    private int statusBarHeight;
    private int navigationBarHeight;
    private int phoneHeight;

    @Override
    public void setBannerListener(BannerAdListener adListener) {
        this.mBannerListener = adListener;
    }

    @Override
    public void loadBanner(Activity mActivity, String mAdUnitID, ViewGroup bannerContainer, String sliderAdUnitIdC, String colorString) {
        mRefAct = new WeakReference<>(mActivity);
        mBannerId = InitAdsImpl.getToponAdlist().getBannerId();
        // bannerContainer must be a FrameLayout, or this cast throws ClassCastException before any
        // loading starts.
        mBannerContainer = (FrameLayout) bannerContainer;
        Util_Loggers.LogE("bannerid===" + mAdUnitID);
        // Off the main thread, the whole call is reposted to the UI thread and this invocation
        // returns, so view creation and metric reads below run only on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mActivity.runOnUiThread(() -> {
                loadBanner(mActivity, mBannerId, mBannerContainer, sliderAdUnitIdC, colorString);
            });
            return;
        }
        // A null or empty colorString keeps the previous color instead of resetting it to white.
        if (!TextUtils.isEmpty(colorString)) {
            mColorString = colorString;
        }

        // 应用TopOn广告源筛选
        TopOnChannelManager.setupTopOnFilters(
            mBannerId,
            "banner",
            BannerImpl.getAllowedTiers()
        );
        // mRefAct was set from mActivity at the top of this call, so get() returns that activity
        // here.
        statusBarHeight = Util_Density.getStatusBarHeight(mRefAct.get());
        navigationBarHeight = Util_Density.getNavigationBarHeight(mRefAct.get());
        phoneHeight = Util_Density.getScreenHeight(mRefAct.get().getApplicationContext());

        // Destroys any earlier banner so repeated loads don't leave a second live view behind.
        if (atBannerView != null) {
            atBannerView.destroy();
        }
        atBannerView = new ATBannerView(mActivity);
        atBannerView.setVisibility(View.VISIBLE);
        atBannerView.setPlacementId(mBannerId);

        // The request follows the full screen width at a 6.4:1 ratio, e.g. 1080 px wide gives 1080
        // / 6.4 = 168.75, truncated to 168 px high.
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("key_width", screenWidth);
        int height = (int) (screenWidth / 6.4f);
        localExtras.put("key_height", height);

        atBannerView.setLocalExtra(localExtras);

		// All callbacks go through the shared bannerAdListener field defined below.
		atBannerView.setBannerAdListener(bannerAdListener);
        //load Ad
        atBannerView.loadAd();
    }

    @Override
    public void hideBanner() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            mBannerContainer = null;
        }
        if (atBannerView != null) {
            atBannerView.destroy();
            atBannerView = null;
        }

    }

    /**
     * Callbacks read the instance fields at call time, so they act on whatever container and view
     * the latest loadBanner or hideBanner left.
     */
    private ATBannerListener bannerAdListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            Util_Loggers.LogE( " anythink banner ad loaded successfully...");
            if (mBannerListener != null) {
				mBannerListener.onLoaded();
			}
            // Empties the container first so only the freshly loaded banner is shown.
            if (mBannerContainer != null) {
                mBannerContainer.removeAllViews();
            }
            if (atBannerView != null && mBannerContainer != null) {
                // Color.parseColor throws IllegalArgumentException if mColorString is not a
                // recognised color string.
                mBannerContainer.setBackgroundColor(Color.parseColor(mColorString));

                // The attached view is fixed at 50 dp high, independent of the key_height
                // requested at load time, and pinned to the bottom centre of the container.
                FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        ToponMediationNativeAdUtil.dip2px(mRefAct.get(), 50.0F)
                );
                bannerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                mBannerContainer.addView(atBannerView, bannerParams);
            }

        }

        @Override
        public void onBannerFailed(AdError e) {
            // Joins code, description and full error info into the single string passed to
            // onFailed.
            String msg = "error code = " + e.getCode() + " msg = " + e.getDesc() + "|||| " + e.getFullErrorInfo();
            Util_Loggers.LogE( "anythink banner ad loading failed..." + msg);
            Util_Loggers.LogE( "onBannerFailed..." + e.getFullErrorInfo() + e.getPlatformCode() + e.getPlatformMSG());
            if (mBannerListener != null) {
                mBannerListener.onFailed(msg);
            }
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            Util_Loggers.LogE( "banner ad clicked...");
            if (mBannerListener != null) {
                mBannerListener.onClick();
            }
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            Util_Loggers.LogE("onBannerShow banner ad value== " + entity);
            // With a null entity, nothing is reported beyond the log line above.
            if (entity != null) {
                Util_Loggers.LogE("banner ad displayed..." + entity.toString());

                // Revenue goes to the global AdRevenueListener first. ToponInitAdsImpl then
                // assembles an LtvBean tagged "banner", which is sent to both onImpression and
                // onAdUserLtv.
                ToponInitAdsImpl.AdRevenueListener adRevenueListener = ToponInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(entity);
                }
                ToponInitAdsImpl.getAdRevenueJson(entity);
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "banner", "");

                if (mBannerListener != null) {
					mBannerListener.onImpression(ltvBean);
					mBannerListener.onAdUserLtv(ltvBean);
				}

                Util_Loggers.LogE("onBannerShow banner ad value" + " networkName = " + ltvBean.getNetworkName()
                        + "adUnitId  = " + ltvBean.getAdUnitId()
                        + "eCpm = " + ltvBean.getEcpm()
                        + " revenue = " + ltvBean.getRevenue());

            }
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            Util_Loggers.LogE( "banner ad closed...");
            if (mBannerListener != null) {
				mBannerListener.onClose();
			}
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
            // 广告重载信号
            bannerSizeCallback();

            if (entity != null) {
                ToponInitAdsImpl.AdRevenueListener adRevenueListener = ToponInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(entity);
                }
                ToponInitAdsImpl.getAdRevenueJson(entity);
                LtvBean ltvBean = ToponInitAdsImpl.onAssembleData(entity, "banner", "");

                if (mBannerListener != null) {
					mBannerListener.onImpression(ltvBean);
					mBannerListener.onAdUserLtv(ltvBean);
				}

                Util_Loggers.LogE("onBannerShow banner ad value" + " networkName = " + ltvBean.getNetworkName()
                        + "adUnitId  = " + ltvBean.getAdUnitId()
                        + "eCpm = " + ltvBean.getEcpm()
                        + " revenue = " + ltvBean.getRevenue());
            }
        }

        @Override
        public void onBannerAutoRefreshFail(AdError e) {

            Util_Loggers.LogE("onBannerAutoRefreshFail " + e.toString());
            // Only the full error info is forwarded here, whereas onBannerFailed prefixes it with
            // code and description.
            String msg = e.getFullErrorInfo();
            Util_Loggers.LogE("onBannerAutoRefreshFail..." + msg + e.getPlatformCode() + e.getPlatformMSG());
            if (mBannerListener != null) {
                mBannerListener.onFailed(msg);
            }
        }
    };

    /**
     * Sends top (status bar), bottom (navigation bar), banner (container height, 0 with no
     * container) and height (screen height) as JSON to AdsCallbackCenter under the
     * BannerSizeCallback method name. The banner value is the laid-out height, so it reads 0 until
     * the container has been measured and laid out.
     */
    public void bannerSizeCallback() {
        int mBannerHeight = 0;
        if (mBannerContainer != null) {
            mBannerHeight = mBannerContainer.getHeight();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("top", statusBarHeight);
            json.put("bottom", navigationBarHeight);
            json.put("banner", mBannerHeight);
            json.put("height", phoneHeight);
        } catch (JSONException e) {
            // Any JSONException is rethrown unchecked, so no partial payload is sent.
            throw new RuntimeException(e);
        }
        Util_Loggers.LogE("Print callback data BannerSizeCallback: " + json.toString());
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.BannerSizeCallback.toString(), json.toString());
    }

}
