/*
 * One rewarded source, created with a platform code and loadMax flag. It holds settings such as
 * flag, group, poll count and flow mode, and exposes its eCPM, load time, state, load id and
 * country code.
 */
package com.qq.control.Interface;

import android.app.Activity;

public interface IRvAd {
    void init(String platformCode, boolean loadMax);

    void loadRv(Activity activity);

    boolean hasRv();

    void showRV(Activity activity, String tag);

    void clearRv();

    void setFlag(String flag);

    void setIsFlowAd(boolean isFlowAd);

    void setAdsGroup(int adsGroup);

    void setPollTimes(int pollTimes);

    void setRewardPlatformCode(String rewardPlatformCode);

    void setRvManagerListener(RvManagerListener rvManagerListener);

    //获取ltv
    double ecpm();

    double getLoadTime();

    boolean isOKState();

    /**
     * Returns an int group, the same type that setAdsGroup takes.
     */
    int group();

    String getAdLoadId();

    String clcWhoHigh();

    String countryCode();
}
