/*
 * Rewarded-video counterpart of CustomInterstitialAd, with the same behavior. Its methods do
 * nothing, isReady always returns false, and only the typed setAdListener keeps the listener.
 */
package com.qq.ads.topon.custom;

import android.app.Activity;
import android.content.Context;

/**
 * 自定义激励视频广告实现
 */
public class CustomRewardedAd extends BaseCustomAd {
    private final String placementId;
    private final Context context;
    private CustomRewardedListener listener;

    public CustomRewardedAd(Context context, String placementId) {
        super(context, placementId);
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void show(Activity activity) {
    }

    /**
     * Only a reference of static type CustomRewardedListener selects this overload, which is the
     * form AXMSDKRewardedAdapter uses.
     */
    public void setAdListener(CustomRewardedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdListener(Object listener) {
    }

    @Override
    public boolean isReady() {
        // Always false, which in turn keeps AXMSDKRewardedAdapter.isAdReady false.
        return false;
    }

    /**
     * The first argument takes the position the base method names secondPrice.
     */
    @Override
    public void sendWinNotification(double winPrice, double secondPrice) {
    }

    @Override
    public void sendLossNotification(String lossReason, double secondPrice) {
    }

    @Override
    public void sendDisplayNotification(boolean isDisplayed, double secondPrice) {
    }
}
