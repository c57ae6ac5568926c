// Stand-in for the AppsFlyer Android SDK (com.appsflyer): not served; plain replacement that lets the project's code run.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String SUBSCRIBE = "af_subscribe";
}
