/*
 * Hosts a fixed-size Ad Manager banner as a child of this RelativeLayout. loadBanner reads the
 * unit id from the configured ad list. It creates the AdManagerAdView once, wired to the shared
 * listeners, and reuses it for later loads. onAdLoaded moves the view into this layout, and
 * onPaidEvent assembles revenue data from the view's response info. hideBanner removes and
 * destroys the view, so the next loadBanner builds a new one.
 */
package com.qq.ads.admob.admobBannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * A layout that holds the banner itself, in contrast to a singleton that renders into an external
 * container.
 */
public class AdmobBannerView extends RelativeLayout {

    private String mBannerId;
    public  BannerAdListener mBannerListener;
    private AdManagerAdView adView;

    private AdValue mAdValue;
    public void setBannerListener(BannerAdListener bannerListener) {
        mBannerListener=bannerListener;
    }
    public AdmobBannerView(Context context) {
        super(context);
    }

    public AdmobBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The id is read from the ad list on every call. When the view already exists, only a new
     * request is issued, and the existing view keeps the unit id it was created with.
     */
    public void loadBanner(final Activity activity, final String addr) {

        mBannerId = InitAdsImpl.getAdmobAdlist().getBannerId();
        Util_Loggers.LogE("bannerid==="+mBannerId);
        if (adView != null) {
            loadAd();
            return;
        }
        // 创建 AdView
        adView = new AdManagerAdView(activity);
        adView.setAdUnitId(mBannerId);
        // Uses the standard fixed banner size, not an adaptive size computed from the screen
        // width.
        adView.setAdSizes(AdSize.BANNER);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(onPaidEventListener);
        loadAd();
    }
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
            Util_Loggers.LogE("Banner ad failed to load...");
            String errorMsg="error code = " +adError.getCode()+ " msg = " +adError.getMessage();
            if (mBannerListener!=null) mBannerListener.onFailed(errorMsg);
        }

        @Override
        public void onAdImpression() {
            Util_Loggers.LogE("Banner ad impression...");
            LtvBean mAdmobLtvBean=new LtvBean("admob","banner", "USD");
            if (mBannerListener!=null) mBannerListener.onImpression(mAdmobLtvBean);
        }

        // onLoaded is reported before the view is attached. If attaching throws, the listener
        // therefore receives onLoaded followed by onFailed.
        @Override
        public void onAdLoaded() {
            Util_Loggers.LogE("Banner ad loaded successfully...");
            if (mBannerListener!=null) mBannerListener.onLoaded();
            try {

                // A view can have only one parent, so it is detached from any previous one before
                // addView; otherwise addView would throw.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                addView(adView);

            } catch (Exception e) {
                Util_Loggers.LogE("Banner loading failed" + e.getMessage());
                if (mBannerListener != null) mBannerListener.onFailed(e.getMessage());
            }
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
            Util_Loggers.LogE("Banner ad clicked...");
            if (mBannerListener!=null) mBannerListener.onClick();
        }
    };
    /**
     * Notifies the global revenue listener first. It then reads the loaded adapter info directly
     * from adView's response info to build the LtvBean and the revenue JSON, and forwards the bean
     * to mBannerListener when one is set.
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
                String networkName = AdmobInitAdsImpl.identifyAdNetwork(adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName());
                Bundle adapterData = adView.getResponseInfo().getLoadedAdapterResponseInfo().getCredentials();
                String adUnitId =  adView.getAdUnitId();
                LtvBean mAdmobLtvBean =AdmobInitAdsImpl.onAssembleData(adapterData, networkName, adUnitId, mAdValue,"banner","");
                AdmobInitAdsImpl.getAdRevenueJson(adapterData, adUnitId, mAdValue, "banner", adView.getResponseInfo().getLoadedAdapterResponseInfo());
                if (mBannerListener != null) {
                    mBannerListener.onAdUserLtv(mAdmobLtvBean);
                }
                Util_Loggers.LogE("Banner ad value"+ " networkName = " + networkName + "adUnitId  = " + adUnitId + "eCpm = " + mAdmobLtvBean.getEcpm()+ " revenue = " + mAdmobLtvBean.getRevenue());
            }
        }
    };

    /**
     * Sends a plain request with no extras. adView must exist, which loadBanner guarantees before
     * calling this.
     */
    private void loadAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Removes, destroys and nulls the view. The next loadBanner therefore creates a new view
     * instead of reloading this one; calling this when no view exists does nothing.
     */
    public void hideBanner() {
        if (adView!=null){
            removeView(adView);
            adView.destroy();
            adView=null;
        }
    }
}
