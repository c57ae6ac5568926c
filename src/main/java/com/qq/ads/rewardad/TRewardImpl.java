/*
 * Runs reward-video loading and showing across three ad channels (topon, max, admob) behind a
 * single IRvAd, so callers treat it as one adapter. loadRv resets the round state and walks the
 * configured channel order once (the real-request phase), then cycles through the same channels
 * (the polling phase) until each has used its configured request count. Each request builds a
 * fresh adapter and wraps it with setFullListener; its load callbacks cancel the request timeout,
 * cache the ad in a per-channel pool capped at two, and call handleNextRequest to move the round
 * on. showRV picks the highest-eCPM cached ad or an AdMob preloaded ad, moves it to an in-flight
 * pool with a 60-second timeout, and its show, close, reward or play-failure callbacks take it out
 * again. Static tier fields carry the AdMob value tier across instances and pick which AdMob
 * placement id the next request uses.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.qq.ads.AXMAdPoolRegistry;
import com.qq.ads.AXMCounter;
import com.qq.ads.AXMManager;
import com.qq.ads.AdmobPreloadExperimentPolicy;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.admob.EcpmTracker;
import com.qq.ads.admob.admobRewardad.AdmobPreloadRewardImpl;
import com.qq.ads.admob.admobRewardad.AdmobRewardImpl;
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
import com.qq.ads.max.maxRewardad.MaxRewardImpl;
import com.qq.ads.topon.toponRewardad.ToponRewardImpl;
import com.qq.control.Interface.IRvAd;
import com.qq.control.Interface.RvManagerListener;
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
 * Implements IRvAd itself, so ecpm, hasRv, showRV and clcWhoHigh answer for the whole set of
 * pooled channel adapters, not for any one of them.
 */
public class TRewardImpl extends AdsInstance implements IRvAd {
    private static final String CHANNEL_TOPON = "topon";
    private static final String CHANNEL_MAX = "max";
    private static final String CHANNEL_ADMOB = "admob";

    /**
     * Reported through onRewardVideoLoadedFailed by finishPollingRound when a round ends and the
     * policy says no usable load callback arrived.
     */
    private static final int NO_CALLBACK_ERROR_CODE = 5555;
    private static final String NO_CALLBACK_ERROR_MESSAGE = "No callbacks were received during this loading round";
    private static final String PRELOAD_TAG = "admobpro";
    /**
     * If an ad moved to in-flight gets no show, close, reward or play-failed callback within this
     * many milliseconds, finishInFlight removes it and reports ready_no_impression.
     */
    private static final long IN_FLIGHT_TIMEOUT_MS = 60_000;
    // 轮询计数器配置
    private Map<String, Integer> pollingConfig = new ConcurrentHashMap<>();
    /**
     * Per-channel request timeout in seconds from the strategy; setupTimeout uses 60 when a
     * channel has no entry.
     */
    private Map<String, Integer> timeoutConfig = new ConcurrentHashMap<>();
    /**
     * Minimum gap in milliseconds between two polling requests to the same channel; the strategy
     * gives seconds, so a value of 3 becomes 3000.
     */
    private int pollingInterval = 5 * 1000;
    private final AggregationPollingCounters pollingCounters = new AggregationPollingCounters();
    /**
     * Time of the last request sent to each channel in either phase; needToWaitForInterval
     * compares against it, so a polling request right after a real request to the same channel is
     * delayed too.
     */
    private Map<String, Long> lastRequestTime = new ConcurrentHashMap<>();
    /**
     * Keyed by adapter so a callback cancels only the timeout of its own request; each request
     * uses a new adapter object, so keys do not collide.
     */
    private Map<IRvAd, Runnable> timeoutRunnables = new ConcurrentHashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by nextPollingLock; true while nextPollingRunnable is posted, so repeated
     * handleNextRequest calls in polling queue at most one pending step.
     */
    private boolean nextPollingScheduled = false;
    private final Object nextPollingLock = new Object();
    /**
     * Bumped by resetRequestState; delayed interval-wait tasks capture it and do nothing if a
     * newer round has started since they were posted.
     */
    private volatile int requestRoundVersion = 0;
    /**
     * Channel of the first request actually sent in this round; it becomes the channel of the
     * synthetic failure LtvBean in finishPollingRound.
     */
    private String firstRequestChannelInCurrentRound = "";
    /**
     * Set when a current-request load or load-failed callback is accepted; it stops
     * finishPollingRound from reporting the no-callback failure.
     */
    private boolean hasLoadCallbackInCurrentRound;
    /**
     * Makes the no-callback failure fire at most once per round even though several paths reach
     * finishPollingRound.
     */
    private boolean roundFailureReported;
    /**
     * Pending interval-wait tasks keyed by channel and phase, so posting a new wait for the same
     * key cancels the earlier one.
     */
    private final Map<String, Runnable> intervalWaitRunnables = new ConcurrentHashMap<>();
    /**
     * The flag is cleared before the request runs so that the next handleNextRequest during this
     * step can schedule another step.
     */
    private final Runnable nextPollingRunnable = () -> {
        synchronized (nextPollingLock) {
            nextPollingScheduled = false;
        }
        executeNextPollingRequest();
    };

    // 广告请求顺序配置和当前索引
    private List<String> realRequestQueue = new ArrayList<>();     // 真正请求阶段队列
    private List<String> pollingRequestQueue = new ArrayList<>();  // 轮询阶段队列
    /**
     * Channel order fixed at init after the preload experiment is applied; once
     * experimentRequestOrderInitialized is set, every round starts from this list, not from the
     * strategy.
     */
    private final List<String> configuredRequestQueue = new ArrayList<>();
    private final AdmobPreloadExperimentPolicy.Snapshot preloadExperiment;
    private final AdmobPreloadCoordinator preloadCoordinator;
    /**
     * AdMob reward id taken from the preload experiment; it also wins over the adlist id in
     * getDefaultAdmobRewardId.
     */
    private String preloadRewardId = "";
    /**
     * True when the preload experiment is on, admob is in the configured order and a preload id
     * exists; then ordinary AdMob requests are skipped and the preloaded ad stands in for the
     * admob pool.
     */
    private boolean preloadRewardConfigured = false;
    /**
     * Set once initAdQueueFromStrategy has built configuredRequestQueue; before that,
     * getConfiguredRequestOrder reads the strategy directly.
     */
    private boolean experimentRequestOrderInitialized = false;
    /**
     * Index of the next real-request channel; it is advanced before the request runs, so a
     * synchronous skip moves on to the following channel.
     */
    private int currentRealRequestIndex = 0;          // 当前真正请求索引
    /**
     * Round-robin cursor into pollingRequestQueue; it wraps modulo the queue size.
     */
    private int currentPollingIndex = 0;              // 当前轮询索引
    private RequestPhase currentPhase = RequestPhase.REAL_REQUEST;  // 当前阶段
    private String currentRequestChannel = null;      // 当前正在请求的渠道
    /**
     * The only adapter whose load results move the round forward; handleNextRequest clears it, so
     * later callbacks from the same adapter count as stale.
     */
    private IRvAd currentRequestAdapter = null;       // 当前正在请求的adapter

    // 轮询阶段枚举
    private enum RequestPhase {
        REAL_REQUEST,    // 真正请求阶段
        POLLING_REQUEST  // 轮询阶段
    }

    private enum SerialAdStep {
        NONE,
        TOPON,
        MAX,
        ADMOB
    }

    /**
     * Together with mIsFlowAd, decides whether a close or a play failure starts a new loadRv right
     * away: only when auto-loaded and not flow.
     */
    private boolean mIsAutoLoaded = true;
    private boolean mIsFlowAd = true;

    /**
     * loadRv sets it to 1 and showRV to 100; while it is 100, handleNextRequest clears the current
     * request but issues no further requests.
     */
    private int iRunInWhere = 0; //0 can load || 1 can showrvDIP || 100 can showrvPLAYING
    static class RunInWhere {
        private final static int RunInWhere_STOP = 0;
        private final static int RunInWhere_DIP = 1;        //can load
        private final static int RunInWhere_PLAYING = 100;  //can play
    }

    @Override
    public void setRewardPlatformCode(String platformCode) {

    }

    private boolean mIsLoadA = false;
    private int TIMER_MAX = 5;
    private RvManagerListener mListener;

    private String mLoadId = "";
    private int lastLoadId = 0;
    private List<IRvAd> adQueue = new ArrayList<>();
    private boolean isReloading = false;
    private boolean isMaxLoading = false;
    private boolean isAdmobLoading = false;
    /**
     * Returned by getLoadTime.
     */
    private double mAdLoadSuccessTime;
    private final List<String> adQueueNames = new ArrayList<>();
    /**
     * Loaded, not yet shown ads per channel key; addToCachePool trims each pool to the two
     * highest-eCPM entries, and pools for other keys are created on demand.
     */
    private final Map<String, List<IRvAd>> cachePools = new ConcurrentHashMap<>();
    /**
     * Ads whose show has started and which are waiting for a final callback or for the in-flight
     * timeout.
     */
    private final Map<String, List<IRvAd>> inFlightPools = new ConcurrentHashMap<>();
    // Keys of the adapter maps are weak, so an adapter nothing else holds drops out.
    private final Map<IRvAd, String> adapterToChannelMap = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<IRvAd, Boolean> adapterToProbeMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Last floor request and result per channel; gives the reference eCPM for placement choice and
     * the next floor group when polling.
     */
    private final AggregationFloorPollingState floorPollingState = new AggregationFloorPollingState();
    /**
     * One context per outstanding request; recordAggregationRequestResult removes it, so only the
     * first result (load, fail or timeout) for an adapter is accepted.
     */
    private final Map<IRvAd, AggregationRequestLogContext> requestLogContextMap = new ConcurrentHashMap<>();
    /**
     * AdMob value tier each AdMob adapter was requested with; used as the fallback when matching a
     * loaded placement id to a tier.
     */
    private final Map<IRvAd, AdmobValueTier> adapterToAdmobTierMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Static, so it persists across instances: the last AdMob value tier seen from a show, a
     * callback or a placement match.
     */
    private volatile static AdmobValueTier sAdmobRvTier = AdmobValueTier.MEDIUM;
    private volatile static AdmobValueTier sAdmobRvRequestTier = AdmobValueTier.MEDIUM;  // Next real AdMob request tier.
    /**
     * False until the first AdMob tier is captured; before that getCurrentAdmobRewardRequestTier
     * returns the initial tier and admob may be left out of the order.
     */
    private volatile static boolean sAdmobFirstShowCaptured = false;
    /**
     * Snapshot taken when an ad enters in-flight; it becomes the payload of the timeout report.
     */
    private final Map<IRvAd, InFlightInfo> inFlightInfoMap = new ConcurrentHashMap<>();
    private final Map<IRvAd, Runnable> inFlightTimeoutRunnables = new ConcurrentHashMap<>();
    private int currentLoadIndex = 0;
    /**
     * Static and replaced each time initAdQueueFromStrategy runs; it is an empty list when no
     * strategy engine is present.
     */
    private static List<Integer> allowedTiers = new ArrayList<>();

    /**
     * Never returns null, so callers can iterate it without a check.
     */
    public static List<Integer> getAllowedTiers() {
        return allowedTiers == null ? new ArrayList<>() : allowedTiers;
    }
    /**
     * Static current adapters; iRvAdTopon is replaced on every TopOn request, which is what the
     * static getToponECPM reads.
     */
    static IRvAd iRvAdTopon = null;
    static IRvAd iRvAdMax = null;
    static IRvAd iRvAdAdmob = null;
    private WeakReference<Activity> mRefAct;
    private String mScenes;
    private String currentMaxRewardPlacementId = "";
    private String currentToponRewardPlacementId = "";
    private String currentAdmobRewardPlacementId = "";
    private int currentRequestCycleCount = 0;
    private int toponLoadSuccessNoShowCount = 0;
    private int maxLoadSuccessNoShowCount = 0;
    private String lastShowAggregator = "";
    private IRvAd currentMaxAdapter;
    private IRvAd currentAdmobAdapter;

    /**
     * Creates the three cache and in-flight pools and the first adapters, and maps each adapter to
     * its channel so callbacks can be routed before init runs.
     */
    public TRewardImpl() {
        preloadExperiment = AdmobPreloadExperimentPolicy.current();
        preloadCoordinator = AdmobPreloadCoordinator.getInstance();
        cachePools.put(CHANNEL_MAX, newSynchronizedPool());
        cachePools.put(CHANNEL_TOPON, newSynchronizedPool());
        cachePools.put(CHANNEL_ADMOB, newSynchronizedPool());

        inFlightPools.put(CHANNEL_MAX, newSynchronizedPool());
        inFlightPools.put(CHANNEL_TOPON, newSynchronizedPool());
        inFlightPools.put(CHANNEL_ADMOB, newSynchronizedPool());

        iRvAdMax = new MaxRewardImpl();
        iRvAdTopon = new ToponRewardImpl();
        iRvAdAdmob = new AdmobRewardImpl();

        currentMaxAdapter = iRvAdMax;
        currentAdmobAdapter = iRvAdAdmob;

        adapterToChannelMap.put(iRvAdMax, CHANNEL_MAX);
        adapterToChannelMap.put(iRvAdTopon, CHANNEL_TOPON);
        adapterToChannelMap.put(currentAdmobAdapter, CHANNEL_ADMOB);
        pollingCounters.reset();
    }

    /**
     * Includes the preloaded AdMob ad, so the reported eCPM is the one showRV would pick.
     */
    @Override
    public double ecpm(){
        return getMaxEcpm();
    }

    @Override
    public int group() {
        return getMaxGroup();
    }

    @Override
    public boolean isOKState(){
        return hasRv();
    }

    @Override
    public double getLoadTime() {
        return mAdLoadSuccessTime;
    }

    @Override
    public String countryCode() {
        if (!TextUtils.isEmpty(countryCode)){
            return countryCode.toUpperCase(Locale.ROOT);
        }
        return "";
    }

    @Override
    public void setIsFlowAd(boolean isFlowAd) {
        mIsFlowAd = isFlowAd;
    }

    @Override
    public void setAdsGroup(int group) {

    }

    @Override
    public void setPollTimes(int times) {

    }

    /**
     * Winning eCPM of all ready cached ads plus an available preloaded ad; the selector decides
     * the value when nothing is ready.
     */
    private double getMaxEcpm(){
        return selectRewardForShow(true).winningEcpm();
    }

    private int getMaxGroup(){
        return mGroup;
    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the two highest-eCPM ads and clears the rest; for eCPMs 5, 12, 8 the pool sorts to 12,
     * 8, 5 and 5 is removed and cleared. The comparator returns 0 on null or on a throwing ecpm(),
     * so such entries are not ordered. Callers must hold the pool lock, as addToCachePool does.
     */
    private void trimPool(List<IRvAd> pool) {
        if (pool == null || pool.size() <= 2) {
            return;
        }
        Collections.sort(pool, (a, b) -> {
            try {
                if (a == null || b == null) return 0;
                return Double.compare(b.ecpm(), a.ecpm());
            } catch (Exception e) {
                return 0;
            }
        });
        // Removing from the tail drops the lowest eCPM, because the sort is in descending order.
        while (pool.size() > 2) {
            IRvAd removed = pool.remove(pool.size() - 1);
            if (removed != null) {
                removed.clearRv();
            }
        }
    }

    /**
     * Order matters: initAdQueueFromStrategy must fill realRequestQueue before
     * initAdaptersByQueueOnly, which returns early on an empty queue.
     */
    @Override
    public void init(String adID, boolean isAutoLoaded) {
        this.mIsAutoLoaded = isAutoLoaded;
        ensureCollectionsInitialized();
        // 初始化轮询配置
        initPollingConfig();

        //先获取当前渠道策略
        initAdQueueFromStrategy();
        initAdaptersByQueueOnly();
    }
    // 初始化轮询策略
    private void initPollingConfig() {
        Map<String, Object> pollingStrategyMap = AllInitAdsImpl.engine.getPollingStrategy("reward", StrategyConditions.DeviceInfo.get());
        if (pollingStrategyMap != null) {
            // 读取轮询次数
            Object pollingCountsObj = pollingStrategyMap.get("polling_counts");
            if (pollingCountsObj instanceof Map) {
                // Unchecked cast: values are assumed to be Integer, and a different type would
                // only fail later when getOrDefault unboxes it.
                Map<String, Integer> pollingCountsMap = (Map<String, Integer>) pollingCountsObj;
                if (pollingCountsMap != null) {
                    pollingConfig.putAll(pollingCountsMap);
                }
            }

            // 读取超时时间
            Object timeoutsObj = pollingStrategyMap.get("timeouts");
            if (timeoutsObj instanceof Map) {
                Map<String, Integer> timeoutsMap = (Map<String, Integer>) timeoutsObj;
                if (timeoutsMap != null) {
                    timeoutConfig.putAll(timeoutsMap);
                }
            }

            // 读取轮询间隔
            Object intervalObj = pollingStrategyMap.get("polling_interval");
            // Only an Integer is accepted; a Long or Double interval from the strategy leaves the
            // previous interval in place.
            if (intervalObj instanceof Integer) {
                Integer interval = (Integer) intervalObj;
                if (interval != null) {
                    pollingInterval = interval * 1000;
                }
            }
        }

        logPollingConfig();
    }

    // 日志输出辅助方法
    private void logPollingConfig() {
        if (ToolsUtil.debug) {
            StringBuilder sb = new StringBuilder("Polling config - ");
            List<String> sortedChannels = AllInitAdsImpl.engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
            for (int i = 0; i < sortedChannels.size(); i++) {
                String channel = sortedChannels.get(i);
                int count = pollingConfig.getOrDefault(channel, 3);
                int timeout = timeoutConfig.getOrDefault(channel, 60);
                sb.append(channel).append("(pos:").append(i).append(",count:").append(count).append(",timeout:").append(timeout).append("s) ");
            }
            sb.append("| Interval: ").append(pollingInterval / 1000).append("s");
            Util_Loggers.LogE(sb.toString());
        }
    }
    /**
     * Initializes the adapters made in the constructor, and only for channels in the queue: TopOn
     * and MAX with their base floor placement, AdMob with the tier-based placement id.
     */
    private void initAdaptersByQueueOnly() {
        if (realRequestQueue == null || realRequestQueue.isEmpty()) {
            Util_Loggers.LogE("Real request queue is empty, skipping adapter initialization");
            return;
        }

        AggregationFloorMappingParser.ResolvedPlacement toponPlacement =
                resolveChannelPlacementForReward(CHANNEL_TOPON, true);
        AggregationFloorMappingParser.ResolvedPlacement maxPlacement =
                resolveChannelPlacementForReward(CHANNEL_MAX, true);
        // The tier is read once and used both for the placement id and for the tier recorded on
        // the adapter, so the two agree.
        AdmobValueTier currentAdmobTier = getCurrentAdmobRewardRequestTier();
        String currentAdmobPlacementId =
                getCurrentAdmobRewardPlacementId(currentAdmobTier);

        for (String channel : realRequestQueue) {
            if (channel == null) {
                continue;
            }
            switch (channel) {
                case CHANNEL_TOPON:
                    if (iRvAdTopon != null) {
                        iRvAdTopon.init(toponPlacement.placementId, false);
                        currentToponRewardPlacementId = toponPlacement.placementId;
                        logFloorPlacementDecision(CHANNEL_TOPON, "reward", toponPlacement, getFloorReferenceEcpm(CHANNEL_TOPON));
                        setFullListener(iRvAdTopon);
                    }
                    break;

                case CHANNEL_MAX:
                    if (currentMaxAdapter != null) {
                        currentMaxAdapter.init(maxPlacement.placementId, false);
                        currentMaxRewardPlacementId = maxPlacement.placementId;
                        logFloorPlacementDecision(CHANNEL_MAX, "reward", maxPlacement, getFloorReferenceEcpm(CHANNEL_MAX));
                        setFullListener(currentMaxAdapter);
                    }
                    break;

                case CHANNEL_ADMOB:
                    if (currentAdmobAdapter != null) {
                        currentAdmobAdapter.init(currentAdmobPlacementId, false);
                        currentAdmobRewardPlacementId = currentAdmobPlacementId;
                        recordAdmobRewardRequestTier(currentAdmobAdapter, currentAdmobTier);
                        setFullListener(currentAdmobAdapter);
                    }
                    break;
            }
        }
    }

    /**
     * Lets strategy values like " MAX " match the channel constants as "max"; null becomes the
     * empty string.
     */
    private String normalizeChannel(String channel) {
        return channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
    }

    private boolean isSupportedChannel(String channel) {
        String normalized = normalizeChannel(channel);
        return CHANNEL_TOPON.equals(normalized)
                || CHANNEL_MAX.equals(normalized)
                || CHANNEL_ADMOB.equals(normalized);
    }

    /**
     * Keeps only the three supported channels, normalized and in input order; duplicates are kept.
     */
    private void addSupportedChannels(List<String> out, List<String> channels) {
        if (out == null || channels == null) {
            return;
        }
        for (String channel : channels) {
            String normalized = normalizeChannel(channel);
            if (isSupportedChannel(normalized)) {
                out.add(normalized);
            }
        }
    }

    /**
     * Fallback order max, topon, admob, used when the strategy gives no supported channel.
     */
    private void addDefaultRequestQueue(List<String> out) {
        out.add(CHANNEL_MAX);
        out.add(CHANNEL_TOPON);
        out.add(CHANNEL_ADMOB);
    }

    // 根据最新策略重新计算队列
    private void initAdQueueFromStrategy() {
        if (adQueueNames == null) {
            Util_Loggers.LogE("adQueueNames is null, cannot initialize");
            return;
        }

        adQueueNames.clear();

        // 从策略引擎获取配置
        List<String> sortedChannels = null;
        if (AllInitAdsImpl.engine != null) {
            sortedChannels = AllInitAdsImpl.engine.getRequestOrder("reward", StrategyConditions.DeviceInfo.get());
        }
        allowedTiers = AllInitAdsImpl.engine != null
                ? AllInitAdsImpl.engine.getAllowedChannelLevels("reward", StrategyConditions.DeviceInfo.get())
                : new ArrayList<>();

        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }

        // 1. 构建当前请求队列
        realRequestQueue.clear();
        if (sortedChannels != null && !sortedChannels.isEmpty()) {
            addSupportedChannels(realRequestQueue, sortedChannels);
        }
        if (realRequestQueue.isEmpty()) {
            addDefaultRequestQueue(realRequestQueue);  // 默认队列
        }

        List<String> baseConfiguredQueue = new ArrayList<>(realRequestQueue);
        preloadRewardId = preloadExperiment.rewardId(InitAdsImpl.getAdmobAdlist());
        // All three conditions must hold; an empty preload id leaves preload off even when the
        // experiment enables it.
        preloadRewardConfigured = preloadExperiment.isRewardPreloadEnabled(InitAdsImpl.getAdmobAdlist())
                && preloadExperiment.containsAdmob(baseConfiguredQueue)
                && !TextUtils.isEmpty(preloadRewardId);
        List<String> experimentOrder = preloadExperiment.requestOrder(
                baseConfiguredQueue,
                preloadRewardId,
                preloadRewardConfigured
        );
        realRequestQueue.clear();
        realRequestQueue.addAll(experimentOrder);
        experimentRequestOrderInitialized = true;
        if (preloadRewardConfigured) {
            // Preload loading starts here, once per init, not per loadRv round.
            preloadCoordinator.requestRewardStart(preloadRewardId);
            Util_Loggers.LogE(PRELOAD_TAG, "request reward preload start, id=" + preloadRewardId);
        }
        configuredRequestQueue.clear();
        configuredRequestQueue.addAll(realRequestQueue);

        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        pollingRequestQueue.clear();
        pollingRequestQueue.addAll(realRequestQueue);  // 复制到轮询队列
    }

    /**
     * Gives every adapter its own listener that captures that adapter, so each callback knows
     * which request it belongs to before passing the event on to mListener.
     */
    private void setFullListener(IRvAd ad) {
        if (ad == null) {
            Util_Loggers.LogE("setFullListener - adapter is null");
            return;
        }
        ad.setRvManagerListener(new RvManagerListener() {
            @Override
            public void onRewardVideoRequest(String s, LtvBean ltvBean, int statusCode) {
                if (mListener != null) mListener.onRewardVideoRequest(s, ltvBean, statusCode);
            }

            @Override
            public void onRewardVideoLoaded(String s, LtvBean ltvBean, String actionType, int statusCode) {
                // Cancelled first, so a timeout cannot fire for a request that has already
                // answered.
                clearTimeout(ad);  // 清除超时任务
                boolean current = isCurrentRequestAdapter(ad, "onRewardVideoLoaded");
                String channel = resolveLoadedChannel(ad, ltvBean);
                boolean isAxmAd = isAxmNetwork(ltvBean);
                // Stale results are cached too, so a late load is still showable; ads whose
                // network name contains AXM and callbacks without an LtvBean are not cached.
                if (channel != null && ad != null && ltvBean != null && !isAxmAd) {
                    addToCachePool(channel, ad);
                }
                // Only the current request may advance the round; a stale success stops after
                // caching.
                if (!current) {
                    Util_Loggers.LogE("Late loaded callback cached only, channel=" + channel);
                    return;
                }
                // Returns false when the request context is already gone, for example after a
                // timeout took it, so the same request cannot advance the round twice.
                boolean accepted = recordAggregationRequestResult(
                        ad,
                        AggregationFloorPollingState.RequestResult.SUCCESS,
                        ltvBean != null ? ltvBean.getEcpm() : -1,
                        0,
                        ""
                );
                if (!accepted) {
                    Util_Loggers.LogE("Ignore duplicate reward loaded result, channel=" + channel);
                    return;
                }
                hasLoadCallbackInCurrentRound = true;
                String loadedChannel = getAdapterChannel(ad);
                // For AdMob, the tier matched from the loaded placement id wins; only when no
                // match is found is the request tier promoted one step.
                if (CHANNEL_ADMOB.equals(loadedChannel)) {
                    if (!maybeApplyAdmobRewardTierByPlacement(
                            ltvBean,
                            "loaded",
                            true,
                            getAdmobRewardRequestTier(ad))) {
                        maybePromoteAdmobRewardTierOnLoaded(loadedChannel);
                    }
                }
                if (mListener != null) mListener.onRewardVideoLoaded(s, ltvBean, actionType, statusCode);
                // Notifies the listener first and then advances; in polling this only schedules
                // the next step, 100 ms later.
                handleNextRequest();  // handleNextRequest 内部决定是否开始轮询
            }

            @Override
            public void onRewardVideoLoadedFailed(String s, LtvBean ltvBean, int statusCode, String message, String adMessage, int adMessageCode) {
                // A failure does not cache anything; it is only counted when it comes from the
                // current request.
                clearTimeout(ad);  // 清除超时任务
                if (!isCurrentRequestAdapter(ad, "onRewardVideoLoadedFailed")) {
                    return;
                }
                boolean accepted = recordAggregationRequestResult(
                        ad,
                        AggregationFloorPollingState.RequestResult.FAILED,
                        ltvBean.getEcpm(),
                        statusCode,
                        message
                );
                if (!accepted) {
                    Util_Loggers.LogE("Ignore duplicate reward failed result, channel=" + getAdapterChannel(ad));
                    return;
                }
                hasLoadCallbackInCurrentRound = true;
                if (mListener != null) mListener.onRewardVideoLoadedFailed(s, ltvBean, statusCode, message, adMessage, adMessageCode);
                handleNextRequest();  // handleNextRequest 内部决定是否开始轮询
            }

            @Override
            public void onAdUserLtv(LtvBean ltvBean, int statusCode) {
                // Any LTV report can set or update the AdMob value tier, not only show callbacks.
                maybeRecordFirstShowEcpm(ltvBean, ad);
                if (mListener != null) mListener.onAdUserLtv(ltvBean, statusCode);
            }

            @Override
            public void onRewardVideoClick(String s, LtvBean ltvBean, String actionType, int statusCode) {
                if (mListener != null) mListener.onRewardVideoClick(s, ltvBean, actionType, statusCode);
            }

            @Override
            public void onRewardVideoShow(String s, LtvBean ltvBean, String actionType, int statusCode) {
                maybeRecordFirstShowEcpm(ltvBean, ad);
                // A show starts the impression, so the ad leaves in-flight and the cache and its
                // channel becomes lastShowAggregator.
                finishInFlight(ad, false, "on_reward_show");
                if (mListener != null) mListener.onRewardVideoShow(s, ltvBean, actionType, statusCode);
            }

            @Override
            public void onRewardVideoClose(String s, LtvBean ltvBean, String actionType, int statusCode) {
                maybeRecordFirstShowEcpm(ltvBean, ad);
                // Also removes the ad when no show callback came before the close.
                finishInFlight(ad, false, "on_reward_close");
                if (mListener != null) mListener.onRewardVideoClose(s, ltvBean, actionType, statusCode);
                // Auto reload needs a live Activity; if the weak reference is cleared, nothing is
                // reloaded.
                if (mIsAutoLoaded && !mIsFlowAd) {
                    Activity currentAct  = null;
                    if (mRefAct != null)    currentAct = mRefAct.get();
                    if (currentAct != null)     loadRv(currentAct);
                }
            }

            @Override
            public void onUserRewarded(String s, LtvBean ltvBean, String actionType, int statusCode) {
                maybeRecordFirstShowEcpm(ltvBean, ad);
                finishInFlight(ad, false, "on_user_rewarded");
                if (mListener != null) mListener.onUserRewarded(s, ltvBean, actionType, statusCode);
            }

            @Override
            public void onRewardVideoPlayFailed(String s, LtvBean ltvBean, int statusCode, String message, String adMessage, int adMessageCode) {
                // The reason is not in shouldRecordLastShow, so a failed play does not update
                // lastShowAggregator.
                finishInFlight(ad, false, "on_reward_play_failed");
                if (mListener != null) mListener.onRewardVideoPlayFailed(s, ltvBean, statusCode, message, adMessage, adMessageCode);
                if (mIsAutoLoaded && !mIsFlowAd) {
                    Activity currentAct  = null;
                    if (mRefAct != null)    currentAct = mRefAct.get();
                    if (currentAct != null)     loadRv(currentAct);
                }
            }
        });
    }

    /**
     * Uses identity, because every request makes a new adapter object; equal-looking adapters from
     * earlier requests are stale.
     */
    private boolean isCurrentRequestAdapter(IRvAd ad, String tag) {
        if (ad == null) {
            return false;
        }
        if (ad != currentRequestAdapter) {
            Util_Loggers.LogE("Ignore stale callback " + tag + ", adapter is not current request");
            return false;
        }
        return true;
    }

    /**
     * Prefers the mediation type from the LtvBean, then the adapter's mapped channel, then the
     * channel in flight, so the cache key can be a mediation type other than the three constants.
     */
    private String resolveLoadedChannel(IRvAd ad, LtvBean ltvBean) {
        if (ltvBean != null && !TextUtils.isEmpty(ltvBean.getMediationType())) {
            return ltvBean.getMediationType();
        }
        if (adapterToChannelMap != null && ad != null) {
            String mapped = adapterToChannelMap.get(ad);
            if (!TextUtils.isEmpty(mapped)) {
                return mapped;
            }
        }
        return getCurrentRequestChannel();
    }

    /**
     * Matches by substring, so any network name containing AXM is left out of the cache pool.
     */
    private boolean isAxmNetwork(LtvBean ltvBean) {
        String networkName = ltvBean != null ? ltvBean.getNetworkName() : null;
        return !TextUtils.isEmpty(networkName) && networkName.contains("AXM");
    }

    /**
     * Starts a new round from the real-request phase. It stores the Activity weakly for later
     * requests and auto-reloads, resets round state and raises the TopOn and MAX no-show counters,
     * which removeFromCachePool sets back to zero when an ad of that channel is shown.
     */
    @Override
    public void loadRv(Activity activity) {
        iRunInWhere = 1;
        this.mRefAct = new WeakReference<>(activity);
        Util_Loggers.LogE("Started full polling cycle");
        ensureCollectionsInitialized();
        resetRequestState();
        currentRequestCycleCount++;
        if (InitAdsImpl.getToponAdlist() != null) {
            toponLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow(
                    "reward",
                    InitAdsImpl.getToponAdlist().getRewardId(),
                    getToponECPM(),
                    toponLoadSuccessNoShowCount
            );
        }
        if (InitAdsImpl.getMaxAdlistAdlist() != null) {
            maxLoadSuccessNoShowCount++;
            AXMCounter.recordLoadSuccessButNoShow(
                    "reward",
                    InitAdsImpl.getMaxAdlistAdlist().getRewardId(),
                    getMaxECPM(),
                    maxLoadSuccessNoShowCount
            );
        }

        // 直接开始真正请求流程
        startRealRequestPhase();
    }

    /**
     * Cancels every delayed task of the previous round (polling step, interval waits, timeouts)
     * and clears counters and floor state, so nothing from that round can act in the new one.
     */
    private void resetRequestState() {
        requestRoundVersion++;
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

    // 开始真正请求阶段
    private void startRealRequestPhase() {
        Util_Loggers.LogE("Starting real request phase");
        realRequestQueue = buildRequestOrderForThisRound();
        pollingRequestQueue.clear();
        pollingRequestQueue.addAll(realRequestQueue);
        currentPhase = RequestPhase.REAL_REQUEST;
        executeNextRealRequest();
    }

    // 执行下一个真正请求
    private void executeNextRealRequest() {
        if (realRequestQueue == null || currentRealRequestIndex >= realRequestQueue.size()) {
            // 真正请求完成，开始轮询阶段
            Util_Loggers.LogE("Real requests completed, starting polling phase");
            startPollingPhase();
            return;
        }

        String channel = realRequestQueue.get(currentRealRequestIndex);
        currentRealRequestIndex++;

        executeRequest(channel, false);  // false表示真正请求
    }

    // LastShowAggregator优化关闭时，直接保留使用策略请求顺序
    private List<String> buildRequestOrderForThisRound() {
        List<String> configuredOrder = getConfiguredRequestOrder();
        if (configuredOrder.isEmpty()) {
            return configuredOrder;
        }

        List<String> adjusted = new ArrayList<>(configuredOrder);
        if (isLastShowFirstEnabledByRemote()
                && !TextUtils.isEmpty(lastShowAggregator)
                && configuredOrder.contains(lastShowAggregator)) {
            adjusted.clear();
            adjusted.add(lastShowAggregator);
            for (String channel : configuredOrder) {
                if (!channel.equals(lastShowAggregator)) {
                    adjusted.add(channel);
                }
            }
        }
        if (shouldSkipAdmobBeforeFirstImpression(adjusted)) {
            List<String> withoutAdmob = new ArrayList<>();
            for (String channel : adjusted) {
                if (!CHANNEL_ADMOB.equalsIgnoreCase(channel)) {
                    withoutAdmob.add(channel);
                }
            }
            // Logs and returns the shortened list only when admob was actually in it.
            if (withoutAdmob.size() < adjusted.size()) {
                AggregationFloorLogger.log(
                        "state",
                        "adType=reward, channel=admob, action=skip, reason=before_first_impression"
                );
                return withoutAdmob;
            }
        }
        return adjusted;
    }

    /**
     * Before init it reads the strategy and falls back to the default order; after init it uses
     * the stored order and adds no default when that order is empty.
     */
    private List<String> getConfiguredRequestOrder() {
        List<String> source = experimentRequestOrderInitialized
                ? configuredRequestQueue
                : readStrategyRequestOrder();
        List<String> base = new ArrayList<>();
        if (source != null) {
            addSupportedChannels(base, source);
        }
        if (base.isEmpty() && !experimentRequestOrderInitialized) {
            addDefaultRequestQueue(base);
        }
        return preloadExperiment.requestOrder(base, preloadRewardId, preloadRewardConfigured);
    }

    /**
     * Errors from the strategy engine are logged and give an empty list, which the caller treats
     * as no configured order.
     */
    private List<String> readStrategyRequestOrder() {
        try {
            if (AllInitAdsImpl.engine != null) {
                return AllInitAdsImpl.engine.getRequestOrder(
                        "reward",
                        StrategyConditions.DeviceInfo.get()
                );
            }
        } catch (Throwable e) {
            Util_Loggers.LogE("read reward strategy request order failed: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    // 开始轮询阶段
    private void startPollingPhase() {
        currentPhase = RequestPhase.POLLING_REQUEST;
        cancelPendingNextPollingRequest();
        executeNextPollingRequest();
    }

    // 执行下一个轮询请求
    private void executeNextPollingRequest() {
        // 检查是否所有渠道都完成了轮询
        if (isAllPollingCompleted()) {
            Util_Loggers.LogE("All polling requests completed");
            finishPollingRound();
            return;
        }

        // 从轮询队列中获取下一个渠道
        String nextChannel = getNextPollingChannel();
        if (nextChannel == null) {
            Util_Loggers.LogE("No more polling channels available");
            finishPollingRound();
            return;
        }

        executeRequest(nextChannel, true);  // true表示轮询请求
    }

    /**
     * Reports the no-callback failure at most once per round and only when
     * PollingRoundCallbackPolicy asks for it, taking into account whether a preload result
     * callback exists when preload is configured.
     */
    private void finishPollingRound() {
        if (roundFailureReported) {
            return;
        }
        boolean preloadHasResultCallback = preloadRewardConfigured
                && preloadCoordinator.hasRewardResultCallback(preloadRewardId);
        if (!PollingRoundCallbackPolicy.shouldReportNoCallbackFailure(
                hasLoadCallbackInCurrentRound,
                preloadRewardConfigured,
                preloadHasResultCallback)) {
            return;
        }
        roundFailureReported = true;
        Util_Loggers.LogE(NO_CALLBACK_ERROR_MESSAGE);
        if (mListener == null) {
            return;
        }

        // The synthetic LtvBean carries the first channel requested this round, or an empty
        // channel if none was sent.
        LtvBean ltvBean = new LtvBean(firstRequestChannelInCurrentRound, "reward", "USD");
        mListener.onRewardVideoLoadedFailed(
                null,
                ltvBean,
                NO_CALLBACK_ERROR_CODE,
                NO_CALLBACK_ERROR_MESSAGE,
                "",
                0
        );
    }

    // 获取下一个轮询渠道
    private String getNextPollingChannel() {
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return null;
        }

        // 循环查找下一个未达到轮询上限的渠道
        int startIndex = currentPollingIndex;
        do {
            String channel = pollingRequestQueue.get(currentPollingIndex);
            currentPollingIndex = (currentPollingIndex + 1) % pollingRequestQueue.size();

            // 检查该渠道是否还有重试次数
            if (!TextUtils.isEmpty(channel) && isSupportedChannel(channel)) {
                String normalizedChannel = normalizeChannel(channel);
                int maxCount = pollingConfig.getOrDefault(normalizedChannel, 3);
                if (pollingCounters.hasRemainingRequests(normalizedChannel, maxCount)) {
                    return normalizedChannel;
                }
            }

        } while (currentPollingIndex != startIndex);

        // 所有渠道都达到了最大轮询次数
        Util_Loggers.LogE("All channels have reached max polling count");
        return null;
    }

    // 检查是否所有轮询都完成了
    private boolean isAllPollingCompleted() {
        if (pollingRequestQueue == null || pollingRequestQueue.isEmpty()) {
            return true;
        }

        // 检查每个渠道是否都已完成轮询
        for (String channel : pollingRequestQueue) {
            if (!TextUtils.isEmpty(channel) && isSupportedChannel(channel)) {
                String normalizedChannel = normalizeChannel(channel);
                int maxCount = pollingConfig.getOrDefault(normalizedChannel, 3);
                if (pollingCounters.hasRemainingRequests(normalizedChannel, maxCount)) {
                    return false;  // 还有渠道没有完成轮询
                }
            }
        }

        return true;  // 所有渠道都已完成
    }

    // 区分真正请求和轮询请求
    private void executeRequest(String channel, boolean isPolling) {
        Activity currentAct = mRefAct != null ? mRefAct.get() : null;
        if (currentAct == null) {
            Util_Loggers.LogE("Activity is null, cannot execute request");
            return;
        }

        if (channel == null) {
            Util_Loggers.LogE("Channel is null, skipping request");
            handleNextRequest();
            return;
        }

        String normalizedChannel = normalizeChannel(channel);
        if (!isSupportedChannel(normalizedChannel)) {
            Util_Loggers.LogE("Skip unsupported reward request channel " + channel);
            handleNextRequest();
            return;
        }

        // 轮询请求需要检查间隔时间
        if (isPolling && needToWaitForInterval(normalizedChannel)) {
            int roundVersion = requestRoundVersion;
            long waitTime = getRemainingIntervalTime(normalizedChannel);
            if (mainHandler != null) {
                String waitKey = buildIntervalWaitKey(normalizedChannel, isPolling);
                Runnable task = () -> {
                    intervalWaitRunnables.remove(waitKey);
                    if (roundVersion != requestRoundVersion) {
                        Util_Loggers.LogE("Skip stale interval wait task, channel="
                                + normalizedChannel + ", round=" + roundVersion + "->" + requestRoundVersion);
                        return;
                    }
                    executeRequestImmediately(normalizedChannel, isPolling);
                };
                // Posting under the same channel#phase key replaces the earlier wait, so one
                // channel never has two delayed requests queued.
                Runnable previous = intervalWaitRunnables.put(waitKey, task);
                if (previous != null) {
                    mainHandler.removeCallbacks(previous);
                }
                mainHandler.postDelayed(task, Math.max(0, waitTime));
            }
        } else {
            executeRequestImmediately(normalizedChannel, isPolling);
        }
    }
    /**
     * Sends one request now. Checks run in this order: Activity, channel, AdMob preload skip,
     * aggregator readiness, then per-channel placement. Every skip calls handleNextRequest so the
     * round keeps moving.
     */
    private void executeRequestImmediately(String channel, boolean isPolling) {
        Activity currentAct  = null;
        if (mRefAct != null)    currentAct = mRefAct.get();
        if (currentAct  == null) {
            Util_Loggers.LogE("Activity is null in executeRequestImmediately");
            handleNextRequest();
            return;
        }

        if (channel == null) {
            Util_Loggers.LogE("executeRequestImmediately - Channel is null");
            handleNextRequest();
            return;
        }

        String normalizedChannel = normalizeChannel(channel);
        if (!isSupportedChannel(normalizedChannel)) {
            Util_Loggers.LogE("Skip unsupported reward request channel " + normalizedChannel);
            handleNextRequest();
            return;
        }
        channel = normalizedChannel;

        // With preload configured, ordinary AdMob requests are skipped and the channel is marked
        // complete, so polling will not try it again this round.
        if (preloadRewardConfigured && CHANNEL_ADMOB.equals(channel)) {
            Util_Loggers.LogE(PRELOAD_TAG, "skip ordinary reward AdMob request in group B");
            pollingCounters.markComplete(channel, pollingConfig.getOrDefault(channel, 3));
            handleNextRequest();
            return;
        }

        if (skipUninitializedAggregatorIfNeeded(channel, isPolling)) {
            return;
        }
        currentRequestChannel = channel;

        // 获取或创建适配器
        IRvAd adapter = getAdapterForChannel(channel);
        if (adapter == null) {
            Util_Loggers.LogE("Real request no adapter " + channel);
            handleNextRequest();
            return;
        }

        double floorReferenceEcpm = -1d;
        AggregationFloorMappingParser.ResolvedPlacement floorPlacement = null;
        AdmobValueTier admobRequestTier = null;
        boolean admobRqOptimized = false;
        // TopOn and MAX follow the same steps: base placement (isBase only on real requests),
        // polling floor choice, two skip checks, then a new adapter with its listener and probe
        // flag.
        if (channel.equals(CHANNEL_TOPON)) {
            AggregationFloorMappingParser.ResolvedPlacement baselinePlacement =
                    resolveChannelPlacementForReward(CHANNEL_TOPON, !isPolling);
            floorReferenceEcpm = getFloorReferenceEcpm(CHANNEL_TOPON);
            floorPlacement = selectFloorPlacementForPolling(channel, baselinePlacement, isPolling);
            logFloorPlacementDecision(CHANNEL_TOPON, "reward", floorPlacement, floorReferenceEcpm);
            if (skipUnavailableBaselineRequestIfNeeded("reward", channel, floorPlacement, isPolling)) {
                return;
            }
            if (skipMissingX1RequestIfNeeded("reward", channel, floorPlacement, isPolling)) {
                return;
            }
            // 为本次请求创建新的TopOn实例
            IRvAd toponAdapter = createToponAdapter(floorPlacement.placementId);
            setFullListener(toponAdapter);
            if (toponAdapter != null) {
                iRvAdTopon = toponAdapter;
            }
            recordFloorCandidate(toponAdapter, floorPlacement);
            adapter = toponAdapter;
            currentToponRewardPlacementId = floorPlacement.placementId;
        } else if (channel.equals(CHANNEL_MAX)) {
            AggregationFloorMappingParser.ResolvedPlacement baselinePlacement =
                    resolveChannelPlacementForReward(CHANNEL_MAX, !isPolling);
            floorReferenceEcpm = getFloorReferenceEcpm(CHANNEL_MAX);
            floorPlacement = selectFloorPlacementForPolling(channel, baselinePlacement, isPolling);
            logFloorPlacementDecision(CHANNEL_MAX, "reward", floorPlacement, floorReferenceEcpm);
            if (skipUnavailableBaselineRequestIfNeeded("reward", channel, floorPlacement, isPolling)) {
                return;
            }
            if (skipMissingX1RequestIfNeeded("reward", channel, floorPlacement, isPolling)) {
                return;
            }
            // 为本次请求创建新的MAX实例
            IRvAd maxAdapter = createMaxAdapter(floorPlacement.placementId);
            setFullListener(maxAdapter);
            if (maxAdapter != null) {
                currentMaxAdapter = maxAdapter;
            }
            recordFloorCandidate(maxAdapter, floorPlacement);
            adapter = maxAdapter;
            currentMaxRewardPlacementId = floorPlacement.placementId;
        } else if (channel.equals(CHANNEL_ADMOB)) {
            // AdMob uses a tier-based placement id only when the RQ optimization applies;
            // otherwise the default reward id is used.
            List<String> configuredOrder = getConfiguredRequestOrder();
            admobRqOptimized = shouldUseAdmobRqOptimization(configuredOrder);
            admobRequestTier = getCurrentAdmobRewardRequestTier();
            String rewardId = getCurrentAdmobRewardPlacementId(admobRequestTier, admobRqOptimized);
            // 为本次请求创建新的AdMob实例
            IRvAd admobAdapter = createAdmobAdapter(rewardId, admobRequestTier);
            setFullListener(admobAdapter);
            if (admobAdapter != null) {
                currentAdmobAdapter = admobAdapter;
            }
            recordAdmobRewardRequestTier(admobAdapter, admobRequestTier);
            adapter = admobAdapter;
        }

        // Set before loadRv so callbacks delivered during loadRv are treated as current.
        currentRequestAdapter = adapter;
        // 为该渠道设置超时
        setupTimeout(adapter, channel, isPolling);
        if (lastRequestTime != null) {
            lastRequestTime.put(channel, System.currentTimeMillis());
        }
        // Real requests report 0; polling requests report the count pollingCounters returns.
        int pollTimes = 0;
        if (isPolling) {
            int maxCount = pollingConfig.getOrDefault(channel, 3);
            AggregationPollingCounters.Request pollingRequest =
                    pollingCounters.recordRequest(channel, maxCount, floorPlacement);
            pollTimes = pollingRequest.poll;
            Util_Loggers.LogE("Polling request #" + pollTimes + " for " + channel);
            logFloorPollingStopIfNeeded("reward", channel, floorPlacement, pollTimes, pollingRequest.requestCount, maxCount, true);
        } else {
            Util_Loggers.LogE("Real request for " + channel);
        }
        // The request context must be stored before loadRv, or a quick result would find no
        // context and be ignored.
        recordAggregationRequest(adapter, channel, isPolling, floorPlacement, admobRequestTier, admobRqOptimized, pollTimes, floorReferenceEcpm);
        // A null adapter here sends no request and does not advance; its timeout is not scheduled
        // either, because setupTimeout returns on null.
        if (currentRequestAdapter != null) {
            if (TextUtils.isEmpty(firstRequestChannelInCurrentRound)) {
                firstRequestChannelInCurrentRound = channel;
            }
            currentRequestAdapter.setPollTimes(pollTimes);  // 每个渠道单独计数
            applyUserValueSegmentForRequest(channel, admobRequestTier);
            currentRequestAdapter.loadRv(currentAct);
        }
    }

    /**
     * When the channel's aggregator is not ready, no request is sent; in polling the skip uses up
     * one attempt so the channel cannot block completion forever.
     */
    private boolean skipUninitializedAggregatorIfNeeded(String channel, boolean isPolling) {
        if (AllInitAdsImpl.isAggregatorReadyForRequest(channel)) {
            return false;
        }
        int skippedAttempt = 0;
        if (isPolling) {
            int maxCount = pollingConfig.getOrDefault(channel, 3);
            skippedAttempt = pollingCounters.recordSkippedAttempt(channel, maxCount);
        }
        AggregationFloorLogger.log(
                "state",
                "adType=reward, channel=" + channel
                        + ", phase=" + (isPolling ? "polling" : "initial")
                        + ", action=skip"
                        + ", reason=aggregation_not_initialized"
                        + ", skippedAttempt=" + skippedAttempt
                        + ", requestSent=false"
                        + ", retry=false"
                        + ", nextAction=continue_next"
        );
        handleNextRequest();
        return true;
    }

    /**
     * True while less than pollingInterval has passed; with a 5000 ms interval and a request 2000
     * ms ago, it waits and getRemainingIntervalTime returns 3000.
     */
    private boolean needToWaitForInterval(String channel) {
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        return (currentTime - lastTime) < pollingInterval;
    }

    private long getRemainingIntervalTime(String channel) {
        Long lastTime = lastRequestTime.get(channel);
        if (lastTime == null) {
            return 0;
        }

        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastTime;
        return Math.max(0, pollingInterval - elapsed);
    }

    // 为每个渠道设置超时
    private void setupTimeout(IRvAd adapter, String channel, boolean isPollingRequest) {
        if (adapter == null || channel == null || mainHandler == null) {
            return;
        }

        // 获取该渠道的超时时间
        int timeoutSeconds = timeoutConfig.getOrDefault(channel, 60);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String timeoutChannel = adapterToChannelMap.get(adapter);
                Util_Loggers.LogE("Timeout for " + timeoutChannel + " request" + (isPollingRequest ? " (polling)" : ""));
                clearTimeout(adapter);
                if (adapter == currentRequestAdapter) {
                    Util_Loggers.LogE("Timeout matches current request, proceeding to next");
                    if (recordAggregationRequestResult(
                            adapter,
                            AggregationFloorPollingState.RequestResult.TIMEOUT,
                            -1,
                            -1,
                            "timeout")) {
                        handleNextRequest();
                    }
                } else {
                    Util_Loggers.LogE("Timeout doesn't match current request, skipping");
                }
            }
        };
        if (timeoutRunnables != null) {
            timeoutRunnables.put(adapter, task);
        }
        mainHandler.postDelayed(task, timeoutSeconds * 1000L);
    }

    // 清除单个适配器的超时
    private void clearTimeout(IRvAd adapter) {
        if (adapter == null) {
            return;
        }

        if (timeoutRunnables == null || mainHandler == null) {
            return;
        }

        Runnable task = timeoutRunnables.remove(adapter);
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }

    // 清除所有超时
    private void clearAllTimeouts() {
        if (timeoutRunnables == null || mainHandler == null) {
            return;
        }

        for (Runnable task : timeoutRunnables.values()) {
            mainHandler.removeCallbacks(task);
        }
        timeoutRunnables.clear();
    }

    private void clearPendingIntervalRequests() {
        if (mainHandler == null || intervalWaitRunnables == null) {
            return;
        }
        for (Runnable task : intervalWaitRunnables.values()) {
            mainHandler.removeCallbacks(task);
        }
        intervalWaitRunnables.clear();
    }

    /**
     * Gives keys like "max#1" for polling and "max#0" otherwise; a null channel becomes "null".
     */
    private String buildIntervalWaitKey(String channel, boolean isPollingRequest) {
        return (channel == null ? "null" : channel) + "#" + (isPollingRequest ? "1" : "0");
    }

    private void cancelPendingNextPollingRequest() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(nextPollingRunnable);
        }
        synchronized (nextPollingLock) {
            nextPollingScheduled = false;
        }
    }

    /**
     * The 100 ms delay turns the next polling step into a new main-thread message, so a long
     * polling phase does not nest calls.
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

    // 处理下一个请求，区分真正请求和轮询请求阶段
    private void handleNextRequest() {
        currentRequestChannel = null;  // 清空当前请求渠道
        currentRequestAdapter = null;  // 清空当前请求适配器

        if (iRunInWhere == RunInWhere.RunInWhere_PLAYING) {
            return;
        }

        switch (currentPhase) {
            case REAL_REQUEST:
                // 继续执行真正请求队列中的下一个
                executeNextRealRequest();
                break;
            case POLLING_REQUEST:
                // 轮询支持按阶段衔接，避免无限递归
                scheduleNextPollingRequest();
                break;
        }
    }

    // 获取适配器
    private IRvAd getAdapterForChannel(String channel) {
        switch (channel) {
            case CHANNEL_TOPON:
                return iRvAdTopon;
            case CHANNEL_MAX:
                return currentMaxAdapter;
            case CHANNEL_ADMOB:
                return currentAdmobAdapter;
            default:
                return null;
        }
    }

    // 动态创建新的适配器
    private IRvAd createNewAdapter(String channel) {
        if (channel == null) {
            return null;
        }

        switch (channel) {
            case CHANNEL_TOPON:
                // TopOn初始化
                String toponRewardId = resolveChannelPlacementForReward(CHANNEL_TOPON, true).placementId;
                return createToponAdapter(toponRewardId);

            case CHANNEL_MAX:
                // MAX初始化
                String maxRewardId = resolveChannelPlacementForReward(CHANNEL_MAX, true).placementId;
                return createMaxAdapter(maxRewardId);

            case CHANNEL_ADMOB:
                if (preloadRewardConfigured) {
                    Util_Loggers.LogE(PRELOAD_TAG, "block reward AdMob adapter creation in group B");
                    return null;
                }
                AdmobValueTier admobTier = getCurrentAdmobRewardRequestTier();
                String admobRewardId = getCurrentAdmobRewardPlacementId(admobTier);
                return createAdmobAdapter(admobRewardId, admobTier);

            default:
                return null;
        }
    }

    // 创建TopOn适配器
    private IRvAd createToponAdapter(String rewardId) {
        IRvAd adapter = new ToponRewardImpl();
        if (TextUtils.isEmpty(rewardId)) {
            rewardId = getDefaultToponRewardId();
        }
        adapter.init(rewardId, false);
        currentToponRewardPlacementId = rewardId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_TOPON);
        }
        return adapter;
    }

    // 创建MAX适配器
    private IRvAd createMaxAdapter(String rewardId) {
        IRvAd adapter = new MaxRewardImpl();
        if (TextUtils.isEmpty(rewardId)) {
            rewardId = getDefaultMaxRewardId();
        }
        adapter.init(rewardId, false);
        currentMaxRewardPlacementId = rewardId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_MAX);
        }
        return adapter;
    }

    // 创建Admob适配器
    private IRvAd createAdmobAdapter(String rewardId) {
        return createAdmobAdapter(rewardId, getCurrentAdmobRewardRequestTier());
    }

    /**
     * Returns null when preload is configured, so no ordinary AdMob adapter exists alongside the
     * preloaded one.
     */
    private IRvAd createAdmobAdapter(String rewardId, AdmobValueTier tier) {
        if (preloadRewardConfigured) {
            Util_Loggers.LogE(PRELOAD_TAG, "block ordinary reward AdMob adapter in group B");
            return null;
        }
        IRvAd adapter = new AdmobRewardImpl();
        if (TextUtils.isEmpty(rewardId)) {
            rewardId = getDefaultAdmobRewardId();
        }
        adapter.init(rewardId, false);
        currentAdmobRewardPlacementId = rewardId;
        if (adapterToChannelMap != null) {
            adapterToChannelMap.put(adapter, CHANNEL_ADMOB);
        }
        recordAdmobRewardRequestTier(adapter, tier);
        return adapter;
    }

    /**
     * Stored through safeTier, which the lookup in maybeApplyAdmobRewardTierByPlacement then uses
     * as its fallback tier.
     */
    private void recordAdmobRewardRequestTier(IRvAd adapter, AdmobValueTier tier) {
        if (adapter != null && adapterToAdmobTierMap != null) {
            adapterToAdmobTierMap.put(adapter, AdmobTierProgression.safeTier(tier));
        }
    }

    private AdmobValueTier getAdmobRewardRequestTier(IRvAd adapter) {
        if (adapter != null && adapterToAdmobTierMap != null) {
            return adapterToAdmobTierMap.get(adapter);
        }
        return null;
    }

    private String getCurrentAdmobRewardPlacementId() {
        return getCurrentAdmobRewardPlacementId(getCurrentAdmobRewardRequestTier());
    }

    /**
     * Before the first capture, requests use the progression's initial tier and not the static
     * request tier.
     */
    private AdmobValueTier getCurrentAdmobRewardRequestTier() {
        return sAdmobFirstShowCaptured
                ? AdmobTierProgression.safeTier(sAdmobRvRequestTier)
                : AdmobTierProgression.initialRequestTier();
    }

    private String getCurrentAdmobRewardPlacementId(AdmobValueTier tier) {
        return getCurrentAdmobRewardPlacementId(
                tier,
                shouldUseAdmobRqOptimization(getConfiguredRequestOrder())
        );
    }

    /**
     * Without tier ids it uses the default id; otherwise it takes the id for the tier, then the
     * default, then the other tiers. Example: tier HIGH with an empty high id and default d gives
     * d.
     */
    private String getCurrentAdmobRewardPlacementId(AdmobValueTier tier, boolean useTierId) {
        String defaultId = getDefaultAdmobRewardId();
        if (!useTierId) {
            return defaultId;
        }
        TierPlacementIds configuredIds =
                getResolvedAdmobRewardTierIds(defaultId);
        switch (AdmobTierProgression.safeTier(tier)) {
            case HIGH:
                return firstNonEmpty(configuredIds.highId, defaultId,
                        configuredIds.mediumId, configuredIds.lowId);
            case LOW:
                return firstNonEmpty(configuredIds.lowId, defaultId,
                        configuredIds.mediumId, configuredIds.highId);
            case MEDIUM:
            default:
                return firstNonEmpty(configuredIds.mediumId, defaultId,
                        configuredIds.highId, configuredIds.lowId);
        }
    }

    /**
     * A non-empty preload id takes priority over the adlist reward id.
     */
    private String getDefaultAdmobRewardId() {
        if (!TextUtils.isEmpty(preloadRewardId)) {
            return preloadRewardId;
        }
        return preloadExperiment.rewardId(InitAdsImpl.getAdmobAdlist());
    }

    private String getDefaultToponRewardId() {
        AdsList toponAdlist = InitAdsImpl.getToponAdlist();
        return toponAdlist == null ? "" : safePlacementId(toponAdlist.getRewardId());
    }

    private String getDefaultMaxRewardId() {
        AdsList maxAdlist = InitAdsImpl.getMaxAdlistAdlist();
        return maxAdlist == null ? "" : safePlacementId(maxAdlist.getRewardId());
    }

    /**
     * Only a successful last request gives a reference eCPM; anything else gives -1.
     */
    private double getFloorReferenceEcpm(String channel) {
        AggregationFloorPollingState.Snapshot snapshot = floorPollingState.getSnapshot(channel);
        if (snapshot != null && snapshot.result == AggregationFloorPollingState.RequestResult.SUCCESS) {
            return snapshot.ecpm;
        }
        return -1d;
    }

    /**
     * In debug builds a local config is used when the remote value is not ready; the result is
     * never null.
     */
    private String getMergedFineGrainedConfigJson() {
        String rawConfig = QQSDKInit.instance().getRemoteValue(
                "rm_sdk_multi_aggregation_and_fine_grained"
        );
        if (!QQSDKInit.instance().checkReady(rawConfig)
                && ToolsUtil.debug) {
            rawConfig = AllInitAdsImpl.getFineGrainedConfigJson();
        }
        return TextUtils.isEmpty(rawConfig) ? "" : rawConfig;
    }

    /**
     * Resolves a TopOn or MAX placement from the fine-grained floor mapping; any other channel
     * gets an empty X0 placement. With advance disabled it clears the channel's floor state and
     * passes -1, so an old eCPM is not reused.
     */
    private AggregationFloorMappingParser.ResolvedPlacement resolveChannelPlacementForReward(String channel, boolean isBase) {
        String normalizedChannel = normalizeChannel(channel);
        String mappingKey;
        if (CHANNEL_MAX.equals(normalizedChannel)) {
            mappingKey = "max_floor_mapping";
        } else if (CHANNEL_TOPON.equals(normalizedChannel)) {
            mappingKey = "topon_floor_mapping";
        } else {
            return new AggregationFloorMappingParser.ResolvedPlacement(
                    "",
                    AggregationFloorMappingParser.FloorGroup.X0,
                    "",
                    false
            );
        }
        String mergedMappingPlacementId = SdkConfigPlacementSnapshot.getPlacementMappingId(normalizedChannel, "reward");
        String defaultAdId = SdkConfigPlacementSnapshot.getPlacementId(normalizedChannel, "reward");
        boolean advanceEnabled = AXMManager.isProbeAdvanceEnabled(normalizedChannel);
        if (!advanceEnabled) {
            floorPollingState.clear(normalizedChannel);
        }
        return AggregationFloorRequestPolicy.resolvePlacement(
                advanceEnabled,
                getMergedFineGrainedConfigJson(),
                mappingKey,
                "reward",
                ToolsUtil.getSystemCountry(),
                isBase,
                advanceEnabled ? getFloorReferenceEcpm(normalizedChannel) : -1,
                mergedMappingPlacementId,
                defaultAdId,
                "rm_sdk_multi_aggregation_and_fine_grained"
        );
    }

    /**
     * Resolves the placement for a given floor group; returns null for channels other than TopOn
     * and MAX.
     */
    private AggregationFloorMappingParser.ResolvedPlacement resolveChannelPlacementForReward(
            String channel,
            AggregationFloorMappingParser.FloorGroup group
    ) {
        String normalizedChannel = normalizeChannel(channel);
        String mappingKey;
        if (CHANNEL_MAX.equals(normalizedChannel)) {
            mappingKey = "max_floor_mapping";
        } else if (CHANNEL_TOPON.equals(normalizedChannel)) {
            mappingKey = "topon_floor_mapping";
        } else {
            return null;
        }
        return AggregationFloorMappingParser.resolvePlacementForGroup(
                getMergedFineGrainedConfigJson(),
                mappingKey,
                "reward",
                ToolsUtil.getSystemCountry(),
                group,
                SdkConfigPlacementSnapshot.getPlacementMappingId(normalizedChannel, "reward"),
                SdkConfigPlacementSnapshot.getPlacementId(normalizedChannel, "reward"),
                "rm_sdk_multi_aggregation_and_fine_grained"
        );
    }

    /**
     * Group fields are logged empty when advance is disabled, since baseline requests have no
     * floor group.
     */
    private void logFloorPlacementDecision(String channel, String adType,
                                           AggregationFloorMappingParser.ResolvedPlacement placement, double ecpm) {
        if (placement == null) {
            return;
        }
        boolean advanceEnabled = !AggregationFloorRequestPolicy.isAdvanceDisabled(placement);
        AggregationFloorLogger.log(
                "decision",
                "adType=" + adType
                        + ", channel=" + normalizeChannel(channel)
                        + ", requestMode=" + (advanceEnabled ? "advance" : "baseline")
                        + ", ecpm=" + ecpm
                        + ", targetGroup=" + (advanceEnabled ? placement.targetGroup : "")
                        + ", selectedGroup=" + (advanceEnabled ? placement.selectedGroup : "")
                        + ", placementId=" + placement.placementId
                        + ", matchedRange=" + placement.matchedRange
                        + ", placementSource=" + placement.placementSource
                        + ", fallbackReason=" + placement.fallbackReason
                        + ", advanceEnabled=" + advanceEnabled
        );
    }

    /**
     * A missing baseline placement sends nothing and marks the channel complete and clears its
     * floor state, so polling does not keep retrying it this round.
     */
    private boolean skipUnavailableBaselineRequestIfNeeded(
            String adType,
            String channel,
            AggregationFloorMappingParser.ResolvedPlacement placement,
            boolean isPolling
    ) {
        if (!AggregationFloorRequestPolicy.shouldSkipRequest(placement)) {
            return false;
        }

        int maxCount = pollingConfig.getOrDefault(channel, 3);
        int markedCount = pollingCounters.markComplete(channel, maxCount);
        floorPollingState.clear(channel);

        AggregationFloorLogger.log(
                "state",
                "adType=" + adType
                        + ", action=skipRequest"
                        + ", channel=" + normalizeChannel(channel)
                        + ", phase=" + (isPolling ? "polling" : "initial")
                        + ", requestMode=baseline"
                        + ", reason=missing_baseline_placement"
                        + ", placementSource=" + placement.placementSource
                        + ", requestSent=false"
                        + ", markedCount=" + markedCount
                        + ", maxPollingCount=" + maxCount
        );
        handleNextRequest();
        return true;
    }

    /**
     * Real requests and advance-disabled placements keep the base placement. In polling, after a
     * success the next group comes from the last placement, and an X1 or X2 placement is resolved
     * for the policy to choose from.
     */
    private AggregationFloorMappingParser.ResolvedPlacement selectFloorPlacementForPolling(
            String channel,
            AggregationFloorMappingParser.ResolvedPlacement baselinePlacement,
            boolean isPolling
    ) {
        if (!isPolling || AggregationFloorRequestPolicy.isAdvanceDisabled(baselinePlacement)) {
            return baselinePlacement;
        }
        String normalizedChannel = normalizeChannel(channel);
        AggregationFloorPollingState.Snapshot snapshot = floorPollingState.getSnapshot(normalizedChannel);
        AggregationFloorMappingParser.FloorGroup nextGroup = null;
        if (snapshot != null && snapshot.result == AggregationFloorPollingState.RequestResult.SUCCESS) {
            nextGroup = AggregationFloorPollingPolicy.nextGroupAfterSuccess(snapshot.placement);
        }
        AggregationFloorMappingParser.ResolvedPlacement x1Placement = null;
        if (nextGroup == AggregationFloorMappingParser.FloorGroup.X2 || nextGroup == AggregationFloorMappingParser.FloorGroup.X1) {
            x1Placement = resolveChannelPlacementForReward(normalizedChannel, nextGroup);
        }
        return AggregationFloorPollingPolicy.selectPlacementForPolling(
                baselinePlacement,
                snapshot == null ? null : snapshot.placement,
                snapshot == null ? null : snapshot.result,
                x1Placement
        );
    }

    /**
     * Logs why polling stops for this channel; the reason is missing_x1 for a skip, target_x1 when
     * X1 is the target, and selected_x1 otherwise.
     */
    private void logFloorPollingStopIfNeeded(String adType, String channel,
                                             AggregationFloorMappingParser.ResolvedPlacement placement,
                                             int requestCount, int markedCount, int maxCount,
                                             boolean requestSent) {
        if (!AggregationFloorPollingPolicy.shouldStopPolling(placement)) {
            return;
        }
        String reason = "selected_x1";
        if (AggregationFloorPollingPolicy.shouldSkipRequest(placement)) {
            reason = "missing_x1";
        } else if (placement.targetGroup == AggregationFloorMappingParser.FloorGroup.X1) {
            reason = "target_x1";
        }
        AggregationFloorLogger.log(
                "state",
                "adType=" + adType
                        + ", action=stopPolling"
                        + ", channel=" + normalizeChannel(channel)
                        + ", reason=" + reason
                        + ", targetGroup=" + placement.targetGroup
                        + ", selectedGroup=" + placement.selectedGroup
                        + ", placementSource=" + placement.placementSource
                        + ", requestSent=" + requestSent
                        + ", requestCount=" + requestCount
                        + ", markedCount=" + markedCount
                        + ", maxPollingCount=" + maxCount
        );
    }

    /**
     * Only in polling: a needed X1 placement that is missing ends polling for the channel without
     * a request and moves on.
     */
    private boolean skipMissingX1RequestIfNeeded(
            String adType,
            String channel,
            AggregationFloorMappingParser.ResolvedPlacement placement,
            boolean isPolling
    ) {
        if (!isPolling || !AggregationFloorPollingPolicy.shouldSkipRequest(placement)) {
            return false;
        }
        int requestCount = pollingCounters.getRequestCount(channel);
        int maxCount = pollingConfig.getOrDefault(channel, 3);
        int markedCount = pollingCounters.markComplete(channel, maxCount);
        logFloorPollingStopIfNeeded(adType, channel, placement, requestCount, markedCount, maxCount, false);
        handleNextRequest();
        return true;
    }

    /**
     * Fills missing tier ids with the default id, so every tier resolves to some placement.
     */
    private TierPlacementIds getResolvedAdmobRewardTierIds(String defaultId) {
        AdmobTierPlacementIds configuredIds =
                AdmobTierPlacementParser.fillMissingWithDefault(parseRemoteAdmobRewardTierIds(), defaultId);
        return new TierPlacementIds(configuredIds.highId, configuredIds.mediumId, configuredIds.lowId);
    }

    /**
     * The standalone remote key wins whenever it yields any id; the merged config is read only as
     * the fallback.
     */
    private AdmobTierPlacementIds parseRemoteAdmobRewardTierIds() {
        AdmobTierPlacementIds standaloneIds = parseTierIdsFromStandaloneRemoteKey();
        if (!standaloneIds.isEmpty()) {
            return standaloneIds;
        }
        return parseTierIdsFromMergedFineGrainedConfig();
    }

    /**
     * Accepts either an admob_rv_tier_ids wrapper or a bare object of tier ids; a parse error
     * gives empty ids.
     */
    private AdmobTierPlacementIds parseTierIdsFromStandaloneRemoteKey() {
        String rawConfig = QQSDKInit.instance().getRemoteValue(
                "rm_admob_rv_tier_ids"
        );
        if (!QQSDKInit.instance().checkReady(rawConfig)) {
            return AdmobTierPlacementIds.empty();
        }
        try {
            JSONObject root = new JSONObject(rawConfig);
            JSONObject tierIdsObject = AdmobTierPlacementParser.optObjectField(
                    root,
                    "admob_rv_tier_ids",
                    "rm_admob_rv_tier_ids"
            );
            // 没有包装字段时，整个对象即为档位配置
            if (tierIdsObject == null && !root.has("admob_rv_tier_ids")) {
                tierIdsObject = root;
            }
            return parseTierIdsByContainer(tierIdsObject, "rm_admob_rv_tier_ids");
        } catch (Throwable e) {
            AggregationFloorLogger.log(
                    "mapping",
                    "adType=reward, source=rm_admob_rv_tier_ids"
                            + ", action=parseAdmobTierIds, error=" + e.getMessage()
            );
            return AdmobTierPlacementIds.empty();
        }
    }

    /**
     * Looks in three places in order: root admob_rv_tier_ids, admob_config.rv_tier_ids, then
     * global_config.admob_rv_tier_ids.
     */
    private AdmobTierPlacementIds parseTierIdsFromMergedFineGrainedConfig() {
        String rawConfig = QQSDKInit.instance().getRemoteValue(
                "rm_sdk_multi_aggregation_and_fine_grained"
        );
        if (!QQSDKInit.instance().checkReady(rawConfig)
                && ToolsUtil.debug) {
            rawConfig = AllInitAdsImpl.getFineGrainedConfigJson();
        }
        if (TextUtils.isEmpty(rawConfig)) {
            return AdmobTierPlacementIds.empty();
        }
        try {
            JSONObject root = new JSONObject(rawConfig);
            JSONObject tierIdsObject = AdmobTierPlacementParser.optObjectField(
                    root,
                    "admob_rv_tier_ids",
                    "rm_sdk_multi_aggregation_and_fine_grained"
            );
            if (tierIdsObject == null) {
                JSONObject configAdmobConfig = AdmobTierPlacementParser.optObjectField(
                        root,
                        "admob_config",
                        "rm_sdk_multi_aggregation_and_fine_grained"
                );
                if (configAdmobConfig != null) {
                    tierIdsObject = AdmobTierPlacementParser.optObjectField(
                            configAdmobConfig,
                            "rv_tier_ids",
                            "rm_sdk_multi_aggregation_and_fine_grained.admob_config"
                    );
                }
            }
            if (tierIdsObject == null) {
                JSONObject globalConfig = AdmobTierPlacementParser.optObjectField(
                        root,
                        "global_config",
                        "rm_sdk_multi_aggregation_and_fine_grained"
                );
                if (globalConfig != null) {
                    tierIdsObject = AdmobTierPlacementParser.optObjectField(
                            globalConfig,
                            "admob_rv_tier_ids",
                            "rm_sdk_multi_aggregation_and_fine_grained.global_config"
                    );
                }
            }
            return parseTierIdsByContainer(
                    tierIdsObject,
                    "rm_sdk_multi_aggregation_and_fine_grained"
            );
        } catch (Throwable e) {
            AggregationFloorLogger.log(
                    "mapping",
                    "adType=reward, source=rm_sdk_multi_aggregation_and_fine_grained"
                            + ", action=parseAdmobTierIds, error=" + e.getMessage()
            );
            return AdmobTierPlacementIds.empty();
        }
    }

    /**
     * Parses by system country, and logs only when ids were found, with the country's reward eCPM
     * levels.
     */
    private AdmobTierPlacementIds parseTierIdsByContainer(JSONObject tierIdsObject, String source) {
        String country = ToolsUtil.getSystemCountry();
        AdmobTierPlacementIds ids = AdmobTierPlacementParser.parseRewardTierIds(tierIdsObject, country, source);
        if (!ids.isEmpty()) {
            AggregationFloorLogger.log(
                    "mapping",
                    "adType=reward, channel=admob, source=" + source
                            + ", tierIds=" + ids
                            + ", country=" + country
                            + ", rvEcpmLevels=" + EcpmTracker.getInstance().getRewardTierRangeSummary(country)
            );
        }
        return ids;
    }

    private String safePlacementId(String placementId) {
        return placementId == null ? "" : placementId.trim();
    }

    /**
     * Returns the first non-empty argument, or the empty string when all are empty.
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
     * Once a tier is captured, admob is never skipped; before that it is skipped only when admob
     * is one of two or three channels and the RQ optimization applies.
     */
    private boolean shouldSkipAdmobBeforeFirstImpression(List<String> order) {
        if (sAdmobFirstShowCaptured || !isDualOrTripleWithAdmob(order)) {
            return false;
        }
        return shouldUseAdmobRqOptimization(order);
    }

    /**
     * Every condition is re-evaluated on each call, including remote config and eCPM level
     * lookups, so the answer can change between rounds.
     */
    private boolean shouldUseAdmobRqOptimization(List<String> order) {
        return isAdmobRqExperimentEnabled()
                && AdmobRqRequestOrderPolicy.hasOneToThreeSupportedChannelsWithAdmob(order)
                && hasUsableAdmobRewardTierConfig()
                && EcpmTracker.getInstance()
                .hasRewardTierLevels(ToolsUtil.getSystemCountry());
    }

    private boolean hasUsableAdmobRewardTierConfig() {
        String defaultId = getDefaultAdmobRewardId();
        return hasAnyTierIdDifferentFromDefault(
                getResolvedAdmobRewardTierIds(defaultId),
                defaultId
        );
    }

    /**
     * True when some tier id differs from the default. Example: default d with high d, medium
     * empty and low x gives true; all d gives false. Without a default, ids are compared to the
     * first non-empty one, so high a and medium a give false.
     */
    private boolean hasAnyTierIdDifferentFromDefault(TierPlacementIds ids, String defaultId) {
        if (ids == null) {
            return false;
        }
        String highId = safePlacementId(ids.highId);
        String mediumId = safePlacementId(ids.mediumId);
        String lowId = safePlacementId(ids.lowId);
        if (TextUtils.isEmpty(highId)
                && TextUtils.isEmpty(mediumId)
                && TextUtils.isEmpty(lowId)) {
            return false;
        }
        if (!TextUtils.isEmpty(defaultId)) {
            return (!TextUtils.isEmpty(highId) && !TextUtils.equals(highId, defaultId))
                    || (!TextUtils.isEmpty(mediumId) && !TextUtils.equals(mediumId, defaultId))
                    || (!TextUtils.isEmpty(lowId) && !TextUtils.equals(lowId, defaultId));
        }
        String fallback = firstNonEmpty(highId, mediumId, lowId);
        if (TextUtils.isEmpty(fallback)) {
            return false;
        }
        return (!TextUtils.isEmpty(highId) && !TextUtils.equals(highId, fallback))
                || (!TextUtils.isEmpty(mediumId) && !TextUtils.equals(mediumId, fallback))
                || (!TextUtils.isEmpty(lowId) && !TextUtils.equals(lowId, fallback));
    }

    /**
     * Counts supported entries including duplicates, so [admob, admob] counts as two.
     */
    private boolean isDualOrTripleWithAdmob(List<String> order) {
        if (order == null || order.isEmpty()) {
            return false;
        }
        boolean hasAdmob = false;
        int validCount = 0;
        for (String channel : order) {
            if (!TextUtils.isEmpty(channel) && isSupportedChannel(channel)) {
                String normalizedChannel = normalizeChannel(channel);
                validCount++;
                if (CHANNEL_ADMOB.equals(normalizedChannel)) {
                    hasAdmob = true;
                }
            }
        }
        return hasAdmob && (validCount == 2 || validCount == 3);
    }

    private boolean isAdmobRqExperimentEnabled() {
        return AXMManager.isAdmobAdvanceEnabled();
    }

    /**
     * For AdMob, a placement-id tier match takes priority; otherwise the tier comes from the
     * reported eCPM, with a missing LtvBean treated as 0.
     */
    private void maybeRecordFirstShowEcpm(LtvBean ltvBean, IRvAd adapter) {
        if (CHANNEL_ADMOB.equals(getAdapterChannel(adapter))
                && maybeApplyAdmobRewardTierByPlacement(
                ltvBean,
                "callback",
                false,
                getAdmobRewardRequestTier(adapter))) {
            return;
        }
        maybeRecordFirstShowEcpm(ltvBean == null ? 0 : ltvBean.getEcpm());
    }

    /**
     * The first capture sets both the value tier and the request tier; later captures with a
     * positive eCPM only update the value tier. With optimization off the segment is cleared and
     * nothing is stored.
     */
    private void maybeRecordFirstShowEcpm(double ecpm) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
            return;
        }
        boolean hasEcpm = ecpm > 0;
        boolean alreadyCaptured = sAdmobFirstShowCaptured;
        AdmobValueTier previousTier = sAdmobRvTier;
        // Starts from the previous tier so a lookup failure keeps it; on the first capture it
        // starts from MEDIUM.
        AdmobValueTier tier = alreadyCaptured ? previousTier : AdmobValueTier.MEDIUM;
        try {
            String country = ToolsUtil.getSystemCountry();
            double resolveEcpm = hasEcpm ? ecpm : 0;
            EcpmTracker.RewardTier rewardTier =
                    EcpmTracker.getInstance().getRewardTierByEcpm(country, resolveEcpm);
            tier = mapRewardTier(rewardTier);
        } catch (Throwable e) {
            AggregationFloorLogger.log(
                    "mapping",
                    "adType=reward, channel=admob, action=resolveTier, error=" + e.getMessage()
            );
        }
        sAdmobRvTier = tier;
        // A zero or negative eCPM also resets the request tier to the resolved tier.
        if (!alreadyCaptured || !hasEcpm) {
            sAdmobRvRequestTier = tier;
        }
        sAdmobFirstShowCaptured = true;
        UserValueSegmentReporter.setSegment(toUserValueSegment(getCurrentAdmobRewardRequestTier()));
        if (!alreadyCaptured) {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=firstShow, ecpm=" + ecpm
                            + ", tier=" + tier.name()
            );
        } else if (previousTier != tier) {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=updateTierByEcpm, ecpm=" + ecpm
                            + ", previousTier=" + previousTier.name()
                            + ", tier=" + tier.name()
            );
        }
    }

    /**
     * Only for AdMob with the optimization on: raises the request tier one step by the progression
     * and marks the tier as captured.
     */
    private void maybePromoteAdmobRewardTierOnLoaded(String channel) {
        if (!CHANNEL_ADMOB.equals(normalizeChannel(channel))
                || !shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            return;
        }
        AdmobValueTier previousTier = AdmobTierProgression.safeTier(sAdmobRvRequestTier);
        AdmobValueTier nextTier = AdmobTierProgression.promoteAfterLoaded(previousTier);
        sAdmobRvRequestTier = nextTier;
        sAdmobFirstShowCaptured = true;
        if (previousTier != nextTier) {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=promoteTier, previousTier="
                            + previousTier.name() + ", tier=" + nextTier.name()
            );
        } else {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=keepHighestTier, tier=" + nextTier.name()
            );
        }
    }

    /**
     * Returns false when optimization is off or the placement matches no tier, so the caller falls
     * back to eCPM or promotion. On a loaded callback the request tier moves to the progression's
     * next tier after the matched one.
     */
    private boolean maybeApplyAdmobRewardTierByPlacement(
            LtvBean ltvBean,
            String source,
            boolean tierForNextRequest,
            AdmobValueTier fallbackRequestTier
    ) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            return false;
        }
        String placementId = ltvBean == null ? "" : ltvBean.getPlacementId();
        AdmobTierPlacementIds ids = parseRemoteAdmobRewardTierIds();
        AdmobValueTier matchedTier =
                AdmobTierPlacementMatcher.matchTierForRequest(ids, placementId, fallbackRequestTier);
        if (matchedTier == null) {
            return false;
        }

        AdmobValueTier previousTier = sAdmobRvTier;
        sAdmobRvTier = matchedTier;
        if (tierForNextRequest) {
            sAdmobRvRequestTier = AdmobTierProgression.nextRequestTierAfterLoaded(matchedTier);
        }
        sAdmobFirstShowCaptured = true;
        UserValueSegmentReporter.setSegment(toUserValueSegment(matchedTier));
        if (previousTier != matchedTier) {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=updateTierByPlacement"
                            + ", source=" + source
                            + ", placementId=" + placementId
                            + ", previousTier=" + previousTier.name()
                            + ", tier=" + matchedTier.name()
            );
        }
        if (tierForNextRequest) {
            AggregationFloorLogger.log(
                    "state",
                    "adType=reward, channel=admob, action=nextRequestTier"
                            + ", loadedTier=" + matchedTier.name()
                            + ", nextTier=" + sAdmobRvRequestTier.name()
            );
        }
        return true;
    }

    /**
     * Run at each round start so the user value segment is not left over when the tier cannot be
     * computed.
     */
    private void clearUserValueSegmentIfStrategyCannotCompute() {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
        }
    }

    /**
     * Uses the request's AdMob tier when given; other channels get the current request tier.
     */
    private void applyUserValueSegmentForRequest(String channel, AdmobValueTier admobRequestTier) {
        if (!shouldUseAdmobRqOptimization(getConfiguredRequestOrder())) {
            UserValueSegmentReporter.clearSegment();
            return;
        }
        AdmobValueTier tier = admobRequestTier == null ? getCurrentAdmobRewardRequestTier() : admobRequestTier;
        UserValueSegmentReporter.setSegment(toUserValueSegment(AdmobTierProgression.safeTier(tier)));
    }

    private String getAdapterChannel(IRvAd adapter) {
        if (adapter != null && adapterToChannelMap != null) {
            return normalizeChannel(adapterToChannelMap.get(adapter));
        }
        return "";
    }

    /**
     * TopOn and MAX always pass a placement, giving baseline or floor contexts; AdMob gets a tier
     * context; anything else records nothing, and its results will be ignored.
     */
    private void recordAggregationRequest(
            IRvAd adapter,
            String channel,
            boolean isPolling,
            AggregationFloorMappingParser.ResolvedPlacement floorPlacement,
            AdmobValueTier admobRequestTier,
            boolean admobRqOptimized,
            int pollTimes,
            double floorPollingRefEcpm
    ) {
        if (adapter == null) {
            return;
        }
        String normalizedChannel = normalizeChannel(channel);
        String phase = isPolling ? "polling" : "initial";
        AggregationRequestLogContext requestContext;
        if (floorPlacement != null) {
            if (AggregationFloorRequestPolicy.isAdvanceDisabled(floorPlacement)) {
                floorPollingState.clear(normalizedChannel);
                requestContext = AggregationRequestLogContext.forBaseline(
                        "reward",
                        normalizedChannel,
                        phase,
                        floorPlacement.placementId,
                        pollTimes
                );
            } else {
                floorPollingState.recordRequest(normalizedChannel, floorPlacement);
                requestContext = AggregationRequestLogContext.forFloor(
                        "reward",
                        normalizedChannel,
                        phase,
                        floorPlacement.placementId,
                        floorPlacement.targetGroup,
                        floorPlacement.selectedGroup,
                        pollTimes
                );
            }
        } else if (CHANNEL_ADMOB.equals(normalizedChannel)) {
            requestContext = AggregationRequestLogContext.forAdmob(
                    "reward",
                    normalizedChannel,
                    phase,
                    currentAdmobRewardPlacementId,
                    AdmobTierProgression.safeTier(admobRequestTier).name(),
                    pollTimes,
                    admobRqOptimized
            );
        } else {
            return;
        }
        requestLogContextMap.put(adapter, requestContext);
        AggregationFloorLogger.log("request", requestContext.requestMessage(floorPollingRefEcpm));
    }

    /**
     * Removing the context makes this single-use: the first of load, fail or timeout for a request
     * returns true and later ones false. Floor state is updated only for floor requests, and
     * failures store -1.
     */
    private boolean recordAggregationRequestResult(
            IRvAd adapter,
            AggregationFloorPollingState.RequestResult result,
            double ecpm,
            int errorCode,
            String errorMessage
    ) {
        if (adapter == null || result == null) {
            return false;
        }
        AggregationRequestLogContext requestContext = requestLogContextMap.remove(adapter);
        if (requestContext == null) {
            return false;
        }
        boolean success = result == AggregationFloorPollingState.RequestResult.SUCCESS;
        if (!TextUtils.isEmpty(requestContext.requestedGroup)) {
            floorPollingState.recordResult(
                    requestContext.channel,
                    result,
                    success ? ecpm : -1
            );
        }
        int maxCount = pollingConfig.getOrDefault(requestContext.channel, 3);
        String action = requestContext.nextAction(success, maxCount);
        AggregationFloorLogger.log(
                "result",
                requestContext.resultMessage(
                        success,
                        ecpm,
                        action,
                        errorCode,
                        errorMessage
                )
        );
        return true;
    }

    /**
     * Flags an adapter whose selected floor group is X0.
     */
    private void recordFloorCandidate(IRvAd adapter, AggregationFloorMappingParser.ResolvedPlacement placement) {
        if (adapter == null || placement == null) {
            return;
        }
        adapterToProbeMap.put(adapter, placement.selectedGroup == AggregationFloorMappingParser.FloorGroup.X0);
    }

    private boolean isProbeCandidate(IRvAd adapter) {
        return adapter != null && Boolean.TRUE.equals(adapterToProbeMap.get(adapter));
    }

    private String toUserValueSegment(AdmobValueTier tier) {
        if (tier == null) {
            return "";
        }
        switch (tier) {
            case HIGH:
                return "high";
            case LOW:
                return "low";
            case MEDIUM:
            default:
                return "medium";
        }
    }

    /**
     * Unknown or null tiers map to MEDIUM.
     */
    private AdmobValueTier mapRewardTier(EcpmTracker.RewardTier tier) {
        if (tier == null) {
            return AdmobValueTier.MEDIUM;
        }
        switch (tier) {
            case LOW:
                return AdmobValueTier.LOW;
            case HIGH:
                return AdmobValueTier.HIGH;
            case MEDIUM:
            default:
                return AdmobValueTier.MEDIUM;
        }
    }

    /**
     * Pools for unknown keys such as a mediation type are created on demand; the add and trim
     * happen under the pool lock.
     */
    private void addToCachePool(String channel, IRvAd ad) {
        if (channel == null || ad == null) {
            return;
        }
        if (cachePools == null) {
            return;
        }
        List<IRvAd> pool = cachePools.get(channel);
        if (pool == null) {
            pool = Collections.synchronizedList(new ArrayList<>());
            cachePools.put(channel, pool);
        }
        if (CHANNEL_MAX.equals(channel)) {
            double loadEcpm = ad.ecpm();
            AXMAdPoolRegistry.updateChannelEcpm("CHANNEL_MAX", "reward", loadEcpm);
        }
        synchronized (pool) {
            pool.add(ad);
            trimPool(pool);
        }
    }

    /**
     * Looks up the channel from the adapter map, not the cache key, so an ad cached under a
     * mediation-type key may stay in that pool. Resets the channel's no-show counter and records
     * the last-show channel when asked.
     */
    private void removeFromCachePool(IRvAd ad, boolean shouldRecordLastShow) {
        String channel = adapterToChannelMap.get(ad);
        if (channel == null) {
            return;
        }
        if (CHANNEL_TOPON.equals(channel)) {
            toponLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getToponAdlist() != null) {
                AXMCounter.getAndClearState("reward", InitAdsImpl.getToponAdlist().getRewardId());
            }
        }
        if (CHANNEL_MAX.equals(channel)) {
            maxLoadSuccessNoShowCount = 0;
            if (InitAdsImpl.getMaxAdlistAdlist() != null) {
                AXMCounter.getAndClearState("reward", InitAdsImpl.getMaxAdlistAdlist().getRewardId());
            }
            AXMAdPoolRegistry.clearChannel("CHANNEL_MAX", "reward", ad.ecpm());
        }
        List<IRvAd> pool = cachePools.get(channel);
        if (pool != null) {
            synchronized (pool) {
                pool.remove(ad);
            }
        }
        if (shouldRecordLastShow) {
            recordLastShowAggregator(ad);
        }
    }

    /**
     * Static: reads only the last TopOn adapter created, and gives -1 unless it has an ad.
     */
    public static double getToponECPM(){
        if (iRvAdTopon!=null && iRvAdTopon.hasRv()){
            return iRvAdTopon.ecpm();
        }
        return -1;
    }

    /**
     * Returns 0 for an empty or missing pool and -1 when no pooled ad is ready; reads a copy so
     * the lock is not held during ecpm calls.
     */
    public double getMaxECPM(){
        if (cachePools == null) {
            return 0;
        }
        List<IRvAd> pool = cachePools.get(CHANNEL_MAX);
        if (pool == null || pool.isEmpty()) {
            return 0;
        }
        List<IRvAd> snapshot;
        synchronized (pool) {
            snapshot = new ArrayList<>(pool);
        }
        double maxEcpm = -1;
        for (IRvAd ad : snapshot) {
            if (ad != null && ad.hasRv()) {
                try {
                    double ecpm = ad.ecpm();
                    if (ecpm > maxEcpm) {
                        maxEcpm = ecpm;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return maxEcpm;
    }

    /**
     * True when any cached ad is ready; with preload configured the admob pool is skipped and the
     * preload coordinator answers for AdMob.
     */
    @Override
    public boolean hasRv() {
        if (cachePools == null || cachePools.isEmpty()) {
            Util_Loggers.LogE(PRELOAD_TAG, "hasRv: regular cache pools unavailable");
        } else {
            for (Map.Entry<String, List<IRvAd>> entry : cachePools.entrySet()) {
                if (preloadRewardConfigured && CHANNEL_ADMOB.equals(normalizeChannel(entry.getKey()))) {
                    continue;
                }
                List<IRvAd> pool = entry.getValue();
                if (pool == null) {
                    continue;
                }
                List<IRvAd> snapshot;
                synchronized (pool) {
                    snapshot = new ArrayList<>(pool);
                }
                for (IRvAd ad : snapshot) {
                    if (ad != null && ad.hasRv()) {
                        return true;
                    }
                }
            }
        }
        if (preloadRewardConfigured && preloadCoordinator.isRewardAvailable(preloadRewardId)) {
            return true;
        }
        return false;
    }

    /**
     * Marks the state as playing, so loading stops advancing. A winning preloaded ad is polled,
     * wrapped in an adapter with its listener and moved to in-flight; if the poll comes back empty
     * it falls back to the best regular ad.
     */
    @Override
    public void showRV(Activity activity, String scenes){
        iRunInWhere = 100;
        AdmobPreloadCandidateSelector.Result<IRvAd> selected =
                selectRewardForShow(true);
        if (selected.preloadWins()) {
            RewardedAd preloadAd = preloadCoordinator.isRewardAvailable(preloadRewardId)
                    ? preloadCoordinator.pollReward(preloadRewardId) : null;
            if (preloadAd != null) {
                IRvAd adapter = new AdmobPreloadRewardImpl(preloadAd, selected.winningEcpm());
                adapterToChannelMap.put(adapter, CHANNEL_ADMOB);
                setFullListener(adapter);
                moveToInFlight(adapter, scenes);
                Util_Loggers.LogE(PRELOAD_TAG, "show polled reward preload, id=" + preloadRewardId);
                adapter.showRV(activity, scenes);
                return;
            }
            Util_Loggers.LogE(PRELOAD_TAG, "reward preload poll empty, use regular fallback");
        }
        IRvAd ad = findReadyRegularRewardFallback(selected.regularFallback());
        if (ad == null) {
            Util_Loggers.LogE(PRELOAD_TAG, "no available reward ad to show");
            return;
        }
        moveToInFlight(ad, scenes);
        ad.showRV(activity, scenes);
    }

    /**
     * Selects again when the earlier fallback is no longer ready.
     */
    private IRvAd findReadyRegularRewardFallback(IRvAd selectedFallback) {
        if (selectedFallback != null && selectedFallback.hasRv()) {
            return selectedFallback;
        }
        return selectRewardForShow(false).regularWinner();
    }

    /**
     * Moves the ad from its channel's cache pool to in-flight, records a snapshot and
     * (re)schedules the 60-second timeout; an ad without a mapped channel is not tracked at all.
     */
    private void moveToInFlight(IRvAd ad, String scenes) {
        if (ad == null) {
            return;
        }
        String channel = adapterToChannelMap.get(ad);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        List<IRvAd> cachePool = cachePools.get(channel);
        if (cachePool != null) {
            boolean removed;
            synchronized (cachePool) {
                removed = cachePool.remove(ad);
            }
            if (removed) {
                Util_Loggers.LogE("moveToInFlight: removed from cachePool, channel=" + channel);
            }
        }
        List<IRvAd> inflight = inFlightPools.get(channel);
        if (inflight == null) {
            inflight = newSynchronizedPool();
            // putIfAbsent keeps one pool per channel if another thread added it first.
            List<IRvAd> existing = inFlightPools.putIfAbsent(channel, inflight);
            if (existing != null) {
                inflight = existing;
            }
        }
        boolean added;
        int size;
        synchronized (inflight) {
            added = !inflight.contains(ad);
            if (added) {
                inflight.add(ad);
            }
            size = inflight.size();
        }
        if (added) {
            Util_Loggers.LogE("moveToInFlight: added to inFlightPool, channel=" + channel + ", size=" + size);
        }
        InFlightInfo info = new InFlightInfo();
        info.channel = channel;
        info.scenes = scenes;
        info.startTs = System.currentTimeMillis();
        info.ecpm = ad.ecpm();
        info.adapterName = ad.getClass().getSimpleName();
        info.adLoadId = ad.getAdLoadId();
        inFlightInfoMap.put(ad, info);

        Runnable prev = inFlightTimeoutRunnables.remove(ad);
        if (prev != null) {
            mainHandler.removeCallbacks(prev);
        }
        Runnable task = () -> finishInFlight(ad, true, "in_flight_timeout");
        inFlightTimeoutRunnables.put(ad, task);
        mainHandler.postDelayed(task, IN_FLIGHT_TIMEOUT_MS);
        Util_Loggers.LogE("moveToInFlight: scheduled timeout for in_flight_timeout, delay=" + IN_FLIGHT_TIMEOUT_MS);
    }

    /**
     * Cancels the timeout, removes the ad from in-flight and the cache, and reports only when the
     * timeout fired and a snapshot existed; repeat calls find nothing to remove.
     */
    private void finishInFlight(IRvAd ad, boolean timeout, String reason) {
        if (ad == null) {
            return;
        }
        Runnable task = inFlightTimeoutRunnables.remove(ad);
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
        InFlightInfo info = inFlightInfoMap.remove(ad);
        String channel = adapterToChannelMap.get(ad);
        if (!TextUtils.isEmpty(channel)) {
            List<IRvAd> inflight = inFlightPools.get(channel);
            if (inflight != null) {
                boolean removed;
                int size;
                synchronized (inflight) {
                    removed = inflight.remove(ad);
                    size = inflight.size();
                }
                if (removed) {
                    Util_Loggers.LogE("finishInFlight: removed from inFlightPool, channel=" + channel + ", reason=" + reason + ", size=" + size);
                }
            }
        }
        if (info != null && timeout) {
            reportInFlightTimeout(info, reason);
        }
        removeFromCachePool(ad, shouldRecordLastShow(reason));
    }

    /**
     * Only show, reward and close mark the channel as last shown; timeouts and play failures do
     * not.
     */
    private boolean shouldRecordLastShow(String reason) {
        return "on_reward_show".equals(reason)
                || "on_user_rewarded".equals(reason)
                || "on_reward_close".equals(reason);
    }

    /**
     * Sends one JSON array with the in-flight snapshot and elapsed time; a build failure is logged
     * instead of thrown.
     */
    private void reportInFlightTimeout(InFlightInfo info, String reason) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("ad_type", "reward");
            obj.put("reason", reason);
            obj.put("channel", info.channel);
            obj.put("scenes", info.scenes);
            obj.put("ecpm", info.ecpm);
            obj.put("in_flight_ms", System.currentTimeMillis() - info.startTs);
            obj.put("adapter", info.adapterName);
            obj.put("load_id", info.adLoadId);
            obj.put("callback_missing", true);
            array.put(obj);
            String data = array.toString();
            AggregationFloorLogger.log("event", "event=ready_no_impression, payload=" + data);
            QQSDKAnalytics.instance().logTaskEvent("ready_no_impression", data);
        } catch (Exception e) {
            AggregationFloorLogger.log("event", "event=ready_no_impression, result=build_failed, error=" + e.getMessage());
        }
    }
    // 根据ECPM来判断使用哪个中介
    private IRvAd clcWhoToShow(){
        return selectRewardForShow(false).regularWinner();
    }

    /**
     * Gathers ready ads from every pool (except admob when preload is configured) with their eCPM
     * and channel, adds the preload eCPM when requested and available, and lets
     * AdmobPreloadCandidateSelector pick the winner.
     */
    private AdmobPreloadCandidateSelector.Result<IRvAd> selectRewardForShow(
            boolean includePreloadCandidate
    ) {
        List<AdmobPreloadCandidateSelector.Candidate<IRvAd>> candidates =
                new ArrayList<>();
        if (cachePools != null) {
            for (Map.Entry<String, List<IRvAd>> entry : cachePools.entrySet()) {
                String channel = normalizeChannel(entry.getKey());
                if (preloadRewardConfigured && CHANNEL_ADMOB.equals(channel)) {
                    continue;
                }
                List<IRvAd> pool = entry.getValue();
                if (pool == null) {
                    continue;
                }
                List<IRvAd> snapshot;
                synchronized (pool) {
                    snapshot = new ArrayList<>(pool);
                }
                for (IRvAd ad : snapshot) {
                    if (ad == null || !ad.hasRv()) {
                        continue;
                    }
                    try {
                        // The adapter's mapped channel wins over the pool key, so ads cached under
                        // a mediation-type key are still labeled with their channel.
                        String adapterChannel = getAdapterChannel(ad);
                        if (TextUtils.isEmpty(adapterChannel)) {
                            adapterChannel = channel;
                        }
                        candidates.add(new AdmobPreloadCandidateSelector.Candidate<>(
                                ad,
                                ad.ecpm(),
                                adapterChannel
                        ));
                    } catch (Throwable e) {
                        Util_Loggers.LogE(
                                PRELOAD_TAG,
                                "read reward candidate failed: " + e.getMessage()
                        );
                    }
                }
            }
        }
        boolean includeAdmob = includePreloadCandidate
                && preloadRewardConfigured
                && preloadCoordinator.isRewardAvailable(preloadRewardId);
        double admobEcpm = includeAdmob
                ? preloadCoordinator.rewardEcpm(preloadRewardId)
                : 0;
        AdmobPreloadCandidateSelector.Result<IRvAd> result =
                AdmobPreloadCandidateSelector.select(candidates, includeAdmob, admobEcpm);
        Util_Loggers.LogE(
                PRELOAD_TAG,
                "reward compare winner=" + result.winningChannel()
                        + ", winningEcpm=" + result.winningEcpm()
                        + ", admobAvailable=" + includeAdmob
                        + ", admobEcpm=" + admobEcpm
                        + ", admobWins=" + result.preloadWins()
        );
        return result;
    }

    /**
     * An ad without a mapped channel leaves the previous value and only logs it.
     */
    private void recordLastShowAggregator(IRvAd ad) {
        if (ad == null) {
            return;
        }
        String channel = adapterToChannelMap.get(ad);
        if (!TextUtils.isEmpty(channel)) {
            lastShowAggregator = channel;
        }
        AggregationFloorLogger.log("state", "adType=reward, action=recordLastShow, channel=" + lastShowAggregator);
    }

    @Override
    public String getAdLoadId() {
        return mLoadId;
    }

    /**
     * Only resets the aggregate eCPM field; pooled adapters are not cleared.
     */
    @Override
    public void clearRv() {
        mECpm = 0;
    }

    /**
     * When the preloaded ad wins it returns a fixed label; otherwise it asks the best regular ad,
     * or returns the empty string when none is ready.
     */
    @Override
    public String clcWhoHigh() {
        AdmobPreloadCandidateSelector.Result<IRvAd> selected =
                selectRewardForShow(true);
        if (selected.preloadWins()) {
            return "Interstitial";
        }
        IRvAd bestAd = selected.regularWinner();
        if (bestAd != null) {
            return bestAd.clcWhoHigh();
        }

        Util_Loggers.LogE(PRELOAD_TAG, "no available reward candidate");
        return "";
    }

    private void log(Object object){
        Util_Loggers.LogE(object.toString());
    }

    /**
     * Restores any null collection or Handler before use; loadRv and init call it first.
     */
    private void ensureCollectionsInitialized() {
        if (lastRequestTime == null) {
            lastRequestTime = new ConcurrentHashMap<>();
        }
        if (timeoutRunnables == null) {
            timeoutRunnables = new ConcurrentHashMap<>();
        }
        if (realRequestQueue == null) {
            realRequestQueue = new ArrayList<>();
        }
        if (pollingRequestQueue == null) {
            pollingRequestQueue = new ArrayList<>();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static <T> List<T> newSynchronizedPool() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    private String getCurrentRequestChannel() {
        return currentRequestChannel;
    }

    /**
     * Always false, so buildRequestOrderForThisRound never puts the last-shown channel first.
     */
    private boolean isLastShowFirstEnabledByRemote() {
        return false;
    }

    /**
     * Values captured when the ad enters in-flight, because the adapter may change before the
     * timeout report.
     */
    private static class InFlightInfo {
        String channel;
        String scenes;
        long startTs;
        double ecpm;
        String adapterName;
        String adLoadId;
    }

    /**
     * High, medium and low AdMob placement ids after missing ones are filled with the default.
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
            return TextUtils.isEmpty(highId)
                    && TextUtils.isEmpty(mediumId)
                    && TextUtils.isEmpty(lowId);
        }
    }

}
