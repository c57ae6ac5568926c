/*
 * Drives interstitial loading across the topon, max and admob channels and shows the best cached
 * ad, acting toward its manager as a single IInAd. Each loadIs starts a round in two phases.
 * First, every queued channel is requested once, in order. Then the channels are polled
 * round-robin until each reaches its configured count. Only one child request is current at a
 * time: its load, failure or timeout advances the chain via handleNextRequest, and callbacks from
 * other adapters count as stale. Loaded ads sit in per-channel pools of at most two. showIs weighs
 * them against an optional AdMob preload and tracks the shown ad in an in-flight pool.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.qq.ads.AXMAdPoolRegistry;
import com.qq.ads.AXMCounter;
import com.qq.ads.AXMManager;
import com.qq.ads.AdmobPreloadExperimentPolicy;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.ads.admob.admobInterstitialad.AdmobInterImpl;
import com.qq.ads.admob.admobInterstitialad.AdmobPreloadInterImpl;
import com.qq.ads.admob.preload.AdmobPreloadCandidateSelector;
import com.qq.ads.admob.preload.AdmobPreloadCoordinator;
import com.qq.ads.floor.AggregationFloorLogger;
import com.qq.ads.floor.AggregationFloorMappingParser;
import com.qq.ads.floor.AggregationFloorPollingPolicy;
import com.qq.ads.floor.AggregationFloorPollingState;
import com.qq.ads.floor.AggregationFloorRequestPolicy;
import com.qq.ads.floor.AggregationPollingCounters;
import com.qq.ads.floor.AggregationRequestLogContext;
import com.qq.ads.floor.PollingRoundCallbackPolicy;
import com.qq.ads.floor.SdkConfigPlacementSnapshot;
import com.qq.ads.max.MaxInterstitialad.MaxInterImpl;
import com.qq.ads.topon.toponInterstitialad.ToponInterImpl;
import com.qq.control.Interface.IInAd;
import com.qq.control.Interface.InterManagerListener;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKInit;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.control.analytics.UserValueSegmentReporter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.admob.AdmobRqRequestOrderPolicy;
import com.qq.tools.admob.AdmobTierPlacementIds;
import com.qq.tools.admob.AdmobTierPlacementMatcher;
import com.qq.tools.admob.AdmobTierPlacementParser;
import com.qq.tools.admob.AdmobTierProgression;
import com.qq.tools.admob.AdmobValueTier;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.strategy.StrategyConditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IInAd so the manager sees one adapter. setFullListener sits between every child
 * adapter and mListener, and the static tier fields below are shared by all instances.
 */
public class TInterImpl extends AdsInstance implements IInAd {
    /**
     * Run states held in iRunInWhere. init and loadIs set DIP, and showIs sets PLAYING.
     * handleNextRequest stops chaining requests while PLAYING, until the next loadIs. STOP equals
     * the field's initial value 0.
     */
    static class RunInWhere
    {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_PLAYING = 100;
    }
    /**
     * Taken from init's showedAd. When true, the play-failed and close callbacks start a new
     * loadIs round with the remembered activity.
     */
    private boolean mIsAutoLoaded = false;
    private boolean mIsFlowAd = true;
    private Handler mHandler;
    private String mScenes;
    private double mAdLoadSuccessTime;
    /**
     * Held weakly so this object does not keep a screen alive. Once the activity is collected,
     * requests stop dispatching.
     */
    private WeakReference<Activity> mRefAct;
    private InterManagerListener mListener;


    private int iRunInWhere = 0;
    private  int TIMER_MAX = 3;
    /**
     * Code and message passed to the manager by finishPollingRound when a round ends without any
     * accepted load or failure callback.
     */
    private static final int NO_CALLBACK_ERROR_CODE = 5555;
    private static final String NO_CALLBACK_ERROR_MESSAGE =
            "No callbacks were received during this loading round";
    private String mLoadId = "";
    /**
     * Set by init. Used as both the LtvBean placement and the placement argument of the
     * no-callback failure report.
     */
    private String minterstitialId = "";

    private int lastLoadId = 0;
    private int iTimerRunWhere= 0;
    private int postDelayTime = 5;

    /**
     * Decides how handleNextRequest continues. REAL_REQUEST calls executeNextRealRequest directly,
     * while POLLING_REQUEST posts the next poll through scheduleNextPollingRequest.
     */
    private enum RequestPhase {
        REAL_REQUEST,      // 真实请求阶段
        POLLING_REQUEST    // 轮询请求阶段
    }
    private RequestPhase currentPhase = RequestPhase.REAL_REQUEST;

    // 阶段2：轮询配置相关
    private Map<String, Integer> pollingConfig = new ConcurrentHashMap<>();  // 每个广告商的轮询次数
    /**
     * Per-channel request timeout in seconds, merged from the strategy's timeouts map; channels
     * without an entry use 60 s in setupTimeout. The pollingConfig map above holds per-channel
     * polling counts in the same way, defaulting to 3 wherever it is read.
     */
    private Map<String, Integer> timeoutConfig = new ConcurrentHashMap<>();  // 每个广告商的超时时间
    /**
     * Minimum gap in milliseconds between two polling requests to the same channel, measured from
     * lastRequestTime. A strategy polling_interval of 3 seconds becomes 3000.
     */
    private int pollingInterval = 5000; // 默认5秒间隔
    /**
     * Per-channel polling request tallies for the current round. Reset by init and
     * resetRequestState, and compared against pollingConfig to decide when polling ends.
     */
    private final AggregationPollingCounters pollingCounters = new AggregationPollingCounters();
    /**
     * Stamped at every dispatch, real or polling, so the first poll of a channel also waits out
     * the interval since its real request. Not cleared between rounds.
     */
    private Map<String, Long> lastRequestTime = new ConcurrentHashMap<>();  // 上次请求时间
    /**
     * Pending request-timeout task per adapter, so a load or failure callback can cancel exactly
     * the task posted for that adapter.
     */
    private Map<IInAd, Runnable> timeoutRunnables = new ConcurrentHashMap<>();  // 超时任务
    /**
     * Main-thread handler used for every delayed task here: request timeouts, interval waits, the
     * next-poll post and in-flight timeouts.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set under nextPollingLock while nextPollingRunnable is posted. Repeated handleNextRequest
     * calls in the polling phase therefore queue at most one pending poll.
     */
    private boolean nextPollingScheduled = false;
    private final Object nextPollingLock = new Object();
    /**
     * Bumped at the start of every round. Interval-wait tasks capture it and drop themselves if a
     * newer round has begun by the time they run.
     */
    private volatile int requestRoundVersion = 0;
    /**
     * Set only when the current adapter's load or failure result is accepted. finishPollingRound
     * passes it to PollingRoundCallbackPolicy to decide whether to report a no-callback failure.
     */
    private boolean hasLoadCallbackInCurrentRound = false;
    /**
     * Keeps the no-callback failure to at most one report per round.
     */
    private boolean roundFailureReported = false;
    /**
     * First channel that actually had loadIs called this round. It becomes the channel of the
     * LtvBean in the no-callback failure, and stays empty if nothing was dispatched.
     */
    private String firstRequestChannelInCurrentRound = "";
    /**
     * Pending interval-wait task per key from buildIntervalWaitKey. A newer wait for the same key
     * cancels and replaces the older one.
     */
    private final Map<String, Runnable> intervalWaitRunnables = new ConcurrentHashMap<>();
    /**
     * True only when three conditions hold: the preload experiment enables inter preload, the
     * queue contains admob, and preloadInterId is non-empty. While true, ordinary AdMob requests
     * and adapters are blocked and the admob cache pool is ignored. The preloaded ad competes at
     * show time instead.
     */
    private boolean preloadInterConfigured = false;
    private String preloadInterId = "";
    /**
     * Clears the scheduled flag before running, so a callback raised during
     * executeNextPollingRequest can post the following poll.
     */
    private final Runnable nextPollingRunnable = () -> {
        synchronized (nextPollingLock) {
            nextPollingScheduled = false;
        }
        executeNextPollingRequest();
    };

    // 广告请求队列（优先使用掉单策略中的 inter request_order，缺失时兜底）
    private List<String> realRequestQueue = new ArrayList<>();  // 真实请求队列（复用）
    /**
     * Rebuilt from realRequestQueue at the start of each round, skipping empty names. Walked
     * round-robin via currentPollingIndex during polling.
     */
    private List<String> pollingRequestQueue = new ArrayList<>();  // 轮询请求队列（复用）
    /** 广告商下载使用的原始荐单 */
    private final List<String> configuredRequestQueue = new ArrayList<>();
    /**
     * Assigned once at construction. Every preload id, flag and reordering decision in this class
     * goes through this snapshot.
     */
    private final AdmobPreloadExperimentPolicy.Snapshot preloadExperiment =
            AdmobPreloadExperimentPolicy.current();
    private final AdmobPreloadCoordinator preloadCoordinator = AdmobPreloadCoordinator.getInstance();
    /**
     * Index of the next realRequestQueue entry to dispatch. It is advanced before the request is
     * made, and reaching the queue size ends the real phase.
     */
    private int currentRealRequestIndex = 0; // 当前真实请求索引
    /**
     * Next position in pollingRequestQueue to examine. Wraps around with modulo and is reset to 0
     * each round.
     */
    private int currentPollingIndex = 0;     // 当前轮询索引

    private enum SerialAdStep { NONE, TOPON, MAX, ADMOB }

    private SerialAdStep currentStep = SerialAdStep.NONE;

    private final List<String> adQueueNames = new ArrayList<>();

    // 广告池管理 - 缓存池
    private final Map<String, List<IInAd>> cachePools = new ConcurrentHashMap<>();  // 缓存池：存放加载完成的广告
    // 广告池管理 - 在途池，正在展示中的广告
    private final Map<String, List<IInAd>> inFlightPools = new ConcurrentHashMap<>();  // 在途池：存放正在展示中的广告
    /**
     * Each adapter is keyed by identity to its channel. Pool moves, tier handling and last-show
     * recording all look it up here. Keys are weak, so an adapter nothing else holds drops out.
     */
    private final Map<IInAd, String> adapterToChannelMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Marks adapters whose floor placement selected group X0. Weakly keyed like the channel map.
     */
    private final Map<IInAd, Boolean> adapterToProbeMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-channel record of the last floor placement and its result. It supplies the reference
     * eCPM and the next polling placement, and is cleared whenever advance mode is off for a
     * channel.
     */
    private final AggregationFloorPollingState floorPollingState = new AggregationFloorPollingState();
    /**
     * One log context per dispatched request. recordAggregationRequestResult removes it on the
     * first result, so a second result for the same adapter finds nothing and is ignored. Every
     * dispatched request therefore needs a stored context for its callbacks to advance the chain.
     */
    private final Map<IInAd, AggregationRequestLogContext> requestLogContextMap = new ConcurrentHashMap<>();
    /**
     * Tier each AdMob adapter was requested with, so the tier can be matched against the placement
     * that comes back in its callbacks.
     */
    private final Map<IInAd, AdmobValueTier> adapterToAdmobTierMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * How long a shown ad may stay in flight without a show, close or play-failed callback. After
     * that, finishInFlight runs with a timeout report.
     */
    private static final long IN_FLIGHT_TIMEOUT_MS = 45_000L;
    private static final String CHANNEL_MAX = "max";
    private static final String CHANNEL_TOPON = "topon";
    private static final String CHANNEL_ADMOB = "admob";
    private static final String PRELOAD_TAG = "admobpro";
    /**
     * Replaced from the strategy engine by each initAdQueueFromStrategy call on any instance.
     * Because it is static, the last call wins.
     */
    private static List<Integer> allowedTiers = new ArrayList<>();
    /**
     * Static AdMob tier state shared by all instances. Until the first-show flag is set, requests
     * use AdmobTierProgression.initialRequestTier() and AdMob is skipped in qualifying orders.
     * sAdmobInterTier holds the last observed value tier, and sAdmobInterRequestTier the tier used
     * to pick the next AdMob placement.
     */
    private static volatile boolean sAdmobFirstShowCaptured = false;
    private static volatile AdmobValueTier sAdmobInterTier = AdmobValueTier.MEDIUM;
    private static volatile AdmobValueTier sAdmobInterRequestTier = AdmobValueTier.MEDIUM;
    /**
     * Once initAdQueueFromStrategy has run, getConfiguredRequestOrder reuses
     * configuredRequestQueue instead of reading the strategy. It also stops falling back to the
     * default three channels.
     */
    private boolean experimentRequestOrderInitialized = false;

    /**
     * Details captured when an ad enters the in-flight pool, used only to build the timeout
     * report.
     */
    private static class InFlightInfo {
        String channel;
        String scenes;
        long startTs;
        double ecpm;
        String adapterName;
    }

    /**
     * Resolved AdMob placement ids per value tier; any of them may be empty.
     */
    private static class TierPlacementIds {
        String highId;
        String mediumId;
        String lowId;

        TierPlacementIds(String highId, String mediumId, String lowId) {
            this.highId = highId;
            this.mediumId = mediumId;
            this.lowId = lowId;
        }

        static TierPlacementIds empty() {
            return new TierPlacementIds("", "", "");
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(highId) && TextUtils.isEmpty(mediumId) && TextUtils.isEmpty(lowId);
        }
    }

    /**
     * Never returns null. The returned list is the shared static instance, not a copy.
     */
    public static List<Integer> getAllowedTiers() {
        return allowedTiers == null ? new ArrayList<>() : allowedTiers;
    }

    /**
     * In-flight details and the pending 45 s timeout task per shown adapter. finishInFlight
     * removes both together.
     */
    private final Map<IInAd, InFlightInfo> inFlightInfoMap = new ConcurrentHashMap<>();
    private final Map<IInAd, Runnable> inFlightTimeoutRunnables = new ConcurrentHashMap<>();
    private int currentIndex = 0;

    /**
     * The single request the chain is waiting on. handleNextRequest clears both fields, so any
     * callback from an adapter other than the one stored here is treated as stale.
     */
    private String currentRequestChannel;
    private IInAd currentRequestAdapter;  // 当前正在请求的适配器（记录是哪个广告商）
    
    // 当前使用的广告ID（在 loadIs 时根据优先级查询确定）
    private String currentMaxInterPlacementId = "";
    /**
     * Last placement ids used per channel. The adapter builders overwrite them with the id
     * actually passed to init.
     */
    private String currentToponInterPlacementId = "";
    private String currentAdmobInterPlacementId = "";
    
    // 全流程轮询策略相关状态变量
    private int currentRequestCycleCount = 0;        // 当前请求周期计数
    /**
     * Rounds counted since the channel last left the cache pool. loadIs increments each counter
     * whenever that channel's ad list exists and reports it to AXMCounter; removeFromCachePool
     * resets it to 0.
     */
    private int toponLoadSuccessNoShowCount = 0;     // Topon加载成功未展示次数
    private int maxLoadSuccessNoShowCount = 0;       // Max加载成功未展示次数
    /**
     * Channel of the ad last shown or closed, set by recordLastShowAggregator.
     * buildRequestOrderForThisRound would move it to the front only if
     * isLastShowFirstEnabledByRemote returned true.
     */
    private String lastShowAggregator = "";          // 上次展示的聚合广告名称

    // 三个广告商的实例
    static IInAd iInAdTopon;
    /**
     * Static, so every instance shares these and each init replaces them. iInAdTopon is also
     * replaced by every new topon request adapter, and that adapter is the one getToponECPM reads.
     */
    static IInAd iInAdMax;
    static IInAd iInAdAdmob;
    static IInAd nowLoadIn;
    /**
     * Most recent max and admob adapters, returned by getAdapterForChannel. A non-null value is
     * what lets executeRequestImmediately go on to build a fresh adapter.
     */
    private IInAd currentMaxAdapter;
    private IInAd currentAdmobAdapter;


    /**
     * Replaces any reassignable collection that is null; the field initialisers have normally
     * built them already.
     */
    public TInterImpl() {
        ensureCollectionsInitialized();
    }

    @Override
    public void setIsManagerListener(InterManagerListener listener) {
        mListener = listener;
    }

    /**
     * The network filter, ad group and poll count from the manager have no effect on this
     * aggregator. Each child's poll count is set per request in executeRequestImmediately.
     */
    @Override
    public void setAdsFilterNetwork(String network) {

    }

    @Override
    public void setInterAdsGroup(String key, String group) { }

    @Override
    public void setPollTimes(int count)
    {
    }

    /**
     * Order matters. The base adapters are created first, then initAdQueueFromStrategy fills
     * realRequestQueue and preloadInterConfigured, and only then does initAdaptersByQueueOnly read
     * those to init the adapters. Calling init again replaces the static base adapters for every
     * instance.
     */
    @Override
    public void init(String mInterstitialId, boolean showedAd, int androidAppTriggerIn) {
        mIsAutoLoaded = showedAd;
        minterstitialId = mInterstitialId;
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        ensureCollectionsInitialized();
        
        // 创建所有广告商的实例（根据下载策略后续只会使用队列中的广告商）
        iInAdTopon = new ToponInterImpl();
        iInAdMax = new MaxInterImpl();
        iInAdAdmob = new AdmobInterImpl();
        
        // 初始化当前广告商变量
        currentMaxAdapter = iInAdMax;
        // The max and admob base adapters are also kept per instance, while the topon one lives
        // only in the static field.
        currentAdmobAdapter = iInAdAdmob;
        
        // 初始化在途池与适配器映射
        inFlightPools.put(CHANNEL_MAX, newSynchronizedPool());
        // In-flight pools exist up front for all three channels; moveToInFlight still creates one
        // lazily for any other key.
        inFlightPools.put(CHANNEL_TOPON, newSynchronizedPool());
        inFlightPools.put(CHANNEL_ADMOB, newSynchronizedPool());
        // Registers the base adapters so pool and tier lookups can resolve their channel.
        adapterToChannelMap.put(currentMaxAdapter, CHANNEL_MAX);
        adapterToChannelMap.put(iInAdTopon, CHANNEL_TOPON);
        adapterToChannelMap.put(currentAdmobAdapter, CHANNEL_ADMOB);
        
        // 初始化阶段2相关数据结构
        pollingCounters.reset();
        
        // 从下载策略（远端配置）中提取轮询与超时配置
        initPollingConfig();

        // 初始化广告队列名称
        initAdQueueFromStrategy();

        // 根据实时轮询顺序初始化适配器
        initAdaptersByQueueOnly();
    }
    
    /**
     * 确保集合已初始化
     */
    private void ensureCollectionsInitialized() {
        // Each reassignable collection is replaced only when null; existing contents are kept.
        if (lastRequestTime == null) lastRequestTime = new ConcurrentHashMap<>();
        if (timeoutRunnables == null) timeoutRunnables = new ConcurrentHashMap<>();
        if (realRequestQueue == null) realRequestQueue = new ArrayList<>();
        if (pollingRequestQueue == null) pollingRequestQueue = new ArrayList<>();
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 初始化轮询配置
     */
    private void initPollingConfig() {
        // 从 Engine 获取轮询策略
        Map<String, Object> pollingStrategy = 
            AllInitAdsImpl.engine != null 
                ? AllInitAdsImpl.engine.getPollingStrategy(
                    "inter", StrategyConditions.DeviceInfo.get())
                : null;

        // With no engine or no strategy, the maps stay as they are and callers fall back to 3
        // polls, a 60 s timeout and the 5000 ms interval. putAll merges, so a repeated init keeps
        // channels that the new strategy omits.
        if (pollingStrategy != null) {
            // 获取轮询次数配置
            Object pollingCountsObj = pollingStrategy.get("polling_counts");
            if (pollingCountsObj instanceof Map) {
                Map<String, Integer> pollingCounts = (Map<String, Integer>) pollingCountsObj;
                if (pollingCounts != null) {
                    pollingConfig.putAll(pollingCounts);
                }
            }

            // 获取超时配置
            Object timeoutsObj = pollingStrategy.get("timeouts");
            if (timeoutsObj instanceof Map) {
                Map<String, Integer> timeouts = (Map<String, Integer>) timeoutsObj;
                if (timeouts != null) {
                    timeoutConfig.putAll(timeouts);
                }
            }

            // 获取轮询间隔
            Object intervalObj = pollingStrategy.get("polling_interval");
            // Only an Integer value is accepted. A missing or differently typed value leaves the
            // previous interval in place.
            if (intervalObj instanceof Integer) {
                Integer interval = (Integer) intervalObj;
                if (interval != null) {
                    pollingInterval = interval * 1000; // 转换为毫秒
                }
            }
        }

        // 打印配置信息
        logPollingConfig();
    }
    
    /**
     * 打印轮询配置信息（从 strategy request_order 实时读取）
     */
    private void logPollingConfig() {
        // Debug-only summary. It reads the request order fresh from the engine and shows the same
        // defaults the request code applies: 3 polls and 60 s.
        if (ToolsUtil.debug) {
            StringBuilder config = new StringBuilder("Polling config - ");
            List<String> requestOrder = (AllInitAdsImpl.engine != null)
                ? AllInitAdsImpl.engine.getRequestOrder("inter", StrategyConditions.DeviceInfo.get())
                : new ArrayList<>();
            
            for (int i = 0; i < requestOrder.size(); i++) {
                String adName = requestOrder.get(i);
                int polling = pollingConfig.getOrDefault(adName, 3);  // 默认3次
                int timeout = timeoutConfig.getOrDefault(adName, 60);  // 默认60秒超时
                config.append(adName)
                      .append("(pos:").append(i)
                      .append(",count:").append(polling)
                      .append(",timeout:").append(timeout).append("s) ");
            }
            
            config.append("| Interval: ").append(pollingInterval / 1000).append("s");
            
            Util_Loggers.LogE(config.toString());
        }
    }
    
    /**
     * 仅按掉单策略顺序初始化 realRequestQueue 中的广告实例。
     * 只要对应广告商在实时轮询顺序中，就执行初始化。
     */
    private void initAdaptersByQueueOnly() {
        // Initialises the shared base adapters in queue order with placements for an initial
        // request. Placements are resolved once before the loop, so a channel listed twice is
        // initialised twice with the same id. executeRequestImmediately later replaces these
        // adapters with a fresh one per request, so here they mainly decide whether a channel can
        // be requested.
        if (realRequestQueue == null || realRequestQueue.isEmpty()) {
            Util_Loggers.LogE("Real request queue is empty, skipping adapter initialization");
            return;
        }

        AggregationFloorMappingParser.ResolvedPlacement toponAdvancePlacement =
                resolveChannelPlacementForInter(CHANNEL_TOPON, true);
        AggregationFloorMappingParser.ResolvedPlacement maxAdvancePlacement =
                resolveChannelPlacementForInter(CHANNEL_MAX, true);
        AdmobValueTier admobInterTier = getCurrentAdmobInterRequestTier();
        String admobInterPlacementId = getCurrentAdmobInterPlacementId(admobInterTier);

        for (String channel : realRequestQueue) {
            if (channel == null) {
                continue;
            }
            switch (channel) {
                case "topon":
                    if (iInAdTopon != null) {
                        iInAdTopon.init(toponAdvancePlacement.placementId, false, 1);
                        currentToponInterPlacementId = toponAdvancePlacement.placementId;
                        logFloorPlacementDecision(CHANNEL_TOPON, "inter", toponAdvancePlacement, getFloorReferenceEcpm(CHANNEL_TOPON));
                        setFullListener(iInAdTopon);
                    }
                    break;
                case "max":
                    if (currentMaxAdapter != null) {
                        currentMaxAdapter.init(maxAdvancePlacement.placementId, false, 1);
                        currentMaxInterPlacementId = maxAdvancePlacement.placementId;
                        logFloorPlacementDecision(CHANNEL_MAX, "inter", maxAdvancePlacement, getFloorReferenceEcpm(CHANNEL_MAX));
                        setFullListener(currentMaxAdapter);
                    }
                    break;
                case "admob":
                    if (currentAdmobAdapter != null) {
                        currentAdmobAdapter.init(admobInterPlacementId, false, 1);
                        currentAdmobInterPlacementId = admobInterPlacementId;
                        recordAdmobInterRequestTier(currentAdmobAdapter, admobInterTier);
                        setFullListener(currentAdmobAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: " MAX " becomes "max"; null becomes the empty string.
     */
    private String normalizeChannel(String channel) {
        return channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches only after normalising, so case and surrounding spaces are ignored.
     */
    private boolean isSupportedChannel(String channel) {
        String normalized = normalizeChannel(channel);
        return CHANNEL_TOPON.equals(normalized)
                || CHANNEL_MAX.equals(normalized)
                || CHANNEL_ADMOB.equals(normalized);
    }

    /**
     * Appends supported names in source order, normalised and with duplicates kept. For example,
     * ["Max", "unity", "admob"] adds "max" and "admob".
     */
    private void addSupportedChannels(List<String> target, List<String> source) {
        if (target == null || source == null) {
            return;
        }
        for (String channel : source) {
            String normalized = normalizeChannel(channel);
            if (isSupportedChannel(normalized)) {
                target.add(normalized);
            }
        }
    }

    /**
     * Fallback order used when the strategy yields no supported channel.
     */
    private void addDefaultRequestQueue(List<String> target) {
        target.add(CHANNEL_MAX);
        target.add(CHANNEL_TOPON);
        target.add(CHANNEL_ADMOB);
    }
    
    /**
     * 初始化广告队列名称（从 request_order 配置中获取）
     * 对齐聚合策略 request_order 配置到 realRequestQueue（注意：不创建广告实例）
     */
    private void initAdQueueFromStrategy() {
        // Builds the queues once per init in three steps. The strategy order is filtered to
        // supported channels, the default order is used if that is empty, and the preload
        // experiment then reorders it. The result is frozen in configuredRequestQueue and copied
        // into pollingRequestQueue. When preload is configured, the coordinator's inter preload is
        // started here.
        if (adQueueNames == null) {
            Util_Loggers.LogE("adQueueNames is null, cannot initialize");
            return;
        }
        
        adQueueNames.clear();

        List<String> requestOrder = (AllInitAdsImpl.engine != null)
            ? AllInitAdsImpl.engine.getRequestOrder("inter", StrategyConditions.DeviceInfo.get())
            : null;

        allowedTiers =
            AllInitAdsImpl.engine != null
                ? AllInitAdsImpl.engine.getAllowedChannelLevels("inter", StrategyConditions.DeviceInfo.get())
                : new ArrayList<>();

        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }
        realRequestQueue.clear();
        if (requestOrder != null && !requestOrder.isEmpty()) {
            addSupportedChannels(realRequestQueue, requestOrder);
        }

        if (realRequestQueue.isEmpty()) {
            addDefaultRequestQueue(realRequestQueue);
        }

        // Copied because realRequestQueue is cleared before the experiment order is written back.
        List<String> originalQueue = new ArrayList<>(realRequestQueue);
        preloadInterId = preloadExperiment.interId(InitAdsImpl.getAdmobAdlist());
        // Preload needs three things: the experiment flag for the AdMob ad list, admob in the base
        // order, and a non-empty preload id. The flag then also steers how requestOrder arranges
        // the queue.
        preloadInterConfigured = preloadExperiment.isInterPreloadEnabled(InitAdsImpl.getAdmobAdlist())
                && preloadExperiment.containsAdmob(originalQueue)
                && !TextUtils.isEmpty(preloadInterId);
        List<String> experimentOrder = preloadExperiment.requestOrder(
                originalQueue, preloadInterId, preloadInterConfigured);
        realRequestQueue.clear();
        realRequestQueue.addAll(experimentOrder);
        experimentRequestOrderInitialized = true;

        if (preloadInterConfigured) {
            preloadCoordinator.requestInterStart(preloadInterId);
            Util_Loggers.LogE(PRELOAD_TAG, "request inter preload start, id=" + preloadInterId);
        }

        // 存储原始广告商名称
        configuredRequestQueue.clear();
        configuredRequestQueue.addAll(realRequestQueue);

        // 设置轮询请求队列为真实请求队列（复用）
        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        pollingRequestQueue.clear();
        pollingRequestQueue.addAll(realRequestQueue);
    }

    /**
     * Starts a new round. It resets per-round state, counts the round for the no-show counters,
     * then dispatches the real phase. Cache pools and in-flight ads from earlier rounds are left
     * intact.
     */
    @Override
    public void loadIs(Activity activity) {
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        mRefAct = new WeakReference<>(activity);


        Util_Loggers.LogE("Started full polling cycle");

        // 确保集合已初始化
        ensureCollectionsInitialized();

        // 重置请求状态
        resetRequestState();


        // 增加请求周期计数
        currentRequestCycleCount++;

        // 记录请求周期中的加载成功未展示
        if (InitAdsImpl.getToponAdlist() != null) {
            // Counted whenever the topon ad list exists, whether or not a topon ad loaded in the
            // previous round.
            toponLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow(
                "inter",
                InitAdsImpl.getToponAdlist().getInterId(),
                getToponECPM(),
                toponLoadSuccessNoShowCount
            );
        }

        if (InitAdsImpl.getMaxAdlistAdlist() != null) {
            maxLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow(
                "inter",
                InitAdsImpl.getMaxAdlistAdlist().getInterId(),
                getMaxECPM(), maxLoadSuccessNoShowCount
            );
        }

        // 开始真实请求阶段
        startRealRequestPhase();
    }
    
    /**
     * 重置请求状态（新一轮全流程开始）
     */
    private void resetRequestState() {
        // The round version is bumped first, so any interval-wait task already queued sees a
        // mismatch. Pending next-poll and wait tasks and all request timeouts are then cancelled.
        // Counters, floor state and log contexts start empty. Cache pools and in-flight tracking
        // are not touched.
        requestRoundVersion = requestRoundVersion + 1;
        hasLoadCallbackInCurrentRound = false;
        roundFailureReported = false;
        firstRequestChannelInCurrentRound = "";
        currentPhase = RequestPhase.REAL_REQUEST;
        currentRealRequestIndex = 0;
        currentPollingIndex = 0;
        currentRequestChannel = null;
        currentRequestAdapter = null;
        cancelPendingNextPollingRequest();
        clearPendingIntervalRequests();
        pollingCounters.reset();
        floorPollingState.clear();
        requestLogContextMap.clear();
        clearAllTimeouts();
        clearUserValueSegmentIfStrategyCannotCompute();
    }
    
    /**
     * 开始真实请求阶段
     */
    private void startRealRequestPhase() {
        Util_Loggers.LogE("Starting real request phase");
        // The order is rebuilt each round. AdMob can therefore be left out before the first show
        // and return once a show or load is recorded.
        List<String> roundQueue = buildRequestOrderForThisRound();
        // realRequestQueue is replaced by the per-round list, while configuredRequestQueue keeps
        // the init-time order.
        realRequestQueue = roundQueue != null ? roundQueue : new ArrayList<>();

        pollingRequestQueue.clear();
        for (String channel : realRequestQueue) {
            if (!TextUtils.isEmpty(channel)) {
                pollingRequestQueue.add(channel);
            }
        }
        currentPhase = RequestPhase.REAL_REQUEST;
        executeNextRealRequest();
    }

    /**
     * 执行下一个真实请求
     */
    private void executeNextRealRequest() {
        // Each real request is dispatched once. The next one starts only when handleNextRequest
        // runs from a callback, a timeout or a skip. Past the end of the queue, the round moves to
        // polling.
        if (realRequestQueue == null || currentRealRequestIndex >= realRequestQueue.size()) {
            // 所有真实请求完成，进入轮询阶段
            Util_Loggers.LogE("Real requests completed, starting polling phase");
            startPollingPhase();
            return;
        }

        String channel = realRequestQueue.get(currentRealRequestIndex);
        currentRealRequestIndex++;

        // 真实请求
        executeRequest(channel, false);
    }

    /**
     * Starts from the configured order; the last-show-first branch stays inactive because
     * isLastShowFirstEnabledByRemote returns false. Before the first AdMob impression, with the
     * optimisation active, AdMob is filtered out. For example, ["max", "admob"] becomes ["max"].
     */
    private List<String> buildRequestOrderForThisRound() {
        List<String> baseOrder = getConfiguredRequestOrder();
        if (baseOrder.isEmpty()) {
            return baseOrder;
        }

        List<String> roundOrder = new ArrayList<>(baseOrder);
        if (isLastShowFirstEnabledByRemote()
                && !TextUtils.isEmpty(lastShowAggregator)
                && baseOrder.contains(lastShowAggregator)) {
            roundOrder.clear();
            roundOrder.add(lastShowAggregator);
            for (String channel : baseOrder) {
                if (!channel.equals(lastShowAggregator)) {
                    roundOrder.add(channel);
                }
            }
        }

        if (!shouldSkipAdmobBeforeFirstImpression(roundOrder)) {
            return roundOrder;
        }

        List<String> filtered = new ArrayList<>();
        for (String channel : roundOrder) {
            if (!"admob".equalsIgnoreCase(channel)) {
                filtered.add(channel);
            }
        }
        // Logs only when something was actually removed.
        if (filtered.size() < roundOrder.size()) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=skip, reason=before_first_impression");
            return filtered;
        }
        return roundOrder;
    }

    /**
     * Before initAdQueueFromStrategy runs, it reads the strategy live and falls back to the
     * default three channels. Afterwards it uses the frozen configured queue. The preload
     * experiment order is applied in both cases.
     */
    private List<String> getConfiguredRequestOrder() {
        List<String> source;
        if (experimentRequestOrderInitialized) {
            source = configuredRequestQueue;
        } else {
            source = readStrategyRequestOrder();
        }
        List<String> result = new ArrayList<>();
        if (source != null) {
            addSupportedChannels(result, source);
        }
        if (result.isEmpty() && !experimentRequestOrderInitialized) {
            addDefaultRequestQueue(result);
        }
        return preloadExperiment.requestOrder(result, preloadInterId, preloadInterConfigured);
    }

    /**
     * Any failure from the engine is logged and treated as an empty order.
     */
    private List<String> readStrategyRequestOrder() {
        try {
            if (AllInitAdsImpl.engine != null) {
                return AllInitAdsImpl.engine.getRequestOrder("inter", StrategyConditions.DeviceInfo.get());
            }
        } catch (Throwable e) {
            Util_Loggers.LogE("read inter strategy request order failed: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Static flag. Once any instance records a first show or promotes the tier, AdMob is no longer
     * skipped for this reason.
     */
    private boolean shouldSkipAdmobBeforeFirstImpression(List<String> order) {
        if (sAdmobFirstShowCaptured) {
            return false;
        }

        return isDualOrTripleWithAdmob(order) && shouldUseAdmobRqOptimization(order);
    }

    /**
     * Requires all four conditions. The advance experiment is on, and the order has one to three
     * supported channels including AdMob. The tier placement ids differ from the default, and
     * EcpmTracker has inter tier levels for the device country.
     */
    private boolean shouldUseAdmobRqOptimization(List<String> order) {
        if (!isAdmobRqExperimentEnabled()) {
            return false;
        }
        return AdmobRqRequestOrderPolicy.hasOneToThreeSupportedChannelsWithAdmob(order)
                && hasUsableAdmobInterTierConfig()
                && EcpmTracker.getInstance().hasInterTierLevels(ToolsUtil.getSystemCountry());
    }

    private boolean hasUsableAdmobInterTierConfig() {
        String defaultId = getDefaultAdmobInterId();
        TierPlacementIds tierIds = getResolvedAdmobInterTierIds(defaultId);
        return hasAnyTierIdDifferentFromDefault(tierIds, defaultId);
    }

    /**
     * True when at least one non-empty tier id differs from the reference. With default "D", ids
     * D, D, E give true and ids D, D, D give false. With an empty default, the first non-empty
     * tier id becomes the reference, so "", E, E gives false.
     */
    private boolean hasAnyTierIdDifferentFromDefault(TierPlacementIds tierIds, String defaultId) {
        if (tierIds == null) {
            return false;
        }
        String high = safePlacementId(tierIds.highId);
        String medium = safePlacementId(tierIds.mediumId);
        String low = safePlacementId(tierIds.lowId);
        if (TextUtils.isEmpty(high) && TextUtils.isEmpty(medium) && TextUtils.isEmpty(low)) {
            return false;
        }
        if (!TextUtils.isEmpty(defaultId)) {
            return (!TextUtils.isEmpty(high) && !TextUtils.equals(high, defaultId))
                    || (!TextUtils.isEmpty(medium) && !TextUtils.equals(medium, defaultId))
                    || (!TextUtils.isEmpty(low) && !TextUtils.equals(low, defaultId));
        }

        String fallback = firstNonEmpty(high, medium, low);
        if (TextUtils.isEmpty(fallback)) {
            return false;
        }
        return (!TextUtils.isEmpty(high) && !TextUtils.equals(high, fallback))
                || (!TextUtils.isEmpty(medium) && !TextUtils.equals(medium, fallback))
                || (!TextUtils.isEmpty(low) && !TextUtils.equals(low, fallback));
    }

    /**
     * Counts supported entries including duplicates, so ["admob", "admob"] counts as two. True
     * only for two or three entries with AdMob among them.
     */
    private boolean isDualOrTripleWithAdmob(List<String> order) {
        if (order == null || order.isEmpty()) {
            return false;
        }
        boolean hasAdmob = false;
        int supportedCount = 0;
        for (String channel : order) {
            if (TextUtils.isEmpty(channel) || !isSupportedChannel(channel)) {
                continue;
            }
            String normalized = normalizeChannel(channel);
            supportedCount++;
            if ("admob".equals(normalized)) {
                hasAdmob = true;
            }
        }
        return hasAdmob && (supportedCount == 2 || supportedCount == 3);
    }

    private boolean isAdmobRqExperimentEnabled() {
        return AXMManager.isAdmobAdvanceEnabled();
    }

    /**
     * For AdMob adapters, a tier matched from the callback placement takes precedence and the eCPM
     * path is skipped. The next request tier is not promoted here. Other channels, or no match,
     * fall through to the eCPM-based tier.
     */
    private void maybeRecordFirstShowEcpm(LtvBean ltvBean, IInAd sourceAdapter) {
        if (CHANNEL_ADMOB.equals(getAdapterChannel(sourceAdapter))
                && maybeApplyAdmobInterTierByPlacement(ltvBean, "callback", false,
                        getAdmobInterRequestTier(sourceAdapter))) {
            return;
        }
        maybeRecordFirstShowEcpm(ltvBean != null ? ltvBean.getEcpm() : 0.0d);
    }

    /**
     * Resolves the value tier from the callback eCPM, using 0 when the eCPM is not positive. On
     * the first capture, both the value tier and the request tier become the resolved tier.
     * Afterwards a positive eCPM only updates the value tier, leaving the request tier to
     * load-time promotion; a non-positive eCPM also overwrites the request tier. If resolution
     * throws, the previous tier is kept, or MEDIUM before the first capture.
     */
    private void maybeRecordFirstShowEcpm(double thisEcpm) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
            return;
        }

        boolean firstCaptured = sAdmobFirstShowCaptured;
        boolean hasFirstEcpm = thisEcpm > 0D;
        AdmobValueTier previousTier = sAdmobInterTier;
        AdmobValueTier resolvedTier = firstCaptured ? previousTier : AdmobValueTier.MEDIUM;
        try {
            resolvedTier = mapInterTier(EcpmTracker.getInstance().getInterTierByEcpm(
                    ToolsUtil.getSystemCountry(), hasFirstEcpm ? thisEcpm : 0D));
        } catch (Throwable e) {
            AggregationFloorLogger.log("mapping",
                    "adType=inter, channel=admob, action=resolveTier, error=" + e.getMessage());
        }

        sAdmobInterTier = resolvedTier;
        if (!firstCaptured || !hasFirstEcpm) {
            sAdmobInterRequestTier = resolvedTier;
        }
        sAdmobFirstShowCaptured = true;
        // The reported segment follows the request tier, which after the first capture can differ
        // from the tier just resolved.
        UserValueSegmentReporter.setSegment(toUserValueSegment(getCurrentAdmobInterRequestTier()));
        if (!firstCaptured) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=firstShow, ecpm=" + thisEcpm
                            + ", tier=" + resolvedTier.name()
                            + ", requestsUnlocked=true");
        } else if (previousTier != resolvedTier) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=updateTierByEcpm, ecpm=" + thisEcpm
                            + ", previousTier=" + previousTier.name()
                            + ", tier=" + resolvedTier.name());
        }
    }

    /**
     * Run at each round reset, so a segment is not carried into rounds where the optimisation does
     * not apply.
     */
    private void clearUserValueSegmentIfStrategyCannotCompute() {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
        }
    }

    /**
     * Called before every child loadIs, including topon and max. For those, admobTier is null, so
     * the segment reflects the current AdMob request tier.
     */
    private void applyUserValueSegmentForRequest(String channel, AdmobValueTier admobTier) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
            return;
        }

        UserValueSegmentReporter.setSegment(toUserValueSegment(
                AdmobTierProgression.safeTier(admobTier != null ? admobTier : getCurrentAdmobInterRequestTier())));
    }

    /**
     * Normalised channel registered for the adapter, or "" when the adapter is null or
     * unregistered.
     */
    private String getAdapterChannel(IInAd adapter) {
        return adapter == null || adapterToChannelMap == null
                ? "" : normalizeChannel(adapterToChannelMap.get(adapter));
    }

    /**
     * Stores one log context per request, of three kinds. A baseline context is used when advance
     * is disabled for the placement, and the channel's floor state is cleared. A floor context is
     * used when advance is on, and the request is recorded in floor state. An AdMob context
     * carries the tier. Any other case stores nothing, and its callbacks are then ignored as
     * duplicates.
     */
    private void recordAggregationRequest(IInAd adapter, String channel,
                                          boolean poll,
                                          AggregationFloorMappingParser.ResolvedPlacement floorPlacement,
                                          AdmobValueTier admobTier, boolean admobTierOverride,
                                          int requestIndex, double previousEcpm) {
        if (adapter == null) {
            return;
        }
        String normalizedChannel = normalizeChannel(channel);
        String requestPhase = poll ? "polling" : "initial";
        AggregationRequestLogContext context;
        if (floorPlacement != null) {
            if (AggregationFloorRequestPolicy.isAdvanceDisabled(floorPlacement)) {
                floorPollingState.clear(normalizedChannel);
                context = AggregationRequestLogContext.forBaseline("inter", normalizedChannel,
                        requestPhase, floorPlacement.placementId, requestIndex);
            } else {
                floorPollingState.recordRequest(normalizedChannel, floorPlacement);
                context = AggregationRequestLogContext.forFloor("inter", normalizedChannel,
                        requestPhase, floorPlacement.placementId, floorPlacement.targetGroup,
                        floorPlacement.selectedGroup, requestIndex);
            }
        } else if (CHANNEL_ADMOB.equals(normalizedChannel)) {
            context = AggregationRequestLogContext.forAdmob("inter", normalizedChannel,
                    requestPhase, currentAdmobInterPlacementId,
                    AdmobTierProgression.safeTier(admobTier).name(), requestIndex, admobTierOverride);
        } else {
            return;
        }
        requestLogContextMap.put(adapter, context);
        AggregationFloorLogger.log("request", context.requestMessage(previousEcpm));
    }

    /**
     * Returns false when no context is stored, which callers read as a duplicate or unknown
     * result. Floor state is updated only for floor requests, with -1 as the eCPM for failures and
     * timeouts.
     */
    private boolean recordAggregationRequestResult(IInAd adapter,
                                                   AggregationFloorPollingState.RequestResult result,
                                                   double ecpm, int errorCode, String errorMessage) {
        if (adapter == null || result == null) {
            return false;
        }
        AggregationRequestLogContext requestContext = requestLogContextMap.remove(adapter);
        if (requestContext == null) {
            return false;
        }
        boolean success = result == AggregationFloorPollingState.RequestResult.SUCCESS;
        if (!TextUtils.isEmpty(requestContext.requestedGroup)) {
            floorPollingState.recordResult(requestContext.channel, result, success ? ecpm : -1D);
        }
        // The polling count feeds the context's next-action text, with the same default of 3 used
        // elsewhere.
        int maxCount = getMapIntOrDefault(pollingConfig, requestContext.channel, 3);
        String nextAction = requestContext.nextAction(success, maxCount);
        AggregationFloorLogger.log("result", requestContext.resultMessage(
                success, ecpm, nextAction, errorCode, errorMessage));
        return true;
    }

    /**
     * Records whether the chosen floor group is X0; a null adapter or placement records nothing.
     */
    private void recordFloorCandidate(IInAd adapter,
                                      AggregationFloorMappingParser.ResolvedPlacement floorPlacement) {
        if (adapter == null || floorPlacement == null) {
            return;
        }
        adapterToProbeMap.put(adapter,
                floorPlacement.selectedGroup == AggregationFloorMappingParser.FloorGroup.X0);
    }

    private boolean isProbeCandidate(IInAd adapter) {
        return adapter != null && Boolean.TRUE.equals(adapterToProbeMap.get(adapter));
    }

    /**
     * Null maps to ""; MEDIUM and any other tier map to "medium".
     */
    private String toUserValueSegment(AdmobValueTier tier) {
        if (tier == null) {
            return "";
        }
        switch (tier) {
            case HIGH:
                return "high";
            case LOW:
                return "low";
            default:
                return "medium";
        }
    }

    /**
     * Null or an unlisted tier becomes MEDIUM.
     */
    private AdmobValueTier mapInterTier(EcpmTracker.RewardTier tier) {
        if (tier == null) {
            return AdmobValueTier.MEDIUM;
        }
        switch (tier) {
            case HIGH:
                return AdmobValueTier.HIGH;
            case LOW:
                return AdmobValueTier.LOW;
            default:
                return AdmobValueTier.MEDIUM;
        }
    }
    
    /**
     * 开始轮询阶段
     */
    private void startPollingPhase() {
        // Any pending poll is cancelled before the first poll runs immediately, so the phase is
        // not started twice.
        currentPhase = RequestPhase.POLLING_REQUEST;
        cancelPendingNextPollingRequest();
        
        executeNextPollingRequest();
    }
    
    /**
     * 执行下一个轮询请求
     */
    private void executeNextPollingRequest() {
        // 检查是否所有轮询都完成
        if (isAllPollingCompleted()) {
            // Polling ends when no supported channel in the queue has requests left.
            // finishPollingRound then closes the round and may report a no-callback failure.
            Util_Loggers.LogE("All polling requests completed");
            finishPollingRound();
            return;
        }

        // 获取下一个轮询广告（使用pollingRequestQueue）
        String channel = getNextPollingChannel();
        // Null when every channel is exhausted; the round then ends the same way.
        if (channel == null) {
            Util_Loggers.LogE("No more polling channels available");
            finishPollingRound();
            return;
        }

        // 轮询请求
        executeRequest(channel, true);
    }

    /**
     * Returns early if the failure was already reported this round. PollingRoundCallbackPolicy
     * weighs whether any load callback came back and, in preload mode, whether the preload
     * coordinator got a result. Without a listener, the flag is still set, so nothing is reported
     * later in this round.
     */
    private void finishPollingRound() {
        if (roundFailureReported) {
            return;
        }

        boolean preloadCallbackReceived = preloadInterConfigured
                && preloadCoordinator.hasInterResultCallback(preloadInterId);
        if (!PollingRoundCallbackPolicy.shouldReportNoCallbackFailure(
                hasLoadCallbackInCurrentRound, preloadInterConfigured, preloadCallbackReceived)) {
            return;
        }
        roundFailureReported = true;
        Util_Loggers.LogE(NO_CALLBACK_ERROR_MESSAGE);
        if (mListener == null) {
            return;
        }

        LtvBean ltvBean = new LtvBean(firstRequestChannelInCurrentRound, "inter", "USD");
        ltvBean.setPlacementId(minterstitialId);
        mListener.onInterstitialLoadedFailed(
                ltvBean,
                NO_CALLBACK_ERROR_CODE,
                NO_CALLBACK_ERROR_MESSAGE,
                minterstitialId,
                ""
        );
    }
    
    /**
     * 获取下一个轮询渠道（自动跳过达到最大轮询次数的广告商）
     */
    private String getNextPollingChannel() {
        // Round-robin that checks each position at most once per call. Example: queue [max, topon,
        // admob], index 2, admob exhausted. Admob is checked and skipped, moving the index to 0;
        // then max is returned and the index is left at 1.
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return null;
        }

        int queueSize = pollingRequestQueue.size();

        // 尝试找到一个可以轮询的广告商
        for (int i = 0; i < queueSize; i++) {
            // 如果队列为空，直接返回 null
            if (pollingRequestQueue.isEmpty()) {
                return null;
            }

            // 确保索引在有效范围内
            if (currentPollingIndex < 0 || currentPollingIndex >= pollingRequestQueue.size()) {
                currentPollingIndex = 0;
            }

            String channel = pollingRequestQueue.get(currentPollingIndex);
            currentPollingIndex = (currentPollingIndex + 1) % pollingRequestQueue.size();

            if (TextUtils.isEmpty(channel) || !isSupportedChannel(channel)) {
                continue;
            }
            channel = normalizeChannel(channel);

            int maxPollCount = getMapIntOrDefault(pollingConfig, channel, 3);  // 默认3次

            // 检查是否还可以继续轮询
            if (pollingCounters.hasRemainingRequests(channel, maxPollCount)) {
                return channel;
            }
        }

        // 所有广告商都达到最大轮询次数
        Util_Loggers.LogE("All channels have reached max polling count");
        return null;
    }

    /**
     * 检查是否所有轮询都完成
     */
    private boolean isAllPollingCompleted() {
        // An empty queue, or one holding only unsupported names, counts as completed.
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return true;
        }
        
        for (String channel : pollingRequestQueue) {
            if (TextUtils.isEmpty(channel) || !isSupportedChannel(channel)) {
                continue;
            }
            channel = normalizeChannel(channel);
            int maxPollCount = getMapIntOrDefault(pollingConfig, channel, 3);  // 默认3次
            
            // 如果有任何广告商还可以继续轮询，返回false
            if (pollingCounters.hasRemainingRequests(channel, maxPollCount)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 执行实际的广告请求
     */
    private void executeRequest(String channel, boolean isPolling) {
        // Without an activity, the method returns without calling handleNextRequest, so the chain
        // does not advance from this call.
        final Activity activity = mRefAct != null ? mRefAct.get() : null;
        if (activity == null) {
            Util_Loggers.LogE("Activity is null, cannot execute request");
            return;
        }
        
        if (channel == null) {
            Util_Loggers.LogE("Channel is null, skipping request");
            handleNextRequest();
            return;
        }

        final String normalizedChannel = normalizeChannel(channel);
        if (!isSupportedChannel(normalizedChannel)) {
            Util_Loggers.LogE("Skip unsupported inter request channel " + channel);
            handleNextRequest();
            return;
        }

        // 关键：检查间隔
        if (isPolling && needToWaitForInterval(normalizedChannel)) {
            // Example: interval 5000 ms, last request to this channel 1200 ms ago, so the request
            // is posted 3800 ms later.
            final int requestVersion = requestRoundVersion;
            final long waitTime = getRemainingIntervalTime(normalizedChannel);
            Util_Loggers.LogE("Waiting " + waitTime + "ms for channel " + normalizedChannel + " interval");
            
            // 安排延迟请求
            if (mainHandler != null) {
                final String waitKey = buildIntervalWaitKey(normalizedChannel, isPolling);
                // The task removes its own key first, then drops itself if resetRequestState
                // bumped the round version in the meantime.
                Runnable waitRunnable = () -> {
                    intervalWaitRunnables.remove(waitKey);
                    if (requestVersion != requestRoundVersion) {
                        Util_Loggers.LogE("Skip stale interval wait task, channel=" + normalizedChannel
                                + ", round=" + requestVersion + "->" + requestRoundVersion);
                        return;
                    }
                    executeRequestImmediately(normalizedChannel, isPolling);
                };
                // Only one wait per channel and phase; an older pending wait for the same key is
                // cancelled.
                Runnable previous = intervalWaitRunnables.put(waitKey, waitRunnable);
                if (previous != null) {
                    mainHandler.removeCallbacks(previous);
                }
                long safeWaitTime = Math.max(0L, waitTime);
                mainHandler.postDelayed(waitRunnable, safeWaitTime);
            }
            return;
        }
        
        // 立即执行请求
        executeRequestImmediately(normalizedChannel, isPolling);
    }
    
    /**
     * 立即执行请求（不检查间隔）
     */
    private void executeRequestImmediately(String channel, boolean isPolling) {
        // Checked again because the call may come from a delayed wait. Here a missing activity
        // advances the chain instead of stopping it.
        Activity activity = mRefAct != null ? mRefAct.get() : null;
        if (activity == null) {
            Util_Loggers.LogE("Activity is null in executeRequestImmediately");
            handleNextRequest();
            return;
        }

        if (channel == null) {
            Util_Loggers.LogE("executeRequestImmediately - Channel is null");
            handleNextRequest();
            return;
        }

        channel = normalizeChannel(channel);
        if (!isSupportedChannel(channel)) {
            Util_Loggers.LogE("Skip unsupported inter request channel " + channel);
            handleNextRequest();
            return;
        }

        // In preload mode, AdMob is marked complete for polling so it is not picked again this
        // round.
        if (preloadInterConfigured && CHANNEL_ADMOB.equals(channel)) {
            Util_Loggers.LogE(PRELOAD_TAG, "skip ordinary inter AdMob request in group B");
            pollingCounters.markComplete(channel, getMapIntOrDefault(pollingConfig, channel, 3));
            handleNextRequest();
            return;
        }

        if (skipUninitializedAggregatorIfNeeded(channel, isPolling)) {
            return;
        }
        // Set before the adapter is built, so resolveLoadedChannel can fall back to it.
        currentRequestChannel = channel;

        // The existing adapter acts as a gate. Null means the channel was never initialised, and
        // the request is skipped; otherwise a fresh adapter replaces it below.
        IInAd adapter = getAdapterForChannel(channel);

        AggregationFloorMappingParser.ResolvedPlacement floorPlacement = null;
        AdmobValueTier admobTier = null;
        boolean admobTierOverride = false;
        double previousEcpm = -1D;
        if (adapter != null) {
            // Topon and max follow the same sequence. Resolve the base placement (initial when not
            // polling) and read the last successful floor eCPM. Pick the polling placement from
            // floor state, then log and possibly skip. Otherwise build a new adapter on that
            // placement and make it the channel's current adapter.
            if (channel.equals(CHANNEL_TOPON)) {
                AggregationFloorMappingParser.ResolvedPlacement basePlacement =
                        resolveChannelPlacementForInter(CHANNEL_TOPON, !isPolling);
                previousEcpm = getFloorReferenceEcpm(CHANNEL_TOPON);
                floorPlacement = selectFloorPlacementForPolling(
                        channel, basePlacement, isPolling);
                logFloorPlacementDecision(CHANNEL_TOPON, "inter", floorPlacement, previousEcpm);
                if (skipUnavailableBaselineRequestIfNeeded("inter", channel, floorPlacement, isPolling)) {
                    return;
                }
                if (skipMissingX1RequestIfNeeded("inter", channel, floorPlacement, isPolling)) {
                    return;
                }
                adapter = createToponAdapter(floorPlacement.placementId);
                setFullListener(adapter);
                if (adapter != null) {
                    iInAdTopon = adapter;
                }
                recordFloorCandidate(adapter, floorPlacement);
                currentToponInterPlacementId = floorPlacement.placementId;
            } else if (channel.equals(CHANNEL_MAX)) {
                AggregationFloorMappingParser.ResolvedPlacement basePlacement =
                        resolveChannelPlacementForInter(CHANNEL_MAX, !isPolling);
                previousEcpm = getFloorReferenceEcpm(CHANNEL_MAX);
                floorPlacement = selectFloorPlacementForPolling(
                        channel, basePlacement, isPolling);
                logFloorPlacementDecision(CHANNEL_MAX, "inter", floorPlacement, previousEcpm);
                if (skipUnavailableBaselineRequestIfNeeded("inter", channel, floorPlacement, isPolling)) {
                    return;
                }
                if (skipMissingX1RequestIfNeeded("inter", channel, floorPlacement, isPolling)) {
                    return;
                }
                adapter = createMaxAdapter(floorPlacement.placementId);
                setFullListener(adapter);
                if (adapter != null) {
                    currentMaxAdapter = adapter;
                }
                recordFloorCandidate(adapter, floorPlacement);
                currentMaxInterPlacementId = floorPlacement.placementId;
            } else if (channel.equals(CHANNEL_ADMOB)) {
                // AdMob has no floor placement. It is requested with the id for the current
                // request tier when the optimisation applies, or the default id otherwise, and the
                // tier is recorded against the new adapter.
                admobTierOverride = shouldUseAdmobRqOptimization(getConfiguredRequestOrder());
                admobTier = getCurrentAdmobInterRequestTier();
                String admobPlacementId = getCurrentAdmobInterPlacementId(admobTier, admobTierOverride);
                adapter = createAdmobAdapter(admobPlacementId, admobTier);
                setFullListener(adapter);
                if (adapter != null) {
                    currentAdmobAdapter = adapter;
                }
                recordAdmobInterRequestTier(adapter, admobTier);
            } // 其他广告商暂时不处理
            
            // Set before loadIs, so a callback delivered during the load call itself already
            // matches the current adapter.
            currentRequestAdapter = adapter;
            
            // 设置超时
            setupTimeout(adapter, channel, isPolling);

            // Dispatch time used by the interval check for the next poll of this channel.
            if (lastRequestTime != null) {
                lastRequestTime.put(channel, System.currentTimeMillis());
            }

            // 记录真实请求
            int nextRequestIndex = 0;
            // Only polling requests count against pollingConfig; real requests leave the request
            // index at 0.
            if (isPolling) {
                int maxPollCount = getMapIntOrDefault(pollingConfig, channel, 3);
                AggregationPollingCounters.Request pollingRequest =
                        pollingCounters.recordRequest(channel, maxPollCount, floorPlacement);
                nextRequestIndex = pollingRequest.poll;
                logFloorPollingStopIfNeeded("inter", channel, floorPlacement, nextRequestIndex,
                        pollingRequest.requestCount, maxPollCount, true);
            } else {
                Util_Loggers.LogE("Real request for " + channel);
            }
            recordAggregationRequest(adapter, channel, isPolling, floorPlacement,
                    admobTier, admobTierOverride, nextRequestIndex, previousEcpm);
            
            // 启动当前适配器的加载
            if (currentRequestAdapter != null) {
                // Records the first channel dispatched this round, for the no-callback failure
                // report.
                if (TextUtils.isEmpty(firstRequestChannelInCurrentRound)) {
                    firstRequestChannelInCurrentRound = channel;
                }
                // The child receives its polling index, or 0 for a real request.
                currentRequestAdapter.setPollTimes(nextRequestIndex);
                applyUserValueSegmentForRequest(channel, admobTier);
                currentRequestAdapter.loadIs(activity);
            }
        } else {
            // Reached when the channel's base adapter is null; the chain moves on to the next
            // request.
            Util_Loggers.LogE("Real request no adapter " + channel);
            handleNextRequest();
        }
    }

    /**
     * When the aggregator is not ready, a polling attempt is recorded as skipped so polling still
     * runs out of attempts. A real request is simply passed over. Either way the chain advances.
     */
    private boolean skipUninitializedAggregatorIfNeeded(String channel, boolean isPolling) {
        if (AllInitAdsImpl.isAggregatorReadyForRequest(channel)) {
            return false;
        }

        int skippedAttempt = 0;
        if (isPolling) {
            int maxPollCount = getMapIntOrDefault(pollingConfig, channel, 3);
            skippedAttempt = pollingCounters.recordSkippedAttempt(channel, maxPollCount);
        }

        AggregationFloorLogger.log("state",
                "adType=inter, channel=" + normalizeChannel(channel)
                        + ", phase=" + (isPolling ? "polling" : "initial")
                        + ", action=skip, reason=aggregation_not_initialized"
                        + ", skippedAttempt=" + skippedAttempt
                        + ", requestSent=false, retry=false, nextAction=continue_next");
        handleNextRequest();
        return true;
    }
    
    /**
     * 检查是否需要等待（间隔检查）
     */
    private boolean needToWaitForInterval(String channel) {
        // False for a channel never requested. Otherwise true while less than pollingInterval ms
        // has passed since its last dispatch.
        if (channel == null || lastRequestTime == null) {
            return false;
        }
        
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return false;  // 从未请求过，不需要等待
        }
        
        long currentTime = System.currentTimeMillis();
        long timeSinceLastRequest = currentTime - lastTime;
        
        return timeSinceLastRequest < pollingInterval;
    }
    
    /**
     * 获取剩余等待时间
     */
    private long getRemainingIntervalTime(String channel) {
        // Zero when no wait is needed; never negative.
        if (channel == null || lastRequestTime == null) {
            return 0;
        }
        
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return 0;  // 从未请求过，不需要等待
        }
        
        long currentTime = System.currentTimeMillis();
        long timeSinceLastRequest = currentTime - lastTime;
        
        return Math.max(0, pollingInterval - timeSinceLastRequest);
    }
    
    /**
     * 设置超时
     */
    private void setupTimeout(IInAd adapter, String channel, final boolean isPolling) {
        // Posts a timeout after the channel's configured seconds, 60 by default; a setting of 30
        // gives 30000 ms. When it fires, it advances the chain only if the adapter is still
        // current and its result was not already recorded.
        if (adapter == null || channel == null || mainHandler == null) {
            return;
        }
        
        int timeout = getMapIntOrDefault(timeoutConfig, channel, 60);  // 默认60秒
        
        // 创建超时任务
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // 清除超时监听
                clearTimeout(adapter);

                // 检查是否是当前请求的广告商
                if (adapter == currentRequestAdapter) {
                    // 标记为失败，处理下一个请求
                    if (recordAggregationRequestResult(adapter, AggregationFloorPollingState.RequestResult.TIMEOUT,
                            -1D, -1, "timeout")) {
                        handleNextRequest();
                    }
                } else {
                    Util_Loggers.LogE("Timeout doesn't match current request, skipping");
                }
            }
        };
        
        // 保存超时任务并设置
        if (timeoutRunnables != null) {
            timeoutRunnables.put(adapter, timeoutRunnable);
        }
        mainHandler.postDelayed(timeoutRunnable, timeout * 1000L);
    }

    /**
     * A missing key, an empty key or a null map all give the default.
     */
    private int getMapIntOrDefault(Map<String, Integer> map, String key, int defaultValue) {
        if (map == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Integer value = map.get(key);
        return value != null ? value : defaultValue;
    }
    
    /**
     * 清除超时任务
     */
    private void clearTimeout(IInAd adapter) {
        // Removes and cancels only this adapter's timeout. A task that already fired or was
        // cancelled is simply absent.
        if (adapter == null || timeoutRunnables == null || mainHandler == null) {
            return;
        }
        
        Runnable timeoutRunnable = timeoutRunnables.remove(adapter);
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
    }
    
    /**
     * 清除所有超时任务
     */
    private void clearAllTimeouts() {
        // Cancels every request timeout; used at round reset.
        if (timeoutRunnables == null || mainHandler == null) {
            return;
        }
        
        for (Runnable runnable : timeoutRunnables.values()) {
            mainHandler.removeCallbacks(runnable);
        }
        timeoutRunnables.clear();
    }

    /**
     * Cancels every pending interval wait; used at round reset.
     */
    private void clearPendingIntervalRequests() {
        if (mainHandler == null || intervalWaitRunnables == null) {
            return;
        }
        for (Runnable runnable : intervalWaitRunnables.values()) {
            mainHandler.removeCallbacks(runnable);
        }
        intervalWaitRunnables.clear();
    }

    /**
     * Example: polling requests to max use the key "max#1".
     */
    private String buildIntervalWaitKey(String channel, boolean isPolling) {
        return (channel == null ? "null" : channel) + "#" + (isPolling ? "1" : "0");
    }

    /**
     * Removing the posted runnable and clearing the flag together lets the next
     * scheduleNextPollingRequest post again.
     */
    private void cancelPendingNextPollingRequest() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(nextPollingRunnable);
        }
        synchronized (nextPollingLock) {
            nextPollingScheduled = false;
        }
    }

    /**
     * Posts the next poll 100 ms later, at most once at a time. The real phase continues on the
     * same call stack, but polling always resumes from the handler after the current callback
     * returns.
     */
    private void scheduleNextPollingRequest() {
        if (mainHandler == null) {
            return;
        }
        synchronized (nextPollingLock) {
            if (nextPollingScheduled) {
                return;
            }
            nextPollingScheduled = true;
        }
        mainHandler.postDelayed(nextPollingRunnable, 100);
    }
    
    /**
     * 处理下一个请求（根据当前阶段）
     */
    private void handleNextRequest() {
        // Clearing the current request first makes any later callback from the adapter that just
        // finished count as stale.
        currentRequestChannel = null;
        currentRequestAdapter = null;

        // While playing, handleNextRequest stops chaining here; the next loadIs sets the state
        // back and starts a new round.
        if (iRunInWhere == RunInWhere.RunInWhere_PLAYING) {
            return;
        }

        switch (currentPhase) {
            case REAL_REQUEST:
                // 继续下一个真实请求
                executeNextRealRequest();
                break;

            case POLLING_REQUEST:
                // 继续下一个轮询请求
                scheduleNextPollingRequest();
                break;
        }
    }

    /**
     * True when any cached adapter reports ready, skipping the admob pool in preload mode. Failing
     * that, true when the preload coordinator has an inter ad for the preload id.
     */
    @Override
    public boolean hasIs() {
        // 检查缓存池中是否有可用广告
        if (cachePools == null || cachePools.isEmpty()) {
            Util_Loggers.LogE(PRELOAD_TAG, "hasIs: regular cache pools unavailable");
        } else {
            for (Map.Entry<String, List<IInAd>> entry : cachePools.entrySet()) {
                if (preloadInterConfigured && CHANNEL_ADMOB.equals(normalizeChannel(entry.getKey()))) {
                    continue;
                }
                List<IInAd> poolList = entry.getValue();
                if (poolList != null) {
                    List<IInAd> poolSnapshot;
                    // The pool is copied under its lock so adapter calls happen outside the lock.
                    synchronized (poolList) {
                        poolSnapshot = new ArrayList<>(poolList);
                    }
                    for (IInAd adapter : poolSnapshot) {
                        if (adapter != null && adapter.hasIs()) {
                            return true;
                        }
                    }
                }
            }
        }

        return preloadInterConfigured && preloadCoordinator.isInterAvailable(preloadInterId);
    }

    /**
     * Enters the playing state first, so callbacks from pending requests stop chaining. If the
     * preload wins and an ad is polled, it is wrapped in an adapter registered to admob and shown
     * through the same in-flight path. Otherwise the regular winner is shown.
     */
    @Override
    public void showIs(Activity activity, String scenes) {
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        AdmobPreloadCandidateSelector.Result<IInAd> selection = selectInterForShow(true);
        if (selection.preloadWins()) {
            InterstitialAd ad = preloadCoordinator.isInterAvailable(preloadInterId)
                    ? preloadCoordinator.pollInter(preloadInterId)
                    : null;
            if (ad != null) {
                // The wrapper carries the winning eCPM from the comparison.
                IInAd preloadAdapter = new AdmobPreloadInterImpl(ad, selection.winningEcpm());
                adapterToChannelMap.put(preloadAdapter, CHANNEL_ADMOB);
                setFullListener(preloadAdapter);
                moveToInFlight(preloadAdapter, scenes);
                Util_Loggers.LogE(PRELOAD_TAG, "show polled inter preload, id=" + preloadInterId);
                preloadAdapter.showIs(activity, scenes);
                return;
            }
            Util_Loggers.LogE(PRELOAD_TAG, "inter preload poll empty, use regular fallback");
        }

        // Reuses the recorded regular candidate if it is still ready; otherwise it compares again
        // without the preload.
        IInAd nowShow = findReadyRegularInterFallback(selection.regularFallback());
        // With nothing ready, the method returns without any listener callback.
        if (nowShow == null) {
            Util_Loggers.LogE(PRELOAD_TAG, "no available inter ad to show");
            return;
        }
        moveToInFlight(nowShow, scenes);
        nowShow.showIs(activity, scenes);
    }

    private IInAd findReadyRegularInterFallback(IInAd recordedFallback) {
        if (recordedFallback != null && recordedFallback.hasIs()) {
            return recordedFallback;
        }
        return selectInterForShow(false).regularWinner();
    }

    @Override
    public void clearIn() {

    }

    @Override
    public void destroy() {
        // Only resets the inherited eCPM; pools, adapters and pending tasks are left as they are.
        mECpm = 0;
    }

    /**
     * Reports the eCPM that would win at show time, preload included.
     */
    @Override
    public double getEcpm() {
        return getMaxEcpm();
    }

    private double getMaxEcpm() {
        return selectInterForShow(true).winningEcpm();
    }


    // 获取Topon广告ECPM
    public static double getToponECPM() {
        // Reads the static topon adapter, which is the most recently requested one, not the cache
        // pool. Returns -1 when that adapter is null or not ready.
        double payoutTopon = -1;
        if (iInAdTopon != null && iInAdTopon.hasIs()) {
            payoutTopon = iInAdTopon.getEcpm();
        }
        return payoutTopon;
    }

    // 获取Max缓存池中广告的最大ECPM
    public  double getMaxECPM() {
        // Highest eCPM among ready ads in the max pool. Returns -1 when the pool is missing, empty
        // or has none ready. Adapters whose eCPM read throws are skipped.
        if (cachePools == null) {
            return -1;
        }
        
        List<IInAd> maxPool = cachePools.get("max");
        if (maxPool == null || maxPool.isEmpty()) {
            return -1;
        }
        
        double maxEcpm = -1;
        List<IInAd> maxPoolSnapshot;
        synchronized (maxPool) {
            maxPoolSnapshot = new ArrayList<>(maxPool);
        }
        for (IInAd interAd : maxPoolSnapshot) {
            if (interAd != null && interAd.hasIs()) {
                try {
                    double currentEcpm = interAd.getEcpm();
                    if (currentEcpm > maxEcpm) {
                        maxEcpm = currentEcpm;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        
        return maxEcpm;
    }

    /**
     * Each child gets its own listener that captures it, so every callback knows which adapter
     * raised it.
     */
    private void setFullListener(IInAd adapter) {
        if (adapter == null) {
            Util_Loggers.LogE("setFullListener - adapter is null");
            return;
        }
        
        adapter.setIsManagerListener(new InterManagerListener() {
            @Override
            public void onInterstitialRequest(String channel, LtvBean ltvBean) {
                if (mListener != null) {
                    mListener.onInterstitialRequest(channel, ltvBean);
                }
            }

            @Override
            public void onInterstitialLoaded(LtvBean ltvBean, String channel) {
                // 清除超时监听
                clearTimeout(adapter);

                // A load is cached before the staleness check, so an ad that arrives after its
                // request was abandoned can still be shown. Loads from an AXM network are not
                // cached here.
                boolean isCurrentAdapter = isCurrentRequestAdapter(adapter, "onInterstitialLoaded");
                String resolvedChannel = resolveLoadedChannel(adapter, ltvBean);
                boolean isAxmAd = isAxmNetwork(ltvBean);
                if (resolvedChannel != null && adapter != null && !isAxmAd) {
                    addToCachePool(resolvedChannel, adapter);
                }

                if (!isCurrentAdapter) {
                    Util_Loggers.LogE("Late loaded callback cached only, channel=" + resolvedChannel);
                    return;
                }

                // Only the first accepted result per request continues; a duplicate neither
                // forwards nor advances.
                if (!recordAggregationRequestResult(adapter, AggregationFloorPollingState.RequestResult.SUCCESS,
                        ltvBean.getEcpm(), 0, "")) {
                    Util_Loggers.LogE("Ignore duplicate inter loaded result, channel=" + resolvedChannel);
                    return;
                }
                hasLoadCallbackInCurrentRound = true;

                String adapterChannel = getAdapterChannel(adapter);
                // For AdMob, a tier matched from the loaded placement sets the next request tier.
                // Otherwise the request tier is promoted one step when the optimisation applies.
                if (CHANNEL_ADMOB.equals(adapterChannel)
                        && maybeApplyAdmobInterTierByPlacement(ltvBean, "loaded", true,
                        getAdmobInterRequestTier(adapter))) {
                    // Tier selected by the callback placement is already active for next request.
                } else {
                    maybePromoteAdmobInterTierOnLoaded(adapterChannel);
                }

                // 回调给manager
                if (mListener != null) {
                    mListener.onInterstitialLoaded(ltvBean, channel);
                }

                // 加载成功后处理下一个请求
                handleNextRequest();
            }

            @Override
            public void onInterstitialLoadedFailed(LtvBean ltvBean, int errorCode, String errorMessage,
                                                   String placementId, String extra) {
                // 清除超时监听
                clearTimeout(adapter);

                // Stale failures are dropped entirely, without forwarding to the manager.
                if (!isCurrentRequestAdapter(adapter, "onInterstitialLoadedFailed")) {
                    return;
                }
                if (!recordAggregationRequestResult(adapter, AggregationFloorPollingState.RequestResult.FAILED,
                        ltvBean.getEcpm(), errorCode, errorMessage)) {
                    Util_Loggers.LogE("Ignore duplicate inter failed result, channel="
                            + getAdapterChannel(adapter));
                    return;
                }
                hasLoadCallbackInCurrentRound = true;

                // 回调给manager
                if (mListener != null) {
                    mListener.onInterstitialLoadedFailed(ltvBean, errorCode, errorMessage, placementId, extra);
                }

                // 加载失败后继续处理下一个请求
                handleNextRequest();
            }

            @Override
            public void onInterstitialShow(LtvBean ltvBean, String scenes) {
                // Tier capture runs before in-flight cleanup. Finishing with this reason removes
                // the ad from its cache pool and records it as last shown.
                maybeRecordFirstShowEcpm(ltvBean, adapter);
                finishInFlight(adapter, false, "on_inter_show");

                if (mListener != null) {
                    mListener.onInterstitialShow(ltvBean, scenes);
                }
            }

            @Override
            public void onInterstitialPlayFailed(LtvBean ltvBean, int errorCode, String errorMessage,
                                                 String placementId, String extra) {
                // A play failure finishes the in-flight entry without recording a last show. With
                // auto-load on, a fresh round starts.
                finishInFlight(adapter, false, "on_inter_play_failed");
                if (mListener != null) {
                    mListener.onInterstitialPlayFailed(ltvBean, errorCode, errorMessage, placementId, extra);
                }

                if (mIsAutoLoaded) {
                    Activity activity = mRefAct != null ? mRefAct.get() : null;
                    if (activity != null) {
                        loadIs(activity);
                    }
                }
            }

            @Override
            public void onInterstitialClick(LtvBean ltvBean, String scenes) {
                if (mListener != null) {
                    mListener.onInterstitialClick(ltvBean, scenes);
                }
            }

            @Override
            public void onInterstitialClose(LtvBean ltvBean, String scenes) {
                // Close repeats the tier capture and the in-flight finish. A finish for an ad
                // already removed just finds nothing left in the pools. With auto-load on, a new
                // round starts.
                maybeRecordFirstShowEcpm(ltvBean, adapter);
                finishInFlight(adapter, false, "on_inter_close");
                if (mListener != null) {
                    mListener.onInterstitialClose(ltvBean, scenes);
                }

                if (mIsAutoLoaded) {
                    Activity activity = mRefAct != null ? mRefAct.get() : null;
                    if (activity != null) {
                        loadIs(activity);
                    }
                }
            }

            @Override
            public void onAdUserLtv(LtvBean ltvBean) {
                // Revenue callbacks also feed the tier capture before being forwarded.
                maybeRecordFirstShowEcpm(ltvBean, adapter);
                if (mListener != null) {
                    mListener.onAdUserLtv(ltvBean);
                }
            }
        });
    }

    /**
     * Identity comparison with the single current request; anything else is logged and rejected.
     */
    private boolean isCurrentRequestAdapter(IInAd adapter, String callbackName) {
        if (adapter == null) {
            return false;
        }
        if (adapter != currentRequestAdapter) {
            Util_Loggers.LogE("Ignore stale callback " + callbackName
                    + ", adapter is not current request");
            return false;
        }
        return true;
    }

    /**
     * Picks the cache pool key in order: the mediation type from the callback, then the adapter's
     * registered channel, then the channel currently being requested.
     */
    private String resolveLoadedChannel(IInAd adapter, LtvBean ltvBean) {
        if (ltvBean != null && !TextUtils.isEmpty(ltvBean.getMediationType())) {
            return ltvBean.getMediationType();
        }
        if (adapterToChannelMap != null && adapter != null) {
            String fromAdapter = adapterToChannelMap.get(adapter);
            if (!TextUtils.isEmpty(fromAdapter)) {
                return fromAdapter;
            }
        }
        return currentRequestChannel;
    }

    /**
     * True when the network name contains "AXM"; a null or empty name gives false.
     */
    private boolean isAxmNetwork(LtvBean ltvBean) {
        String networkName = ltvBean != null ? ltvBean.getNetworkName() : null;
        return !TextUtils.isEmpty(networkName) && networkName.contains("AXM");
    }

    /**
     * Synchronized list; callers that iterate copy it under its own lock first.
     */
    private static <T> List<T> newSynchronizedPool() {
        return Collections.synchronizedList(new ArrayList<>());
    }
    
    /**
     * 为指定渠道创建新的适配器实例（使用对应广告实例化类）
     */
    private IInAd createNewAdapter(String channel) {
        // Builds an adapter with initial-request placements. AdMob is refused in preload mode, and
        // unknown channels give null.
        if (channel == null) {
            return null;
        }
        
        // 根据渠道类型创建对应的广告请求实例（使用下载策略中的广告）
        switch (channel) {
            case "topon":
                // 为topon创建新的广告实例，使用下载策略中的广告
                return createToponAdapter(resolveChannelPlacementForInter(CHANNEL_TOPON, true).placementId);
            
            case "max":
                // 为max创建新的广告实例，使用下载策略中的广告
                return createMaxAdapter(resolveChannelPlacementForInter(CHANNEL_MAX, true).placementId);
            
            case "admob":
                // 为admob创建新的广告实例，使用下载策略中的广告
                if (preloadInterConfigured) {
                    Util_Loggers.LogE(PRELOAD_TAG, "block inter AdMob adapter creation in group B");
                    return null;
                }
                AdmobValueTier admobTier = getCurrentAdmobInterRequestTier();
                return createAdmobAdapter(getCurrentAdmobInterPlacementId(admobTier), admobTier);

            default:
                // 其他广告商返回null
                return null;
        }
    }
    
    /**
     * 创建Topon适配器，使用下载策略中的广告
     */
    private IInAd createToponAdapter(String fallbackPlacementId) {
        // Falls back to the topon ad list's inter id when the placement is empty, and registers
        // the channel. Listener setup is left to the caller.
        IInAd adapter = new ToponInterImpl();
        // 广告ID为空时使用默认ID
        String placementId = fallbackPlacementId;
        if (TextUtils.isEmpty(placementId)) {
            placementId = getDefaultToponInterId();
        }
        adapter.init(placementId, false, 1);
        currentToponInterPlacementId = placementId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_TOPON);
        }
        return adapter;
    }
    
    /**
     * 创建Max适配器
     */
    private IInAd createMaxAdapter(String fallbackPlacementId) {
        // Same steps as the topon builder, using the max ad list's inter id as the fallback.
        IInAd adapter = new MaxInterImpl();
        // 广告ID为空时使用默认ID
        String placementId = fallbackPlacementId;
        if (TextUtils.isEmpty(placementId)) {
            placementId = getDefaultMaxInterId();
        }
        adapter.init(placementId, false, 1);
        currentMaxInterPlacementId = placementId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_MAX);
        }
        return adapter;
    }
    
    /**
     * 创建Admob适配器
     */
    private IInAd createAdmobAdapter(String fallbackPlacementId) {
        // Uses the current request tier.
        return createAdmobAdapter(fallbackPlacementId, getCurrentAdmobInterRequestTier());
    }

    private IInAd createAdmobAdapter(String fallbackPlacementId, AdmobValueTier tier) {
        // In preload mode this method builds no AdMob adapter and returns null.
        if (preloadInterConfigured) {
            Util_Loggers.LogE(PRELOAD_TAG, "block ordinary inter AdMob adapter in group B");
            return null;
        }
        IInAd adapter = new AdmobInterImpl();
        // 广告ID为空时使用默认ID
        String placementId = fallbackPlacementId;
        if (TextUtils.isEmpty(placementId)) {
            placementId = getDefaultAdmobInterId();
        }
        adapter.init(placementId, false, 1);
        currentAdmobInterPlacementId = placementId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_ADMOB);
        }
        // The request tier is stored so the adapter's callbacks can be matched to it later.
        recordAdmobInterRequestTier(adapter, tier);
        return adapter;
    }

    private void recordAdmobInterRequestTier(IInAd adapter, AdmobValueTier tier) {
        if (adapter != null && adapterToAdmobTierMap != null) {
            adapterToAdmobTierMap.put(adapter, AdmobTierProgression.safeTier(tier));
        }
    }

    private AdmobValueTier getAdmobInterRequestTier(IInAd adapter) {
        return adapter != null && adapterToAdmobTierMap != null ? adapterToAdmobTierMap.get(adapter) : null;
    }

    private String getCurrentAdmobInterPlacementId() {
        return getCurrentAdmobInterPlacementId(getCurrentAdmobInterRequestTier());
    }

    /**
     * Before the first capture, this is the progression's initial tier; after it, the stored
     * request tier passed through safeTier.
     */
    private AdmobValueTier getCurrentAdmobInterRequestTier() {
        return sAdmobFirstShowCaptured
                ? AdmobTierProgression.safeTier(sAdmobInterRequestTier)
                : AdmobTierProgression.initialRequestTier();
    }

    private String getCurrentAdmobInterPlacementId(AdmobValueTier tier) {
        return getCurrentAdmobInterPlacementId(tier,
                shouldUseAdmobRqOptimization(getConfiguredRequestOrder()));
    }

    /**
     * Without the optimisation, the default id is used. Otherwise the tier's own id comes first,
     * then the default, then the other tiers. With high "H", medium empty, low "L" and default
     * "D": HIGH gives H, MEDIUM gives D and LOW gives L.
     */
    private String getCurrentAdmobInterPlacementId(AdmobValueTier tier, boolean optimizationEnabled) {
        String defaultId = getDefaultAdmobInterId();
        if (!optimizationEnabled) {
            return defaultId;
        }
        TierPlacementIds ids = getResolvedAdmobInterTierIds(defaultId);
        switch (AdmobTierProgression.safeTier(tier)) {
            case HIGH:
                return firstNonEmpty(ids.highId, defaultId, ids.mediumId, ids.lowId);
            case LOW:
                return firstNonEmpty(ids.lowId, defaultId, ids.mediumId, ids.highId);
            case MEDIUM:
            default:
                return firstNonEmpty(ids.mediumId, defaultId, ids.highId, ids.lowId);
        }
    }

    /**
     * Runs after a regular AdMob load when no placement match applied. It moves the request tier
     * one step via promoteAfterLoaded and marks the first show as captured, so AdMob is no longer
     * skipped.
     */
    private void maybePromoteAdmobInterTierOnLoaded(String adapterChannel) {
        if (!CHANNEL_ADMOB.equals(normalizeChannel(adapterChannel))
                || !shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            return;
        }
        AdmobValueTier current = AdmobTierProgression.safeTier(sAdmobInterRequestTier);
        AdmobValueTier next = AdmobTierProgression.promoteAfterLoaded(current);
        sAdmobInterRequestTier = next;
        sAdmobFirstShowCaptured = true;
        if (current != next) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=promoteTier, previousTier=" + current.name()
                            + ", tier=" + next.name());
        } else {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=keepHighestTier, tier=" + next.name());
        }
    }

    /**
     * Matches the callback placement against the remote tier ids for the requested tier. On a
     * match, it sets the value tier, the first-show flag and the reported segment. The next
     * request tier is advanced only when promoteNextRequest is true. Returns false when the
     * optimisation is off or no tier matches.
     */
    private boolean maybeApplyAdmobInterTierByPlacement(LtvBean ltvBean, String stage,
                                                        boolean promoteNextRequest,
                                                        AdmobValueTier requestTier) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            return false;
        }

        AdmobValueTier loadedTier = AdmobTierPlacementMatcher.matchTierForRequest(
                parseRemoteAdmobInterTierIds(),
                ltvBean != null ? ltvBean.getPlacementId() : "",
                requestTier);
        if (loadedTier == null) {
            return false;
        }

        AdmobValueTier previousTier = sAdmobInterTier;
        sAdmobInterTier = loadedTier;
        if (promoteNextRequest) {
            sAdmobInterRequestTier = AdmobTierProgression.nextRequestTierAfterLoaded(loadedTier);
        }
        sAdmobFirstShowCaptured = true;
        UserValueSegmentReporter.setSegment(toUserValueSegment(loadedTier));
        if (previousTier != loadedTier) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=updateTierByPlacement"
                            + ", source=" + stage
                            + ", placementId=" + (ltvBean != null ? ltvBean.getPlacementId() : "")
                            + ", previousTier=" + previousTier.name()
                            + ", tier=" + loadedTier.name());
        }
        if (promoteNextRequest) {
            AggregationFloorLogger.log("state",
                    "adType=inter, channel=admob, action=nextRequestTier"
                            + ", loadedTier=" + loadedTier.name()
                            + ", nextTier=" + sAdmobInterRequestTier.name());
        }
        return true;
    }

    /**
     * The preload id wins when set; otherwise the experiment resolves the inter id from the AdMob
     * ad list.
     */
    private String getDefaultAdmobInterId() {
        if (!TextUtils.isEmpty(preloadInterId)) {
            return preloadInterId;
        }
        return preloadExperiment.interId(InitAdsImpl.getAdmobAdlist());
    }

    /**
     * Trimmed inter id from the topon ad list, or empty when the list is missing.
     */
    private String getDefaultToponInterId() {
        AdsList list = InitAdsImpl.getToponAdlist();
        return list != null ? safePlacementId(list.getInterId()) : "";
    }

    private String getDefaultMaxInterId() {
        AdsList list = InitAdsImpl.getMaxAdlistAdlist();
        return list != null ? safePlacementId(list.getInterId()) : "";
    }

    /**
     * eCPM of the channel's last floor request, but only if it succeeded; -1 otherwise.
     */
    private double getFloorReferenceEcpm(String channel) {
        AggregationFloorPollingState.Snapshot snapshot = floorPollingState.getSnapshot(channel);
        return snapshot != null && snapshot.result == AggregationFloorPollingState.RequestResult.SUCCESS
                ? snapshot.ecpm : -1D;
    }

    /**
     * The merged remote config. When the remote value is not ready and debug is on, the value from
     * AllInitAdsImpl.getFineGrainedConfigJson() is used. Never returns null.
     */
    private String getMergedFineGrainedConfigJson() {
        String raw = QQSDKInit.instance().getRemoteValue("rm_sdk_multi_aggregation_and_fine_grained");
        if (!QQSDKInit.instance().checkReady(raw)) {
            if (ToolsUtil.debug) {
                raw = AllInitAdsImpl.getFineGrainedConfigJson();
            }
        }
        return TextUtils.isEmpty(raw) ? "" : raw;
    }

    /**
     * Only max and topon have floor mappings; other channels get an empty X0 placement. When probe
     * advance is off for the channel, its floor state is cleared and -1 is passed as the reference
     * eCPM.
     */
    private AggregationFloorMappingParser.ResolvedPlacement resolveChannelPlacementForInter(String channel,
                                                                                       boolean initialRequest) {
        channel = normalizeChannel(channel);
        String mappingKey;
        if (CHANNEL_MAX.equals(channel)) {
            mappingKey = "max_floor_mapping";
        } else if (CHANNEL_TOPON.equals(channel)) {
            mappingKey = "topon_floor_mapping";
        } else {
            return new AggregationFloorMappingParser.ResolvedPlacement(
                    "", AggregationFloorMappingParser.FloorGroup.X0, "", false);
        }

        String sdkConfigPlacementMappingId = SdkConfigPlacementSnapshot.getPlacementMappingId(channel, "inter");
        String sdkConfigPlacementId = SdkConfigPlacementSnapshot.getPlacementId(channel, "inter");
        boolean advanceEnabled = AXMManager.isProbeAdvanceEnabled(channel);
        if (!advanceEnabled) {
            floorPollingState.clear(channel);
        }
        AggregationFloorMappingParser.ResolvedPlacement placement =
                AggregationFloorRequestPolicy.resolvePlacement(
                        advanceEnabled, getMergedFineGrainedConfigJson(), mappingKey, "inter",
                        ToolsUtil.getSystemCountry(), initialRequest,
                        advanceEnabled ? getFloorReferenceEcpm(channel) : -1D,
                        sdkConfigPlacementMappingId, sdkConfigPlacementId,
                        "rm_sdk_multi_aggregation_and_fine_grained");
        return placement;
    }

    /**
     * Resolves a placement for an explicit floor group. Returns null for channels other than max
     * and topon.
     */
    private AggregationFloorMappingParser.ResolvedPlacement resolveChannelPlacementForInter(String channel,
                                                                                           AggregationFloorMappingParser.FloorGroup targetGroup) {
        channel = normalizeChannel(channel);
        String mappingKey;
        if (CHANNEL_MAX.equals(channel)) {
            mappingKey = "max_floor_mapping";
        } else if (CHANNEL_TOPON.equals(channel)) {
            mappingKey = "topon_floor_mapping";
        } else {
            return null;
        }

        return AggregationFloorMappingParser.resolvePlacementForGroup(
                getMergedFineGrainedConfigJson(),
                mappingKey,
                "inter",
                ToolsUtil.getSystemCountry(),
                targetGroup,
                SdkConfigPlacementSnapshot.getPlacementMappingId(channel, "inter"),
                SdkConfigPlacementSnapshot.getPlacementId(channel, "inter"),
                "rm_sdk_multi_aggregation_and_fine_grained"
        );
    }

    /**
     * Group fields are left blank in baseline mode.
     */
    private void logFloorPlacementDecision(String channel,
                                           String adType,
                                           AggregationFloorMappingParser.ResolvedPlacement placement,
                                           double previousEcpm) {
        if (placement == null) {
            return;
        }
        boolean advanceEnabled = !AggregationFloorRequestPolicy.isAdvanceDisabled(placement);
        AggregationFloorLogger.log("decision",
                "adType=" + adType
                        + ", channel=" + normalizeChannel(channel)
                        + ", requestMode=" + (advanceEnabled ? "advance" : "baseline")
                        + ", ecpm=" + previousEcpm
                        + ", targetGroup=" + (advanceEnabled ? placement.targetGroup : "")
                        + ", selectedGroup=" + (advanceEnabled ? placement.selectedGroup : "")
                        + ", placementId=" + placement.placementId
                        + ", matchedRange=" + placement.matchedRange
                        + ", placementSource=" + placement.placementSource
                        + ", fallbackReason=" + placement.fallbackReason
                        + ", advanceEnabled=" + advanceEnabled);
    }

    /**
     * When the policy says the placement cannot be requested, the channel is marked complete for
     * polling and its floor state cleared, so it is not retried this round. The chain then
     * advances.
     */
    private boolean skipUnavailableBaselineRequestIfNeeded(String adType,
                                                           String channel,
                                                           AggregationFloorMappingParser.ResolvedPlacement placement,
                                                           boolean isPolling) {
        if (!AggregationFloorRequestPolicy.shouldSkipRequest(placement)) {
            return false;
        }
        int requestCount = getMapIntOrDefault(pollingConfig, channel, 3);
        int pollCount = pollingCounters.markComplete(channel, requestCount);
        floorPollingState.clear(channel);
        AggregationFloorLogger.log("state",
                "adType=" + adType
                        + ", action=skipRequest"
                        + ", channel=" + normalizeChannel(channel)
                        + ", phase=" + (isPolling ? "polling" : "initial")
                        + ", requestMode=baseline"
                        + ", reason=missing_baseline_placement"
                        + ", placementSource=" + placement.placementSource
                        + ", requestSent=false"
                        + ", markedCount=" + pollCount
                        + ", maxPollingCount=" + requestCount);
        handleNextRequest();
        return true;
    }

    /**
     * Real requests and baseline placements pass through unchanged. After a successful floor poll,
     * a target group of X2 or X1 is resolved explicitly. The policy then receives it together with
     * the previous placement and result.
     */
    private AggregationFloorMappingParser.ResolvedPlacement selectFloorPlacementForPolling(
            String channel,
            AggregationFloorMappingParser.ResolvedPlacement basePlacement,
            boolean isPolling) {
        if (!isPolling || AggregationFloorRequestPolicy.isAdvanceDisabled(basePlacement)) {
            return basePlacement;
        }
        channel = normalizeChannel(channel);
        AggregationFloorPollingState.Snapshot previousSnapshot = floorPollingState.getSnapshot(channel);
        AggregationFloorMappingParser.ResolvedPlacement x2Placement = null;
        if (previousSnapshot != null
                && previousSnapshot.result == AggregationFloorPollingState.RequestResult.SUCCESS) {
            AggregationFloorMappingParser.FloorGroup targetGroup =
                    AggregationFloorPollingPolicy.nextGroupAfterSuccess(previousSnapshot.placement);
            if (targetGroup == AggregationFloorMappingParser.FloorGroup.X2
                    || targetGroup == AggregationFloorMappingParser.FloorGroup.X1) {
                x2Placement = resolveChannelPlacementForInter(channel, targetGroup);
            }
        }
        return AggregationFloorPollingPolicy.selectPlacementForPolling(
                basePlacement,
                previousSnapshot != null ? previousSnapshot.placement : null,
                previousSnapshot != null ? previousSnapshot.result : null,
                x2Placement);
    }

    /**
     * Logs only when the policy stops polling for this placement. The reason is missing_x1 when
     * the request is skipped; otherwise it is target_x1 or selected_x1, depending on the target
     * group.
     */
    private void logFloorPollingStopIfNeeded(String adType,
                                             String channel,
                                             AggregationFloorMappingParser.ResolvedPlacement placement,
                                             int pollCount,
                                             int requestCount,
                                             int maxPollCount,
                                             boolean requestSent) {
        if (!AggregationFloorPollingPolicy.shouldStopPolling(placement)) {
            return;
        }
        String reason = AggregationFloorPollingPolicy.shouldSkipRequest(placement)
                ? "missing_x1"
                : placement.targetGroup == AggregationFloorMappingParser.FloorGroup.X1
                ? "target_x1" : "selected_x1";
        AggregationFloorLogger.log("state",
                "adType=" + adType
                        + ", action=stopPolling"
                        + ", channel=" + normalizeChannel(channel)
                        + ", reason=" + reason
                        + ", targetGroup=" + placement.targetGroup
                        + ", selectedGroup=" + placement.selectedGroup
                        + ", placementSource=" + placement.placementSource
                        + ", requestSent=" + requestSent
                        + ", requestCount=" + pollCount
                        + ", markedCount=" + requestCount
                        + ", maxPollingCount=" + maxPollCount);
    }

    /**
     * Applies only during polling. When the X1 placement is missing, the channel is marked
     * complete, the stop is logged with requestSent=false, and the chain advances.
     */
    private boolean skipMissingX1RequestIfNeeded(String adType,
                                                 String channel,
                                                 AggregationFloorMappingParser.ResolvedPlacement placement,
                                                 boolean isPolling) {
        if (!isPolling || !AggregationFloorPollingPolicy.shouldSkipRequest(placement)) {
            return false;
        }
        int pollCount = pollingCounters.getRequestCount(channel);
        int maxPollCount = getMapIntOrDefault(pollingConfig, channel, 3);
        int requestCount = pollingCounters.markComplete(channel, maxPollCount);
        logFloorPollingStopIfNeeded(adType, channel, placement, pollCount, requestCount, maxPollCount, false);
        handleNextRequest();
        return true;
    }

    /**
     * Remote tier ids, with empty slots filled by the default id.
     */
    private TierPlacementIds getResolvedAdmobInterTierIds(String defaultInterId) {
        AdmobTierPlacementIds ids = AdmobTierPlacementParser.fillMissingWithDefault(
                parseRemoteAdmobInterTierIds(), defaultInterId);
        return new TierPlacementIds(ids.highId, ids.mediumId, ids.lowId);
    }

    /**
     * The standalone remote key wins when it yields any id; otherwise the merged fine-grained
     * config is read.
     */
    private AdmobTierPlacementIds parseRemoteAdmobInterTierIds() {
        AdmobTierPlacementIds standaloneIds = parseInterTierIdsFromStandaloneRemoteKey();
        if (!standaloneIds.isEmpty()) {
            return standaloneIds;
        }
        return parseInterTierIdsFromMergedFineGrainedConfig();
    }

    /**
     * Picks the container in order: the inter tier object if present, else the short-named
     * variant. If neither key exists, the whole object is the container. If a key exists but
     * optObjectField yields null for it, the container is null. Parse errors give empty ids.
     */
    private AdmobTierPlacementIds parseInterTierIdsFromStandaloneRemoteKey() {
        String raw = QQSDKInit.instance().getRemoteValue("rm_admob_rv_tier_ids");
        if (!QQSDKInit.instance().checkReady(raw)) {
            return AdmobTierPlacementIds.empty();
        }
        try {
            JSONObject config = new JSONObject(raw);
            JSONObject interConfig = AdmobTierPlacementParser.optObjectField(
                    config, "admob_inter_tier_ids", "rm_admob_rv_tier_ids");
            if (interConfig == null && !config.has("admob_inter_tier_ids")) {
                interConfig = AdmobTierPlacementParser.optObjectField(
                        config, "admob_in_tier_ids", "rm_admob_rv_tier_ids");
            }
            JSONObject sourceConfig = interConfig != null
                    || config.has("admob_inter_tier_ids")
                    || config.has("admob_in_tier_ids")
                    ? interConfig
                    : config;
            return parseInterTierIdsByContainer(sourceConfig, "rm_admob_rv_tier_ids");
        } catch (Throwable e) {
            AggregationFloorLogger.log("mapping",
                    "adType=inter, source=rm_admob_rv_tier_ids, action=parseAdmobTierIds, error="
                            + e.getMessage());
            return AdmobTierPlacementIds.empty();
        }
    }

    /**
     * Looks up tier ids at the top level first, then under admob_config, then under global_config.
     * Each time it tries the long key before the short one. Parse errors give empty ids.
     */
    private AdmobTierPlacementIds parseInterTierIdsFromMergedFineGrainedConfig() {
        String raw = QQSDKInit.instance().getRemoteValue("rm_sdk_multi_aggregation_and_fine_grained");
        if (!QQSDKInit.instance().checkReady(raw)) {
            if (ToolsUtil.debug) {
                raw = AllInitAdsImpl.getFineGrainedConfigJson();
            }
        }
        if (TextUtils.isEmpty(raw)) {
            return AdmobTierPlacementIds.empty();
        }

        try {
            JSONObject config = new JSONObject(raw);
            JSONObject tierConfig = AdmobTierPlacementParser.optObjectField(config,
                    "admob_inter_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained");
            if (tierConfig == null && !config.has("admob_inter_tier_ids")) {
                tierConfig = AdmobTierPlacementParser.optObjectField(config,
                        "admob_in_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained");
            }
            if (tierConfig == null) {
                JSONObject admobConfig = AdmobTierPlacementParser.optObjectField(config,
                        "admob_config", "rm_sdk_multi_aggregation_and_fine_grained");
                if (admobConfig != null) {
                    tierConfig = AdmobTierPlacementParser.optObjectField(admobConfig,
                            "inter_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained.admob_config");
                    if (tierConfig == null && !admobConfig.has("inter_tier_ids")) {
                        tierConfig = AdmobTierPlacementParser.optObjectField(admobConfig,
                                "in_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained.admob_config");
                    }
                }
                if (tierConfig == null) {
                    JSONObject globalConfig = AdmobTierPlacementParser.optObjectField(config,
                            "global_config", "rm_sdk_multi_aggregation_and_fine_grained");
                    if (globalConfig != null) {
                        tierConfig = AdmobTierPlacementParser.optObjectField(globalConfig,
                                "admob_inter_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained.global_config");
                        if (tierConfig == null && !globalConfig.has("admob_inter_tier_ids")) {
                            tierConfig = AdmobTierPlacementParser.optObjectField(globalConfig,
                                    "admob_in_tier_ids", "rm_sdk_multi_aggregation_and_fine_grained.global_config");
                        }
                    }
                }
            }
            return parseInterTierIdsByContainer(tierConfig, "rm_sdk_multi_aggregation_and_fine_grained");
        } catch (Throwable e) {
            AggregationFloorLogger.log("mapping",
                    "adType=inter, source=rm_sdk_multi_aggregation_and_fine_grained, action=parseAdmobTierIds, error="
                            + e.getMessage());
            return AdmobTierPlacementIds.empty();
        }
    }

    /**
     * Parses for the device country, and logs only when something was found.
     */
    private AdmobTierPlacementIds parseInterTierIdsByContainer(JSONObject container, String source) {
        String country = ToolsUtil.getSystemCountry();
        AdmobTierPlacementIds ids = AdmobTierPlacementParser.parseInterTierIds(container, country, source);
        if (!ids.isEmpty()) {
            AggregationFloorLogger.log("mapping",
                    "adType=inter, channel=admob, source=" + source
                            + ", tierIds=" + ids
                            + ", country=" + country
                            + ", inEcpmLevels=" + EcpmTracker.getInstance().getInterTierRangeSummary(country));
        }
        return ids;
    }

    /**
     * Trims the id; null gives "".
     */
    private String safePlacementId(String placementId) {
        return placementId == null ? "" : placementId.trim();
    }

    /**
     * Returns the first non-empty argument, or "" when there is none.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * 添加广告到缓存池（按广告商分开存放）
     */
    private void addToCachePool(String channel, IInAd adapter) {
        // Creates the pool on first use per channel. A max ad's eCPM is pushed to
        // AXMAdPoolRegistry before the ad is added. Add and trim happen together under the pool
        // lock.
        if (channel == null || adapter == null || cachePools == null) {
            return;
        }
        
        List<IInAd> channelPool = cachePools.get(channel);
        if (channelPool == null) {
            channelPool = Collections.synchronizedList(new ArrayList<>());
            cachePools.put(channel, channelPool);
        }
        if (CHANNEL_MAX.equals(channel)) {
            AXMAdPoolRegistry.updateChannelEcpm("CHANNEL_MAX", "inter", adapter.getEcpm());
        }
        synchronized (channelPool) {
            channelPool.add(adapter);
            trimPool(channelPool);
        }
    }

    /**
     * 按eCPM降序排序，只保留前2个广告
     */
    private void trimPool(List<IInAd> pool) {
        // Sorts by eCPM, highest first, and drops from the end until two remain, calling clearIn
        // on each removed ad. Example: eCPMs 3, 7, 5 keep 7 and 5 and clear 3. Pairs involving a
        // null or a throwing getEcpm compare as equal.
        if (pool == null || pool.size() <= 2) {
            return;
        }
        Collections.sort(pool, (first, second) -> {
            if (first == null || second == null) {
                return 0;
            }
            try {
                return Double.compare(second.getEcpm(), first.getEcpm());
            } catch (Exception e) {
                return 0;
            }
        });
        while (pool.size() > 2) {
            IInAd removed = pool.remove(pool.size() - 1);
            if (removed != null) {
                removed.clearIn();
            }
        }
    }
    
    /**
     * 从缓存池中移除广告（展示后调用）
     */
    private void removeFromCachePool(IInAd adapter, boolean recordLastShow) {
        // Uses the adapter's registered channel, not the pool key it was cached under. Resets that
        // channel's no-show counter and AXMCounter state, and clears the max registry entry when
        // the max ad list exists. Then removes the ad and, if asked, records the last show.
        if (adapter == null || adapterToChannelMap == null || cachePools == null) {
            return;
        }
        
        // 根据适配器找到对应的 channel
        String channel = adapterToChannelMap.get(adapter);
        if (channel == null) {
            return;
        }
        if (CHANNEL_TOPON.equals(channel)) {
            toponLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getToponAdlist() != null) {
                AXMCounter.getAndClearState("inter", InitAdsImpl.getToponAdlist().getInterId());
            }
        }
        if (CHANNEL_MAX.equals(channel)) {
            maxLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getMaxAdlistAdlist() != null) {
                AXMCounter.getAndClearState("inter", InitAdsImpl.getMaxAdlistAdlist().getInterId());
                AXMAdPoolRegistry.clearChannel("CHANNEL_MAX", "inter", adapter.getEcpm());
            }
        }
        List<IInAd> channelPool = cachePools.get(channel);
        if (channelPool != null) {
            synchronized (channelPool) {
                channelPool.remove(adapter);
            }
        }
        if (recordLastShow) {
            recordLastShowAggregator(adapter);
        }
    }

    /**
     * 将当前展示广告移动到在途池，并启动超时兜底。
     */
    private void moveToInFlight(IInAd adapter, String scenes) {
        // Removes the ad from its cache pool, adds it to the channel's in-flight pool once,
        // records its details and arms a 45 s timeout. Adapters without a registered channel are
        // ignored.
        if (adapter == null) {
            return;
        }
        String channel = adapterToChannelMap.get(adapter);
        if (TextUtils.isEmpty(channel)) {
            return;
        }

        List<IInAd> channelPool = cachePools.get(channel);
        if (channelPool != null) {
            boolean removed;
            synchronized (channelPool) {
                removed = channelPool.remove(adapter);
            }
            if (removed) {
                Util_Loggers.LogE("moveToInFlight: removed from cachePool, channel=" + channel);
            }
        }

        List<IInAd> inFlightPool = inFlightPools.get(channel);
        if (inFlightPool == null) {
            inFlightPool = newSynchronizedPool();
            // putIfAbsent keeps a single pool per channel when two callers race.
            List<IInAd> exists = inFlightPools.putIfAbsent(channel, inFlightPool);
            if (exists != null) {
                inFlightPool = exists;
            }
        }
        boolean added;
        int poolSize;
        synchronized (inFlightPool) {
            if (!inFlightPool.contains(adapter)) {
                inFlightPool.add(adapter);
                added = true;
            } else {
                added = false;
            }
            poolSize = inFlightPool.size();
        }
        if (added) {
            Util_Loggers.LogE("moveToInFlight: added to inFlightPool, channel=" + channel
                    + ", size=" + poolSize);
        }

        InFlightInfo info = new InFlightInfo();
        info.channel = channel;
        info.scenes = scenes;
        info.startTs = System.currentTimeMillis();
        info.ecpm = adapter.getEcpm();
        info.adapterName = adapter.getClass().getSimpleName();
        inFlightInfoMap.put(adapter, info);

        // Moving the same adapter again restarts its timeout instead of adding a second one.
        Runnable old = inFlightTimeoutRunnables.remove(adapter);
        if (old != null) {
            mainHandler.removeCallbacks(old);
        }
        final String reason = "in_flight_timeout";
        Runnable timeoutRunnable = () -> finishInFlight(adapter, true, reason);
        inFlightTimeoutRunnables.put(adapter, timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, IN_FLIGHT_TIMEOUT_MS);
        Util_Loggers.LogE("moveToInFlight: scheduled timeout for " + reason
                + ", delay=" + IN_FLIGHT_TIMEOUT_MS);
    }

    /**
     * 结束在途流程并清理资源。若为超时兜底，额外上报事件。
     */
    private void finishInFlight(IInAd adapter, boolean isTimeout, String reason) {
        // Cancels the timeout and drops the in-flight details and pool entry. It reports a timeout
        // only when the timeout task called it, then removes the ad from the cache pool. A last
        // show is recorded only for the show and close reasons.
        if (adapter == null) {
            return;
        }

        Runnable timeoutRunnable = inFlightTimeoutRunnables.remove(adapter);
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        InFlightInfo info = inFlightInfoMap.remove(adapter);

        String channel = adapterToChannelMap.get(adapter);
        if (!TextUtils.isEmpty(channel)) {
            List<IInAd> inFlightPool = inFlightPools.get(channel);
            if (inFlightPool != null) {
                boolean removed;
                int poolSize;
                synchronized (inFlightPool) {
                    removed = inFlightPool.remove(adapter);
                    poolSize = inFlightPool.size();
                }
                if (removed) {
                    Util_Loggers.LogE("finishInFlight: removed from inFlightPool, channel="
                            + channel + ", reason=" + reason + ", size=" + poolSize);
                }
            }
        }

        if (info != null && isTimeout) {
            reportInFlightTimeout(info, reason);
        }
        removeFromCachePool(adapter, shouldRecordLastShow(reason));
    }

    private boolean shouldRecordLastShow(String reason) {
        return "on_inter_show".equals(reason) || "on_inter_close".equals(reason);
    }

    /**
     * Builds a one-element JSON array describing the ad and how long it was in flight. Logs it and
     * sends it as a ready_no_impression task event; build errors are only logged.
     */
    private void reportInFlightTimeout(InFlightInfo info, String reason) {
        try {
            JSONArray readyNoImpression = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("ad_type", "inter");
            entry.put("reason", reason);
            entry.put("channel", info.channel);
            entry.put("scenes", info.scenes);
            entry.put("ecpm", info.ecpm);
            entry.put("in_flight_ms", System.currentTimeMillis() - info.startTs);
            entry.put("adapter", info.adapterName);
            entry.put("callback_missing", true);
            readyNoImpression.put(entry);
            String payload = readyNoImpression.toString();
            AggregationFloorLogger.log("event",
                    "event=ready_no_impression, payload=" + payload);
            QQSDKAnalytics.instance().logTaskEvent("ready_no_impression", payload);
        } catch (Exception e) {
            AggregationFloorLogger.log("event",
                    "event=ready_no_impression, result=build_failed, error=" + e.getMessage());
        }
    }
    
    /**
     * 从所有缓存池中选择最佳广告
     */
    private IInAd clcWhoToShow() {
        // Best regular cached ad, with the preload left out.
        return selectInterForShow(false).regularWinner();
    }

    /**
     * Collects every ready cached adapter with its eCPM and channel, skipping the admob pool in
     * preload mode; adapters whose reads throw are left out. Adds the preload's eCPM when
     * requested and available, then lets AdmobPreloadCandidateSelector pick.
     */
    private AdmobPreloadCandidateSelector.Result<IInAd> selectInterForShow(boolean includeAdmobPreload) {
        List<AdmobPreloadCandidateSelector.Candidate<IInAd>> candidates = new ArrayList<>();
        if (cachePools != null) {
            for (Map.Entry<String, List<IInAd>> entry : cachePools.entrySet()) {
                String channel = normalizeChannel(entry.getKey());
                if (preloadInterConfigured && CHANNEL_ADMOB.equals(channel)) {
                    continue;
                }
                List<IInAd> poolList = entry.getValue();
                if (poolList == null) {
                    continue;
                }
                List<IInAd> poolSnapshot;
                synchronized (poolList) {
                    poolSnapshot = new ArrayList<>(poolList);
                }
                for (IInAd adapter : poolSnapshot) {
                    if (adapter == null || !adapter.hasIs()) {
                        continue;
                    }
                    try {
                        String candidateChannel = getAdapterChannel(adapter);
                        // Falls back to the pool key when the adapter has no registered channel.
                        if (TextUtils.isEmpty(candidateChannel)) {
                            candidateChannel = channel;
                        }
                        candidates.add(new AdmobPreloadCandidateSelector.Candidate<>(
                                adapter, adapter.getEcpm(), candidateChannel));
                    } catch (Throwable e) {
                        Util_Loggers.LogE(PRELOAD_TAG, "read inter candidate failed: " + e.getMessage());
                    }
                }
            }
        }

        boolean preloadAvailable = includeAdmobPreload
                && preloadInterConfigured
                && preloadCoordinator.isInterAvailable(preloadInterId);
        double preloadEcpm = preloadAvailable ? preloadCoordinator.interEcpm(preloadInterId) : 0D;
        AdmobPreloadCandidateSelector.Result<IInAd> result =
                AdmobPreloadCandidateSelector.select(candidates, preloadAvailable, preloadEcpm);
        Util_Loggers.LogE(PRELOAD_TAG, "inter compare winner=" + result.winningChannel()
                + ", winningEcpm=" + result.winningEcpm()
                + ", admobAvailable=" + preloadAvailable
                + ", admobEcpm=" + preloadEcpm
                + ", admobWins=" + result.preloadWins());
        return result;
    }

    /**
     * Keeps the previous value when the adapter has no registered channel, but logs either way.
     */
    private void recordLastShowAggregator(IInAd adapter) {
        if (adapter == null) {
            return;
        }
        String channel = adapterToChannelMap.get(adapter);
        if (!TextUtils.isEmpty(channel)) {
            lastShowAggregator = channel;
        }
        AggregationFloorLogger.log("state",
                "adType=inter, action=recordLastShow, channel=" + lastShowAggregator);
    }

    /**
     * Always false, so rounds are never reordered by the last shown channel.
     */
    private boolean isLastShowFirstEnabledByRemote() {
        return false;
    }

    
    /**
     * 根据渠道获取对应的适配器
     */
    private IInAd getAdapterForChannel(String channel) {
        // Current adapter per channel; null for anything else.
        if (channel == null) {
            return null;
        }

        switch (channel) {
            case CHANNEL_TOPON:
                return iInAdTopon;
            case CHANNEL_MAX:
                return currentMaxAdapter;
            case CHANNEL_ADMOB:
                return currentAdmobAdapter;
            default:
                return null;
        }
    }
    
    /**
     * Logs non-null messages through Util_Loggers.
     */
    private void log(Object message)
    {
        if (message != null) {
            Util_Loggers.LogE(message.toString());
        }
    }
}
