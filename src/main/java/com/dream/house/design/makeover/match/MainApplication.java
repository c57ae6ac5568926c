package com.dream.house.design.makeover.match;

import android.app.Application;

import com.qq.control.QQSDKInit;

/**
 * Starts the SDK (config, lifecycle tracking, user auth) before any activity uses it.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QQSDKInit.instance().init(this);
    }
}
