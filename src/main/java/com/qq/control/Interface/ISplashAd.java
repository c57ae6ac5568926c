/*
 * Declares what a splash ad implementation offers: a listener setter, init with a splash id and
 * auto-load flag, separate load and show steps or the combined loadAdAndShow, readiness and eCPM
 * queries, and a container size setter.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Splash ad implementation, loaded by class name from SplashManager and SplashWrapper.
 */
public interface ISplashAd {
    void setSplashManagerListener(SplashManagerListener splashManagerListener);

    void init(Activity activity, String splashId, boolean autoLoaded);

    void loadAdAndShow(Activity activity, ViewGroup container, String scenes);

    void loadSplash(Activity activity);

    void ShowSplash(Activity activity, ViewGroup container, String scenes);

    boolean isReady();

    double getEcpm();

    void setSplashContainerSize(int width, int height);
}
