/*
 * Implements IFacebook by forwarding purchase, subscription, ad revenue and custom events to a
 * Facebook AppEventsLogger, and by toggling the SDK's auto-init and automatic event logging. The
 * logger is created once in the constructor from ToolsUtil.getApplication(), so the application
 * must already be available when this class is constructed.
 */
package com.qq.facebook;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.qq.control.Interface.IFacebook;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

import java.math.BigDecimal;
import java.util.Currency;

public class FaceBookManager implements IFacebook {
    private AppEventsLogger logger;

    public FaceBookManager() {
        logger = AppEventsLogger.newLogger(ToolsUtil.getApplication());
    }

    @Override
    public void logPurchaseRevenue(double value, String currency, String contentId, String orderId) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        // Currency.getInstance accepts only ISO 4217 codes such as "USD"; an unknown code throws
        // IllegalArgumentException and nothing is logged.
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), parameters);
    }

    @Override
    public void logSubscribeRevenue(double value, String currency, String orderId) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        String subscribe = "Subscribe";
        // Logged as the custom event "Subscribe", with value passed as the event's value to sum
        // and the currency carried only as a parameter.
        logger.logEvent(subscribe, value, parameters);
    }

    @Override
    public void logAdsRevenue(double value, String ad_type) {
        Bundle parameters = new Bundle();
        parameters.putString("ad_type", ad_type);
        // Ad revenue is always tagged as USD, whatever currency the ad network reported.
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,"USD");
        Util_Loggers.LogE( "logAdsRevenue ad revenue report = " + parameters.toString());
        logger.logEvent(AppEventsConstants.EVENT_NAME_AD_IMPRESSION, value, parameters);
    }

    @Override
    public void logFacebookEvent(String eventName) {
        // Logs the event without parameters.
        logger.logEvent(eventName, null);
    }

    @Override
    public void logFacebookEvent(String eventName, Bundle bundle) {
        logger.logEvent(eventName, bundle);
    }

    @Override
    public void logFacebookProperty(String key, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
        } catch (Exception e) {
           Util_Loggers.LogE("logFirebaseProperty msg = " + e.getMessage());
        }
    }

    @Override
    public void setAutoLogAppEventsEnabled(boolean isEnabled) {
        // Auto-init is updated first, then the SDK is fully initialized, and finally automatic
        // app-event logging is set from the same flag.
        FacebookSdk.setAutoInitEnabled(isEnabled);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(isEnabled);
    }
}
