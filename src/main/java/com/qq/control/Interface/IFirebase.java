/*
 * Logs Firebase events, ad and purchase revenue, and user properties, with a switch that turns
 * analytics collection on or off.
 */
package com.qq.control.Interface;

import android.os.Bundle;

public interface IFirebase {

    void logFirebaseEvent(String eventName);

    void logFirebaseEvent(String eventName, Bundle valueName);

    /**
     * Ad revenue carries platform, source and format strings alongside the amount and currency.
     */
    void logAdsRevenue(double revenue, String currency,String adPlatform,String adSource,String adFormat);

    void logPurchaseRevenue(double revenue, String productId, String currency, String orderId);

    void setAnalyticsCollectionEnabled(boolean isOpen);

    void logFirebaseProperty(String propertyName, String propertyValue);
}
