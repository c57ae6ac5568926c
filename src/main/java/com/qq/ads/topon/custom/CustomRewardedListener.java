/*
 * Callbacks for a rewarded video, matching the interstitial ones except that the close event
 * reports whether the reward was earned.
 */
package com.qq.ads.topon.custom;

/**
 * 自定义激励视频广告监听器
 */
public interface CustomRewardedListener {
    void onAdLoaded(double price,String currencyType);
    void onAdLoadFailed(String error);
    void onAdShown();
    void onAdClicked();
    void onAdClosed(boolean rewarded);
}
