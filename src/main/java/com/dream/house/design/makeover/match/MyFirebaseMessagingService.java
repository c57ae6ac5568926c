/*
 * When a new messaging token arrives, runs the base handling, logs the event, and passes the token
 * to AppsFlyer as the uninstall-tracking token using the application context.
 */
package com.dream.house.design.makeover.match;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.FirebaseMessagingServiceListener;

public class MyFirebaseMessagingService extends FirebaseMessagingServiceListener {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("ads","FirebaseMessagingService token=====received");
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }
}
