/*
 * Coordinates SDK start-up as a lazily created singleton. init loads configuration, starts the
 * cold-start AB config pull with a callback that records when a pull succeeds, and starts
 * GrowthBook when a client key and API host are configured. It also registers a process lifecycle
 * observer that repeats the AB pull on later foreground events, at most once an hour.
 * initAnalytics, initAttribution and initAds are guarded by static flags that are set once their
 * work runs and are cleared by resetInit; in CN builds attribution and ads wait for the OAID
 * callback set up by initAnalytics, which replays them. Purchase verification builds a JSON
 * request for IAPVerifyInternalManager and maps its outcome to a listener code, while every
 * GrowthBook initialize, attribute update and cache refresh reports through
 * notifyGrowthBookResult.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.control.Interface.InitAdsResult;
import com.qq.control.Interface.InitOaidResult;
import com.qq.control.Interface.initAttributionResult;
import com.qq.control.adsmanager.AppLifecycleTracker;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.config.ABFacade;
import com.qq.control.config.ABTest;
import com.qq.control.iap.IAPVerifyInternalManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.growthbook.GrowthBookManager;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.Config;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.Attribution;
import com.qq.tools.obtainconfig.configBean.AttributionList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.Thinking;
import com.qq.tools.savedata.Util_CommPrefers;
import com.qq.tools.userSystem.core.QQSDKUserAuthManager;
import com.sdk.growthbook.model.GBBoolean;
import com.sdk.growthbook.model.GBNumber;
import com.sdk.growthbook.model.GBString;
import com.sdk.growthbook.model.GBValue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners, the stored context and the GrowthBook attributes live on the instance, but every init
 * guard and all hot-start timing state are static, so they are shared by the whole process.
 */
public class QQSDKInit {

    public static final String coreVer = "9";
    /**
     * One hour, 3,600,000 ms; a foreground pull is skipped until this much elapsed-realtime time
     * has passed since the last successful AB pull from any source.
     */
    private static final long HOT_START_PULL_MIN_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);
    private static final String TAG = "InitControl";
    /**
     * Message key used by notifyGrowthBookRefreshUnity for every GrowthBook result sent to Unity
     * or Cocos, whatever the source, not only cache refreshes.
     */
    private static final String GB_REFRESH_CACHE_CALLBACK_KEY = "GROWTHBOOK_REFRESH_CACHE";
    /**
     * Source labels handed to the operation listener and put in the Unity/Cocos message, so a
     * receiver can tell which GrowthBook operation produced a result.
     */
    private static final String GB_CALLBACK_SOURCE_REFRESH_CACHE = "refresh_cache";
    private static final String GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES = "update_attributes";
    private static final String GB_CALLBACK_SOURCE_INITIALIZE = "initialize";
    /**
     * sendOfferData loads the class named by everything before the last dot,
     * com.game.google.utils.RoUpUtil, and looks up a method named OfferSwConfig on it.
     */
    private static final String INVOKE_OFFER_CLASS_NAME = "com.game.google.utils.RoUpUtil.OfferSwConfig";
    private static QQSDKInit QQSDKInitInstance;
    /**
     * The init guards from here on are set only when their step actually gets past its checks, so
     * a call that returns early because of missing config or a pending OAID can be made again
     * later.
     */
    private static boolean isInitAntic = false;
    /**
     * Set at the very start of init's one-time work, so a second init call repeats only the setup
     * placed above the guard.
     */
    private static boolean isInitCfg = false;
    private static boolean isInitAtt = false;
    private static boolean isInitAds = false;
    /**
     * Set only by the OAID success callback and never cleared; until it is set, CN builds defer
     * attribution and ads by raising the two delay flags below.
     */
    private static boolean isOaidCallBack = false;
    private static boolean isDelayInitAtt = false;
    private static boolean isDelayInitAds = false;
    /**
     * Record which attribution providers started; startAttribution reads isAfInit and isDkInit to
     * decide which providers to start.
     */
    private static boolean isDkInit = false;
    private static boolean isAfInit = false;
    private static boolean isTTInit = false;
    private static boolean isAdjustInit = false;
    /**
     * Keeps the process lifecycle observer to a single instance; resetInit does not clear this
     * flag, so init after a reset adds no second observer.
     */
    private static boolean isHotStartObserverRegistered = false;
    /**
     * Lets onAppHotStart skip the first onStart, which follows the cold-start pull already started
     * by init.
     */
    private static boolean isFirstForegroundEvent = true;
    /**
     * Blocks overlapping hot-start pulls: set just before the request and cleared by either
     * outcome of the callback from createHotStartPullResultCallback.
     */
    private static volatile boolean isHotStartPullInFlight = false;
    /**
     * Elapsed-realtime of the last successful AB pull, whether cold or hot start; 0 means none
     * yet, and getHotStartPullRemainingMs treats that as no wait.
     */
    private static volatile long lastAbConfigPullSuccessElapsedRealtimeMs = 0L;
    private Context mContext;
    private InitAdsResult mInitAdsResult;
    private initAttributionResult mAttributionResult;
    /**
     * Held weakly so the SDK does not keep a finished Activity alive; initAds dereferences it when
     * it calls QQSDKAds.init.
     */
    public WeakReference<Activity> mRefAct;
    InitAbTestHttpResult mInitAbTestHttpResult;

    /**
     * Attributes passed to GrowthBookManager.init. setAttributions and setAttributionsRaw replace
     * this field instead of changing the map in place, so a map already handed to init is not
     * altered by them.
     */
    private Map<String, GBValue> mAttributes = new HashMap<>();
    /**
     * Applied to ABFacade in init when GrowthBook is configured, and right away by
     * setStickyBucketEnabled.
     */
    private boolean stickyBucketEnabled = true;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static QQSDKInit instance() {
        if (QQSDKInitInstance == null) {
            QQSDKInitInstance = new QQSDKInit();
        }
        return QQSDKInitInstance;
    }

    /**
     * Both outcomes clear the in-flight flag so a later foreground event can try again. Only
     * success advances the limiter, so after a failure the next foreground event pulls again
     * without the one-hour wait.
     */
    private static HttpConfigManager.InitAbTestResult createHotStartPullResultCallback() {
        return new HttpConfigManager.InitAbTestResult() {
            @Override
            public void initAbTestSuccess() {
                markAbConfigPullSucceeded(ToolsUtil.getElapsedRealtime(), "hot_start_foreground");
                isHotStartPullInFlight = false;
            }

            @Override
            public void initAbTestFailed() {
                isHotStartPullInFlight = false;
                Util_Loggers.LogE("Hot-start AB pull failed, interval limiter not updated");
            }
        };
    }

    /**
     * Used for pulls outside the hot-start path, such as the cold-start pull in init. It records
     * the success time but leaves the in-flight flag alone, so a recent cold-start pull also holds
     * back hot-start pulls.
     */
    private static HttpConfigManager.InitAbTestResult createAbConfigPullResultCallback(String source) {
        return new HttpConfigManager.InitAbTestResult() {
            @Override
            public void initAbTestSuccess() {
                markAbConfigPullSucceeded(ToolsUtil.getElapsedRealtime(), source);
            }

            @Override
            public void initAbTestFailed() {
                Util_Loggers.LogE("AB pull failed, interval limiter not updated, source=" + source);
            }
        };
    }

    /**
     * Apart from resetInit zeroing it, this is the only place the interval limiter's timestamp
     * moves forward.
     */
    private static void markAbConfigPullSucceeded(long successElapsedRealtimeMs, String source) {
        lastAbConfigPullSuccessElapsedRealtimeMs = successElapsedRealtimeMs;
        Util_Loggers.LogE("AB pull succeeded, interval limiter updated, source="
                + source + ", successElapsedMs=" + successElapsedRealtimeMs);
    }

    /**
     * Returns how long to wait before a hot-start pull may run. Example: last success at 1,000,000
     * ms and now 2,800,000 ms gives 1,800,000 ms elapsed, under 3,600,000, so 1,800,000 ms remain;
     * from 4,600,000 ms on it returns 0. A last time of 0 means no pull has succeeded yet and also
     * returns 0.
     */
    private static long getHotStartPullRemainingMs(long nowElapsedRealtimeMs, long lastPullElapsedRealtimeMs) {
        if (lastPullElapsedRealtimeMs <= 0L) {
            return 0L;
        }
        long elapsedSincePullMs = nowElapsedRealtimeMs - lastPullElapsedRealtimeMs;
        if (elapsedSincePullMs < 0L) {
            // Ignore anomalies when system clock rollback or time jumps.
            return 0L;
        }
        if (elapsedSincePullMs >= HOT_START_PULL_MIN_INTERVAL_MS) {
            return 0L;
        }
        return HOT_START_PULL_MIN_INTERVAL_MS - elapsedSincePullMs;
    }

    /**
     * The listener is read when the AB result arrives, not when init runs, so it takes effect
     * whether it is set before or after init.
     */
    public void setAbTestHttpListener(InitAbTestHttpResult initAbTestHttpResult) {
        mInitAbTestHttpResult = initAbTestHttpResult;
    }

    /**
     * Only logs when analytics is not usable; init carries on either way.
     */
    private void initThinkingManagerInstance() {
        if (!QQSDKAnalytics.instance().checkAnalytics()) {
            Util_Loggers.LogE("Data warehouse SDK not integrated or configuration abnormal, please check integration.");
        }
    }

    public void setReasonFlag(int reasonFlag) {
        QQSDKAnalytics.instance().setReasonFlag(reasonFlag);
    }

    /**
     * Clears the init guards and the hot-start state so the init methods and hot-start pulls can
     * run again, and cleans up IAP state. isOaidCallBack, the two delay flags and the observer
     * flag keep their values.
     */
    public void resetInit() {
        isInitCfg = false;
        isInitAntic = false;
        isInitAtt = false;
        isInitAds = false;
        isDkInit = false;
        isAfInit = false;
        isTTInit = false;
        isAdjustInit = false;
        isFirstForegroundEvent = true;
        isHotStartPullInFlight = false;
        lastAbConfigPullSuccessElapsedRealtimeMs = 0L;
        IAPVerifyInternalManager.getInstance().performCleanup();
    }

    /**
     * The four setup calls above the isInitCfg check run on every call, and everything after it
     * runs once until resetInit. The AB result callback is registered with ABTest before
     * ToolsUtil.initConfig starts the request, so it is in place before the request can report.
     */
    public void init(Context context) {
        initThinkingManagerInstance();
        AppLifecycleTracker.init(context);
        Util_CommPrefers.init(context);
        QQSDKUserAuthManager.getInstance().initialize(context);
        if (isInitCfg) {
            Util_Loggers.LogE("SDK configuration already initialized, will not execute a second time");
            return;
        }
        isInitCfg = true;
        //handle the AB config request result
        ABTest.instance().setInitAbTestResult(new HttpConfigManager.InitAbTestResult() {
            @Override
            public void initAbTestSuccess() {

                //callback result to libs
                if (mInitAbTestHttpResult != null) {
                    mInitAbTestHttpResult.onAbTestSuccess();
                }
                ABTest.instance().pollGroup();
                // Offer switches are forwarded to the game module only when the configuration is
                // marked as online earning.
                if (ConfigurationList.getJsonRootBean().getIsOnlineEarning()) {
                    sendOfferData();
                }
            }

            @Override
            public void initAbTestFailed() {
                //callback result to libs
                if (mInitAbTestHttpResult != null) {
                    mInitAbTestHttpResult.onAbTestFailed();
                }

                //get data local byNetwork
                String abTestInLocal = Util_CommPrefers.getAbNetworkData();
                // Fallback order on failure: the network copy saved by Util_CommPrefers first,
                // then the copy from getAbPicData. pollGroup runs only after one of them parses as
                // a JSON object; if neither does, nothing is loaded and both values are logged.
                if (ABTest.instance().isJsonObject(abTestInLocal)) {
                    ABTest.instance().loadTestDataFromJson(abTestInLocal);
                    ABTest.instance().pollGroup();
                } else {
                    Util_Loggers.LogE("ABTest local network json invalid: " + abTestInLocal);
                    //get data local byPic
                    String abTestInLocalPic = Util_CommPrefers.getAbPicData();
                    if (ABTest.instance().isJsonObject(abTestInLocalPic)) {
                        ABTest.instance().loadTestDataFromJson(abTestInLocalPic);
                        ABTest.instance().pollGroup();
                    } else {
                        Util_Loggers.LogE("ABTest local json invalid: " + abTestInLocalPic);
                    }
                }
            }
        });
        //获取配置内容
        ToolsUtil.initConfig(context, createAbConfigPullResultCallback("cold_start_init"));

        // Both values start empty, so a missing root bean or either missing field skips GrowthBook
        // and reports a failed initialize result instead.
        String clientKey = "";
        String apiHost = "";
        if (ConfigurationList.getJsonRootBean() != null) {
            clientKey = ConfigurationList.getJsonRootBean().getClientKey();
        }
        if (ConfigurationList.getJsonRootBean() != null) {
            apiHost = ConfigurationList.getJsonRootBean().getApiHost();
        }
        if (!TextUtils.isEmpty(clientKey) && !TextUtils.isEmpty(apiHost)) {
            // Sticky bucketing and the result callback are both set on GrowthBook before
            // GrowthBookManager.init is called with the current mAttributes.
            ABFacade.INSTANCE.setStickyBucketEnabled(stickyBucketEnabled);
            GrowthBookManager.InitCallback initCallback = new GrowthBookManager.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    notifyGrowthBookResult(success, GB_CALLBACK_SOURCE_INITIALIZE, null);
                }
            };
            GrowthBookManager.INSTANCE.setInitCallback(initCallback);
            GrowthBookManager.INSTANCE.init(clientKey, apiHost, mAttributes);
        } else {
            Util_Loggers.LogE("GrowthBook config empty, skip init");
            // Listeners still get an initialize result, with success false, when GrowthBook is not
            // configured, so a caller waiting for it gets an answer.
            notifyGrowthBookResult(false, GB_CALLBACK_SOURCE_INITIALIZE, null);
        }
        // Registered after the cold-start pull has started, so the first onStart the observer
        // receives is treated as a duplicate of that pull and skipped.
        registerHotStartConfigPullObserver();
        // Backfill cached IAP reports during app launch init as well.
        IAPVerifyInternalManager.getInstance().retryCachedIAPReportsIfNeeded();

        // CN builds also begin loading the MSA OAID during init.
        if (ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKOaid.instance().loadMsaOaId();
        }
    }

    /**
     * The observer is added to the process lifecycle, so onStart fires when the app as a whole
     * comes to the foreground rather than for each Activity.
     */
    private void registerHotStartConfigPullObserver() {
        if (isHotStartObserverRegistered) {
            return;
        }
        isHotStartObserverRegistered = true;
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        // Set before addObserver because addObserver immediately sends onStart to a new observer
        // when the process is already started. Either way the first onStart delivered follows the
        // cold-start pull made by init, so it is skipped.
        isFirstForegroundEvent = true;
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner);
                onAppHotStart();
            }
        });
    }

    /**
     * Runs on every process onStart. The IAP retry happens first, every time; the AB pull then
     * passes four checks in order: not the first event, config enabled with a domain, interval
     * elapsed, and no pull in flight.
     */
    private void onAppHotStart() {
        // Retry cached IAP reports on every foreground event.
        IAPVerifyInternalManager.getInstance().retryCachedIAPReportsIfNeeded();
        if (isFirstForegroundEvent) {
            isFirstForegroundEvent = false;
            Util_Loggers.LogE("Skip first foreground AB pull, cold-start is handled by initAB");
            return;
        }
        boolean enableConfig = ConfigurationList.getJsonRootBean().isEnableConfig();
        String domain = ConfigurationList.getJsonRootBean().getDomain();
        if (!enableConfig || TextUtils.isEmpty(domain)) {
            Util_Loggers.LogE("Hot-start AB pull skipped, config disabled or domain empty");
            return;
        }
        long nowElapsedMs = ToolsUtil.getElapsedRealtime();
        long remainingMs = getHotStartPullRemainingMs(
                nowElapsedMs,
                lastAbConfigPullSuccessElapsedRealtimeMs
        );
        if (remainingMs > 0) {
            Util_Loggers.LogE("Hot-start AB pull skipped by interval limit, intervalMs="
                    + HOT_START_PULL_MIN_INTERVAL_MS
                    + ", remainMs=" + remainingMs
                    + ", remainSec=" + TimeUnit.MILLISECONDS.toSeconds(remainingMs));
            return;
        }
        if (isHotStartPullInFlight) {
            Util_Loggers.LogE("Hot-start AB pull skipped, previous pull is still in flight");
            return;
        }
        // Set before the request so that another onStart arriving during the pull is skipped; the
        // result callback clears it.
        isHotStartPullInFlight = true;
        ToolsUtil.requestAbConfigFromNetwork(
                "hot_start_foreground",
                createHotStartPullResultCallback()
        );
    }

    //pass the offer_ switches to the game module via reflection
    private void sendOfferData() {
        // Collects every config whose key starts with offer_, using its default value as text; for
        // example a key offer_x with default true becomes offer_x -> "true". Nothing is sent when
        // no key matches, and any failure, including a missing class or method, is only logged.
        try {
            List<Config> configList = HttpConfigManager.getTestConfigBean().getConfig();
            Map<String, String> offerSwConfig = new HashMap<>();
            for (Config config : configList) {
                String key = config.getKey();
                if (key.startsWith("offer_")) {
                    offerSwConfig.put(key, config.getDefault_value().toString());
                }
            }
            if (offerSwConfig.isEmpty()) {
                return;
            }
            // invoke is called with a null target, so OfferSwConfig must be a public static method
            // that takes a Map; getMethod finds public methods only.
            Class<?> aClass = Class.forName(INVOKE_OFFER_CLASS_NAME.substring(0,INVOKE_OFFER_CLASS_NAME.lastIndexOf(".")));
            Method method = aClass.getMethod("OfferSwConfig", Map.class);
            method.invoke(null,offerSwConfig);
        } catch (Exception e) {
            Util_Loggers.LogE("abnormal reflection msg = " + e.getMessage());
        }
    }

    /**
     * Sets the ADN appId, appKey and appSecret used for ad initialization.
     */
    public void setADNAppId(String adn, String appId, String appKey, String appSecret) {
        InitManager.getInstance().setADNAppId(adn, appId, appKey, appSecret);
    }

    /**
     * Implemented by the host to learn the outcome of the AB request registered in init; on
     * failure it is called before the cached fallback data is loaded.
     */
    public interface InitAbTestHttpResult {
        void onAbTestSuccess();

        void onAbTestFailed();
    }

    /**
     * Analytics starts only when checkEventTracking accepts the configuration. initOaid runs in
     * both cases, and because isInitAntic stays false when analytics is skipped, a later call
     * repeats initOaid.
     */
    public void initAnalytics() {
        if (isInitAntic) {
            Util_Loggers.LogE("Data warehouse already initialized, will not execute a second time");
            return;
        }
        Thinking thinking = ConfigurationList.getJsonRootBean().getThinking();
        if (!ConfigurationList.checkEventTracking(thinking)) {
            //not open check Thinking for event tracking
        } else {
            QQSDKAnalytics.instance().setSdkVersion("2.5.4.2.16");

            // The attribution type is set before analytics starts; it comes from the first entry
            // in the configured attribution list.
            QQSDKAttribution.instance().setAttributionType(getDefaultAttributionType());
            QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(), thinking.getAppName(), thinking.getAppId().trim(), thinking.getUrl().trim());
            isInitAntic = true;
        }

        initOaid();
    }
    /**
     * Cache for getDefaultAttributionType; it stays empty until a valid attribution list with at
     * least one entry is found, so the lookup runs again on each call until then.
     */
    String attType = "";
    /**
     * Returns the first attribution entry's type in lower case, for example "AF" gives "af", or an
     * empty string when there is no valid entry.
     */
    private String getDefaultAttributionType() {
        if (!TextUtils.isEmpty(attType)){
            return attType;
        }
        Attribution attribution = ConfigurationList.getJsonRootBean().getAttribution();
        boolean isHasAttribution = ConfigurationList.checkAttribution(attribution);

        if (isHasAttribution) {
            List<AttributionList> attributionList = attribution.getList();
            if (attributionList.size() > 0) {
            attType = attributionList.get(0).getType().toLowerCase(Locale.ROOT);
            }
        }
        return attType;
    }

    /**
     * Only CN builds request the OAID. On success the callback sets isOaidCallBack and replays any
     * deferred attribution or ads init, passing null so that the stored context and Activity are
     * used again.
     */
    private void initOaid() {
        if (ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKOaid.instance().initOAID(new InitOaidResult() {
                @Override
                public void onOaIdSuccess() {
                    isOaidCallBack = true;
                    if (isDelayInitAtt) {
                        initAttribution(null);
                    }
                    if (isDelayInitAds) {
                        initAds(null);
                    }
                }
            });
        }
    }

    /**
     * A null context keeps the last stored one; the OAID replay relies on this. In a CN build with
     * no OAID yet, the call only raises isDelayInitAtt and returns. Entries are tried in list
     * order, and isInitAtt turns true as soon as any provider starts, so a list with both af and
     * dk starts both in one call while later calls do nothing.
     */
    public void initAttribution(Context app) {

        if (isInitAtt) {
            Util_Loggers.LogE("Attribution has already been initialized, so it will not be executed a second time.");
            return;
        }

        if (app != null) {
            mContext = app;
        }
        if (!isOaidCallBack && ConfigurationList.getJsonRootBean().isCn()) {
            isDelayInitAtt = true;
            return;
        }

        Attribution attribution = ConfigurationList.getJsonRootBean().getAttribution();
        boolean isHasAttribution = ConfigurationList.checkAttribution(attribution);

        if (isHasAttribution) {
            List<AttributionList> attributionList = attribution.getList();
            for (int i = 0; i < attributionList.size(); i++) {
                String type = attributionList.get(i).getType().toLowerCase(Locale.ROOT);
                // The type is lower-cased before matching. af and adjust need an app key and an
                // isGp build as well as their SDK check, dk needs a domain instead of a key, and
                // tt needs only the key and its SDK check.
                switch (type) {
                    case "af":
                        if (!TextUtils.isEmpty(attributionList.get(i).getAppKey())) {
                            if (QQSDKAttribution.instance().checkAfAttribution() &&
                                    ConfigurationList.getJsonRootBean().isGp()) {
                                QQSDKAttribution.instance().initAfAttribution(mContext, attributionList.get(i).getAppKey().trim(),mAttributionResult);
                                // Firebase and Facebook are started only together with AF.
                                QQSDKAttribution.instance().initFirebase();
                                QQSDKAttribution.instance().initFacebook();
                                isAfInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE("AF attribution SDK not integrated, please check integration.");
                            }
                        } else {
                            Util_Loggers.LogE("AF configuration parameters are incorrect, please check and reconfigure before initialization.");
                        }
                        break;
                    case "dk":
                        if (!TextUtils.isEmpty(attributionList.get(i).getDkDomain())) {
                            if (QQSDKAttribution.instance().checkDkAttribution()) {
                                QQSDKAttribution.instance().initDkAttribution(mContext, attributionList.get(i).getDkDomain().trim(),mAttributionResult);
                                isDkInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE("Dk attribution SDK not integrated, please check integration.");
                            }
                        } else {
                            Util_Loggers.LogE("Dk configuration parameters are incorrect, please check and reconfigure before initialization.");
                        }
                        break;
                    case "adjust":
                        if (!TextUtils.isEmpty(attributionList.get(i).getAppKey())) {
                            if (QQSDKAttribution.instance().checkAdjustAttribution() &&
                                    ConfigurationList.getJsonRootBean().isGp()) {
                                QQSDKAttribution.instance().initAdjustAttribution(mContext, attributionList.get(i).getAppKey().trim(), mAttributionResult);
                                isAdjustInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE("Adjust attribution SDK not integrated, please check integration.");
                            }
                        } else {
                            Util_Loggers.LogE("Adjust configuration parameters are incorrect, please check and reconfigure before initialization.");
                        }
                        break;
                    case "tt":
                        if (!TextUtils.isEmpty(attributionList.get(i).getAppKey())) {
                            if (QQSDKAttribution.instance().checkTTAttribution()) {
                                QQSDKAttribution.instance().initTTAttribution(mContext, attributionList.get(i).getAppKey().trim(), mAttributionResult);
                                isTTInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE("TT attribution SDK not integrated, please check integration.");
                            }
                        } else {
                            Util_Loggers.LogE("TT configuration parameters are incorrect, please check and reconfigure before initialization.");
                        }
                        break;
                    default:
                        Util_Loggers.LogE("Attribution configuration parameters are incorrect" + type);
                }

            }
        } else {
            Util_Loggers.LogE("Attribution configuration not integrated, will not initialize.");
        }
    }

    /**
     * The callback is stored before delegating, so it goes to whichever provider starts and is
     * still in place for a replay after the OAID arrives.
     */
    public void initAttribution(Context app, initAttributionResult attResultCallBack) {
        mAttributionResult = attResultCallBack;
        initAttribution(app);
    }

    /**
     * Only AF and Dk have a start step here; the flags for the other providers are not read.
     */
    public void startAttribution(Activity ac) {
        if (!isInitAtt){
            Util_Loggers.LogE("Attribution not initialized, please call attribution initialization first and then activate at the appropriate time.");
            return;
        }

        if (isAfInit) {
            QQSDKAttribution.instance().startAfAttribution(ac);
        }

        if (isDkInit) {
            QQSDKAttribution.instance().startDkAttribution(ac);
        }

    }

    /**
     * The listener is stored before delegating, so both the already-initialized branch and
     * QQSDKAds.init can report to it.
     */
    public void initAds(Activity ac, InitAdsResult adsResult) {
        mInitAdsResult = adsResult;
        initAds(ac);
    }

    /**
     * @param ac is must activity
     */
    public void initAds(Activity ac) {

        // A null Activity keeps the previous reference; the OAID replay depends on this.
        if (ac != null) {
            mRefAct = new WeakReference<>(ac);
        }

        // A repeated call reports success again to the stored listener instead of initializing a
        // second time.
        if (isInitAds) {
            if (mInitAdsResult != null) {
                mInitAdsResult.initAdResult(true);
            }
            Util_Loggers.LogE("Ads already initialized, will not execute a second time");
            return;
        }

        // CN builds without the OAID defer here, and onOaIdSuccess calls initAds again.
        if (!isOaidCallBack && ConfigurationList.getJsonRootBean().isCn()) {
            isDelayInitAds = true;
            return;
        }

        // When ABTest has a value for sdk_cfg_ads_list and it parses to at least one AdsList
        // entry, that list replaces the locally configured list before an entry is selected.
        String adsList = getRemoteValue("sdk_cfg_ads_list");
        if (instance().checkReady(adsList)) {
            if (adsList != "[]") {
                Gson gson = new Gson();
                Type type = new TypeToken<List<AdsList>>() {
                }.getType();
                List<AdsList> testlist = gson.fromJson(adsList, type);
                if (testlist.size() > 0) {
                    ConfigurationList.getJsonRootBean().getAds().setList(testlist);
                }
            }
        }

        Ads ads = ConfigurationList.getJsonRootBean().getAds();

        // Everything below requires ads to be present and enabled.
        boolean isHasAds = ads != null && ads.getIsEnable();

        if (isHasAds) {
            AdsList mAdsList = new AdsList();

            String abName = ads.getAbName();
            // Keys are lower-cased types, so a later entry with the same type replaces an earlier
            // one in the map. When the loop ends, mAdsList holds the last list entry.
            Map<String, AdsList> adsListMap = new HashMap<>();
            for (int i = 0; i < ads.getList().size(); i++) {
                mAdsList = ads.getList().get(i);
                adsListMap.put(mAdsList.getType().toLowerCase(Locale.ROOT), mAdsList);
            }

            // With a gromore entry, the AB group chooses the network: group b takes the sigmob
            // entry and any other value, including the default a, takes gromore. Without gromore
            // and with the channel switch on, the first entry whose channel equals the app's
            // channel name is taken; if none matches, the last entry from the loop above stays
            // selected. With the switch off, the first entry is taken.
            if (adsListMap.containsKey("gromore")) {
                CommonConstants.ABNums abValue = QQSDKAds.instance().getAdsAB(abName, CommonConstants.ABNums.a);
                if (abValue == CommonConstants.ABNums.b) {
                    mAdsList = adsListMap.get("sigmob");
                }else{
                    mAdsList = adsListMap.get("gromore");
                }
            } else {
                if (ToolsUtil.getChannelOpen()) {
                    for (AdsList adsList1 : ads.getList()) {
                        if (adsList1.getChannel().equals(ToolsUtil.getChannelName())) {
                            mAdsList = adsList1;
                            break;
                        }
                    }
                } else {
                    mAdsList = ads.getList().get(0);
                }
            }

            boolean isHasAdsList = ConfigurationList.checkAds(mAdsList);
            if (isHasAdsList) {
                // The auto-load switches are given to QQSDKAds before its init. isInitAds is set
                // only after init has been called, so if checkAds fails, initAds can be called
                // again.
                Map<String, Object> setAdsDfLoad = new HashMap<>();
                setAdsDfLoad.put("isRvAutoLoaded", ads.isRvAutoLoaded());
                setAdsDfLoad.put("isInAutoLoaded", ads.isInAutoLoaded());
                setAdsDfLoad.put("isSpAutoLoaded", ads.isSpAutoLoaded());
                setAdsDfLoad.put("interLoadType", ads.getInterLoadType());
                QQSDKAds.instance().setAdsDefaultLoaded(setAdsDfLoad);

                if (mInitAdsResult != null) {
                    QQSDKAds.instance().init(mRefAct.get(), mInitAdsResult);
                } else {
                    QQSDKAds.instance().init(mRefAct.get());
                }

                isInitAds = true;
                QQSDKAds.instance().setInitAds(true);

            } else {
                Util_Loggers.LogE("Configuration read exception, please check configuration file.");
            }
        } else {
            Util_Loggers.LogE("Ad configuration not integrated, will not initialize.");
        }
    }

    /**
     * Forwards the level as text to the Unity side through AdsCallbackCenter.
     */
    public void setUnityLogLevel(int level) {
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.SetLogLevel.toString(),
                String.valueOf(level));
    }

    /**
     * Receives the product id from the original call, together with the mapped result code and the
     * reason.
     */
    public interface PurchaseVerificationListener {
        void onPurchaseVerificationResult(String productId ,int code, String reason);

    }

    private PurchaseVerificationListener purchaseVerificationListener;

    public void setPurchaseVerificationListener(PurchaseVerificationListener listener) {
        this.purchaseVerificationListener = listener;
    }

    /**
     * Elapsed-realtime of the most recent purchaseVerification call, read through getRequestTime.
     */
    private static long requestTime = 0L;


    public static long getRequestTime() {
        return requestTime;
    }

    /**
     * Builds the request JSON, logs it as an analytics task event wrapped in a one-element array,
     * and sends it through IAPVerifyInternalManager. The token goes through
     * ToolsUtil.stringEncode, and userId and original_user_id are both set to user_id only when it
     * is non-empty. A JSONException is reported as an IAP error event and then rethrown unchecked,
     * so no request is sent.
     */
    public void purchaseVerification(String product_id, String token, int order_type,String app_remark, String user_id) {
        Util_Loggers.LogE("product_id===" + product_id + "，token" + token + "，order_type" + order_type);
        requestTime = ToolsUtil.getElapsedRealtime();
        JSONObject params = new JSONObject();
        try {
            params.put("productId", product_id);
            params.put("packageName", ToolsUtil.getPackageName());
            params.put("token", ToolsUtil.stringEncode(token));
            params.put("attributionType", getDefaultAttributionType());
            params.put("attributionId", QQSDKAttribution.instance().getAttributionId());
            params.put("afAttribution", QQSDKAttribution.instance().getAfConversionData());
            params.put("orderType", order_type);
            params.put("distinctId", QQSDKAnalytics.instance().getDistinctId());
            params.put("appVersion", ToolsUtil.getVersionName());
            params.put("appRemark", app_remark);
            params.put("androidId", ToolsUtil.getAndroidId());
            params.put("imei", ToolsUtil.getIMEI());
            params.put("uploadType", AdsCallbackCenter.isUnity() ? "UNITY" : "NATIVE");
            if (!TextUtils.isEmpty(user_id)) {
                params.put("userId", user_id);
                params.put("original_user_id", user_id);
            }
        } catch (JSONException e) {
            IAPVerifyInternalManager.reportIapErrorEvent(params, e.getMessage());
            throw new RuntimeException(e);
        }
        Util_Loggers.LogE("purchaseVerification params===" + params.toString());
        JSONArray params2 = new JSONArray();
        params2.put(params);
        QQSDKAnalytics.instance().logTaskEvent("purchaseVerification", params2.toString());
        IAPVerifyInternalManager
                .getInstance()
                .requestIAP(params, new IAPVerifyInternalManager.PurchaseResultCallback() {
            @Override
            public void onResult(boolean result, int code, String reason) {
                // The listener field is read when the result arrives, so the listener set at that
                // moment gets the result, and a cleared listener means the result is dropped.
                PurchaseVerificationListener purchaseVerifyListener = purchaseVerificationListener;
                if (purchaseVerifyListener == null) {
                    return;
                }

                // Maps the boolean outcome to the listener code: true gives 1 and false gives -2;
                // the numeric code from the manager is not passed on.
                int callbackResultCode = result ? 1 : -2;
                String callbackMessage = reason;
                purchaseVerifyListener.onPurchaseVerificationResult(product_id, callbackResultCode, callbackMessage);
            }
        });
    }

    /**
     * Uses the same ABTest setter that init uses for its own result callback, so the two calls
     * compete for it.
     */
    public void setInitNewABResult(HttpConfigManager.InitAbTestResult result) {
        if (ABTest.instance() != null) {
            ABTest.instance().setInitAbTestResult(result);
        }
    }

    /**
     * AB values and GrowthBook details come from ABFacade, while the remote config values further
     * below come from ABTest.
     */
    public String getAB(String abName) {
        return ABFacade.INSTANCE.getString(abName);
    }

    public String getABDecisionJson(String key) {
        return ABFacade.INSTANCE.getDecisionJson(key);
    }

    public String getGrowthBookDetailJson(String featureKey) {
        return ABFacade.INSTANCE.getGrowthBookDetailJson(featureKey);
    }

    public String getGrowthBookFeatureDebugJson(String featureKey) {
        return ABFacade.INSTANCE.getGrowthBookFeatureDebugJson(featureKey);
    }

    public String getRemoteValue(String key) {
        return ABTest.instance().getRemoteConfigValue(key);
    }

    /**
     * The arguments are swapped when passed to ABTest: abName first, then key.
     */
    public String getRemoteConfigValueWithAB(String key, String abName) {
        return ABTest.instance().getRemoteConfigValueWithAB(abName, key);
    }

    public boolean checkReady(String str) {
        return ABTest.instance().checkReady(str);
    }


    /**
     * Converts the text to an ABNums constant by exact name. Empty text gives noset; an unknown
     * name is logged and also gives noset. For example, "b" gives ABNums.b.
     */
    public void changeAbResult(String abName, String abValue) {
        CommonConstants.ABNums nums = CommonConstants.ABNums.noset;
        try {
            if (!TextUtils.isEmpty(abValue)) {
                nums = CommonConstants.ABNums.valueOf(abValue);
            }
        } catch (Exception ignored) {
            Util_Loggers.LogE("Invalid AB value: " + abValue);
        }
        changeAbResult(abName, nums);
    }

    public void changeAbResult(String abName, CommonConstants.ABNums nums) {
        ABTest.instance().changeAbResult(abName, nums);
    }

    /**
     * Copies the map, so later changes to the caller's map do not reach the stored attributes;
     * null clears them.
     */
    public void setAttributions(Map<String, GBValue> attributes) {
        if (attributes == null) {
            mAttributes = new HashMap<>();
            return;
        }
        mAttributes = new HashMap<>(attributes);
    }

    /**
     * Converts plain values to GrowthBook types: GBValue kept as is, String to GBString, Boolean
     * to GBBoolean, Integer, Long, Float and Double to GBNumber as a double, nulls dropped, and
     * anything else to its String.valueOf text. Example: {level: 5, vip: true} becomes GBNumber
     * 5.0 and GBBoolean true.
     */
    public void setAttributionsRaw(Map<String, Object> attributes) {
        if (attributes == null) {
            mAttributes = new HashMap<>();
            return;
        }
        Map<String, GBValue> gbAttributes = new HashMap<>();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof GBValue) {
                gbAttributes.put(key, (GBValue) value);
                continue;
            }
            if (value instanceof String) {
                gbAttributes.put(key, new GBString((String) value));
                continue;
            }
            if (value instanceof Boolean) {
                gbAttributes.put(key, new GBBoolean((Boolean) value));
                continue;
            }
            if (value instanceof Integer) {
                gbAttributes.put(key, new GBNumber(((Integer) value).doubleValue()));
                continue;
            }
            if (value instanceof Long) {
                gbAttributes.put(key, new GBNumber(((Long) value).doubleValue()));
                continue;
            }
            if (value instanceof Float) {
                gbAttributes.put(key, new GBNumber(((Float) value).doubleValue()));
                continue;
            }
            if (value instanceof Double) {
                gbAttributes.put(key, new GBNumber((Double) value));
                continue;
            }
            gbAttributes.put(key, new GBString(String.valueOf(value)));
        }
        mAttributes = gbAttributes;
    }

    /**
     * Null or empty input reports a failed update_attributes result without calling GrowthBook;
     * otherwise the result comes from ABFacade's callback.
     */
    public void updateAttributes(Map<String, GBValue> attributes) {
        if (attributes == null || attributes.isEmpty()) {
            Util_Loggers.LogE("GrowthBook updateAttributes skip: empty input");
            notifyGrowthBookResult(false, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
            return;
        }

        ABFacade.INSTANCE.updateAttributesGb(attributes, new GrowthBookManager.RefreshCacheCallback() {
            @Override
            public void onResult(boolean success) {
                notifyGrowthBookResult(success, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
            }
        });
    }

    /**
     * Invalid entries are removed first; if none remain, a failure is reported instead of sending
     * an update.
     */
    public void updateAttributesRaw(Map<String, Object> attributes) {
        Map<String, Object> sanitizedAttributes = sanitizeGrowthBookAttributes(attributes);
        if (sanitizedAttributes.isEmpty()) {
            Util_Loggers.LogE("GrowthBook updateAttributesRaw skip: no valid attributes");
            notifyGrowthBookResult(false, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
            return;
        }
        ABFacade.INSTANCE.updateAttributes(sanitizedAttributes, new GrowthBookManager.RefreshCacheCallback() {
            @Override
            public void onResult(boolean success) {
                notifyGrowthBookResult(success, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
            }
        });
    }

    /**
     * Each top-level JSON key becomes an attribute with its parsed value. For example,
     * {"age":30,"name":""} gives age 30 and an empty name, which sanitizing then drops. Any parse
     * error reports a failure.
     */
    public void updateAttributesJson(String json) {
        if (TextUtils.isEmpty(json)) {
            Util_Loggers.LogE("GrowthBook updateAttributesJson skip: empty json");
            notifyGrowthBookResult(false, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, Object> attributes = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, jsonObject.opt(key));
            }
            updateAttributesRaw(attributes);
        } catch (Throwable throwable) {
            Util_Loggers.LogE("updateAttributesJson parse error: " + throwable.getMessage());
            notifyGrowthBookResult(false, GB_CALLBACK_SOURCE_UPDATE_ATTRIBUTES, null);
        }
    }

    /**
     * Drops entries whose key is blank or whose value is null, JSONObject.NULL or a blank string,
     * where whitespace-only counts as blank. Example: {" ":1, "a":"  ", "b":2} keeps only b and
     * logs total=3 valid=1 invalid=2. Kept keys and values are not trimmed.
     */
    private Map<String, Object> sanitizeGrowthBookAttributes(Map<String, Object> attributes) {
        Map<String, Object> validAttributes = new HashMap<>();
        if (attributes == null || attributes.isEmpty()) {
            return validAttributes;
        }

        int invalidCount = 0;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            boolean invalidKey = TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim());
            boolean invalidValue = value == null
                    || value == JSONObject.NULL
                    || (value instanceof String && TextUtils.isEmpty(((String) value).trim()));

            if (invalidKey || invalidValue) {
                invalidCount++;
                continue;
            }
            validAttributes.put(key, value);
        }

        if (invalidCount > 0) {
            Util_Loggers.LogE("GrowthBook updateAttributesRaw filtered invalid attrs, total="
                    + attributes.size() + " valid=" + validAttributes.size() + " invalid=" + invalidCount);
        }
        return validAttributes;
    }

    /**
     * Uses the listener registered through setGrowthBookRefreshCacheResultListener.
     */
    public void refreshGrowthBookCache() {
        refreshGrowthBookCache(null);
    }

    /**
     * The listener is chosen when the refresh starts, so changing the registered listener later
     * does not redirect this result.
     */
    public void refreshGrowthBookCache(GrowthBookRefreshCacheResult resultListener) {
        final GrowthBookRefreshCacheResult targetListener =
                resultListener == null ? mGrowthBookRefreshCacheResult : resultListener;
        ABFacade.INSTANCE.refreshGrowthBookCache(new GrowthBookManager.RefreshCacheCallback() {
            @Override
            public void onResult(boolean success) {
                notifyGrowthBookResult(success, GB_CALLBACK_SOURCE_REFRESH_CACHE, targetListener);
            }
        });
    }

    /**
     * Sends a result to up to three receivers in order: the refresh listener (the one given, or
     * else the registered one), the operation listener with the source, and the Unity/Cocos
     * message. Each call is wrapped, so a listener that throws does not stop the others.
     */
    private void notifyGrowthBookResult(boolean success, String source, GrowthBookRefreshCacheResult resultListener) {
        GrowthBookRefreshCacheResult targetListener =
                resultListener == null ? mGrowthBookRefreshCacheResult : resultListener;
        if (targetListener != null) {
            try {
                targetListener.onResult(success);
            } catch (Throwable throwable) {
                Util_Loggers.LogE("growthbook callback(native) error source=" + source + " msg=" + throwable.getMessage());
            }
        }
        if (mGrowthBookOperationResult != null) {
            try {
                mGrowthBookOperationResult.onResult(success, source);
            } catch (Throwable throwable) {
                Util_Loggers.LogE("growthbook callback(detail) error source=" + source + " msg=" + throwable.getMessage());
            }
        }
        notifyGrowthBookRefreshUnity(success, source);
    }

    /**
     * Sends JSON such as {"success":true,"source":"initialize"} under GROWTHBOOK_REFRESH_CACHE,
     * only when the host is Unity or Cocos.
     */
    private void notifyGrowthBookRefreshUnity(boolean success, String source) {
        if (!AdsCallbackCenter.isUnity() && !AdsCallbackCenter.isCocos()) {
            return;
        }
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("success", success);
            resultJson.put("source", source);
            AdsCallbackCenter.sendMessageComm(
                    GB_REFRESH_CACHE_CALLBACK_KEY,
                    resultJson.toString()
            );
        } catch (Throwable throwable) {
            Util_Loggers.LogE("growthbook callback(unity) error source=" + source + " msg=" + throwable.getMessage());
        }
    }

    public boolean isGrowthBookReady() {
        return ABFacade.INSTANCE.isGrowthBookReady();
    }

    public void setEncryptionKey(String encryptionKey) {
        ABFacade.INSTANCE.setEncryptionKey(encryptionKey);
    }

    /**
     * Stores the choice so that a later init applies it again, and sets it on ABFacade now;
     * isStickyBucketEnabled reads ABFacade, not this field.
     */
    public void setStickyBucketEnabled(boolean enabled) {
        this.stickyBucketEnabled = enabled;
        ABFacade.INSTANCE.setStickyBucketEnabled(enabled);
    }

    public boolean isStickyBucketEnabled() {
        return ABFacade.INSTANCE.isStickyBucketEnabled();
    }

    private GrowthBookRefreshCacheResult mGrowthBookRefreshCacheResult;
    private GrowthBookOperationResult mGrowthBookOperationResult;

    /**
     * Receives refresh results, and also every other GrowthBook result, because
     * notifyGrowthBookResult falls back to the registered listener when none is given.
     */
    public interface GrowthBookRefreshCacheResult {
        void onResult(boolean success);
    }

    public void setGrowthBookRefreshCacheResultListener(GrowthBookRefreshCacheResult listener) {
        mGrowthBookRefreshCacheResult = listener;
    }

    /**
     * Also receives the source label, so one listener can tell initialize, update_attributes and
     * refresh_cache apart.
     */
    public interface GrowthBookOperationResult {
        void onResult(boolean success, String source);
    }

    public void setGrowthBookOperationResultListener(GrowthBookOperationResult listener) {
        mGrowthBookOperationResult = listener;
    }

    /**
     * Turns on Cocos callbacks in AdsCallbackCenter.
     */
    public void startCoCosCallback() {
        AdsCallbackCenter.setCocosCallBackOpen(true);
    }
}
