/*
 * Analytics layer covering identity, setup, lifecycle and event logging. Identity comes from a
 * user id, an SDK version, getDistinctId and getGAdId. Setup is initThinkingData, which takes an
 * app id and two server URLs. Lifecycle hooks cover going to the background and becoming active.
 * The rest is a wide family of log methods, each taking an event or page name plus string, numeric
 * or boolean payloads. User properties can be given one at a time or as a JSONObject.
 */
package com.qq.control.Interface;

import android.content.Context;

import org.json.JSONObject;

public interface IAnalytics {
    void setUserId(String userId);
    void setSdkVersion(String sdkVersion);
    String getSdkVersion();
    long getFirstInstallDate();
    void setReasonFlag(int reasonFlag);
    /**
     * Two overloads, one taking a single string and one a JSONObject; both take an isSet flag
     * whose effect the implementation decides.
     */
    void setUserProperty(String userId, boolean isSet);
    void setUserProperty(JSONObject properties, boolean isSet);
    void addUserProperty(String propertyName);
    void addUserProperty(JSONObject properties);
    String getDistinctId();
    String getGAdId();
    /**
     * Needs a Context, the app id and two separate URLs, one for the server and one for server
     * params.
     */
    void initThinkingData(Context context, String appId, String serverUrl,String serverParamsUrl);
    void onFlush();
    void setThinkingDataDebugLog();
    /**
     * Price is passed as a String but revenue as a double.
     */
    void purchaseAppContent(String price,double revenue,String currency,String orderId);
    /**
     * Every argument is a String, including price and revenue, so any number parsing falls to the
     * implementation.
     */
    void updateTrackerNetwork(String event,String sccent,String price,String currency,String source,String revenue);
    /**
     * Mixed types: revenue is a String while adjustedRevenue is a double.
     */
    void subscribeAppContent(String price,String revenue,double adjustedRevenue,String currency,String sccent);
    void applicationDidEnterBackground();
    void applicationDidBecomeActive();
    void logPvBeginHomeEvent();
    void logShowEvent(String eventName, String taskName);
    void logShowEventWithPage(String eventName, String placement_name, String placement_Id, String reason);
    void logClickEvent(String eventName, String taskName);
    void logTaskEventWithPage(String event, String pageName, String btn_name, boolean ex_type, String placement_Id);
    void logNativeLocation(String Location);
    void logInterLocation(String Location);
    void logSplashLocation(String Location);
    void logRewardLocation(String Location);
    void logTaskEvent(String event, String btnName);
    /**
     * An error record combines a load-type label, an int code and a message.
     */
    void logErrorLocation(String errLoadedType, int errCode, String errMsg);
    void logCustomEventSdk(String event, String value);
    void logPageViewBeginEvent(String event, String value);
    void logPageViewEndEvent(String event, String value);
    void logPageViewBeginEventWithPage(String event, String pageName);
    void logPageViewEndEventWithPage(String event, String pageName);
    void logClickEventWithPage(String event, String pageName, String value, String paramsKey);
    void logLaunchEventWithType(String event,String type,String value);
    /**
     * Duration is a long; this signature does not fix its unit.
     */
    void logApiResult(boolean isSuccess,String method,long duration,String errMsg,String params);
    void logPvBeginSubscribe(String productId,String orderId);

    void logClickSubscribe(String productId,String orderId,double value,String currency,String type);

    @Deprecated
    void logSubscribeSuccess(String productId, String orderId, double value, double extraValue, String currency, String name, String type, String extraFirst, String extraSecond, String extraThird, int quantity, double extraAmount);
}
