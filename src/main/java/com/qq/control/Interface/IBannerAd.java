package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

public interface IBannerAd {
    void setBannerListener(BannerAdListener bannerAdListener);

    /**
     * The two trailing strings are passed through from BannerWrapper.showBanner (collapsible and
     * color in the wrapper's naming).
     */
    void loadBanner(Activity activity, String placementId, ViewGroup container, String collapsible, String colorString);

    void hideBanner();
}
