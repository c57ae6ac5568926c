/*
 * Sends events, ad, purchase and subscription revenue, and named properties through a Facebook
 * event logger, with a toggle for automatic event logging.
 */
package com.qq.control.Interface;

import android.os.Bundle;

public interface IFacebook {
    void logFacebookEvent(String eventName);

    void logFacebookEvent(String eventName, Bundle valueName);

    void logAdsRevenue(double revenue, String currency);

    void logPurchaseRevenue(double revenue, String productId, String currency, String orderId);

    void logSubscribeRevenue(double revenue, String productId, String currency);

    void setAutoLogAppEventsEnabled(boolean isOpen);

    void logFacebookProperty(String propertyName, String propertyValue);
}
