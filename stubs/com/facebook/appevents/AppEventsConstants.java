// Stand-in for the Facebook Android SDK (com.facebook): not served; plain replacement that lets the project's code run.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_AD_IMPRESSION = "AdImpression";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_ORDER_ID = "fb_order_id";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
