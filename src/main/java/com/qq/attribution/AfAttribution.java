/*
 * Connects the app to the AppsFlyer attribution SDK and turns its callbacks into analytics events,
 * user properties and a stored attribution summary. initAttribution must run first: it records the
 * key and context, sets region-specific SDK options, calls AppsFlyer init with a conversion
 * listener, and publishes the AppsFlyer UID. startAF, reached from initAttribution or
 * startAttribution depending on whether an activation event is set, calls AppsFlyer start and
 * reports how long the request took. The first conversion callback is routed to onDelayAF, which
 * builds network, campaign, ad group, creative and tracker strings, persists them and hands them
 * to the listener. The remaining methods forward in-app, revenue, purchase and subscription events
 * to AppsFlyerLib.
 */
package com.qq.attribution;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.qq.control.Interface.IAttribution;
import com.qq.control.Interface.initAttributionResult;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfAttribution implements IAttribution {


    /**
     * Preference key under which onDelayAF stores the whole conversion map as Gson JSON, or an
     * empty string when the map has no af_status; getAfConversionData reads it back.
     */
    private static final String AF_CONVERSION_DATA = "af_conversion_result_data";
    //记录af attribution 归因
    private static final String AF_INIT_DATA_FLAG = "af_attribution_init_success_data";
    /**
     * Compared against QQSDKAttribution.attrType, so the conversion and start callbacks only do
     * their work when this provider is the one selected.
     */
    private static final String AF_ATTRIBUTION = "af";
    /**
     * Only this instance holds the flag, so a new process handles one conversion callback again;
     * the once-per-install part of onDelayAF is guarded separately by the getConversiondataSuccess
     * preference.
     */
    private boolean mIsAfDataStatus = false; //防止onConversionDataSuccess 回调多次
    private boolean mIsAfStartStatus = false; //防止AF start 多次回调
    /**
     * Elapsed-realtime milliseconds taken when startAF begins; callbacks subtract it from the
     * current value and divide by 1000 to report seconds.
     */
    private double starAFInitAdsTime;

    /**
     * Key and context are kept by initAppsFlyer because startAF, called later and without
     * arguments, passes both to AppsFlyerLib.start.
     */
    private String mAfKey;
    private Context mContext;
    private initAttributionResult mAFNetworkListener;
    /**
     * When non-empty, AF is started at init time and startAttribution logs this event instead of
     * starting AF.
     */
    private String mAFActiveEvent;

    /**
     * Set by initAF just before AppsFlyerLib.init; startAF does nothing but log while it is false.
     */
    private boolean mIsInitAf = false;

    /**
     * Empty until initAF reads the UID; start success and onDelayAF overwrite it with a fresh
     * value from AppsFlyerLib.
     */
    String mAfId = "";
    @Override
    public void setCustomerUserId(String customerUserId) {
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    @Override
    public void setAFActiveEvent(String mAFActiveEvent) {
        this.mAFActiveEvent = mAFActiveEvent;
    }

    @Override
    public String getAfId() {
        return mAfId;
    }

    /**
     * This provider has no Adjust ID, so the empty string is always returned.
     */
    @Override
    public String getAdjustId() {
        return "";
    }

    public void setAfId(String mAfId) {
        this.mAfId = mAfId;
    }

    @Override
    public boolean getAttDKInitStatus() {
        return false;
    }

    @Override
    public void initAttribution(Context context, String attributionKey, initAttributionResult mAFNetworkListener) {
        this.mAFNetworkListener = mAFNetworkListener;
        if(TextUtils.isEmpty(mAFActiveEvent)){
            initAppsFlyer(context, attributionKey);
        }else{
            //白名单app，startAF 在初始化之后
            Util_Loggers.LogE("Application added to whitelist, startAF directly after initAF...");
            initAppsFlyer(context, attributionKey);
            startAF();
        }

    }

    @Override
    public void startAttribution(Activity activity){
        // With no activation event this is where AF gets started; otherwise startAF already ran
        // inside initAttribution and only the event is logged.
        if(TextUtils.isEmpty(mAFActiveEvent)){
            Util_Loggers.LogE("Application normal start...");
            //激活af
            startAF();
        }else{
            //已设置激活事件，直接打点
            Util_Loggers.LogE("Application set key event... af activation");
            QQSDKAttribution.instance().logAppFlyerEvent(this.mAFActiveEvent);
        }


    }

    private void initAppsFlyer(Context context, String attributionKey) {
        Util_Loggers.LogE("AF attribution starts initialization");

        // Debug logging is enabled in the SDK only for debug builds of the tools module.
        if (ToolsUtil.debug) {
            AppsFlyerLib.getInstance().setDebugLog(true);

        }
        this.mContext = context;
        this.mAfKey = attributionKey;


        // For the CN configuration a stored OAID is passed to AppsFlyer, but only when it is
        // non-empty and does not start with "00000"; other values are ignored.
        if (ConfigurationList.getJsonRootBean().isCn()) {
            String mOaId = Util_CommPrefers.getUserOaId();
            Util_Loggers.LogE(" Initialize AF...oaId = " + mOaId);
            if (!TextUtils.isEmpty(mOaId) && !mOaId.startsWith("00000")) {
                AppsFlyerLib.getInstance().setOaidData(mOaId);
            }
        }

        initAF(context, attributionKey);
    }

    public void initAF(Context context, String attributionKey) {
        Util_Loggers.LogE(" Initialize AF..");
        //Initialize AF
        QQSDKAnalytics.instance().logTaskEvent("INIT_AF", "");
        // A stored value of 0 means no install date has been saved yet, so the current time is
        // written once and kept on later launches.
        if (Util_CommPrefers.getFirstInstallDate() == 0) {
            long mTime = ToolsUtil.getCurrentTimeMillis();
            Util_Loggers.LogE("Save first install timestamp to local...time = " + mTime);
            Util_CommPrefers.saveFirstInstallDate(mTime);
        }

        // These collection options and the two-second minimum gap between sessions are applied
        // only under the CN configuration and must be set before init below.
        if (ConfigurationList.getJsonRootBean().isCn()) {
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            //AF 会获取大陆的android id
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
        }
        //设置已经初始化af
        mIsInitAf = true;
        //初始化
        AppsFlyerLib.getInstance().init(attributionKey, new AppsFlyerConversionListener() {
            // The listener passed to AppsFlyerLib.init; only the success callback feeds onDelayAF,
            // while the failure callbacks just log and report.
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {


                //记录AF归因数据
                if(!mIsAfDataStatus && QQSDKAttribution.attrType.equals(AF_ATTRIBUTION)) {
                    // The install time string from the conversion map is converted to a timestamp
                    // by ToolsUtil.getStringDate and stored both as a user property and in
                    // preferences as tb_install_timestamp.
                    JSONObject attProperty = new JSONObject();
                    try {
                        if(conversionData.containsKey("install_time")){
                            long installTime = ToolsUtil.getStringDate(conversionData.get("install_time").toString());
                            attProperty.put("install_timestamp", installTime);
                            Util_CommPrefers.saveUserProperty("tb_install_timestamp", String.valueOf(installTime));
                            QQSDKAnalytics.instance().setUserProperty(attProperty, false);
                        }
                    } catch (JSONException e) {

                    }
                    // The flag is set before onDelayAF runs, so a repeated success callback on
                    // this instance is dropped even if onDelayAF fails.
                    mIsAfDataStatus = true;
                    // Seconds since startAF began: for example 4500 ms elapsed becomes 4.5 passed
                    // to onDelayAF.
                    double mDuration = ToolsUtil.getElapsedRealtime() - starAFInitAdsTime;
                    onDelayAF(context, mDuration / 1000, conversionData);
                }

            }

            @Override
            public void onConversionDataFail(String error) {
                Util_Loggers.LogE("AF attribution initialization failed========" + error);
                //收集
                JSONArray mThinkingArray = new JSONArray();
                JSONObject mThinkingObj = new JSONObject();
                try {
                    mThinkingObj.put("msg", "onConversionDataFail" + error);
                } catch (Exception e) {
                }
                mThinkingArray.put(mThinkingObj);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", false, mThinkingArray.toString());

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Util_Loggers.LogE("AF onAppOpenAttribution========" + conversionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                //收集
                Util_Loggers.LogE("AF attribution initialization failed========" + errorMessage);
                JSONArray mThinkingArray = new JSONArray();
                JSONObject mThinkingObj = new JSONObject();
                try {
                    mThinkingObj.put("msg", "onAttributionFailure" + errorMessage);
                } catch (Exception e) {
                }
                mThinkingArray.put(mThinkingObj);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", false, mThinkingArray.toString());
            }
        }, context);

        // The UID is read straight after init and set as af_id; attribution_id and
        // attribution_type are added only when AF is the selected provider. On a JSON error the
        // property object may be partly filled but is still sent.
        String mAttrUid = "";
        JSONObject attProperty = new JSONObject();
        try {
            mAttrUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            setAfId(mAttrUid);
            attProperty.put("af_id", mAttrUid);

            if(QQSDKAttribution.attrType.equals(AF_ATTRIBUTION)) {
                attProperty.put("attribution_id", mAttrUid);
                attProperty.put("attribution_type", AF_ATTRIBUTION);
            }
        } catch (JSONException e) {

        }
        QQSDKAnalytics.instance().setUserProperty(attProperty, false);

        Util_Loggers.LogE("initAppsFlyer:user id" + mAttrUid);
        Util_Loggers.LogE("AF attribution initialization successful");

    }

    //激活AF
    private void startAF() {

        Util_Loggers.LogE("AF attribution activation starts");
        // Without a prior initAF the SDK is never started; the call only logs and returns.
        if (mIsInitAf) {
            // Reset on every startAF call, so durations reported by later callbacks measure from
            // the latest start.
            starAFInitAdsTime = ToolsUtil.getElapsedRealtime();
            QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afstart", true, "");
            AppsFlyerLib.getInstance().start(mContext, mAfKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    // Only the first successful start on this instance, and only when AF is the
                    // selected provider, reports the duration and UID; the same object is sent
                    // both as the request_result event and as user properties.
                    if (!mIsAfStartStatus && QQSDKAttribution.attrType.equals(AF_ATTRIBUTION)) {
                        mIsAfStartStatus = true;
                        double mDuration = ToolsUtil.getElapsedRealtime() - starAFInitAdsTime;
                        Util_Loggers.LogE("AF attribution activation successful");
                        JSONArray mThinkingArray = new JSONArray();
                        JSONObject mThinkingObj = new JSONObject();
                        try {
                            String mAttrId = AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
                            setAfId(mAttrId);
                            mThinkingObj.put("duration", mDuration / 1000);
                            mThinkingObj.put("af_id", mAttrId);

                        } catch (JSONException e) {

                        }
                        mThinkingArray.put(mThinkingObj);
                        Util_Loggers.LogE("onSuccess -- initAppsFlyer:user id" + AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
                        QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", true, mThinkingArray.toString());
                        QQSDKAnalytics.instance().setUserProperty(mThinkingObj, false);
                    }

                }

                @Override
                public void onError(int i, String s) {
                    // Start errors are reported on every call, unlike success, with the elapsed
                    // seconds plus the SDK error code and message.
                    Util_Loggers.LogE("AF attribution activation failed ... === " + s);

                    JSONArray mThinkingArray = new JSONArray();
                    JSONObject mThinkingObj = new JSONObject();
                    double mDuration = ToolsUtil.getElapsedRealtime() - starAFInitAdsTime;

                    try {
                        mThinkingObj.put("duration", mDuration / 1000);
                        mThinkingObj.put("af_code", i);
                        mThinkingObj.put("af_msg", s);

                    } catch (Exception e) {
                        Util_Loggers.LogE("af request error == extended parameters exception");
                    }
                    mThinkingArray.put(mThinkingObj);
                    QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", false, mThinkingArray.toString());

                }
            });
        } else {
            Util_Loggers.LogE("af not initialized yet, please initialize AF first");
        }

    }

    //处理af归因 逻辑
    private void onDelayAF(Context context, double mDuration, Map<String, Object> conversionData) {
        //Attribution data callback, processing callback
        String mCurrentNetwork = "", mCurrentCampaign = "", mCurrentAdgroup = "", mCreative = "", mTracker = "";
        try {
            String mMediaSource = "", mCampaign = "", mCampaignId = "", mAfAdset = "", mAfAdsetID = "", mAfAd = "", mAfAdID = "", mAfSub1 = "";
            // Only a map whose af_status is "Non-organic" fills the network fields; a missing or
            // different status makes the install "organic" with the other fields left empty. A
            // non-String value here throws and is caught at the end of the method.
            if (conversionData.containsKey("af_status") && ((String) conversionData.get("af_status")).equals("Non-organic")) {
                if (conversionData.containsKey("media_source")) {
                    mMediaSource = (String) conversionData.get("media_source");
                }
                if (conversionData.containsKey("campaign")) {
                    mCampaign = (String) conversionData.get("campaign");
                }
                if (conversionData.containsKey("campaign_id")) {
                    mCampaignId = (String) conversionData.get("campaign_id");
                }
                if (conversionData.containsKey("af_adset")) {
                    mAfAdset = (String) conversionData.get("af_adset");
                }
                if (conversionData.containsKey("af_adset_id")) {
                    mAfAdsetID = (String) conversionData.get("af_adset_id");
                }
                if (conversionData.containsKey("af_ad")) {
                    mAfAd = (String) conversionData.get("af_ad");
                }
                if (conversionData.containsKey("af_ad_id")) {
                    mAfAdID = (String) conversionData.get("af_ad_id");
                }
                if (conversionData.containsKey("af_sub1")) {
                    mAfSub1 = (String) conversionData.get("af_sub1");
                }
                // Each name is combined with its ID only when the name is non-empty, e.g. campaign
                // "summer" with campaign_id "123" gives "summer(123)"; an empty ID gives
                // "summer()".
                if (!TextUtils.isEmpty(mCampaign)) {
                    mCurrentCampaign = mCampaign + "(" + mCampaignId + ")";
                }

                if (!TextUtils.isEmpty(mAfAdset)) {
                    mCurrentAdgroup = mAfAdset + "(" + mAfAdsetID + ")";
                }

                if (!TextUtils.isEmpty(mAfAd)) {
                    mCreative = mAfAd + "(" + mAfAdID + ")";
                }
                mCurrentNetwork = mMediaSource;
                mTracker = mAfSub1;
                //package mCurrentAdgroup
                if (mCurrentNetwork != null && mCurrentNetwork.contains("Facebook")) {
                    String mAdgroup = (String) conversionData.get("adgroup");
                    String mAdgroupId = (String) conversionData.get("adgroup_id");
                    mCurrentAdgroup = mAdgroup + "(" + mAdgroupId + ")";
                }

            } else {
                mCurrentNetwork = "organic";
            }
            //没有af_status 时保存空值
            saveAfConversionData(conversionData.containsKey("af_status") ? new Gson().toJson(conversionData) : "");

            // This block runs once per install: the preference is saved first, then the afresult
            // event, user properties, tracker network and INIT_AF_RESULT summary are sent.
            if (!Util_CommPrefers.getConversiondataSuccess()) {
                Util_CommPrefers.saveConversiondataSuccess();
                //send thinking Msg put
                //收集
                JSONArray mThinkingArray = new JSONArray();
                JSONObject mThinkingObj = new JSONObject();
                try {
                    mThinkingObj.put("duration", mDuration);
                    mThinkingObj.put("result", conversionData.toString());
                } catch (Exception e) {
                }
                mThinkingArray.put(mThinkingObj);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", true, mThinkingArray.toString());

                String installType = "";
                if (conversionData.containsKey("retargeting_conversion_type")) {
                    installType = (String) conversionData.get("retargeting_conversion_type");
                }
                JSONObject attProperty = new JSONObject();
                try {
                    String attUserId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    // When the UID is empty, a failure event is sent before the value is used for
                    // af_id and attribution_id.
                    if (TextUtils.isEmpty(attUserId)) {
                        attUserId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "af_id_result", false, thinkingTaskParams("af conversionData value is empty"));
                    }

                    if (!TextUtils.isEmpty(installType)) {
                        attProperty.put("installtype", installType);
                    }
                    setAfId(attUserId);
                    attProperty.put("af_id", attUserId);
                    attProperty.put("attribution_id", attUserId);
                } catch (JSONException e) {

                }
                // updateTrackerNetwork receives the five strings built above plus an empty final
                // argument.
                QQSDKAnalytics.instance().setUserProperty(attProperty, false);
                //设置归因信息，application级别
                QQSDKAnalytics.instance().updateTrackerNetwork(mCurrentNetwork, mCurrentCampaign, mCurrentAdgroup, mCreative, mTracker, "");

                //收集
                JSONArray mThinkingAFArray = new JSONArray();
                JSONObject mThinkingAFObj = new JSONObject();
                // Only the listed keys that are present in the conversion map are copied into the
                // INIT_AF_RESULT payload; absent keys are left out rather than sent empty.
                try {
                    mThinkingAFObj.put("duration", mDuration);
                    if (conversionData.containsKey("is_first_launch")) {
                        mThinkingAFObj.put("is_first_launch", conversionData.get("is_first_launch"));
                    }
                    if (conversionData.containsKey("af_status")) {
                        mThinkingAFObj.put("af_status", conversionData.get("af_status"));
                    }
                    if (conversionData.containsKey("af_message")) {
                        mThinkingAFObj.put("af_message", conversionData.get("af_message"));
                    }
                    if (conversionData.containsKey("campaign")) {
                        mThinkingAFObj.put("campaign", conversionData.get("campaign"));
                    }
                    if (conversionData.containsKey("campaign_id")) {
                        mThinkingAFObj.put("campaign_id", conversionData.get("campaign_id"));
                    }
                    if (conversionData.containsKey("adgroup")) {
                        mThinkingAFObj.put("adgroup", conversionData.get("adgroup"));
                    }
                    if (conversionData.containsKey("adgroup_id")) {
                        mThinkingAFObj.put("adgroup_id", conversionData.get("adgroup_id"));
                    }
                    if (conversionData.containsKey("adset")) {
                        mThinkingAFObj.put("adset", conversionData.get("adset"));
                    }
                    if (conversionData.containsKey("adset_id")) {
                        mThinkingAFObj.put("adset_id", conversionData.get("adset_id"));
                    }
                    if (conversionData.containsKey("af_cpi")) {
                        mThinkingAFObj.put("af_cpi", conversionData.get("af_cpi"));
                    }
                    if (conversionData.containsKey("match_type")) {
                        mThinkingAFObj.put("match_type", conversionData.get("match_type"));
                    }
                    if (conversionData.containsKey("advertising_id")) {
                        mThinkingAFObj.put("advertising_id", conversionData.get("advertising_id"));
                    }
                    if (conversionData.containsKey("media_source")) {
                        mThinkingAFObj.put("media_source", conversionData.get("media_source"));
                    }

                } catch (JSONException e) {
                }


                String conversionKey;
                // Every key and value of the conversion map is written to the log, one line per
                // entry.
                for (String key : conversionData.keySet()) {
                    conversionKey = "Key：" + key + "===Value:" + conversionData.get(key);
                    Util_Loggers.LogE(conversionKey);
                }

                mThinkingAFArray.put(mThinkingAFObj);

                QQSDKAnalytics.instance().logTaskEvent("INIT_AF_RESULT", mThinkingAFArray.toString());
            }

            // Built on every call, even after the first install, so the listener, the stored
            // summary and the callback center always get the current values.
            JSONObject attObj = new JSONObject();
            attObj.put("att_network", mCurrentNetwork);
            attObj.put("att_campaign", mCurrentCampaign);
            attObj.put("att_adgroup", mCurrentAdgroup);
            attObj.put("att_creative", mCreative);
            attObj.put("att_tracker", mTracker);

            //还回给客户归因
            if (mAFNetworkListener != null) {
                // The listener is optional; when it is null the result still reaches preferences
                // and AdsCallbackCenter.
                mAFNetworkListener.initResult(attObj.toString());
            }
            //记录AF归因数据
            Util_CommPrefers.putString(AF_INIT_DATA_FLAG, attObj.toString());
            // Sends the same JSON under the AttributionObject method name, after it has been saved
            // under AF_INIT_DATA_FLAG for getAttributionData.
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), attObj.toString());

        } catch (Exception e) {
            // Any exception in the steps above stops the remaining steps, so the listener and
            // stored summary may not be updated.
            Util_Loggers.LogE("AF attribution activation exception" + e.getMessage());
        }
        Util_Loggers.LogE("AF attribution activation callback successful");

    }

    @Override
    public void logAppFlyerEvent(String eventName) {
        // Logs the event with no parameter map, using the application context from ToolsUtil.
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, null);
    }

    @Override
    public void logAdsRevenue(double eventValue) {
        Map<String, Object> maps = new HashMap<>();
        maps.put(AFInAppEventParameterName.REVENUE, eventValue);
        // Ad revenue is always reported in USD under the ad_revenue event name.
        maps.put(AFInAppEventParameterName.CURRENCY, "USD");
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), "ad_revenue", maps);

    }

    @Override
    public void logAdjustEvent(String token) {

    }


    @Override
    public void logAppFlyerEvent(String eventName, String eventValue) {
        try {
            // The JSON string is flattened into a top-level map by getMapForJson; a parse error
            // there yields the entries read so far rather than an exception.
            Map<String, Object> eventValues = getMapForJson(eventValue);
            AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValues);
        } catch (Exception e) {
                Util_Loggers.LogE("logAppFlyerEvent.....exception" + e.getMessage());
        }
    }

    @Override
    public void logAppFlyerEvent(String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValues);
    }

    @Override
    public void logPurchaseRevenue(double price, String currency, String product, String order) {
        Map<String, Object> maps = new HashMap<>();
        // Product goes in as content ID and order as order ID, alongside revenue and currency,
        // under the standard purchase event type.
        maps.put(AFInAppEventParameterName.CONTENT_ID, product);
        maps.put(AFInAppEventParameterName.ORDER_ID, order);
        maps.put(AFInAppEventParameterName.REVENUE, price);
        maps.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), AFInAppEventType.PURCHASE, maps);

    }

    @Override
    public void logAdjustPurchaseRevenue(String eventToken, double price, String currency, String order, String adid, String valueToSum) {

    }

    @Override
    public void logSubscribeRevenue(double price, String currency, String product) {

        Map<String, Object> maps = new HashMap<>();
        // Here the product value is sent under the order ID parameter, with no content ID.
        maps.put(AFInAppEventParameterName.ORDER_ID, product);
        maps.put(AFInAppEventParameterName.REVENUE, price);
        maps.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), AFInAppEventType.SUBSCRIBE, maps);

    }

    @Override
    public void logAdjustSubscribeRevenue(long mEventValue, String mCurrency, String mSubscriptionId, String mActiveEventToken, String mDgKey, String adid, long mOrderId) {

    }

    /**
     * Wraps the message in a one-element JSON array, e.g. "x" gives [{"af_msg":"x"}]; an empty
     * message gives [{}].
     */
    private String thinkingTaskParams(String eventMessage) {
        JSONArray mThinkingArray = new JSONArray();
        JSONObject mThinkingObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventMessage)) {
                mThinkingObj.put("af_msg", eventMessage);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("thinkingTaskParams == extended parameters exception");
        }
        mThinkingArray.put(mThinkingObj);
        return mThinkingArray.toString();
    }

    @Override
    public String getAttributionData() {
        // Returns the last summary written by onDelayAF, or an empty string if none was stored.
        return Util_CommPrefers.getString(AF_INIT_DATA_FLAG, "");
    }

    @Override
    public String getAfConversionData() {
        return Util_CommPrefers.getString(AF_CONVERSION_DATA, "");
    }

    private void saveAfConversionData(String mValue) {
        Util_CommPrefers.putString(AF_CONVERSION_DATA, mValue);
    }


    /**
     * Copies each top-level key into a HashMap with the value as parsed, so nested objects stay
     * JSONObject or JSONArray; for example {"level":3} gives level=3. On a parse error the map
     * collected so far is returned.
     */
    public static Map<String, Object> getMapForJson(String jsonData) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                resultMap.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util_Loggers.LogE(e.toString());
        }
        return resultMap;
    }

}
