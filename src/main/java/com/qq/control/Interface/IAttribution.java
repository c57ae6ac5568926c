/*
 * Attribution tracking contract with setup, customer id, event and revenue logging, and getters
 * that return ids and attribution data as Strings. Two sets of logging methods exist side by side,
 * each with its own event and revenue calls.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IAttribution {
    /**
     * Setup receives an initAttributionResult callback; getAttDKInitStatus later exposes a boolean
     * status.
     */
    void initAttribution(Context context, String appKey, initAttributionResult initAttResult);

    void setCustomerUserId(String userId);

    void logAdsRevenue(double subRevenue);

    void logAppFlyerEvent(String eventName);

    void logAppFlyerEvent(String eventName, String eventValue);

    /**
     * Three overloads: a bare event, one with a single String value, and one with a map of named
     * values.
     */
    void logAppFlyerEvent(String eventName, Map<String, Object> eventValue);

    void setAFActiveEvent(String eventName);

    void startAttribution(Activity application);

    void logPurchaseRevenue(double revenue, String productId, String currency, String purchasePayLoad);

    void logSubscribeRevenue(double revenue, String productId, String orderId);

    String getAfId();

    void logAdjustEvent(String eventToken);

    void logAdjustPurchaseRevenue(String eventToken, double amount, String currency, String orderId, String callbackId, String receipt);

    /**
     * Renewal and start dates are longs, while the transaction date, prices, revenue and states
     * are Strings.
     */
    void logAdjustSubscribeRevenue(long subRenew, String transactionDate, String originPrice, String revenue, String originCurrency, String states, long subStartDate);

    String getAdjustId();

    String getAfConversionData();

    String getAttributionData();

    boolean getAttDKInitStatus();

}
