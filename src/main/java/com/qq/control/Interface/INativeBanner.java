package com.qq.control.Interface;

import android.view.ViewGroup;

/**
 * Banner placed in a caller's container. Both show overloads take the collapsible and color
 * strings; one also sets the state listener.
 */
public interface INativeBanner {
    void showBanner(ViewGroup container, String collapsible, String colorString);

    void showBanner(ViewGroup container, BannerAdStateListener bannerAdStateListener, String collapsible, String colorString);

    void hideBanner();
}
