package com.qq.control;

import android.app.Activity;

import com.qq.control.adsmanager.AppLifecycleTracker;

/**
 * Gives QQSDKAPI the activity to work with: the one AppLifecycleTracker saw resume last. It is
 * null before QQSDKInit.init registered the tracker, or once that activity was destroyed.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public Activity currentActivity() {
        return AppLifecycleTracker.getCurrentActivity();
    }
}
