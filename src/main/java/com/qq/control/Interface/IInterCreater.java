package com.qq.control.Interface;

import android.app.Activity;

/**
 * Interstitial for one placement. showInterstitial returns 1 when shown, otherwise a reason code.
 */
public interface IInterCreater {
    void setInterAdListener(InterAdListener interAdListener);

    void init(Activity activity, String adId, boolean adAutoLoaded);

    void loadInterstitial(Activity activity);

    int showInterstitial(Activity activity, String location);

    boolean getInterLoadStates();

    double getEcpm();

    int getCurrentInterStatus();
}
