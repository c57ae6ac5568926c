/*
 * Forwards every IRvAd call, apart from setPollTimes, to a single TRewardImpl held in a static
 * field. That object is created on first use by createRvAd, so all instances of this class share
 * one underlying source and its state.
 */
package com.qq.ads.rewardad;

import android.app.Activity;

import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
import com.qq.tools.Util_Loggers;

public class RewardImpl implements IRvAd {

    /**
     * Shared by every RewardImpl instance; set once by createRvAd and never replaced afterwards.
     */
    static IRvAd iRvAd;

    private static String mRvId = "";

    /**
     * Lazily creates the delegate on the first call from any method. Later calls return the same
     * object, so init and listener settings apply to it for all callers.
     */
    public static IRvAd createRvAd() {
        if (iRvAd == null) {
            iRvAd = new TRewardImpl();
        }
        return iRvAd;
    }

    @Override
    public double ecpm() {
        return createRvAd().ecpm();
    }

    @Override
    public int group() {
        return createRvAd().group();
    }

    @Override
    public boolean isOKState() {
        return createRvAd().isOKState();
    }

    @Override
    public double getLoadTime() {
        return createRvAd().getLoadTime();
    }

    @Override
    public String countryCode() {
        return createRvAd().countryCode();
    }

    @Override
    public void setAdsGroup(int i) {
        createRvAd().setAdsGroup(i);
    }

    @Override
    public void setIsFlowAd(boolean isFlowAd) {
        createRvAd().setIsFlowAd(isFlowAd);
    }

    @Override
    public void setFlag(String script) {

        createRvAd().setFlag(script);
    }

    @Override
    public void setRvManagerListener(RvManagerListener rvManagerListener) {
        createRvAd().setRvManagerListener(rvManagerListener);
    }

    @Override
    public void init(String id, boolean autoLoaded) {
        createRvAd().init(id, autoLoaded);
    }

    /**
     * Unlike every other method, this one is not forwarded: the delegate never receives a poll
     * count from here.
     */
    @Override
    public void setPollTimes(int pollTimes) {
    }

    @Override
    public void loadRv(Activity activity) {
        createRvAd().loadRv(activity);
    }

    @Override
    public boolean hasRv() {
        return createRvAd().hasRv();
    }

    @Override
    public void showRV(Activity activity, String scene) {
        createRvAd().showRV(activity, scene);
    }

    @Override
    public String getAdLoadId() {
        return createRvAd().getAdLoadId();
    }

    @Override
    public void clearRv() {
        createRvAd().clearRv();
    }

    @Override
    public void setRewardPlatformCode(String platformCode) {

        createRvAd().setRewardPlatformCode(platformCode);
    }

    @Override
    public String clcWhoHigh() {
        return createRvAd().clcWhoHigh();
    }

    private void log(Object o) {
        Util_Loggers.LogE(o.toString());
    }
}
