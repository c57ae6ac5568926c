/*
 * Starts several ad mediation SDKs behind one IInitAd entry point and picks which of them to start
 * from a remote or built-in strategy config. setInitResult runs first: getConfigForInitialAds
 * fills initStrategies, allowedTiers and mInitPolymerization, then an IInitAd instance is created
 * for each selected aggregator and given a success callback. initAds then runs the EU consent
 * flow, and each of its outcomes calls initAdSdk, which starts each selected aggregator once and
 * overwrites its placement IDs from the strategy engine. The caller's InitResult fires once, on
 * the first aggregator success. Most state is static and shared by every instance.
 */
package com.qq.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.ads.floor.AggregationFloorLogger;
import com.qq.ads.floor.SdkConfigPlacementSnapshot;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.ads.topon.ToponInitAdsImpl;
import com.qq.control.Interface.IInitAd;
import com.qq.control.Interface.InitResult;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.internal.Util_DeviceInfo;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;
import com.qq.tools.strategy.AdStrategyConfig;
import com.qq.tools.strategy.AdStrategyConfigParser;
import com.qq.tools.strategy.AdStrategyEngine;
import com.qq.tools.strategy.StrategyConditions;
import com.brilano.sdk.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合初始化类，实现了初始化接口IInitAd，用于同时初始化多个广告聚合平台SDK。
 * 包括Max、Admob和Topon广告平台的初始化。
 */
public class AllInitAdsImpl implements IInitAd {

    public static AllInitAdsImpl instance;

    // 定义了三个广告平台接口的实例
    static IInitAd iInitAdMax;

    /**
     * Created lazily by initResultSet only when admob is among the selected aggregators, so it
     * stays null otherwise and initializeAggregator then skips the SDK call.
     */
    static IInitAd iInitAdAdmob;

    static IInitAd iInitAdTopon;

    /**
     * The caller's callback, set by setInitResult and fired by markAggregatorInitialized when the
     * first aggregator succeeds.
     */
    private InitResult mInitResult;

    // 已发起初始化的聚合平台列表
    public static List<String> initializedAggregators = new ArrayList<>();

    // 已成功初始化的聚合平台列表
    private List<String> successfullyInitializedAggregators = new ArrayList<>();

    // 是否已经触发了主回调
    private boolean hasTriggeredMainCallback = false;

    /**
     * 获取已发起初始化的聚合平台列表
     */
    public static List<String> getInitializedAggregators() {
        // Returns the live static list, not a copy. It holds the lowercase names that
        // initializeAggregator adds when it starts an init, and initializeAggregator also uses it
        // to avoid starting the same aggregator twice.
        return initializedAggregators;
    }

    /**
     * 判断某个聚合平台是否已进入可请求广告状态；topon 始终允许，未知类型不允许。
     */
    public static boolean isAggregatorReadyForRequest(String aggregate) {
        // Reads the current init flags of the Max and Admob singletons at call time. Topon needs
        // no flag and is always reported as ready.
        return isAggregatorReadyForRequest(aggregate,
                MaxInitAdsImpl.instance().isInitialized(),
                AdmobInitAdsImpl.instance().isInitialized());
    }

    /**
     * Trims and lowercases the name with Locale.ROOT, so " MAX " is treated as max. For example,
     * ("Admob", true, false) returns false, and null or an unknown name also returns false.
     */
    static boolean isAggregatorReadyForRequest(String aggregate,
            boolean maxInitialized,
            boolean admobInitialized) {
        if (aggregate == null) {
            return false;
        }
        String p = aggregate.trim().toLowerCase(Locale.ROOT);
        switch (p) {
            case "topon":
                return true;
            case "max":
                return maxInitialized;
            case "admob":
                return admobInitialized;
            default:
                return false;
        }
    }

    // 细粒度广告策略配置
    static private AdStrategyConfig config;

    /**
     * Shared engine used for request orders and channel levels. setConfig is static, so the config
     * is set at class level rather than on this instance.
     */
    static public AdStrategyEngine engine = new AdStrategyEngine();

    /**
     * Stays empty until getConfigForInitialAds picks the top-priority aggregator.
     */
    static private String mInitPolymerization = "";

    // 可用渠道等级
    private static List<Integer> allowedTiers = new ArrayList<>();

    // 各聚合平台初始化开始时间，用于上报初始化耗时
    private static Map<String, Long> initStartTimeMap = new HashMap<>();

    /**
     * 获取当前选中的聚合平台
     */
    public static String getmInitPolymerization() {
        return mInitPolymerization;
    }

    /**
     * 获取允许的渠道等级列表
     * 
     * @return 允许的渠道等级列表
     */
    public static List<Integer> getAllowedTiers() {
        // Returns the list last produced by the engine for the reward ad type.
        // getConfigForInitialAds replaces it as a whole object rather than editing it.
        return allowedTiers;
    }

    /**
     * 最近一次成功解析后的细粒度配置 JSON（与校验时用于 engine/config 的字符串一致）。
     */
    private static volatile String sFineGrainedConfigJson = "";

    /**
     * 获取最近一次成功解析后的细粒度广告请求顺序配置 JSON（{@code ad_strategies} 根对象）。
     *
     * @return JSON 字符串；未解析成功或解析失败时可能为空字符串
     */
    public static String getFineGrainedConfigJson() {
        // Volatile so other threads see the latest value. It stays empty until
        // getConfigForInitialAds has run.
        return sFineGrainedConfigJson;
    }

    /**
     * 广告收益监听器接口，用于接收广告收益回调
     */
    public interface AdRevenueListener {
        void onAdRevenue(ATAdInfo adInfo);
    }

    // 广告收益监听器
    public AdRevenueListener mAdRevenueListener;

    /**
     * 设置广告收益监听器
     */
    public void setAdRevenueListener(AdRevenueListener listener) {
        this.mAdRevenueListener = listener;
    }

    /**
     * 获取广告收益监听器
     */
    public AdRevenueListener getAdRevenueListener() {
        return mAdRevenueListener;
    }

    /** 初始化阶段用于合并服务端返回的 Max/TopOn/Admob 聚合顺序。 */
    private static final String[] INIT_MERGE_AD_TYPES = {
            "reward", "inter", "native", "banner", "splash"
    };

    /**
     * Appends each normalized, non-empty source entry that target does not already hold, keeping
     * first-seen order. For example, target [max] and source [TopOn, MAX, ""] give [max, topon]. A
     * null list or an empty source leaves target unchanged.
     */
    private static void mergeInitStrategies(List<String> target, List<String> source) {
        if (target == null || source == null || source.isEmpty()) {
            return;
        }
        for (String item : source) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String normalized = normalizeAggregator(item);
            if (TextUtils.isEmpty(normalized)) {
                continue;
            }
            if (!target.contains(normalized)) {
                target.add(normalized);
            }
        }
    }

    /**
     * Maps the three known names case-insensitively to their lowercase form. Any other name is
     * only lowercased with Locale.ROOT, which avoids locale-specific case rules. Such names pass
     * through and are later ignored by the switch statements.
     */
    private static String normalizeAggregator(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        if ("topon".equalsIgnoreCase(type)) {
            return "topon";
        }
        if ("max".equalsIgnoreCase(type)) {
            return "max";
        }
        if ("admob".equalsIgnoreCase(type)) {
            return "admob";
        }
        return type.toLowerCase(Locale.ROOT);
    }

    /**
     * 获取初始化广告所需的配置信息
     */
    private void getConfigForInitialAds() {
        // The remote value is used only if checkReady accepts it; otherwise the built-in default
        // below applies.
        String mMultiConfigAggregateAndFineGrained = QQSDKInit.instance()
                .getRemoteValue("rm_sdk_multi_aggregation_and_fine_grained");
        String configStr = mMultiConfigAggregateAndFineGrained;
        boolean isReady = QQSDKInit.instance().checkReady(mMultiConfigAggregateAndFineGrained);

        // Built-in strategy covering the reward and inter types, with aggregator preference Max,
        // TopOn, Admob and channel levels 1 to 3. The same string is also the fallback passed to
        // the parser.
        String defaultStr = "{\n" +
                "  \"ad_strategies\": [\n" +
                "   {\n" +
                "      \"ad_type\": [\"reward\",\"inter\"],\n" +
                "      \"conditions\": {\n" +
                "        \"memory\": [\"[0-28)\"],\n" +
                "        \"region\": [\"\"],\n" +
                "        \"channel\": [\"\"],\n" +
                "        \"app_version\": [\"\"],\n" +
                "        \"sdk_version\": [\"\"]\n" +
                "      },\n" +
                "      \"strategy\": {\n" +
                "        \"preferred_aggregator\": [\"Max\",\"TopOn\",\"Admob\"],\n" +
                "        \"ad_channels_level\": [1,2,3]\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "} ";
        if (isReady) {
            AggregationFloorLogger.log("config",
                    "key=SDK_MULTI_AGGREGATION_AND_FINE_GRAINED,"
                            + " multiConfig=" + mMultiConfigAggregateAndFineGrained
                            + ", defaultConfig=" + configStr);
        } else {
            // 云端配置不可用时使用默认配置
            configStr = defaultStr;
        }

        // DeviceInfo must be set before the engine is queried, because every getRequestOrder call
        // below reads DeviceInfo.get(). The A/B flag defaults to true when it has not been stored.
        StrategyConditions.DeviceInfo.init(StrategyConditions.DeviceInfo.create(
                Util_DeviceInfo.getDeviceMemoryInGB(),
                ToolsUtil.getSystemCountry(),
                QQSDKAttribution.instance().getAttributionData(),
                ToolsUtil.getVersionName(),
                QQSDKAnalytics.instance().getSdkVersion(),
                Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true)));
        // The parsed config and its effectiveJson are stored together, so getFineGrainedConfigJson
        // returns the JSON behind the active config.
        AdStrategyConfigParser.Result configResult = AdStrategyConfigParser.parseOrFallback(configStr, defaultStr);
        config = configResult.config;
        sFineGrainedConfigJson = configResult.effectiveJson;
        AdStrategyEngine.setConfig(config);

        // 根据配置确定允许初始化的聚合平台
        List<String> initStrategies = new ArrayList<>();
        // Merges the request orders of all five ad types into one ordered set. For example, reward
        // [max, topon] and banner [admob, max] give [max, topon, admob].
        for (String adType : INIT_MERGE_AD_TYPES) {
            List<String> order = engine.getRequestOrder(adType, StrategyConditions.DeviceInfo.get());
            AggregationFloorLogger.log("config",
                    "action=initialRequestOrder, adType=" + adType + ", requestOrder=" + order);
            mergeInitStrategies(initStrategies, order);
        }
        // If no ad type produced an order, reward is queried once more and logged under its own
        // action name.
        if (initStrategies.isEmpty()) {
            List<String> order = engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
            AggregationFloorLogger.log("config",
                    "action=initialRequestOrderFallback, adType=reward, requestOrder=" + order);
            mergeInitStrategies(initStrategies, order);
        }
        // Last resort when the engine returns nothing: start all three aggregators.
        if (initStrategies.isEmpty()) {
            initStrategies.add("max");
            initStrategies.add("topon");
            initStrategies.add("admob");
            AggregationFloorLogger.log("config",
                    "action=initialRequestOrderDefault, requestOrder=" + initStrategies);
        }
        // Channel levels come from the reward rule only.
        allowedTiers = engine.getAllowedChannelLevels("reward", StrategyConditions.DeviceInfo.get());

        // The static list is replaced only after it is fully built, so readers never see a partly
        // filled list.
        AllInitAdsImpl.initStrategies = initStrategies;
        mInitPolymerization = getTopPriorityAggregator(initStrategies);
        AggregationFloorLogger.log("config",
                "action=initialStrategies, initStrategies=" + initStrategies
                        + ", initPolymerization=" + mInitPolymerization);
    }

    // 待初始化的聚合平台列表
    public static List<String> initStrategies = new ArrayList<>();

    /**
     * 根据优先级获取当前选中的聚合平台（topon > max > admob）
     */
    private static String getTopPriorityAggregator(List<String> strategies) {

        // topon优先级最高
        for (String item : strategies) {
            // Priority does not depend on list order: [max, admob, topon] gives topon, and [admob,
            // max] gives max. If none of the three is present, the type of the first configured ad
            // entry is returned.
            if ("topon".equalsIgnoreCase(item)) {
                return "topon";
            }
        }

        // max优先级次之
        for (String item : strategies) {
            if ("max".equalsIgnoreCase(item)) {
                return "max";
            }
        }

        // admob优先级最低
        for (String item : strategies) {
            if ("admob".equalsIgnoreCase(item)) {
                return "admob";
            }
        }

        // 都没有时，取广告配置列表中的第一个
        return ConfigurationList.getJsonRootBean().getAds().getList().get(0).getType();
    }

    /**
     * 单个聚合平台初始化逻辑
     */
    private static void initializeAggregator(String aggregate, Activity activity, String adn_app_id) {
        // Entries from initStrategies are already lowercase through normalizeAggregator, so this
        // raw contains check matches the names the switch adds.
        if (initializedAggregators.contains(aggregate)) {
            return;
        }
        // Records the start time before the SDK call, so the duration reported by
        // reportInitDuration includes the call itself.
        initStartTimeMap.put(aggregate, ToolsUtil.getCurrentTimeMillis());
        Util_Loggers.LogE(aggregate + " start init and current time is: " + initStartTimeMap.get(aggregate));
        // An unknown name hits the default branch: nothing is started or recorded, and
        // replacePlacementIfNeeded returns early for it.
        switch (aggregate.toLowerCase(Locale.ROOT)) {
            case "max":
                if (iInitAdMax != null) {
                    iInitAdMax.initAds(activity, adn_app_id);
                }
                // The aggregator is marked as started even when its instance is null.
                initializedAggregators.add("max");
                break;
            case "admob":
                if (iInitAdAdmob != null) {
                    iInitAdAdmob.initAds(activity, adn_app_id);
                }
                initializedAggregators.add("admob");
                break;
            case "topon":
                if (iInitAdTopon != null) {
                    iInitAdTopon.initAds(activity, adn_app_id);
                }
                initializedAggregators.add("topon");
                break;
            default:
                break;
        }
        // Runs after the init call and rewrites the shared AdsList IDs in place.
        replacePlacementIfNeeded(aggregate);
    }

    /**
     * Starts every aggregator in initStrategies, or all three when the list is empty. The guard in
     * initializeAggregator makes repeated calls harmless.
     */
    private void initAdSdk(Activity activity, String adn_app_id) {
        if (initStrategies != null && !initStrategies.isEmpty()) {
            for (String aggregate : initStrategies) {
                initializeAggregator(aggregate, activity, adn_app_id);
            }
        } else {
            // 未指定时默认全部初始化
            initializeAggregator("max", activity, adn_app_id);
            initializeAggregator("topon", activity, adn_app_id);
            initializeAggregator("admob", activity, adn_app_id);
        }
    }

    /**
     * 初始化所有广告SDK
     */
    @Override
    public void initAds(final Activity activity, final String adn_app_id) {

        // Every branch of the consent flow, including errors and form failures, ends in initAdSdk,
        // so ads start whatever the consent outcome.
        GoogleMobileAdsConsentManager consentManager = new GoogleMobileAdsConsentManager(activity);
        // 校验是否处于欧洲
        consentManager.checkIfInEurope(activity, new GoogleMobileAdsConsentManager.EuropeCheckCallback() {
            @Override
            public void onResult(boolean isEU) {
                // 处于欧洲
                if (isEU) {
                    Util_Loggers.LogE("Detected EU");
                    consentManager.requestConsentInfoUpdate(null, new GoogleMobileAdsConsentManager.ConsentCallback() {
                        @Override
                        public void onConsentSuccess() {
                            // A form is shown only when the consent status is REQUIRED; any other
                            // status starts the SDKs at once.
                            if (consentManager.getConsentInformation()
                                    .getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                // 加载并显示同意对话弹窗
                                Util_Loggers.LogE("User hasn't made selection, attempting to load and show");
                                consentManager.loadAndShowConsentForm(activity,
                                        new GoogleMobileAdsConsentManager.FormCallback() {
                                            @Override
                                            public void onFormClosed() {
                                                // 同意弹窗关闭
                                                Util_Loggers.LogE("Popup closed");
                                                // When a form is shown, the SDKs are started only
                                                // after the user closes it.
                                                initAdSdk(activity, adn_app_id);
                                            }
                                        });
                            } else {
                                // 用户已同意
                                Util_Loggers.LogE("User consent");
                                initAdSdk(activity, adn_app_id);
                            }
                        }

                        @Override
                        public void onConsentFail(FormError formError) {
                            // 同意表单更新失败
                            Util_Loggers.LogE("Update form info failed");
                            // A failed consent info update does not block ad start-up.
                            initAdSdk(activity, adn_app_id);
                        }
                    });
                }
                // 不处于欧洲
                else {
                    Util_Loggers.LogE("Non-EU");
                    initAdSdk(activity, adn_app_id);
                }
            }

            @Override
            public void onError(String error) {
                // 获取是否处于欧洲失败
                Util_Loggers.LogE("Failed to get EU info: " + error);
                initAdSdk(activity, adn_app_id);
            }
        });

        // 初始化AXM策略配置
        String exampleConfig = QQSDKInit.instance().getRemoteValue("rm_sdk_axm_strategy");

        // Uses a built-in AXM config when the remote value is not ready. It enables AXM with
        // per-aggregation rules for topon and max and top-level reward and inter rules, all using
        // the same no_show_threshold and ecpm_increase_percent values.
        if (!QQSDKInit.instance().checkReady(exampleConfig)) {// 云端拉取配置为空，使用此默认配置
            exampleConfig = "{\n" +
                    "  \"axm_strategy\": {\n" +
                    "    \"enabled\": true,\n" +
                    "    \n" +
                    "    \"aggregation\": {\n" +
                    "      \"topon\": {\n" +
                    "        \"reward\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        },\n" +
                    "        \"inter\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        }\n" +
                    "      },\n" +
                    "      \"max\": {\n" +
                    "        \"reward\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        },\n" +
                    "        \"inter\": {\n" +
                    "          \"no_show_threshold\": 2,\n" +
                    "          \"ecpm_increase_percent\": 20\n" +
                    "        }\n" +
                    "      }\n" +
                    "    },\n" +
                    "\n" +
                    "    \"reward\": {\n" +
                    "      \"no_show_threshold\":  2,\n" +
                    "      \"ecpm_increase_percent\": 20\n" +
                    "    },\n" +
                    "    \"inter\": {\n" +
                    "      \"no_show_threshold\": 2,\n" +
                    "      \"ecpm_increase_percent\": 20\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n";
        }
        JSONObject axmConfigJson;
        try {
            axmConfigJson = new JSONObject(exampleConfig);
        } catch (org.json.JSONException e) {
            // A malformed string results in an empty JSONObject being passed on instead of an
            // exception.
            axmConfigJson = new JSONObject();
        }
        // This is outside every consent callback, so it runs on each initAds call whatever the
        // consent outcome.
        AXMManager.setRemoteConfig(axmConfigJson);

    }

    /**
     * 设置ADN应用ID，当前为空实现
     */
    @Override
    public void setADNAppId(Map<String, String> adnMaps) {

    }

    /**
     * 设置初始化结果回调，并对各个聚合平台SDK进行初始化
     */
    @Override
    public void setInitResult(InitResult initResult) {
        // Must come first, because initResultSet and the loop below read the initStrategies that
        // this call fills.
        getConfigForInitialAds();
        this.mInitResult = initResult;
        // Creates instances only for the selected aggregators; an empty list falls back to all
        // three.
        if (initStrategies != null && !initStrategies.isEmpty() && initStrategies.size() > 0) {
            for (String aggregate : initStrategies) {
                initResultSet(aggregate);
            }
        } else {
            // 未指定时默认全部初始化
            initResultSet("topon");
            initResultSet("max");
            initResultSet("admob");
        }

        // 设置各个平台的初始化结果回调，上报耗时数据
        if (iInitAdTopon != null) {
            // Only instances that exist get a callback. Each success reports its init duration,
            // then marks the aggregator, which may fire the caller's callback.
            iInitAdTopon.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("topon");
                    markAggregatorInitialized("topon");
                }
            });
        }

        if (iInitAdMax != null) {
            iInitAdMax.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("max");
                    markAggregatorInitialized("max");
                }
            });
        }

        if (iInitAdAdmob != null) {
            iInitAdAdmob.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    reportInitDuration("admob");
                    markAggregatorInitialized("admob");
                }
            });
        }

    }

    /**
     * Sends the duration in seconds: a 1500 ms init is reported as 1.5. The payload is a
     * one-element JSON array tagged with the aggregator name. Nothing is sent when no start time
     * was recorded. A JSONException is ignored, and the array is sent anyway.
     */
    private void reportInitDuration(String alias) {
        Long startTime = initStartTimeMap.get(alias);
        if (startTime != null) {
            long duration = ToolsUtil.getCurrentTimeMillis() - startTime;
            JSONArray adCharge = new JSONArray();
            JSONObject adChargeData = new JSONObject();
            try {
                adChargeData.put("duration", duration * 1.0 / 1000);
                adChargeData.put("polymeric_network", alias);
                adCharge.put(adChargeData);
            } catch (JSONException e) {
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, adCharge.toString());
        }
    }

    /**
     * 检查所有聚合SDK是否都初始化完成
     */
    private synchronized void checkAllAggregatorsInitialized() {
        // 预期的聚合平台数量
        List<String> expectedAggregators = new ArrayList<>();
        // The expected set is the lowercased initStrategies, or the three defaults when the list
        // is empty. The callback fires once the success count reaches that size, for example 2
        // successes against [max, topon]. This path does not consult hasTriggeredMainCallback.
        if (initStrategies != null && !initStrategies.isEmpty()) {
            for (String aggregate : initStrategies) {
                expectedAggregators.add(aggregate.toLowerCase(Locale.ROOT));
            }
        } else {
            expectedAggregators.add("topon".toLowerCase(Locale.ROOT));
            expectedAggregators.add("max".toLowerCase(Locale.ROOT));
            expectedAggregators.add("admob".toLowerCase(Locale.ROOT));
        }

        int expectedCount = expectedAggregators.size();
        int successCount = successfullyInitializedAggregators.size();

        Util_Loggers.LogE("Aggregation SDK initialization check: Success count=" + successCount + ", Expected count="
                + expectedCount);

        // 如果所有聚合SDK都已初始化完成，触发主回调
        if (successCount >= expectedCount) {
            if (mInitResult != null) {
                Util_Loggers.LogE("All aggregation SDKs initialized, triggering main callback");
                mInitResult.initSuccess();
            }
        }
    }

    /**
     * 标记某个聚合SDK初始化成功
     */
    private synchronized void markAggregatorInitialized(String aggregate) {
        // Names are lowercased before the duplicate check, so a repeated success for the same
        // aggregator is counted once. The method is synchronized, which makes the check-then-set
        // of hasTriggeredMainCallback atomic between callers.
        String aggregateLower = aggregate.toLowerCase(Locale.ROOT);

        if (!successfullyInitializedAggregators.contains(aggregateLower)) {
            successfullyInitializedAggregators.add(aggregateLower);
            Util_Loggers.LogE("Aggregation SDK initialization success: " + aggregate + ", Current success count: "
                    + successfullyInitializedAggregators.size());
        }

        // 只触发一次主回调，确保请求不会等待所有SDK初始化完成
        if (!hasTriggeredMainCallback && successfullyInitializedAggregators.size() >= 1) {
            hasTriggeredMainCallback = true;
            Util_Loggers.LogE("First aggregation SDK initialized, triggering main callback");
            if (mInitResult != null) {
                mInitResult.initSuccess();
            }
        }
    }

    /**
     * 按需创建聚合平台的初始化实例
     */
    private void initResultSet(String aggregate) {
        // Instances are created lazily and kept across calls; an existing instance is reused, not
        // replaced.
        switch (aggregate.toLowerCase(Locale.ROOT)) {
            case "topon":
                if (iInitAdTopon == null) {
                    iInitAdTopon = new ToponInitAdsImpl();
                }
                break;
            case "max":
                if (iInitAdMax == null) {
                    iInitAdMax = new MaxInitAdsImpl();
                }
                break;
            case "admob":
                if (iInitAdAdmob == null) {
                    iInitAdAdmob = new AdmobInitAdsImpl();
                }
                break;
            default:
                break;
        }
    }


    private static void replacePlacementIfNeeded(String aggregate) {
        StrategyConditions.DeviceInfo deviceInfo = StrategyConditions.DeviceInfo.get();
        AdStrategyEngine engine = new AdStrategyEngine();
        // Unknown aggregators have no AdsList, so no placement is looked up for them.
        if (getAdsListByAggregator(aggregate) == null) {
            return;
        }

        // An empty placement keeps the existing ID. Reward and inter overrides are also recorded
        // in the placement snapshot, while banner and native overrides only update the AdsList.
        String rewardPlacement = engine.getPlacementId("reward", aggregate, deviceInfo);
        if (!TextUtils.isEmpty(rewardPlacement)) {
            SdkConfigPlacementSnapshot.recordPlacementMapping(aggregate, "reward", rewardPlacement);
            AdsList adInfo = getAdsListByAggregator(aggregate);
            adInfo.setRewardId(rewardPlacement);
        }
        String interPlacement = engine.getPlacementId("inter", aggregate, deviceInfo);
        if (!TextUtils.isEmpty(interPlacement)) {
            SdkConfigPlacementSnapshot.recordPlacementMapping(aggregate, "inter", interPlacement);
            AdsList adInfo = getAdsListByAggregator(aggregate);
            adInfo.setInterId(interPlacement);
        }
        String bannerPlacement = engine.getPlacementId("banner", aggregate, deviceInfo);
        if (!TextUtils.isEmpty(bannerPlacement)) {
            AdsList adInfo = getAdsListByAggregator(aggregate);
            adInfo.setBannerId(bannerPlacement);
        }
        String nativePlacement = engine.getPlacementId("native", aggregate, deviceInfo);
        if (!TextUtils.isEmpty(nativePlacement)) {
            AdsList adInfo = getAdsListByAggregator(aggregate);
            adInfo.setNativeId(nativePlacement);
        }
    }

    private static AdsList getAdsListByAggregator(String aggregate) {
        // Returns the shared static AdsList objects held by InitAdsImpl, which callers edit in
        // place.
        switch (aggregate.toLowerCase(Locale.ROOT)) {
            case "topon":
                return InitAdsImpl.toponAdlist;
            case "max":
                return InitAdsImpl.maxAdlist;
            case "admob":
                return InitAdsImpl.admobAdlist;
            default:
                return null;
        }
    }

    private void setMuted(Activity activity) {
        // Mutes the AppLovin, Inneractive and Mobile Ads SDKs only when the sdk_ab_setmuted group
        // is b. The default group a leaves sound unchanged.
        CommonConstants.ABNums abFlag = QQSDKAds.instance().getAdsAB("sdk_ab_setmuted", CommonConstants.ABNums.a);
        if (abFlag == CommonConstants.ABNums.b) {
            AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setMuted(true);
            InneractiveAdManager.setMuteVideo(true);
            MobileAds.setAppMuted(true);
        }
    }
}
