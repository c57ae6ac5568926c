/*
 * Hosts a single ATBannerView as a child of this RelativeLayout and forwards its events to a
 * BannerAdListener. loadBanner creates the banner on first use or reloads the existing one, and
 * the banner is added to this layout only when onBannerLoaded fires. Show callbacks build an
 * LtvBean directly from the ad info, while the auto-refresh callbacks do nothing.
 */
package com.qq.ads.topon.toponBannerad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.BannerAdListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

public class ToponBannerView extends RelativeLayout {

    private ATBannerView tpBanner;
    public BannerAdListener mBannerListener;
    private String mBannerId;

    public void setBannerListener(BannerAdListener adListener) {
        this.mBannerListener = adListener;

    }

    public ToponBannerView(Context context) {
        super(context);
    }

    public ToponBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToponBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The placement id is read from the ad list config on each call. With an existing tpBanner
     * only loadAd runs, so the placement set at creation stays in use even if the config id has
     * changed since.
     */
    public void loadBanner(Activity mActivity, String mAdUnitID) {
        mBannerId = InitAdsImpl.getToponAdlist().getBannerId();

        Util_Loggers.LogE("bannerid===" + mBannerId);
        if (tpBanner != null) {
            loadAd(mBannerId);
            return;
        }
        tpBanner = new ATBannerView(mActivity);
        tpBanner.setPlacementId(mBannerId);
        if (tpBanner.getParent() != null) {
            ((ViewGroup) tpBanner.getParent()).removeAllViews();
        }

        tpBanner.setBannerAdListener(bannerAdListener);
        //load Ad
        tpBanner.loadAd();
    }

    /**
     * Reloads tpBanner using the placement set when it was created.
     */
    private void loadAd(String mAdPlacementId) {
        tpBanner.loadAd();
    }

    /**
     * Removing, destroying and nulling tpBanner makes the next loadBanner build a fresh view.
     */
    public void hideBanner() {
        if (tpBanner != null) {
            removeView(tpBanner);
            tpBanner.destroy();
            tpBanner = null;
        }
    }

    private ATBannerListener bannerAdListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            Util_Loggers.LogE("banner ad loaded successfully...");
            if (mBannerListener != null) {
				mBannerListener.onLoaded();
			}

            try {
                // Detaching from a parent clears all of that parent's children, which can include
                // this layout's own children. Without detaching, addView would throw
                // IllegalStateException for a view that already has a parent.
                if (tpBanner.getParent() != null) {
                    ((ViewGroup) tpBanner.getParent()).removeAllViews();
                }
                addView(tpBanner);
            } catch (Exception e) {
                Util_Loggers.LogE("banner loading failed" + e.getMessage());
                if (mBannerListener != null) {
                    mBannerListener.onFailed(e.getMessage());
                }
            }
        }

        @Override
        public void onBannerFailed(AdError e) {
            Util_Loggers.LogE("banner ad loading failed...");
            // Only code and description are passed on, without the full error info.
            String msg = "error code = " + e.getCode() + " msg = " + e.getDesc();
            if (mBannerListener != null) {
                mBannerListener.onFailed(msg);
            }
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            Util_Loggers.LogE("banner ad clicked...");
            if (mBannerListener != null) {
				mBannerListener.onClick();
			}
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            Util_Loggers.LogE("banner ad displayed..." + entity);
            // With a null entity, only the log line above runs.
            if (entity != null) {
                ToponInitAdsImpl.AdRevenueListener adRevenueListener = ToponInitAdsImpl.instance().getAdRevenueListener();
                if (adRevenueListener != null) {
                    adRevenueListener.onAdRevenue(entity);
                }
                // Revenue treats eCpm as a price per thousand, e.g. eCpm 2.5 gives 2.5 / 1000 =
                // 0.0025 for this impression. The same eCpm fills both ecpm and dkECpm, and the
                // currency is fixed as USD.
                LtvBean ltvBean = new LtvBean("topon", "banner", "USD");

                String networkName = entity.getNetworkName();
                ltvBean.setNetworkName(networkName);
                ltvBean.setAdUnitId(entity.getNetworkPlacementId());
                double eCpm = entity.getEcpm();
                double revenue = eCpm / 1000.0;
                ltvBean.setPlacementId(entity.getPlacementId());
                ltvBean.setRevenue(revenue);
                ltvBean.setEcpm(eCpm);
                ltvBean.setDkECpm(eCpm);

                if (mBannerListener != null) {
					mBannerListener.onImpression(ltvBean);
					mBannerListener.onAdUserLtv(ltvBean);
				}

                Util_Loggers.LogE("banner ad value" + " networkName = " + networkName
                        + "adUnitId  = " + entity.getNetworkPlacementId()
                        + "eCpm = " + eCpm
                        + " revenue = " + revenue);
            }
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            Util_Loggers.LogE("banner ad closed...");
            if (mBannerListener != null) {
				mBannerListener.onClose();
			}
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {

        }

        @Override
        public void onBannerAutoRefreshFail(AdError e) {
        }
    };
}
