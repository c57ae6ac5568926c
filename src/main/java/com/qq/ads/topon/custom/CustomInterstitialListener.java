/*
 * Callbacks through which an interstitial reports a loaded price and currency, a load error, a
 * display, a click and a close.
 */
package com.qq.ads.topon.custom;

/**
 * 自定义插屏广告监听器
 */
public interface CustomInterstitialListener {
    void onAdLoaded(double price,String currencyType);
    void onAdLoadFailed(String error);
    void onAdShown();
    void onAdClicked();
    void onAdClosed();
}
