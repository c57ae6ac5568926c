package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Splash for one placement. showSplash returns 1 when shown, otherwise a reason code.
 */
public interface ISplashCreater {
    void setSplashAdListener(SplashAdListener splashAdListener);

    void init(Activity activity, String adUnit, boolean autoLoad);

    void loadSplash(Activity activity);

    int showSplash(Activity activity, ViewGroup container, String scenes);

    boolean getSplashLoadStates();

    double getEcpm();

    int getCurrentSplashStatus();
}
