/*
 * Rewarded-video coordinator. It loads with a RewardAdLoadListener, reports load state as a
 * boolean and shows with a tag for an int result. It also exposes an auto-load flag and a double
 * eCPM.
 */
package com.qq.control.Interface;

import android.app.Activity;

public interface IRvCommon {

    void init();

    void setRewardPlatformCode(String rewardPlatformCode);

    void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener);

    void loadReward(Activity activity,RewardAdLoadListener rewardAdLoadListener);

    boolean ismRvLoadStates();

    int showRv(Activity activity, String tag, RewardVideoStateListener rewardAdStateListener);

    void destroyRewardAdListeners();

    boolean ismAdAutoLoaded();

    void setAdAutoLoaded(boolean adAutoLoaded);

    double getAdRvMaxECpm();
}
