/*
 * Hosts one AppLovin MAX banner inside a RelativeLayout and passes its SDK events on to a
 * BannerAdListener. loadBanner builds the MaxAdView once, attaches an ad listener and a revenue
 * listener, and starts a load. The view is added to this layout only after a load succeeds. Later
 * loadBanner calls reload that same view until hideBanner removes and destroys it; after that, the
 * next call builds a new one. Revenue events become LtvBean values through MaxInitAdsImpl before
 * they reach the listener.
 */
package com.qq.ads.max.MaxBannerad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;

public class MaxBannerView extends RelativeLayout {
    /**
     * May be null or set at any time; every callback checks it before use, so events that arrive
     * with no listener are only logged.
     */
    public BannerAdListener mBannerListener;
    /**
     * Null until the first loadBanner and again after hideBanner; while it is non-null, loadBanner
     * only reloads it.
     */
    private MaxAdView mMaxAdView;

    public MaxBannerView(Context context) {
        super(context);
    }

    public MaxBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setBannerListener(BannerAdListener mBannerListener) {
        this.mBannerListener = mBannerListener;
    }

    public void loadBanner(Activity activity, String bannerId) {
        // Only the listener built on the first call captures this bean, so impressions always
        // report these fixed values and nothing from the served ad.
        LtvBean ltvBean = new LtvBean("max", "banner", "USD");
        Util_Loggers.LogE("bannerId===" + bannerId);
        // A reload keeps the ad unit id and listeners of the existing view, so a different
        // bannerId passed here has no effect until hideBanner has run.
        if (mMaxAdView != null) {
            mMaxAdView.loadAd();
            return;
        }
        mMaxAdView = new MaxAdView(bannerId);
        mMaxAdView.setListener(new MaxAdViewAdListener() {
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
                Util_Loggers.LogE("banner ad loaded successfully...");
                if (mBannerListener != null) {
                    mBannerListener.onLoaded();
                }
                // A view can have only one parent, so it is detached from any earlier parent
                // before addView; on a reload that succeeds, this removes it from this layout and
                // adds it back.
                try {
                    if (mMaxAdView.getParent() != null) {
                        ((ViewGroup) mMaxAdView.getParent()).removeView(mMaxAdView);
                    }
                    addView(mMaxAdView);
                } catch (Exception e) {
                    // Any failure to attach the view goes to onError, not onFailed, with the
                    // exception message as the only detail.
                    if (mBannerListener != null) {
                        mBannerListener.onError("error code = ", "error msg = " + e.getMessage());
                    }
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Util_Loggers.LogE("banner ad displayed...");
                if (mBannerListener != null) {
                    mBannerListener.onImpression(ltvBean);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Util_Loggers.LogE("banner ad closed...");

                if (mBannerListener != null) {
                    mBannerListener.onClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Util_Loggers.LogE("banner ad clicked...");
                if (mBannerListener != null) {
                    mBannerListener.onClick();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Util_Loggers.LogE("banner ad loading failed...");
                String errorCode = "error code = " + error.getCode() + " msg = " + error.getMessage();
                String netWorkMsg = "networkCode = " + error.getMediatedNetworkErrorCode() + " networkMsg = " + error.getMediatedNetworkErrorMessage();
                if (mBannerListener != null) {
                    // onFailed receives only the MAX code and message, for example "error code =
                    // 204 msg = ...".
                    mBannerListener.onFailed(errorCode);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Util_Loggers.LogE("banner ad playback failed...");
                String errorCode = "error code = " + error.getCode() + " msg = " + error.getMessage();
                String netWorkMsg = "networkCode = " + error.getMediatedNetworkErrorCode() + " networkMsg = " + error.getMediatedNetworkErrorMessage();
                if (mBannerListener != null) {
                    mBannerListener.onError(errorCode, netWorkMsg);
                }
            }
        });
        mMaxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue events with no ad or no network name are dropped without notifying the
                // listener.
                if (ad != null && ad.getNetworkName() != null) {
                    LtvBean ltv = MaxInitAdsImpl.onAssembleData(ad, "banner", "");
                    MaxInitAdsImpl.getAdRevenueJson(ad);
                    if (mBannerListener != null) {
                        mBannerListener.onAdUserLtv(ltv);
                    }
                    Util_Loggers.LogE("banner ad value networkName = " + ltv.getNetworkName() + "adUnitId  = " + ltv.getAdUnitId() + "eCpm = " + ltv.getEcpm()
                            + " revenue = " + ltv.getRevenue());
                }
            }
        });
        mMaxAdView.loadAd();
    }

    /**
     * Nulling the field after destroy makes the next loadBanner build a fresh view and use the
     * bannerId passed then.
     */
    public void hideBanner() {
        if (mMaxAdView != null) {
            removeView(mMaxAdView);
            mMaxAdView.destroy();
            mMaxAdView = null;
        }

    }

}
