package com.qq.control.Interface;

import android.app.Activity;

/**
 * One reward video unit inside a reward manager. The show methods return 1 when shown, otherwise
 * a reason code.
 */
public interface INativeRv {
    void setFlag(String flag);

    String getFlag();

    double getLoadTime();

    String countryCode();

    double ecpm();

    int status();

    int group();

    boolean isOKState();

    void setAdsGroup(int group);

    void loadRewardVideo(Activity activity);

    int showRewardVideo(Activity activity, String scenes);

    void loadRewardVideo(Activity activity, RewardAdLoadListener listener);

    void setRewardAdLoadListener(RewardAdLoadListener listener);

    int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener listener);

    void clearRv();

    void setRewardPlatformCode(String code);
}
