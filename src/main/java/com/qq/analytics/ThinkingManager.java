/*
 * Collects app analytics and forwards them to the ThinkingAnalyticsSDK library, adding cached
 * device, session and attribution fields to each tracked event. initThinkingData creates the
 * library instance once, caches device data through initArgs, starts a fresh session, logs install
 * or launch events and schedules setThinkingDataCache every 60 seconds. Until the library instance
 * exists, logThinkingDataEvent, setUserProperty and addUserProperty put their payloads into three
 * queues, which setThinkingDataCache drains once the instance is set. Activity lifecycle callbacks
 * drive applicationDidEnterBackground and applicationDidBecomeActive, which log end and resume
 * events and start a new session after a long enough background interval. Every event builder
 * advances the shared sessionStep counter, and resetSession sets it back to zero.
 */
package com.qq.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.qq.control.Interface.IAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.control.QQSDKOaid;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IAnalytics on top of one lazily created library instance held in
 * mThinkingAnalyticsSDK. Most methods check that field and then either call the library directly
 * or queue their payload for later replay.
 */
public class ThinkingManager implements IAnalytics {
    /**
     * Shared instance returned by instance(); it is created on the first call and reused
     * afterwards.
     */
    public static ThinkingManager instance;
    /**
     * Device, app and attribution strings that initArgs fills only while they are empty, so once
     * set they keep their first value; getArgs copies them into every tracked event.
     */
    private String mUserId="", mAppId, mAppName, mPackageName, userSession, mUserAgent,
                   mInstallSource, mScreenWidth, mScreenHeight, mScreenDensity, mCarrier,
                   mDeviceId, mCurrentBattery, mImei, mUuId, mNetworkType, mIsPowerSave,
                   mDiskSpace, mAvailTotalSpace, mTotalMemory, mAvailMemory,mLanguageCode,
                   mLanguageName, mAppVersion, mCpu64bits, mCpuCount, mCpuType, mCountryCode,
                   mAttrNetwork, mAttrCampaign, mAttrAdgroup, mAttrCreative, mAttrTracker;
    /**
     * mGAdId is set by the advertising id lookup in initThinkingData. mPageArgs and mPageName hold
     * the arguments and name of the page view currently open, and the matching page end calls
     * clear them.
     */
    String mGAdId, mPageArgs, mPageName;
    /**
     * mStartAppTime holds the moment the app went to the background and is read on resume to
     * decide whether a new session starts. mInstallTime is the first install time, set on first
     * install or loaded from preferences in initArgs.
     */
    private long mStartAppTime, mInstallTime;
    /**
     * RAM figures from ToolsUtil; initArgs treats 0 as not yet read.
     */
    private double mTotalMemory_1, mAvailMemory_1;
    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK;
    /**
     * Single thread that runs the queue replay in setThinkingDataCache, so replays scheduled here
     * run one after another.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Guards the replay schedule so that a repeated initialization does not add a second periodic
     * task.
     */
    private AtomicBoolean isExecTimerTask = new AtomicBoolean(false);
    /**
     * Maps an event name to raw properties for events logged before the library instance existed;
     * these properties do not yet carry the common fields from getArgs.
     */
    private Queue<Map<String,JSONObject>> mEventReportList = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by the isOnce flag, so replay can choose user_setOnce or user_set for each queued user
     * property object.
     */
    private Queue<Map<Boolean,JSONObject>> mUserDataReportList = new ConcurrentLinkedQueue<>();
    /**
     * Queued increments for addUserProperty; the "userAdd" key is a fixed label and replay ignores
     * it.
     */
    private Queue<Map<String,JSONObject>> mAddUserDataReportList = new ConcurrentLinkedQueue<>();
    /**
     * Ordinal of each event inside the current session. Event builders increment it before use, so
     * the first event after resetSession reports "1".
     */
    private AtomicInteger sessionStep = new AtomicInteger(0);
    /**
     * Counts launch events in the current session; a value of 0 marks the next launch as "new".
     */
    private AtomicInteger newSession = new AtomicInteger(0);
    private String mSdkVersion = "2.1.1.0";
    /**
     * Launch source set through setReasonFlag; initThinkingData maps it to the reason and
     * reason_new values of the launch event.
     */
    private int mReasonFlag = 1;
    String mReasonNew = "other";
    /**
     * App name prefix used while mAppName is empty; setThinkingDataCache replaces it with the real
     * name in queued event names.
     */
    String defAppName = "#NONAME#";
    /**
     * When false, initThinkingData skips registering the activity lifecycle callbacks.
     */
    private boolean isEnableRegister = true;
    /**
     * Set on entering the background and cleared on the next resume, so applicationDidBecomeActive
     * logs a resume only after a background transition.
     */
    boolean isBegin = false;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static ThinkingManager instance() {
        if (instance == null) {
            instance = new ThinkingManager();
        }
        return instance;
    }

    /**
     * 关闭生命周期注册
     */
    public void closeRegisterLifeCycle(){
        // Takes effect only if called before initThinkingData, because registration happens at the
        // start of that method.
        this.isEnableRegister = false;
    }

    /**
     * Sets up the analytics library once, then logs the install or launch and starts queue replay.
     * The library part runs only when no instance exists yet and appId is non-empty; otherwise
     * only the app name and id fields are updated and a message is logged. The advertising id
     * lookup at the end runs in both cases when the configuration flag is set, because it sits
     * outside that branch.
     */
    @Override
    public void initThinkingData(Context context, String appName, String appId, String endPoint) {
        Util_Loggers.LogE("Data warehouse starts initialization");
        if(isEnableRegister){
            registerLifeCycle();
        }
        this.mAppName = appName;
        // The library receives the app id with a "tb_" prefix, and getArgs and
        // addUserPropertyCommArgs send this prefixed value as appid.
        this.mAppId = "tb_" + appId;
        if(mThinkingAnalyticsSDK == null && !TextUtils.isEmpty(appId)){
            if(ToolsUtil.debug){
                // Debug builds send data to the endpoint decoded from the built-in string instead
                // of the endPoint argument.
                mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, this.mAppId, ToolsUtil.decodeString("aHR0cDovL3Rlc3Qua2tzZGsudGFwcXVlLmNvbS8="));
            }else {
                mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, this.mAppId, endPoint);
            }
            Util_Loggers.LogE("Data warehouse initialization successful");
            // Passes the library's distinct id to ToolsUtil so other code can read it after
            // initialization.
            ToolsUtil.setDistinctId(mThinkingAnalyticsSDK.getDistinctId());
            setThinkingDataAutoTrack();
            // The install time must be set before initArgs runs; otherwise initArgs would load the
            // stored value from preferences, because mInstallTime would still be 0.
            if(Util_CommPrefers.getFirstInstall()){
                this.mInstallTime = ToolsUtil.getCurrentTimeMillis();
            }
            // initArgs runs before the first events, so getArgs and setUserPropertyOnce find the
            // device fields already cached.
            initArgs(context);
            // Starts a new session id with the step and launch counters at 0, so the launch logged
            // below reports "new" and step "1".
            resetSession();
            // The first install flag is still set here because saveFirstInstall is called only
            // inside this branch. The install time is stored before the flag is cleared, so later
            // starts can load it in initArgs.
            if (Util_CommPrefers.getFirstInstall()) {
                Util_CommPrefers.setFirstInstallDate("tb_installTime",mInstallTime);
                Util_CommPrefers.saveFirstInstall();
                logInstallEvent();
                // A first install sends the full device profile as user properties; later starts
                // update only last_open_timestamp.
                setUserProperty(setUserPropertyOnce(), false);
                reportOnlineEarningSku();
            } else {
                setUserProperty(setUserPropertyTimes(), false);
            }
            // reason stays "user" unless the flag is 2, 3 or 4, while reason_new gets its own
            // label for each flag. For example, flag 5 gives reason "user" and reason_new "icon",
            // and flag 3 gives "local" for both.
            String reason = "user";
            switch (mReasonFlag){
                case 1:
                    mReasonNew = "user";
                    break;
                case 2:
                    mReasonNew = reason = "remote";
                    break;
                case 3:
                    mReasonNew = reason = "local";
                    break;
                case 4:
                    mReasonNew = reason = "url";
                    break;
                case 5:
                    mReasonNew = "icon";
                    break;
                case 6:
                    mReasonNew = "widget";
                    break;
                case 7:
                    mReasonNew = "live";
                    break;
                default:
                    mReasonNew = "other";
                    break;
            }
            // Logged right after resetSession, so this is the first launch of the new session and
            // flushes pending library data.
            logLaunchEventWithType("launch", reason,null);
            // Replay starts at once with a delay of 0 and then repeats 60 seconds after each run
            // finishes.
            if (!isExecTimerTask.get()) {
                scheduler.scheduleWithFixedDelay(this::setThinkingDataCache, 0,60, TimeUnit.SECONDS);
                isExecTimerTask.set(true);
            }
        }else {
            Util_Loggers.LogE("Please initialize data warehouse first");
        }

        // Fetches the advertising id on its own thread. An empty result falls back to the value
        // stored on an earlier run, and a non-empty result is saved for next time. Any exception
        // is swallowed, which leaves mGAdId unchanged.
        if(ConfigurationList.getJsonRootBean().isGp()) {
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String adId = AdvertisingIdClient.getGoogleAdId(context);
                        if(TextUtils.isEmpty(adId)){
                            adId = Util_CommPrefers.getGpsAdId();
                        }else {
                            Util_CommPrefers.setGpsAdId(adId);
                        }
                        setGAdId(adId);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("adid", adId);
                        // If the library instance is still missing at this point, setUserProperty
                        // queues this object for replay instead of sending it.
                        setUserProperty(jsonObject, false);
                        Util_Loggers.LogE("adId ===== "+adId);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Replays the three queues in order: events first, then set or setOnce user properties, then
     * added properties. poll removes each map before it is sent. This task is scheduled only after
     * the instance is set, so the calls here send directly instead of queueing again. synchronized
     * keeps two replays on this object from interleaving.
     */
    private synchronized void setThinkingDataCache() {
        if(!this.mEventReportList.isEmpty()){
            Map<String, JSONObject> map;
            while((map = this.mEventReportList.poll()) != null){
                for(String key : map.keySet()){
                    // Events queued before initialization carry the placeholder prefix from
                    // getAppName; for example, "#NONAME#_launch" becomes "MyGame_launch" when
                    // mAppName is "MyGame".
                    String eventName = key.replaceAll(defAppName,this.mAppName);
                    Util_Loggers.LogE("mEventReportList key = "+ key+ " _ "+map.get(key));
                    // logThinkingDataEvent adds the common fields at this point, so replayed
                    // events carry the device values and event_timestamp of the replay time, not
                    // of the original call.
                    logThinkingDataEvent(eventName, map.get(key));
                }
            }
        }

        if(!this.mUserDataReportList.isEmpty()){
            Map<Boolean, JSONObject> map;
            while((map = this.mUserDataReportList.poll()) != null){
                for(boolean key : map.keySet()){
                    Util_Loggers.LogE("mUserDataReportList key = "+ key+ " _ "+map.get(key));
                    // The Boolean key is the isOnce flag that was passed to the original
                    // setUserProperty call.
                    setUserProperty(map.get(key), key);
                }
            }
        }

        if(!this.mAddUserDataReportList.isEmpty()){
            Map<String, JSONObject> map;
            while((map = this.mAddUserDataReportList.poll()) != null){
                for(String key : map.keySet()){
                    Util_Loggers.LogE("mAddUserDataReportList key = "+ key+ " _ "+map.get(key));
                    addUserProperty(map.get(key));
                }
            }
        }
    }

    /**
     * Turns on the library's automatic install, start, end and crash events, in addition to the
     * events this class logs itself.
     */
    private void setThinkingDataAutoTrack() {
        if(mThinkingAnalyticsSDK != null){
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            mThinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
        }else {
            Util_Loggers.LogE("Please initialize data warehouse first");
        }
    }

    /**
     * Hooks activity resume and stop so the manager logs foreground and background transitions.
     * Only activities whose class name contains the checked string are handled, so other
     * activities in the app do not end or resume a session. If ToolsUtil returns no Application,
     * nothing is registered.
     */
    private void registerLifeCycle() {
        Application app = ToolsUtil.getApplication();
        if (app == null) {
            Util_Loggers.LogE("registerLifeCycle app Context cannot be null");
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                if(activity.getClass().getName().contains("UnityPlayerActivity")){
                    Util_Loggers.LogE("registerLifeCycle Resumed event...");
                    applicationDidBecomeActive();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(activity.getClass().getName().contains("UnityPlayerActivity")){
                    Util_Loggers.LogE("registerLifeCycle Stopped event...");
                    applicationDidEnterBackground();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Stores the id in memory and in preferences, so initArgs can restore it on a later start, and
     * sends it as the original_user_id user property.
     */
    @Override
    public void setUserId(String userId) {
        this.mUserId = userId;
        Util_CommPrefers.setThinkUserId(userId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("original_user_id",mUserId);
        } catch (JSONException e) {
            // A JSONException from this put is rethrown as an unchecked exception, unlike the
            // other builders, which only log it.
            throw new RuntimeException(e);
        }
        setUserProperty(jsonObject,false);
    }

    @Override
    public void setSdkVersion(String version) {
        this.mSdkVersion = version;
    }

    @Override
    public void setReasonFlag(int reason) {
        this.mReasonFlag = reason;
    }

    public int getReasonFlag(){
        return this.mReasonFlag;
    }

    /**
     * Falls back to the placeholder and stores it in mAppName. Events logged before
     * initThinkingData sets the name therefore get a prefix that the replay can rewrite.
     */
    public String getAppName(){
        if(TextUtils.isEmpty(mAppName)){
            mAppName = defAppName;
        }
        return this.mAppName;
    }

    @Override
    public long getFirstInstallDate() {
        // Negative values are reported as 0, and 0 also means no install time is known.
        return this.mInstallTime <= 0 ? 0 : this.mInstallTime;
    }

    public void setGAdId(String adId){
        this.mGAdId = adId;
    }

    @Override
    public String getGAdId() {
        return this.mGAdId;
    }

    /**
     * enableTrackLog is static, but this method turns it on only after the instance exists.
     */
    @Override
    public void setThinkingDataDebugLog() {
        if(mThinkingAnalyticsSDK != null){
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
    }

    /**
     * Fills each cached field only while it is still empty, so calling this again does not refresh
     * values. Session id, package, device id, carrier and user id are read outside the try. The
     * rest share one catch, so an exception stops the remaining fields from being filled and
     * leaves them empty.
     */
    private void initArgs(Context context) {
        if (TextUtils.isEmpty(userSession))
            userSession = ToolsUtil.getSessionId();
        if (TextUtils.isEmpty(mPackageName))
            mPackageName = ToolsUtil.getPackageName();
        if (TextUtils.isEmpty(mDeviceId))
            mDeviceId = ToolsUtil.getDeviceId();
        if (TextUtils.isEmpty(mCarrier))
            mCarrier = ToolsUtil.getNetworkOperatorName();
        // Restores the id saved by setUserId on an earlier run when none was set in this run.
        if(TextUtils.isEmpty(mUserId))mUserId = Util_CommPrefers.getThinkUserId();
        try{
            if(TextUtils.isEmpty(mUserAgent))mUserAgent = ToolsUtil.getWebViewUserAgent(context);
            if(TextUtils.isEmpty(mInstallSource))mInstallSource = ToolsUtil.getInstallSource(context);
            if (TextUtils.isEmpty(mScreenWidth))mScreenWidth = ToolsUtil.getScreenWidth(context) + "";
            if (TextUtils.isEmpty(mScreenHeight))mScreenHeight = ToolsUtil.getScreenHeight(context) + "";
            if (TextUtils.isEmpty(mScreenDensity))mScreenDensity = ToolsUtil.getScreenDensity(context) + "";
            if (TextUtils.isEmpty(mCurrentBattery))mCurrentBattery = ToolsUtil.getBatteryLevel();
            if (TextUtils.isEmpty(mImei))mImei = ToolsUtil.getIMEI();
            if (TextUtils.isEmpty(mUuId))mUuId = ToolsUtil.generateUid();
            if (TextUtils.isEmpty(mNetworkType))mNetworkType = ToolsUtil.getAPNType();
            if (TextUtils.isEmpty(mIsPowerSave))mIsPowerSave = ToolsUtil.isPowerSave() ? "1" : "0";
            if (TextUtils.isEmpty(mAvailTotalSpace)){
                // The total space is read on a separate thread. Events sent right after
                // initialization, including the first-install user properties, can therefore go
                // out without tdisk_space until that thread stores the value.
                new Thread(() -> {
                    mAvailTotalSpace = ToolsUtil.getAvailTotalSpace(context);
                }).start();
            }
            if (TextUtils.isEmpty(mDiskSpace))mDiskSpace = ToolsUtil.getAvailSpace();
            if (TextUtils.isEmpty(mTotalMemory))mTotalMemory = ToolsUtil.getTotalMemory();
            if (TextUtils.isEmpty(mAvailMemory))mAvailMemory = ToolsUtil.getAvailMemory();
            // 0 doubles as "not yet read", so a real reading of 0 is fetched again on the next
            // call.
            if (mTotalMemory_1 == 0)mTotalMemory_1 = ToolsUtil.getTotalRamMB();
            if (mAvailMemory_1 == 0)mAvailMemory_1 = ToolsUtil.getAvailableRamMB();
            if (TextUtils.isEmpty(mLanguageCode))mLanguageCode = ToolsUtil.getSystemLanguageCode();
            if (TextUtils.isEmpty(mLanguageName))mLanguageName = ToolsUtil.getSystemLanguage();
            if (TextUtils.isEmpty(mAppVersion))mAppVersion = ToolsUtil.getVersionName();
            if (TextUtils.isEmpty(mCpu64bits))mCpu64bits = ToolsUtil.is64bit()?"1":"0";
            if (TextUtils.isEmpty(mCpuCount))mCpuCount = ToolsUtil.getNumberOfCPUCores() + "";
            if (TextUtils.isEmpty(mCpuType))mCpuType = ToolsUtil.getCpuType();
            if (TextUtils.isEmpty(mCountryCode))mCountryCode = ToolsUtil.getSystemCountry();

            // Still 0 on starts after the first install, so the install time stored on the first
            // run is loaded here.
            if (mInstallTime == 0){
                mInstallTime = Util_CommPrefers.getFirstInstallDate("tb_installTime");
            }

            // Attribution values saved by updateTrackerNetwork on earlier runs are restored here,
            // so events carry them from the start of this run.
            if (TextUtils.isEmpty(this.mAttrNetwork)) {
                this.mAttrNetwork = Util_CommPrefers.getUserProperty("tb_network");
            }
            if (TextUtils.isEmpty(this.mAttrCampaign)) {
                this.mAttrCampaign = Util_CommPrefers.getUserProperty("tb_campaign");
            }
            if (TextUtils.isEmpty(this.mAttrAdgroup)) {
                this.mAttrAdgroup = Util_CommPrefers.getUserProperty("tb_adgroup");
            }
            if (TextUtils.isEmpty(this.mAttrCreative)) {
                this.mAttrCreative = Util_CommPrefers.getUserProperty("tb_creative");
            }
            if (TextUtils.isEmpty(this.mAttrTracker)) {
                this.mAttrTracker = Util_CommPrefers.getUserProperty("tb_tracker");
            }

        }catch (Exception e){
            Util_Loggers.LogE("initArgs exception");
        }
    }

    /**
     * Starts the library's timer for the given event name, so a later track of that same name is
     * sent with the elapsed time. Without an instance nothing is queued; the call is only logged.
     */
    private void logThinkingDataEventTime(String eventName) {
        if(mThinkingAnalyticsSDK != null){
            if (!TextUtils.isEmpty(eventName)) {
                mThinkingAnalyticsSDK.timeEvent(eventName);
            }
        }else {
            Util_Loggers.LogE("Please initialize data warehouse first");
        }
    }

    /**
     * Sent only on the run where the first install flag is still set.
     */
    private void logInstallEvent(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "install");
        } catch (Exception e) {
            Util_Loggers.LogE("logInstallEvent put eventType exception");
        }
        logThinkingDataEvent(getAppName()+"_install", jsonObject);
    }

    /**
     * Logs a launch event and starts timing the matching end event. The first launch after
     * resetSession is marked "new" and flushes pending library data; later launches are marked
     * "old". It is called at startup with "launch" and from applicationDidBecomeActive with
     * "resume".
     */
    @Override
    public void logLaunchEventWithType(String eType, String reason, String appArgs) {
        Util_Loggers.LogE("logLaunchEventWithType reason = "+reason);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "launch");
            jsonObject.put("e_type", eType);
            jsonObject.put("reason", reason);
            jsonObject.put("reason_new", mReasonNew);
            if (newSession.get() == 0) {
                jsonObject.put("is_newsession", "new");
                if (mThinkingAnalyticsSDK != null) {
                    mThinkingAnalyticsSDK.flush();
                }
            } else {
                jsonObject.put("is_newsession", "old");
            }
            // For example, after resetSession this launch reports step "1" and a click logged next
            // reports "2".
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logLaunchEventWithType put params exception");
        }
        logThinkingDataEvent(getAppName()+"_launch", jsonObject);
        // logEndEventWithArgs tracks this same name, so the end event's duration covers the time
        // from this launch to the background transition.
        logThinkingDataEventTime(getAppName()+"_end");
        // Incremented after the event is built, so only the first launch of a session sees 0.
        newSession.incrementAndGet();
    }

    @Override
    public void onFlush(){
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.flush();
        }
    }

    /**
     * Logs the background end event; its name matches the timer started by logLaunchEventWithType.
     */
    private void logEndEventWithArgs(String appArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "end");
            jsonObject.put("e_type", "background");
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logEndEventWithArgs put params exception");
        }
        logThinkingDataEvent(getAppName()+"_end", jsonObject);
    }

    /**
     * Logs a page view start by action name and starts the timer for "pvend_" plus the same
     * lowercased action, which logPageViewEndEvent later tracks.
     */
    @Override
    public void logPageViewBeginEvent(String action, String appArgs) {
        // mPageArgs keeps the arguments with the first access_type value replaced by "other"; for
        // example, '[{"a":1},{"access_type":"push"}]' becomes '[{"a":1},{"access_type":"other"}]'.
        // Elements that are not objects are skipped. When no element has the key, mPageArgs is the
        // raw string, and an empty array leaves mPageArgs as it was. The tracked event still
        // carries the unmodified appArgs.
        JSONArray json = ToolsUtil.stringToJsonArray(appArgs);
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject v;
                try {
                    v = json.getJSONObject(i);
                    if (v.has("access_type")) {
                        v.put("access_type", "other");
                        mPageArgs = json.toString();
                        break;
                    }
                    mPageArgs = appArgs;
                } catch (Exception e) {
                    mPageArgs = appArgs;
                }
            }
        }else{
            mPageArgs = appArgs;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "pvbegin");
            jsonObject.put("action", action.toLowerCase(Locale.ROOT));
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logPageViewBeginEvent put params exception");
        }
        // Unlike the page variant, this event name has no app name prefix.
        logThinkingDataEvent("pvbegin_" + action.toLowerCase(Locale.ROOT), jsonObject);
        logThinkingDataEventTime("pvend_" + action.toLowerCase(Locale.ROOT));
    }

    /**
     * Same as logPageViewBeginEvent but keyed by page. It remembers the page in mPageName, and
     * both the event name and the timer name get the app name prefix and use the page exactly as
     * given, without lowercasing.
     */
    @Override
    public void logPageViewBeginEventWithPage(String page, String params) {
        mPageName = page;
        JSONArray json = ToolsUtil.stringToJsonArray(params);
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject v;
                try {
                    v = json.getJSONObject(i);
                    if (v.has("access_type")) {
                        v.put("access_type", "other");
                        mPageArgs = json.toString();
                        break;
                    }
                    mPageArgs = params;
                } catch (Exception e) {
                    mPageArgs = params;
                }
            }
        }else{
            mPageArgs = params;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "pvbegin");
            jsonObject.put("page", page);
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(params)) {
                jsonObject.put("params", params);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logPageViewBeginEventWithPage put params exception");
        }
        logThinkingDataEvent(getAppName()+"_pvbegin_" + page, jsonObject);
        logThinkingDataEventTime(getAppName()+"_pvend_" + page);
    }

    /**
     * Clears the stored page arguments and logs the end event whose name matches the timer started
     * by logPageViewBeginEvent.
     */
    @Override
    public void logPageViewEndEvent(String action, String appArgs) {
        mPageArgs = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "pvend");
            jsonObject.put("action", action.toLowerCase(Locale.ROOT));
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logPageViewEndEvent put params exception");
        }
        logThinkingDataEvent("pvend_" + action.toLowerCase(Locale.ROOT), jsonObject);
    }

    /**
     * Clears the stored page name and arguments. The event name matches the timer from
     * logPageViewBeginEventWithPage only if the same page string is passed.
     */
    @Override
    public void logPageViewEndEventWithPage(String page, String appArgs) {
        mPageName = null;mPageArgs = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "pvend");
            jsonObject.put("page", page);
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logPageViewEndEventWithPage put params exception");
        }
        logThinkingDataEvent(getAppName()+"_pvend_" + page, jsonObject);
    }

    /**
     * Called from the lifecycle stop hook. It marks the app as backgrounded so the next resume is
     * logged, logs the end event and records the time for the session check on resume.
     */
    @Override
    public void applicationDidEnterBackground() {
        isBegin = true;
        Util_Loggers.LogE("applicationDidEnterBackground isBegin = "+isBegin);
        logEndEventWithArgs(null);
        // Recorded after the end event is logged; applicationDidBecomeActive measures the
        // background interval from this point.
        mStartAppTime = ToolsUtil.getCurrentTimeMillis();
    }

    /**
     * Called from the lifecycle resume hook. It does nothing unless applicationDidEnterBackground
     * has run since the last resume, so the first resume after startup does not log a second
     * launch.
     */
    @Override
    public void applicationDidBecomeActive() {
        Util_Loggers.LogE("applicationDidBecomeActive isBegin = "+isBegin);
        if(isBegin){
            isBegin = false;
            long bgStopTime = ToolsUtil.getCurrentTimeMillis();
            long timeTotal = ToolsUtil.getTimeExpend(mStartAppTime, bgStopTime);
            // When getTimeExpend for the background interval exceeds 60, a new session id is
            // started and the resume launch is marked "new"; otherwise the session continues and
            // the resume is marked "old".
            if (timeTotal > 60) {
                resetSession();
            }
            logLaunchEventWithType("resume", "user",null);
        }
    }

    /**
     * Logs a click by action. The event name is "click_" plus the lowercased action, with no app
     * name prefix.
     */
    @Override
    public void logClickEvent(String action, String appArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "click");
            jsonObject.put("action", action.toLowerCase(Locale.ROOT));
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logClickEvent put params exception");
        }
        logThinkingDataEvent("click_" + action.toLowerCase(Locale.ROOT), jsonObject);
    }

    /**
     * Joins action and elementId with a double underscore in both the action property and the
     * event name. For page "home", action "btn" and elementId "play", the name is the app name
     * plus "_click_home_btn__play". Nothing is lowercased here.
     */
    @Override
    public void logClickEventWithPage(String page, String action, String elementId, String appArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "click");
            jsonObject.put("page", page);
            jsonObject.put("action", action + "__" + elementId);
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logClickEventWithPage put params exception");
        }
        logThinkingDataEvent(getAppName()+"_click_" + page + "_" + action + "__" + elementId, jsonObject);
    }

    @Override
    public void logShowEvent(String action, String appArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "show");
            jsonObject.put("action", action.toLowerCase(Locale.ROOT));
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logShowEvent put params exception");
        }
        logThinkingDataEvent("show_" + action.toLowerCase(Locale.ROOT), jsonObject);
    }

    /**
     * Like logClickEventWithPage, except that the page property is lowercased while the event name
     * keeps the page as given.
     */
    @Override
    public void logShowEventWithPage(String page, String action, String elementId, String appArgs) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "show");
            jsonObject.put("page", page.toLowerCase(Locale.ROOT));
            jsonObject.put("action", action + "__" + elementId);
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(appArgs)) {
                jsonObject.put("params", appArgs);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logShowEventWithPage put params exception");
        }
        logThinkingDataEvent(getAppName()+"_show_" + page + "_" + action + "__" + elementId, jsonObject);
    }

    /**
     * Logs a task event by lowercased action. params is left out when it is empty or exactly "[]",
     * which is what logJsonToStringEvent and logSubscribeSuccess pass when their object could not
     * be added to the array.
     */
    @Override
    public void logTaskEvent(String action, String params) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event_type", "task");
            jsonObject.put("action", action.toLowerCase(Locale.ROOT));
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(params) && !params.equals("[]")) {
                jsonObject.put("params", params);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logTaskEvent put params exception");
        }
        logThinkingDataEvent("task_" + action.toLowerCase(Locale.ROOT), jsonObject);
    }

    /**
     * Logs a task event whose action is "sdk_" plus the lowercased action, with params wrapped
     * into a one-element array. For action "Init" and params '{"k":1}', the event is
     * "task_sdk_init" with params '[{"k":1}]'. If params is not a JSON object, the parse throws
     * and the event is still sent without params.
     */
    @Override
    public void logCustomEventSdk(String action, String params) {
        JSONObject jsonObject = new JSONObject();
        String sdkAction = "sdk_" + action.toLowerCase(Locale.ROOT);

        try {
            jsonObject.put("event_type", "task");
            jsonObject.put("action", sdkAction);
            jsonObject.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(params) && !params.equals("[]")) {
                JSONArray jarr = new JSONArray();
                JSONObject jsonParams = new JSONObject(params);
                jarr.put(jsonParams);

                jsonObject.put("params", jarr.toString());
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logCustomEvent put params exception");
        }
        logThinkingDataEvent("task_" + sdkAction, jsonObject);
    }

    /**
     * status is sent as "1" for true and "-1" for false. The store purchase and subscription
     * methods pass through here with page "store".
     */
    @Override
    public void logTaskEventWithPage(String page, String action, String elementId, boolean status, String privateParams) {
        JSONObject privateJson = new JSONObject();
        try {
            privateJson.put("event_type", "task");
            privateJson.put("page", page);
            privateJson.put("action", action + "__" + elementId);
            privateJson.put("status", status?"1":"-1");
            privateJson.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            if (!TextUtils.isEmpty(privateParams)) {
                privateJson.put("params", privateParams);
            }
        } catch (Exception e) {
            Util_Loggers.LogE("logTaskEventWithPage private params put exception");
        }
        logThinkingDataEvent(getAppName()+"_task_" + page + "_" + action + "__" + elementId,  privateJson);
    }

    /**
     * Central send path. With an instance, the common fields from getArgs are added and the event
     * is tracked; without one, the raw object is queued under its event name for
     * setThinkingDataCache. A null object is replaced by an empty one before any fields are added.
     */
    private void logThinkingDataEvent(String eventName, JSONObject jsonObject) {
        if(mThinkingAnalyticsSDK != null){
            if(jsonObject == null) jsonObject = new JSONObject();
            // getArgs writes into the caller's object and returns that same object.
            JSONObject jsonObject_= getArgs(jsonObject);
            Util_Loggers.LogE("logThinkingDataEvent eventName = "+eventName+" jsonObject_ "+jsonObject_.toString());
            mThinkingAnalyticsSDK.track(eventName, jsonObject_);
        }else {
            Map<String,JSONObject> map = new HashMap<>();
            map.put(eventName,jsonObject);
            mEventReportList.add(map);
            Util_Loggers.LogE("Please initialize data warehouse first");
        }
    }

    /**
     * Starts a new session. ToolsUtil generates a new id, which is cached in userSession, and both
     * counters return to 0, so the next launch is "new" with step "1".
     */
    private void resetSession() {
        ToolsUtil.setSessionId();
        userSession = ToolsUtil.getSessionId();
        sessionStep.set(0);
        newSession.set(0);
    }

    /**
     * Sends the attribution values as user properties and persists each non-empty one, so initArgs
     * restores them on later starts and getArgs attaches them to events. Empty arguments leave the
     * cached and stored values unchanged. The user property call runs even when every argument is
     * empty, and the flush runs whenever an instance exists.
     */
    @Override
    public void updateTrackerNetwork(String network, String campaign, String adGroup, String creative, String tracker, String cliTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(network)) {
                jsonObject.put("network", network);
                Util_CommPrefers.saveUserProperty("tb_network",network);
                this.mAttrNetwork = network;
            }
            if (!TextUtils.isEmpty(campaign)) {
                jsonObject.put("campaign", campaign);
                Util_CommPrefers.saveUserProperty("tb_campaign",campaign);
                this.mAttrCampaign = campaign;
            }
            if (!TextUtils.isEmpty(adGroup)) {
                jsonObject.put("adGroup", adGroup);
                Util_CommPrefers.saveUserProperty("tb_adgroup",adGroup);
                this.mAttrAdgroup = adGroup;
            }
            if (!TextUtils.isEmpty(creative)) {
                jsonObject.put("creative", creative);
                Util_CommPrefers.saveUserProperty("tb_creative",creative);
                this.mAttrCreative = creative;
            }
            if (!TextUtils.isEmpty(tracker)) {
                jsonObject.put("tracker", tracker);
                Util_CommPrefers.saveUserProperty("tb_tracker",tracker);
                this.mAttrTracker = tracker;
            }
            if (!TextUtils.isEmpty(cliTime)) {
                // cliTime is stored in preferences but not cached in a field, so events do not
                // carry it.
                jsonObject.put("install_timestamp", cliTime);
                Util_CommPrefers.saveUserProperty("tb_install_timestamp",cliTime);
            }
            setUserProperty(jsonObject,false);
            if(mThinkingAnalyticsSDK != null){
                mThinkingAnalyticsSDK.flush();
            }
        } catch (Exception e) {
            Util_Loggers.LogE("Attribution property put exception");
        }
    }

    /**
     * Adds the shared device, session, app and attribution fields to the given object, overwriting
     * any caller keys with the same names. With org.json, putting a null value removes the key, so
     * fields not yet read are absent rather than null. An exception stops the remaining puts, and
     * the partly filled object is returned.
     */
    private JSONObject getArgs(JSONObject object) {
        try {
            object.put("original_user_id",mUserId);
            object.put("appid", mAppId);
            object.put("app_name", getAppName());
            object.put("package", mPackageName);
            object.put("session_id", userSession);
            object.put("event_timestamp", String.valueOf(ToolsUtil.getCurrentTimeMillis()));
            object.put("device_id", mDeviceId);
            object.put("imei", mImei);
            object.put("oaid", QQSDKOaid.instance().getOaId());
            object.put("caid", "");
            object.put("os", "android");
            object.put("os_version", ""+Build.VERSION.RELEASE);
            object.put("manufacturer", Build.BRAND);
            object.put("manufacturer_1", Build.MANUFACTURER);
            object.put("model",Build.MODEL);
            object.put("device_model",Build.MODEL);
            object.put("carrier", mCarrier);
            object.put("network_type", mNetworkType);
            object.put("screen_height", mScreenHeight);
            object.put("screen_width", mScreenWidth);
            object.put("screen_scale", mScreenDensity);
            object.put("battery", mCurrentBattery);
            object.put("is_powersave", mIsPowerSave);
            object.put("tdisk_space", mAvailTotalSpace);
            object.put("disk_space", mDiskSpace);
            object.put("t_memory", mTotalMemory);
            object.put("memory", mAvailMemory);
            object.put("t_memory_1", mTotalMemory_1);
            object.put("memory_1", mAvailMemory_1);
            object.put("cpu_64bits", mCpu64bits);
            object.put("cpu_count", mCpuCount);
            object.put("cpu_type", mCpuType);
            object.put("language_code",mLanguageCode);
            object.put("language_name",mLanguageName);
            object.put("country_code",mCountryCode);
            object.put("tbsdk_version", mSdkVersion);
            // af_id is added only when the attribution id is non-empty.
            if(!TextUtils.isEmpty(QQSDKAttribution.instance().getAfId()))object.put("af_id",QQSDKAttribution.instance().getAfId());
            object.put("attribution_type",QQSDKAttribution.instance().getAttributionType());
            object.put("adid",mGAdId);
            object.put("tb_install_time", mInstallTime);

            object.put("attr_network", this.mAttrNetwork);
            object.put("attr_campaign", this.mAttrCampaign);
            object.put("attr_adgroup", this.mAttrAdgroup);
            object.put("attr_creative", this.mAttrCreative);
            object.put("attr_tracker", this.mAttrTracker);

            object.put("sdk_source", 0);
        } catch (Exception e) {
            Util_Loggers.LogE("User property put exception");
        }
        return object;
    }

    /**
     * User properties for the first install, sent with user_set from initThinkingData.
     * last_open_timestamp is the current time, and first_open_timestamp is the install time set
     * just before.
     */
    private JSONObject setUserPropertyOnce() {
        JSONObject object = new JSONObject();
        try {
            object.put("first_open_timestamp", mInstallTime);
            object.put("last_open_timestamp", ToolsUtil.getCurrentTimeMillis());
            object.put("zone_offset", ToolsUtil.getTimeZoneOffset());
            object.put("useragent", mUserAgent);
            object.put("device_id", mDeviceId);
            object.put("imei", mImei);
            object.put("oaid", QQSDKOaid.instance().getOaId());
            object.put("os", "android");
            object.put("os_version", ""+Build.VERSION.RELEASE);
            object.put("manufacturer", Build.BRAND);
            object.put("manufacturer_1", Build.MANUFACTURER);
            object.put("model",Build.MODEL);
            object.put("screen_height", mScreenHeight);
            object.put("screen_width", mScreenWidth);
            object.put("screen_scale", mScreenDensity);
            object.put("tdisk_space", mAvailTotalSpace);
            object.put("t_memory", mTotalMemory);
            object.put("cpu_64bits", mCpu64bits);
            object.put("cpu_count", mCpuCount);
            object.put("cpu_type", mCpuType);
            object.put("attribution_type",QQSDKAttribution.instance().getAttributionType());
            object.put("adid",mGAdId);
            object.put("tb_install_time", mInstallTime);
            object.put("install_source", mInstallSource);
        } catch (JSONException e) {
            Util_Loggers.LogE("User property put exception");
        }
        return object;
    }

    /**
     * Used on starts after the first install, so only the last open time is updated.
     */
    private JSONObject setUserPropertyTimes() {
        JSONObject object = new JSONObject();
        try {
            object.put("last_open_timestamp", ToolsUtil.getCurrentTimeMillis());
        } catch (JSONException e) {
            Util_Loggers.LogE("User property put exception");
        }
        return object;
    }

    /**
     * Empty strings are dropped before parsing; other strings are parsed and forwarded to the
     * JSONObject overload.
     */
    @Override
    public void setUserProperty(String jsonString, boolean isOnce) {
        Util_Loggers.LogE("jsonObject === "+ jsonString);
        if(TextUtils.isEmpty(jsonString)) return;
        setUserProperty(ToolsUtil.stringToJsonObject(jsonString), isOnce);
    }

    /**
     * With an instance, adds the app-level fields and sends the object with user_setOnce when
     * isOnce is true, or user_set otherwise. Without one, it queues the raw object keyed by isOnce
     * for replay.
     */
    @Override
    public void setUserProperty(JSONObject object, boolean isOnce) {
        if(mThinkingAnalyticsSDK != null){
            JSONObject obj_ = addUserPropertyCommArgs(object);
            Util_Loggers.LogE("setUserProperty isOnce = "+isOnce+" jsonObject_ "+obj_.toString());
            if(isOnce){
                mThinkingAnalyticsSDK.user_setOnce(obj_);
            }else {
                mThinkingAnalyticsSDK.user_set(obj_);
            }
        }else {
            Map<Boolean,JSONObject> map = new HashMap<>();
            map.put(isOnce,object);
            mUserDataReportList.add(map);
            Util_Loggers.LogE("Please initialize data warehouse first");
        }
    }

    /**
     * Sends numeric increments through user_add after adding the app-level fields, or queues the
     * raw object when no instance exists.
     */
    @Override
    public void addUserProperty(JSONObject jsonObject) {
        if(mThinkingAnalyticsSDK != null){
            JSONObject jsonObject_ = addUserPropertyCommArgs(jsonObject);
            mThinkingAnalyticsSDK.user_add(jsonObject_);
        }else {
            Map<String,JSONObject> map = new HashMap<>();
            map.put("userAdd",jsonObject);
            mAddUserDataReportList.add(map);
            Util_Loggers.LogE("Please initialize data warehouse first");
        }
    }

    @Override
    public void addUserProperty(String jsonString) {
        // Before the SDK exists the JSONObject variant queues the property for the replay.
        addUserProperty(ToolsUtil.stringToJsonObject(jsonString));
    }

    /**
     * Returns an empty string until initThinkingData creates the instance.
     */
    @Override
    public String getDistinctId() {
        String distinctId = "";
        if(mThinkingAnalyticsSDK != null){
            distinctId = mThinkingAnalyticsSDK.getDistinctId();
        }
        return distinctId;
    }

    @Override
    public String getSdkVersion() {
        return this.mSdkVersion;
    }

    /**
     * Adds distinct id, app id, name, package, version and SDK version to the object in place.
     * Callers reach this only when mThinkingAnalyticsSDK is set, which the distinct id lookup
     * relies on. A null object is returned as null.
     */
    private JSONObject addUserPropertyCommArgs(JSONObject jsonObject) {
        if(jsonObject != null){
            try{
                jsonObject.put("distinct_id",mThinkingAnalyticsSDK.getDistinctId());
                jsonObject.put("appid", mAppId);
                jsonObject.put("app_name", getAppName());
                jsonObject.put("package", mPackageName);
                jsonObject.put("app_version", mAppVersion);
                jsonObject.put("tbsdk_version", mSdkVersion);
            }catch (JSONException e){
                Util_Loggers.LogE("JSON conversion exception");
            }
        }
        return jsonObject;
    }

    /**
     * Reports a subscription as a store task event, with the details wrapped in a one-element
     * array string passed as params.
     */
    @Override
    public void subscribeAppContent(String iap_id, String sub_time, double price, String sub_currency, String page_source) {
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            jObjString.put("sub_iap_id", iap_id);
            jObjString.put("sub_time", sub_time);
            jObjString.put("sub_price", price);
            jObjString.put("sub_currency", sub_currency);
            jObjString.put("sub_page_source", page_source);
            jArr.put(jObjString);
            logTaskEventWithPage("store", "content", "subscribe", true, jArr.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("Data warehouse subscription report exception msg = "+e.getMessage());
        }
    }

    /**
     * Same as subscribeAppContent but for a one-time purchase, reported with element id "iap".
     */
    @Override
    public void purchaseAppContent(String iap_id, double com_iap_price, String iap_currency, String page_source) {
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();

        try {
            jObjString.put("store_iap_id", iap_id);
            jObjString.put("com_iap_price", com_iap_price);
            jObjString.put("iap_currency", iap_currency);
            jObjString.put("iap_page_source", page_source);
            jArr.put(jObjString);
            logTaskEventWithPage("store", "content", "iap", true, jArr.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("Data warehouse in-app purchase report exception msg = "+e.getMessage());
        }
    }

    /**
     * Builds a one-element array with the scenes and an optional error code and ad type, then logs
     * it as a task event. An errorcode of 999 leaves errorcode out, and a null ad format leaves
     * ad_type out; the location methods below use both.
     */
    private void logJsonToStringEvent(String action, String scenes, int errorcode, String amax_ad_format) {
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            jObjString.put("scenes", scenes);
            if(errorcode != 999) {
                jObjString.put("errorcode", errorcode);
            }
            if(amax_ad_format != null) {
                jObjString.put("ad_type", amax_ad_format);
            }
            jArr.put(jObjString);
        } catch (Exception e) {
            Util_Loggers.LogE("logJsonToStringEvent exception = "+e.getMessage());
        }
        logTaskEvent(action, jArr.toString());
    }

    /**
     * Logs the home page view start without starting a timer, unlike logPageViewBeginEvent.
     */
    @Override
    public void logPvBeginHomeEvent() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event_type", "pvbegin");
            obj.put("action", "home");
            obj.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
        } catch (Exception e) {
            Util_Loggers.LogE("logPvBeginHomeEvent exception = "+e.getMessage());
        }
        logThinkingDataEvent("pvbegin_" + "home".toLowerCase(Locale.ROOT), obj);
    }

    /**
     * Reports the location with no error code and no ad type.
     */
    @Override
    public void logSplashLocation(String scenes) {
        logJsonToStringEvent("splash_location", scenes, 999, null);
    }

    @Override
    public void logInterLocation(String scenes) {
        logJsonToStringEvent("interstitial_location", scenes, 999, null);
    }

    @Override
    public void logRewardLocation(String scenes) {
        logJsonToStringEvent("reward_location", scenes, 999, null);
    }

    @Override
    public void logNativeLocation(String scenes) {
        logJsonToStringEvent("native_location", scenes, 999, null);
    }

    /**
     * Passes the real error code, so it is included unless it equals 999.
     */
    @Override
    public void logErrorLocation(String scenes, int errorcode, String amax_ad_format) {
        logJsonToStringEvent("location_error", scenes, errorcode, amax_ad_format);
    }

    /**
     * Logs the subscribe page view start with the scenes and iap type wrapped in a one-element
     * array string; no end timer is started.
     */
    @Override
    public void logPvBeginSubscribe(String scenes, String iap_type) {
        JSONObject params = new JSONObject();
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            params.put("event_type", "pvbegin");
            params.put("action", "subscribe");
            params.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            jObjString.put("scenes", scenes);
            jObjString.put("iap_type", iap_type);
            jArr.put(jObjString);
            params.put("params", jArr.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("logPvBeginSubscribe exception = "+e.getMessage());
        }
        logThinkingDataEvent("pvbegin_subscribe", params);
    }

    /**
     * Logs a "subscribe" click through logClickEvent, with the price details in a one-element
     * array.
     */
    @Override
    public void logClickSubscribe(String scenes, String name, double price_s2s, String dk_currency, String iap_type) {
        // This increment plus the one in logClickEvent advance the session step by two for this
        // call; for example, from 4 the event reports step "6".
        sessionStep.incrementAndGet();
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            jObjString.put("scenes", scenes);
            jObjString.put("name", name);
            jObjString.put("price_s2s", price_s2s);
            // A null currency throws here, and the catch leaves the array empty, so logClickEvent
            // sends params "[]".
            jObjString.put("dk_currency", dk_currency.toUpperCase(Locale.ROOT));
            jObjString.put("iap_type", iap_type);
            jArr.put(jObjString);
        } catch (Exception e) {
            Util_Loggers.LogE("logClickSubscribe exception = "+e.getMessage());
        }
        logClickEvent("subscribe", jArr.toString());
    }

    /**
     * Logs the subscription result as the "subscribe_success" task event, with all details in a
     * one-element array.
     */
    @Override
    @Deprecated
    public void logSubscribeSuccess(String scenes, String name, double price_s2s, double revenue_s2s, String iap_type,
                                    String internal_type, String sub_type, String suc_type, String dk_currency,
                                    String transaction_id, int zone_offset_s2s, double purchase_date_s2s) {
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            jObjString.put("scenes", scenes);
            jObjString.put("name", name);
            jObjString.put("price_s2s", price_s2s);
            jObjString.put("revenue_s2s", revenue_s2s);
            jObjString.put("iap_type", iap_type);
            jObjString.put("internal_type", internal_type);
            jObjString.put("sub_type", sub_type);
            jObjString.put("suc_type", suc_type);
            // A null currency throws here and leaves the array empty, so logTaskEvent omits params
            // for this event.
            jObjString.put("dk_currency", dk_currency.toUpperCase(Locale.ROOT));
            jObjString.put("transaction_id", transaction_id);
            jObjString.put("zone_offset_s2s", zone_offset_s2s);
            jObjString.put("purchase_date_s2s", purchase_date_s2s);
            jArr.put(jObjString);
        } catch (Exception e) {
            Util_Loggers.LogE("logSubscribeSuccess exception = "+e.getMessage());
        }
        logTaskEvent("subscribe_success", jArr.toString());
    }

    /**
     * Logs an API call result as "task_api_result". status is "1" on success and "-1" otherwise,
     * and duration, type, code and message go into the params array.
     */
    @Override
    public void logApiResult(boolean isSuccess, String type, long time, String api_code, String msg) {
        JSONObject params = new JSONObject();
        JSONArray jArr = new JSONArray();
        JSONObject jObjString = new JSONObject();
        try {
            params.put("event_type", "task");
            params.put("action", "api_result");
            params.put("session_step", String.valueOf(sessionStep.incrementAndGet()));
            params.put("status", isSuccess?"1":"-1");
            jObjString.put("duration", time);
            jObjString.put("api_type", type);
            jObjString.put("api_code", api_code);
            jObjString.put("api_msg", msg);
            jArr.put(jObjString);
            params.put("params", jArr.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("logApiResult exception = "+e.getMessage());
        }
        logThinkingDataEvent("task_api_result", params);
    }

    /**
     * Called only on first install. It sets the zz_sku_id user property to "a" when the
     * configuration's online earning flag is true and to "b" otherwise.
     */
    private void reportOnlineEarningSku() {
        try {
            JSONObject job = new JSONObject();
            String zz_sku_id = ConfigurationList.getJsonRootBean().getIsOnlineEarning() ? "a" : "b";
            job.put("zz_sku_id",zz_sku_id);
            setUserProperty(job, false);
        } catch (Exception e){
            Util_Loggers.LogE("IsZW exception = "+e.getMessage());
        }
    }
}
