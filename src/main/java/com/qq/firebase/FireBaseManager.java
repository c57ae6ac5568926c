/*
 * Implements IFirebase by turning purchase, ad revenue and custom events into Firebase Analytics
 * events and by setting user properties. The logging methods share one FirebaseAnalytics instance
 * created on first use by getFirebaseAnalytics. setAnalyticsCollectionEnabled instead fetches its
 * own instance from the application.
 */
package com.qq.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.control.Interface.IFirebase;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

public class FireBaseManager implements IFirebase {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void logPurchaseRevenue(double value, String currency, String contentId, String orderId) {
        Bundle parameters = new Bundle();
        parameters.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        parameters.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        // VALUE and CURRENCY are both set because Firebase reads the purchase revenue from that
        // pair.
        parameters.putDouble(FirebaseAnalytics.Param.VALUE, value);
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        String purchase = FirebaseAnalytics.Event.PURCHASE;
        getFirebaseAnalytics().logEvent(purchase, parameters);
    }

    @Override
    public void logAdsRevenue(double value, String ad_platform, String ad_source, String ad_format, String ad_unit_name) {
        Bundle parameters = new Bundle();
        parameters.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad_platform);
        parameters.putString(FirebaseAnalytics.Param.AD_SOURCE, ad_source);
        parameters.putString(FirebaseAnalytics.Param.AD_FORMAT, ad_format);
        parameters.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad_unit_name);
        parameters.putDouble(FirebaseAnalytics.Param.VALUE,value);
        // Ad revenue is always reported in USD; e.g. value 0.0012 becomes an ad_impression event
        // with value 0.0012 and currency USD.
        parameters.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
        Util_Loggers.LogE( "logAdsRevenue ad revenue report = " + parameters.toString());
        getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, parameters);
    }

    @Override
    public void logFirebaseEvent(String eventName) {
        // Logs the event with no parameters.
        getFirebaseAnalytics().logEvent(eventName, null);
    }

    @Override
    public void logFirebaseEvent(String eventName, Bundle bundle) {
        getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    @Override
    public void logFirebaseProperty(String key, String value) {
        try {
            // Any exception from setUserProperty is caught and logged, so a rejected property
            // doesn't reach the caller.
            getFirebaseAnalytics().setUserProperty(key,value);
        } catch (Exception e) {
            Util_Loggers.LogE("logFirebaseProperty msg = " + e.getMessage());
        }
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean isEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ToolsUtil.getApplication());
        firebaseAnalytics.setAnalyticsCollectionEnabled(isEnabled);
    }

    private FirebaseAnalytics getFirebaseAnalytics(){
        // Created on the first logging call, so ToolsUtil.getApplication() must return the
        // application by then.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ToolsUtil.getApplication().getApplicationContext());
        }
        return mFirebaseAnalytics;
    }
}
