/*
 * Turns app visibility changes into analytics calls: AndroidX Lifecycle invokes onForeground on
 * ON_START and onBackground on ON_STOP of whatever owner this observer is added to, and each
 * method logs a line and then forwards to QQSDKAnalytics.
 */
package com.qq.control;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.qq.tools.Util_Loggers;

/**
 * app前后台生命周期
 */
public class AppLifecycleObserver implements LifecycleObserver {

    /**
     * 进入前台
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void onForeground() {
        Util_Loggers.LogE("registerLifeCycle App enters foreground...");
        QQSDKAnalytics.instance().applicationDidBecomeActive();
    }

    /**
     * 进入后台
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Util_Loggers.LogE("registerLifeCycle App enters background...");
        QQSDKAnalytics.instance().applicationDidEnterBackground();
    }


}
