// Stand-in for the AppsFlyer Android SDK (com.appsflyer): not served; plain replacement that lets the project's code run.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String CONTENT_ID = "af_content_id";
    public static final String ORDER_ID = "af_order_id";
}
