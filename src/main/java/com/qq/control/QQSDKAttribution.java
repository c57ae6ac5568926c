/*
 * Routes attribution and analytics calls to optional modules that are loaded by reflection from
 * fixed class names. Each check method loads one attribution module, keeps its handle and sets a
 * static enable flag. The init, start, log and getter methods forward to a module only when its
 * flag is set, and otherwise log an error and do nothing. The Firebase and Facebook handles come
 * from initFirebase and initFacebook and are checked only for null. attrType, set through
 * setAttributionType, picks which module answers getAttributionId and getAttributionData.
 * initAfAttribution can also query the Play install referrer and report the result to
 * QQSDKAnalytics.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.Gson;
import com.qq.control.Interface.IAttribution;
import com.qq.control.Interface.IFacebook;
import com.qq.control.Interface.IFirebase;
import com.qq.control.Interface.initAttributionResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 归因相关逻辑
 */
public class QQSDKAttribution {
    //Attribution SDK（归因SDK）
    private static final String INVOKE_AF_CLASS_NAME                = "com.qq.attribution.AfAttribution";

    /**
     * Like the other class names, this is resolved only at runtime, so the module can be left out
     * of the build and the SDK still compiles and runs.
     */
    private static final String INVOKE_DK_CLASS_NAME                = "com.qq.attribution.DkAttribution";

    private static final String INVOKE_TT_CLASS_NAME                = "com.qq.attribution.TtAttribution";

    private static final String INVOKE_ADJUST_CLASS_NAME            = "com.qq.attribution.AdjustAttribution";

    private static final String INVOKE_FIREBASE_CLASS_NAME          = "com.qq.firebase.FireBaseManager";

    private static final String INVOKE_FACEBOOK_CLASS_NAME          = "com.qq.facebook.FaceBookManager";

    /**
     * Holds the one shared instance. The loaded module handles are instance fields, so they are
     * only visible to later calls through this same object.
     */
    private static QQSDKAttribution QQSDKAttributionInstance = null;
    /**
     * Each flag starts false and is set true only after its class has loaded and its handle was
     * assigned. While a flag is true, its handle is therefore non-null. Nothing in this class
     * resets a flag.
     */
    private static boolean afEnable = false;
    private static boolean dkEnable = false;
    private static boolean ttEnable = false;
    private static boolean adjustEnable = false;

    /**
     * These fields keep the Class objects resolved by the check and init methods. A class can be
     * stored here even when the cast to the interface then fails.
     */
    Class classzzaf  = null;
    Class classzzdk  = null;
    Class classzztt  = null;
    Class classzzaj  = null;
    Class classzzfirebase  = null;
    Class classzzfacebook  = null;

    /**
     * Each handle stays null when its module is absent. Every forwarding method tests either the
     * matching flag or the handle before calling it.
     */
    IAttribution iAttributionaf = null;
    IAttribution iAttributiondk = null;
    IAttribution iAttributiontt = null;
    IAttribution iAttributionaj = null;
    IFirebase iFirebase = null;
    IFacebook iFacebook = null;
    /**
     * Stays empty until setAttributionType is called. getAttributionId and getAttributionData
     * compare it only with "af", "dk" and "adjust", so any other value gives "".
     */
    public static String attrType = "";                   //用户归因类型

    public static  final String  attributionVer     =        "5";//归因版本信息



    /**
     * Created lazily on first use; every caller then shares the same object.
     */
    public static QQSDKAttribution instance() {
        if (QQSDKAttributionInstance == null) {
            QQSDKAttributionInstance = new QQSDKAttribution();
        }
        return QQSDKAttributionInstance;
    }

    /**
     * Any failure, such as a missing class, a failed instantiation or a cast error, is caught and
     * logged, which leaves iFirebase null. No flag is set; the Firebase methods check the handle
     * alone.
     */
    protected void initFirebase() {
        try {
            classzzfirebase = Class.forName(INVOKE_FIREBASE_CLASS_NAME);
            iFirebase = (IFirebase) classzzfirebase.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("Firebase reflection exception Exception = " + exception.toString());
        }
    }

    protected void initFacebook() {
        try {
            classzzfacebook = Class.forName(INVOKE_FACEBOOK_CLASS_NAME);
            iFacebook = (IFacebook) classzzfacebook.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("Facebook reflection exception Exception = " + exception.toString());
        }
    }

    /**
     * Returns true and sets afEnable once the class loads and casts to IAttribution. On any
     * exception it logs and returns false (!ret), and the flag stays false. It must run before
     * initAfAttribution or startAfAttribution, or those only log an error.
     */
    protected boolean checkAfAttribution() {
        boolean ret = true;
        try {
            classzzaf = Class.forName(INVOKE_AF_CLASS_NAME);
            iAttributionaf = (IAttribution) classzzaf.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("iAttributiona reflection exception Exception = " + exception.toString());
            return !ret;
        }
        afEnable = true;
        return ret;
    }

    /**
     * Same load-then-flag rule as checkAfAttribution, applied to the dk module and dkEnable.
     */
    protected boolean checkDkAttribution() {
        boolean ret = true;
        try {
            classzzdk = Class.forName(INVOKE_DK_CLASS_NAME);
            iAttributiondk = (IAttribution) classzzdk.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("iAttributiondk reflection exception Exception = " + exception.toString());
            return !ret;
        }
        dkEnable = true;
        return ret;
    }

    /**
     * Same load-then-flag rule, applied to the tt module and ttEnable.
     */
    protected boolean checkTTAttribution() {
        boolean ret = true;
        try {
            classzztt = Class.forName(INVOKE_TT_CLASS_NAME);
            iAttributiontt = (IAttribution) classzztt.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("iAttributiontt reflection exception Exception = " + exception.toString());
            return !ret;
        }
        ttEnable = true;
        return ret;
    }

    /**
     * Same load-then-flag rule, applied to the Adjust module and adjustEnable.
     */
    protected boolean checkAdjustAttribution() {
        boolean ret = true;
        try {
            classzzaj = Class.forName(INVOKE_ADJUST_CLASS_NAME);
            iAttributionaj = (IAttribution) classzzaj.newInstance();
        } catch (Exception exception) {
            Util_Loggers.LogE("iAttributionaj reflection exception Exception = " + exception.toString());
            return !ret;
        }
        adjustEnable = true;
        return ret;
    }

    /**
     * Checks the flag only. The flag already implies a non-null handle, because it is set after
     * the handle is assigned.
     */
    protected void initDkAttribution(Context context, String attWKey, initAttributionResult mResult){
        if(dkEnable){
            iAttributiondk.initAttribution(context,attWKey,mResult);
        }else{
            Util_Loggers.LogE("intAttribution failed, attribution dependency not integrated!");
        }
    }

    protected void startDkAttribution(Activity context){
        if(dkEnable){
            iAttributiondk.startAttribution(context);
        }else{
            Util_Loggers.LogE("startAttribution failed, attribution dependency not integrated!");
        }
    }
    //sdk初始化设置归因类型
    protected void setAttributionType(String type){
        // Writes the shared static, so the value holds for every later getter call.
        attrType = type;
        Util_Loggers.LogE("setAttributionType ===="+ attrType);
    }

    //获取当前归因类型
    public String getAttributionType(){
        return attrType;
    }

    //获取归因ID
    public String getAttributionId(){
        // Example: with attrType "dk", the ID comes from QQSDKAnalytics.getDistinctId rather than
        // from the dk module. With "af" it comes from getAfId and with "adjust" from getAdjustId.
        // Any other value, "tt" included, returns "".
        return attrType.equals("af") ? QQSDKAttribution.instance().getAfId() : attrType.equals("dk") ? QQSDKAnalytics.instance().getDistinctId() : attrType.equals("adjust") ? QQSDKAttribution.instance().getAdjustId() : "";
    }



    public void setAFActiveEvent(final String uid) {
        // Both the flag and the handle are tested here. When the module is absent the event is
        // only logged and then lost.
        if(afEnable && iAttributionaf != null){
            iAttributionaf.setAFActiveEvent(uid);
        } else {
            Util_Loggers.LogE("setAFActiveEvent failed, attribution dependency not integrated!");
        }

    }

    protected void initAfAttribution(Context context, String attWKey, initAttributionResult mResult){
        if(afEnable && iAttributionaf != null){
            // The module is initialised first. The install-referrer query then runs on its own
            // asynchronous connection.
            iAttributionaf.initAttribution(context,attWKey,mResult);
            // The key defaults to true and this class never writes it, so the referrer is queried
            // on each AF init until other code stores false under it.
            boolean isNewUser =  Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true);
            if(isNewUser){
                getInstallReferrer(context);
            }
        }else{
            Util_Loggers.LogE("intAttribution failed, attribution dependency not integrated!");
        }

    }

    public void setCustomerUserId(String customerUserId) {
        // The ID goes to every loaded module, AF and Adjust both.
        if(afEnable && iAttributionaf != null){
            iAttributionaf.setCustomerUserId(customerUserId);
        }
        if(adjustEnable && iAttributionaj != null){
            iAttributionaj.setCustomerUserId(customerUserId);
            // The early return happens only on the Adjust path. When only AF is loaded, the ID is
            // still delivered, but the failure line below is logged as well.
            return;
        }
        Util_Loggers.LogE("setCustomerUserId failed, attribution dependency not integrated!");
    }

    protected void startAfAttribution(Activity context){
        if(afEnable){
            iAttributionaf.startAttribution(context);
        }else{
            Util_Loggers.LogE("startAttribution failed, attribution dependency not integrated!");
        }
    }

    //appflyer 自定义事件 JSON字符串类型
    public void logAppFlyerEvent(String eventName, String eventValues) {
        if (afEnable && iAttributionaf != null) {
            // A null, empty or "{}" string falls back to the parameterless overload. For example,
            // logAppFlyerEvent("login", "{}") ends up calling logAppFlyerEvent("login").
            if (!TextUtils.isEmpty(eventValues) && !eventValues.equals("{}")) {
                iAttributionaf.logAppFlyerEvent(eventName, eventValues);
            } else {
                //框架传空默认执行无参打点
                logAppFlyerEvent(eventName);
            }
        } else {
            Util_Loggers.LogE("logAppFlyerEvent failed, attribution dependency not integrated!");
        }

    }
    //appflyer 自定义事件
    public void logAppFlyerEvent(String eventName, Map<String, Object> eventValues) {
        if(afEnable && iAttributionaf != null){
            // The map is passed through unchanged. No empty check is made here, unlike the String
            // overload.
            iAttributionaf.logAppFlyerEvent(eventName, eventValues);
        }else{
            Util_Loggers.LogE("logAppFlyerEvent failed, attribution dependency not integrated!");
        }

    }
    //appflyer 自定义事件 无参
    public void logAppFlyerEvent(String eventName) {
        if(afEnable && iAttributionaf != null){
            iAttributionaf.logAppFlyerEvent(eventName);
        }else{
            Util_Loggers.LogE("logAppFlyerEvent failed, attribution dependency not integrated!");
        }
    }

    //appflyer 支付打点
    public void logRevenue(double price, String currency, String orderId, String productId, String paymentState, boolean isRestore) {
        // The gate accepts AF or Adjust being loaded, but the purchase goes only to AF, Firebase
        // and Facebook, each behind its own null check. Adjust purchases use
        // logAdjustPurchaseRevenue. If neither attribution module is loaded, Firebase and Facebook
        // receive nothing either.
        if(afEnable || adjustEnable){
            if(iAttributionaf != null){

                iAttributionaf.logPurchaseRevenue(price, currency, orderId, productId);
            }
            if(iFirebase != null){
                iFirebase.logPurchaseRevenue(price, currency, orderId, productId);
            }
            if(iFacebook != null){
                iFacebook.logPurchaseRevenue(price, currency, orderId, productId);
            }
        }else{
            Util_Loggers.LogE("logRevenue contentPackages  = false");
        }
    }

    //appflyer 订阅打点
    public void logSubscribeRevenue(double price, String currency, String productId) {
        // Subscriptions are gated on AF alone and forwarded to AF and Facebook. Firebase is not
        // called.
        if(afEnable){
            if(iAttributionaf != null){
                iAttributionaf.logSubscribeRevenue(price, currency, productId);
            }
            if(iFacebook != null){
                iFacebook.logSubscribeRevenue(price, currency, productId);
            }
        }else{
            Util_Loggers.LogE("logSubscribeRevenue contentPackages  = false");
        }
    }


    protected void initAdjustAttribution(Context context, String attWKey, initAttributionResult mResult){
        if(adjustEnable && iAttributionaj != null){
            iAttributionaj.initAttribution(context,attWKey,mResult);
        }else{
            Util_Loggers.LogE("intAttribution failed, attribution dependency not integrated!");
        }
    }

    public void logAdjustEvent(String eventToken){
        if(adjustEnable && iAttributionaj != null){
            iAttributionaj.logAdjustEvent(eventToken);
        }else{
            Util_Loggers.LogE("logAdjustEvent failed, attribution dependency not integrated!");
        }
    }
    /**
     * Price here is a long, unlike the double prices used by the other revenue methods. Nothing is
     * sent unless Adjust is loaded.
     */
    public void logAdjustSubscribeRevenue(long price,String productId, String currency, String transactionId,String receipt, String sku, long subscriptionExpirationDateMillis) {
        if(adjustEnable){
            if(iAttributionaj != null){
                iAttributionaj.logAdjustSubscribeRevenue(price, productId, currency, transactionId, receipt, sku, subscriptionExpirationDateMillis);
            }
        }else{
            Util_Loggers.LogE("logSubscribeRevenue contentPackages  = false");
        }
    }
    public void logAdjustPurchaseRevenue(String eventToken,double price,String currencyCode, String receipt, String purchaseId, String signature){
        // Checks only the handle, and logs nothing when the module is missing.
        if(iAttributionaj != null){
            iAttributionaj.logAdjustPurchaseRevenue(eventToken, price, currencyCode, receipt, purchaseId, signature);
        }
    }

    /**
     * The map goes to AF as is. Firebase and Facebook receive it as a Bundle built by
     * ToolsUtil.mapToBundle. Unlike the String overload, it does not reach QQSDKAnalytics.
     */
    public void logCustomEvent(String eventName,Map<String, Object> eventParams) {
        logAppFlyerEvent(eventName,eventParams);
        Bundle params = ToolsUtil.mapToBundle(eventParams);
        logFirebaseEvent(eventName,params);
        logFacebookEvent(eventName,params);
    }

    public void logCustomEvent(String eventName,String eventParams) {
        // Each callee parses or checks the JSON string on its own, so "{}" or empty becomes a
        // parameterless event in each SDK. The analytics SDK also receives the string unchanged.
        logAppFlyerEvent(eventName,eventParams);
        logFirebaseEvent(eventName,eventParams);
        logFacebookEvent(eventName,eventParams);
        logCustomEventSdk(eventName,eventParams);

    }

    public void logCustomEventSdk(String eventName,String eventParams) {
        QQSDKAnalytics.instance().logCustomEventSdk(eventName,eventParams);
    }

    public void logAdsFireBaseRevenue(double revenue, String currencyCode,String adPlatform, String adSource,String adFormat) {
        // Firebase and Facebook calls in this class are gated on their own handle only, so they
        // work whether or not the AF module loaded.
        if(iFirebase != null){
            // The ad revenue goes to Firebase along with the ad platform, source and format.
            iFirebase.logAdsRevenue(revenue, currencyCode, adPlatform, adSource,adFormat);
        }else{
            Util_Loggers.LogE("logAdsFireBaseRevenue contentPackages  = false");
        }
    }

    public void logAdsFaceBookRevenue(double revenue, String currencyCode) {
        if(iFacebook != null){
            // Only the amount and the currency reach Facebook.
            iFacebook.logAdsRevenue(revenue, currencyCode);
        }else{
            Util_Loggers.LogE("logAdsFaceBookRevenue contentPackages  = false");
        }
    }

    public void logAdsAfRevenue(double revenue) {
        if(afEnable && iAttributionaf != null){
            // Only the amount is sent; no currency is passed.
            iAttributionaf.logAdsRevenue(revenue);
        }else{
            Util_Loggers.LogE("logAdsAfRevenue contentPackages  = false");
        }
    }

    public void logAdsAdjustRevenue(double revenue) {
        if(adjustEnable && iAttributionaj != null){
            iAttributionaj.logAdsRevenue(revenue);
        }else{
            Util_Loggers.LogE("logAdsAdjustRevenue contentPackages  = false");
        }
    }

    public void logFirebaseEvent(String eventName) {
        // This no-parameter path is also where the String and Bundle overloads land when they have
        // no usable params.
        if(iFirebase != null){
            iFirebase.logFirebaseEvent(eventName);
        }else{
            Util_Loggers.LogE("logFirebaseEvent contentPackages  = false");
        }
    }

    public void logFacebookEvent(String eventName) {
        if(iFacebook != null){
            iFacebook.logFacebookEvent(eventName);
        }else{
            Util_Loggers.LogE("logFacebookEvent contentPackages  = false");
        }
    }

    /**
     * Parses the JSON object into a flat Bundle of strings. Example: {"level":3,"ok":true} becomes
     * level="3.0" and ok="true". Any parse error is caught and logged, and the event is then not
     * sent at all, not even without params.
     */
    public void logFirebaseEvent(String eventName,String eventParams) {
        if(iFirebase != null){
            if (!TextUtils.isEmpty(eventParams) && !eventParams.equals("{}")) {
                try {
                    Bundle params = new Bundle();
                    Gson gson = new Gson();
                    // Gson reads into a raw map, so JSON numbers arrive as Double and booleans as
                    // Boolean. Non-string values are sent in their string form.
                    Map<String, String> eventValuesMap = gson.fromJson(eventParams, new HashMap<String, String>().getClass());
                    Iterator iter = eventValuesMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        final String instKey = (String) entry.getKey();
                        // A JSON null value is stored as a null string under its key rather than
                        // being skipped.
                        final String instValue = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                        params.putString(instKey, instValue);
                    }
                    logFirebaseEvent(eventName,params);
                } catch (Exception e) {
                    Util_Loggers.LogE("logFirebaseEvent name = " + eventName +e.getMessage());
                }
            } else {
                logFirebaseEvent(eventName);
            }
        } else {
            Util_Loggers.LogE("logFirebaseEvent contentPackages  = false");
        }
    }

    /**
     * Forwards the given Bundle to Firebase, or falls back to the parameterless event when the
     * empty check fails.
     */
    public void logFirebaseEvent(String eventName,Bundle eventParams) {
        if(iFirebase != null){
            if (!TextUtils.isEmpty(String.valueOf(eventParams)) && !eventParams.equals("{}")) {
                iFirebase.logFirebaseEvent(eventName, eventParams);
            } else {
                logFirebaseEvent(eventName);
            }
        }else{
            Util_Loggers.LogE("logFirebaseEvent contentPackages  = false");
        }
    }

    /**
     * Same parsing and fallback rules as the Firebase String overload. On a parse error the event
     * is dropped and only logged.
     */
    public void logFacebookEvent(String eventName,String eventParams) {
        if(iFacebook != null){
            if (!TextUtils.isEmpty(eventParams) && !eventParams.equals("{}")) {
                try {
                    Bundle params = new Bundle();
                    Gson gson = new Gson();
                    // Same parsing rule as logFirebaseEvent: non-string values are sent in their
                    // string form.
                    Map<String, String> eventValuesMap = gson.fromJson(eventParams, new HashMap<String, String>().getClass());
                    Iterator iter = eventValuesMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        final String instKey = (String) entry.getKey();
                        final String instValue = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                        params.putString(instKey, instValue);
                    }
                    logFacebookEvent(eventName, params);
                } catch (Exception e) {
                    Util_Loggers.LogE("logFirebaseEvent name = " + eventName +e.getMessage());
                }
            } else {
                logFacebookEvent(eventName);
            }
        } else {
            Util_Loggers.LogE("logFacebookEvent contentPackages  = false");
        }
    }

    /**
     * Forwards the Bundle to Facebook, with the same fallback rule as the Firebase Bundle
     * overload.
     */
    public void logFacebookEvent(String eventName,Bundle eventParams) {
        if(iFacebook != null){
            if (!TextUtils.isEmpty(String.valueOf(eventParams)) && !eventParams.equals("{}")) {
                iFacebook.logFacebookEvent(eventName, eventParams);
            } else {
                logFacebookEvent(eventName);
            }
        }else{
            Util_Loggers.LogE("logFacebookEvent contentPackages  = false");
        }
    }

    /**
     * Sets a Firebase user property. When Firebase is not loaded, the call is only logged.
     */
    public void logFirebaseProperty(String name,String value) {
        if(iFirebase != null){
            iFirebase.logFirebaseProperty(name,value);
        }else{
            Util_Loggers.LogE("logFirebaseProperty contentPackages  = false");
        }
    }

    /**
     * Changes take effect only on the loaded Facebook module. Without it the setting is ignored.
     */
    public void setAutoLogAppEventsEnabled(boolean iAutoLogAppEventsEnabled) {
        if(iFacebook != null){
            iFacebook.setAutoLogAppEventsEnabled(iAutoLogAppEventsEnabled);
        }else{
            Util_Loggers.LogE("setAutoLogAppEventsEnabled contentPackages  = false");
        }
    }

    /**
     * Changes take effect only on the loaded Firebase module. Without it the setting is ignored.
     */
    public void setAnalyticsCollectionEnabled(boolean iAnalyticsCollectionEnabled) {
        if(iFirebase != null){
            iFirebase.setAnalyticsCollectionEnabled(iAnalyticsCollectionEnabled);
        }else{
            Util_Loggers.LogE("setAnalyticsCollectionEnabled contentPackages  = false");
        }
    }


    /**
     * Opens an Install Referrer connection and reports the result as a "installreferrer" task
     * event. The payload is a JSON array with one object whose install_referrer_status is "0" on
     * success, "1" when the service is unavailable, "2" when the feature is unsupported, and
     * otherwise the raw response code. Every branch ends the connection in a finally block.
     */
    protected void getInstallReferrer(Context mContext) {
        final JSONArray objArray = new JSONArray();
        final JSONObject obj = new JSONObject();
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(mContext).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        // 异步方式获取安装来源 连接正常，您可以使用 InstallReferrerClient 获取安装来源
                        new Thread(()-> {
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                JSONObject obj1 = new JSONObject();
                                JSONArray objArray1 = new JSONArray();
                                obj1.put("install_referrer_status", "0");
                                // The referrer string is stored encoded by ToolsUtil.stringEncode.
                                // The log line below prints it unencoded.
                                obj1.put("install_referrer", ToolsUtil.stringEncode(response.getInstallReferrer()));
                                //来源链接被点击的时间（以秒为单位），采用的是 Unix 时间格式
                                obj1.put("referrer_click_timestamp_seconds", response.getReferrerClickTimestampSeconds());
                                //应用开始安装的时间（以秒为单位），采用的是 Unix 时间格式
                                obj1.put("install_begin_timestamp_seconds", response.getInstallBeginTimestampSeconds());
                                //该参数值表明，用户是否在没有安装应用的情况下开始使用该应用。
                                obj1.put("google_play_instant", response.getGooglePlayInstantParam());
                                //服务端记录的来源链接点击时间（以秒为单位）
                                obj1.put("referrer_click_timestamp_server_seconds", response.getReferrerClickTimestampServerSeconds());
                                //服务端记录的应用开始安装时间（以秒为单位）
                                obj1.put("install_begin_timestamp_server_seconds", response.getInstallBeginTimestampServerSeconds());
                                obj1.put("install_version", response.getInstallVersion());
                                // A fresh object and array are built per call here. The outer obj
                                // and objArray are shared only by the failure branches.
                                objArray1.put(obj1);
                                //打点sdk
                                QQSDKAnalytics.instance().logTaskEvent("installreferrer", objArray1.toString());
                                Util_Loggers.LogE("InstallReferrer", "Referrer URL: " + response.getInstallReferrer());
                            } catch (RemoteException | JSONException exception) {
                                Util_Loggers.LogE("InstallReferrerException", exception.getMessage());
                            } finally {
                                referrerClient.endConnection();
                            }
                        }).start();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        //连接不成功，当前无法使用Install Referrer API
                        try {
                            obj.put("install_referrer_status", "1");
                            objArray.put(obj);
                            //打点sdk
                            QQSDKAnalytics.instance().logTaskEvent("installreferrer", objArray.toString());
                        } catch (JSONException exception) {
                            Util_Loggers.LogE("JSONException", exception.getMessage());
                        }finally {
                            referrerClient.endConnection();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        //当前 Play 商店版本不支持Install Referrer API
                        try {
                            obj.put("install_referrer_status", "2");
                            objArray.put(obj);
                            //打点sdk
                            QQSDKAnalytics.instance().logTaskEvent("installreferrer", objArray.toString());
                        } catch (JSONException exception) {
                            Util_Loggers.LogE("JSONException", exception.getMessage());
                        }finally {
                            referrerClient.endConnection();
                        }
                        break;
                    default:
                        try {
                            // Unknown codes are stored as an int, while the named failures use the
                            // strings "1" and "2", so consumers may see mixed types under this
                            // key.
                            obj.put("install_referrer_status", responseCode);
                            objArray.put(obj);
                            //打点sdk
                            QQSDKAnalytics.instance().logTaskEvent("installreferrer", objArray.toString());
                        } catch (JSONException exception) {
                            Util_Loggers.LogE("JSONException", exception.getMessage());
                        }finally {
                            referrerClient.endConnection();
                        }
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged. No reconnect is attempted, so the referrer is not
                // reported for that session unless setup had already finished.
                Util_Loggers.LogE("InstallReferrer", "Service disconnected");
            }
        });
    }

    /**
     * 获取归因数据
     * @return JSON String
     */
    public String getAttributionData() {
        // Answers only when the loaded module matches attrType. Example: if dk is loaded but
        // attrType is "af" and AF is absent, the result is "". The tt module is never consulted.
        String attrId = "";
        if (afEnable && attrType.equals("af")) {
            attrId = iAttributionaf.getAttributionData();
        } else if (dkEnable && attrType.equals("dk")) {
            attrId = iAttributiondk.getAttributionData();
        } else if (adjustEnable && attrType.equals("adjust")) {
            attrId = iAttributionaj.getAttributionData();
        } else {
            Util_Loggers.LogE("getAttributionData failed, attribution not initialized or dependency not integrated!");
            return  attrId;
        }
        return attrId;
    }

    /**
     * 获取Af转化数据
     * @return
     */
    public String getAfConversionData() {
        String afConversionData = "";
        // Requires AF to be both loaded and the chosen type. Otherwise it returns "" without
        // logging.
        if(afEnable && attrType.equals("af")){
            afConversionData = iAttributionaf.getAfConversionData();
        } else {
            return afConversionData;
        }
        return afConversionData;
    }
    /**
     * 获取Af ID
     * @return
     */
    public String getAfId() {
        String afId = "";
        // Unlike getAttributionData, this ignores attrType and answers whenever AF is loaded.
        if(afEnable){
            afId = iAttributionaf.getAfId();
        } else {
            Util_Loggers.LogE("getAfId contentPackages  = false");
            return afId;
        }
        return afId;
    }

    /**
     * 获取Adjust ID
     * @return
     */
    public String getAdjustId() {
        String adjustId = "";
        // Answers whenever Adjust is loaded, whatever attrType is set to.
        if(adjustEnable){
            adjustId = iAttributionaj.getAdjustId();
        } else {
            Util_Loggers.LogE("getAdjustId contentPackages  = false");
            return adjustId;
        }
        return adjustId;
    }


    /**
     * 获取归因dk初始化状态
     * @return
     */
    public boolean getAttDKInitStatus() {
        // Returns false both when the dk module is absent and when the module reports that it is
        // not initialised.
        boolean isInit = false;
        if(dkEnable){
            isInit = iAttributiondk.getAttDKInitStatus();
        } else {
            Util_Loggers.LogE("getAttDKInitStatus attribution not initialized");
            return isInit;
        }
        return isInit;
    }

    protected void initTTAttribution(Context context, String attWKey, initAttributionResult mResult){
        // Checks the tt flag and handle. On success, the result callback is left to the tt module.
        if(ttEnable && iAttributiontt != null){
            iAttributiontt.initAttribution(context, attWKey, mResult);
        } else {
            Util_Loggers.LogE("initTTAttribution failed, attribution dependency not integrated!");
        }
    }


}
