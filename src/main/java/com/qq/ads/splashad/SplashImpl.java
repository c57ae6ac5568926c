/*
 * Forwards every ISplashAd call to one splash implementation that is created on first use and kept
 * in a static field shared by all SplashImpl instances. createSplashAd reads the aggregation
 * setting from AllInitAdsImpl only while that field is null, so a setting changed later does not
 * replace the cached object. Each instance method calls createSplashAd before delegating, so no
 * particular method has to be called first to create the delegate.
 */
package com.qq.ads.splashad;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.admob.admobSplashad.AdmobSplashImpl;
import com.qq.ads.max.MaxSplashad.MaxSplashImpl;
import com.qq.ads.topon.toponSplashad.ToponSplashImpl;
import com.qq.control.Interface.ISplashAd;
import com.qq.control.Interface.SplashManagerListener;

import java.util.Locale;

public class SplashImpl  implements ISplashAd {
    /**
     * Static, so every SplashImpl and every createSplashAd caller share one delegate.
     */
    static ISplashAd iSplashAd;
    public static ISplashAd createSplashAd() {
        if (iSplashAd == null) {
            // Lowercased with Locale.ROOT so matching against the lowercase case labels does not
            // depend on the device language.
            switch (AllInitAdsImpl.getmInitPolymerization().toLowerCase(Locale.ROOT)) {
                case "topon":
                    iSplashAd = new ToponSplashImpl();
                    break;
                case "admob":
                    iSplashAd = new AdmobSplashImpl();
                    break;
                case "max":
                    iSplashAd = new MaxSplashImpl();
                    break;
                default:
                    break;
            }
            // 无论聚合配置如何，最终统一使用 TopOn 开屏
            iSplashAd = new ToponSplashImpl();
        }
        return iSplashAd;

    }

    @Override
    public void setSplashManagerListener(SplashManagerListener splashManagerListener) {
        // After the first call createSplashAd returns the cached delegate, so this assignment
        // stores the same object back and does not change which object receives the call.
        iSplashAd=createSplashAd();
        iSplashAd.setSplashManagerListener(splashManagerListener);
    }

    @Override
    public void init(Activity activity, String state, boolean isCountry) {
        iSplashAd= createSplashAd();
        iSplashAd.init(activity,state,isCountry);
    }

    @Override
    public void loadAdAndShow(Activity activity, ViewGroup viewbg, String placementIds) {
        iSplashAd=createSplashAd();
        iSplashAd.loadAdAndShow(activity,viewbg,placementIds);
    }

    @Override
    public void loadSplash(Activity activity) {
        iSplashAd=createSplashAd();
        iSplashAd.loadSplash(activity);
    }

    @Override
    public void ShowSplash(Activity activity, ViewGroup viewbg, String placementIds) {
        iSplashAd=createSplashAd();
        iSplashAd.ShowSplash(activity,viewbg,placementIds);
    }

    @Override
    public boolean isReady() {
        iSplashAd=createSplashAd();
        return iSplashAd.isReady();
    }

    @Override
    public double getEcpm() {
        iSplashAd = createSplashAd();
        return iSplashAd.getEcpm();
    }

    @Override
    public void setSplashContainerSize(int width, int height) {
        iSplashAd = createSplashAd();
        iSplashAd.setSplashContainerSize(width, height);
    }
}
