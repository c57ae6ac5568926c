/*
 * Runs AdMob preloading for rewarded and interstitial ad units from one process-wide instance.
 * Start requests are deduplicated by a type:id key and queued until onMobileAdsInitialized is
 * called. They are then handed to the AdmobPreloaderClient with a buffer of 2. The client callback
 * records that a result arrived, resolves and caches an eCPM through PriceResolver, and reports
 * start and result events through EventReporter. The availability, polling and eCPM lookups trim
 * the id and turn any thrown error into false, null or 0.
 */
package com.qq.ads.admob.preload;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理 AdMob 预加载启动、价格缓存和上报。
 */
public final class AdmobPreloadCoordinator {
    private static final String TAG = "admobpro";
    private static final String TYPE_REWARD = "reward";
    private static final String TYPE_INTER = "inter";
    /**
     * Number of ads the SDK keeps buffered for each preload id; the same value is passed for both
     * formats.
     */
    private static final int BUFFER_SIZE = 2;

    private final AdmobPreloaderClient client;
    private final PriceResolver priceResolver;
    private final EventReporter eventReporter;
    /**
     * Guards attemptedStarts, pendingStarts, resultCallbacks and the initialized flag together, so
     * a key cannot be both queued and started.
     */
    private final Object stateLock = new Object();
    /**
     * Keys already handed to start. Once a key is here it is never started again in this process,
     * whether or not the client accepted it.
     */
    private final Set<String> attemptedStarts = new HashSet<>();
    /**
     * Keys for which either a success or a failure callback has arrived.
     */
    private final Set<String> resultCallbacks = new HashSet<>();
    private final Map<String, StartRequest> pendingStarts = new HashMap<>();
    /**
     * Cleaned eCPM per type:id key. It is written by the preload callback and by the lazy lookups
     * in ecpm, and is read without stateLock.
     */
    private final Map<String, Double> prices = new ConcurrentHashMap<>();
    /**
     * Set once, in onMobileAdsInitialized; until then requests collect in pendingStarts.
     */
    private volatile boolean mobileAdsInitialized;

    /**
     * Package-private; getInstance builds the shared instance with the Google client, the default
     * price resolver and the SDK reporter.
     */
    AdmobPreloadCoordinator(
            AdmobPreloaderClient client,
            PriceResolver priceResolver,
            EventReporter eventReporter
    ) {
        this.client = client;
        this.priceResolver = priceResolver;
        this.eventReporter = eventReporter;
    }

    /**
     * The nested Holder class creates the instance lazily on the first call, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static AdmobPreloadCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    public void requestRewardStart(String rewardId) {
        requestStart(TYPE_REWARD, rewardId);
    }

    public void requestInterStart(String interId) {
        requestStart(TYPE_INTER, interId);
    }

    /**
     * Only the first call drains the queue. Pending keys are moved into attemptedStarts while the
     * lock is held. The start calls run after the lock is released, so client and reporter code
     * never runs under stateLock.
     */
    public void onMobileAdsInitialized() {
        List<StartRequest> pending;
        synchronized (stateLock) {
            if (mobileAdsInitialized) {
                return;
            }
            mobileAdsInitialized = true;
            pending = new ArrayList<>(pendingStarts.values());
            pendingStarts.clear();
            for (StartRequest request : pending) {
                attemptedStarts.add(request.key());
            }
        }
        Util_Loggers.LogE(TAG, "GMA initialization completed, pending=" + pending.size());
        for (StartRequest request : pending) {
            start(request);
        }
    }

    /**
     * A blank id or any exception from the client counts as not available; only the trimmed id
     * reaches the client.
     */
    public boolean isRewardAvailable(String rewardId) {
        if (isEmpty(rewardId)) {
            logAvailability("isRewardAvailable", false, rewardId);
            return false;
        }
        try {
            boolean available = client.isRewardAvailable(rewardId.trim());
            logAvailability("isRewardAvailable", available, rewardId);
            return available;
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "reward availability failed: " + throwable.getMessage());
            logAvailability("isRewardAvailable", false, rewardId);
            return false;
        }
    }

    public boolean isInterAvailable(String interId) {
        if (isEmpty(interId)) {
            logAvailability("isInterAvailable", false, interId);
            return false;
        }
        try {
            boolean available = client.isInterAvailable(interId.trim());
            logAvailability("isInterAvailable", available, interId);
            return available;
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "inter availability failed: " + throwable.getMessage());
            logAvailability("isInterAvailable", false, interId);
            return false;
        }
    }

    /**
     * True once either preload callback has fired for this id, whether the preload succeeded or
     * failed.
     */
    public boolean hasRewardResultCallback(String rewardId) {
        return hasResultCallback(TYPE_REWARD, rewardId);
    }

    public boolean hasInterResultCallback(String interId) {
        return hasResultCallback(TYPE_INTER, interId);
    }

    private static void logAvailability(String method, boolean result, String id) {
        Util_Loggers.LogE(TAG, method + "=" + result + ", adUnitId=" + id);
    }

    /**
     * Returns null for a blank id or when the client throws; otherwise it returns whatever the
     * client gives for the trimmed id.
     */
    public RewardedAd pollReward(String rewardId) {
        if (isEmpty(rewardId)) {
            return null;
        }
        try {
            return client.pollReward(rewardId.trim());
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "reward poll failed: " + throwable.getMessage());
            return null;
        }
    }

    public InterstitialAd pollInter(String interId) {
        if (isEmpty(interId)) {
            return null;
        }
        try {
            return client.pollInter(interId.trim());
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "inter poll failed: " + throwable.getMessage());
            return null;
        }
    }

    public double rewardEcpm(String rewardId) {
        return ecpm(TYPE_REWARD, rewardId);
    }

    public double interEcpm(String interId) {
        return ecpm(TYPE_INTER, interId);
    }

    /**
     * Example: requestRewardStart(" abc ") builds the key reward:abc. A later call with "abc"
     * returns early because that key is already pending or attempted. Before GMA initialization
     * the request is only queued.
     */
    private void requestStart(String adType, String id) {
        if (isEmpty(id)) {
            Util_Loggers.LogE(TAG, "ignore empty preload id, type=" + adType);
            return;
        }
        StartRequest request = new StartRequest(adType, id.trim());
        synchronized (stateLock) {
            String key = request.key();
            if (attemptedStarts.contains(key) || pendingStarts.containsKey(key)) {
                return;
            }
            if (!mobileAdsInitialized) {
                pendingStarts.put(key, request);
                Util_Loggers.LogE(TAG, "queue preload until GMA ready, key=" + key);
                return;
            }
            // Marked as attempted under the lock before starting, so two threads racing on the
            // same key start it only once.
            attemptedStarts.add(key);
        }
        start(request);
    }

    /**
     * Runs outside stateLock. The trimmed ad unit id also serves as the preload id. A thrown error
     * counts as not accepted and its message goes into the start report, which is sent in every
     * case.
     */
    private void start(StartRequest request) {
        AdmobPreloaderClient.Callback callback = callbackFor(request);
        boolean accepted;
        String error = "";
        try {
            if (TYPE_REWARD.equals(request.adType)) {
                accepted = client.startReward(request.adUnitId, request.adUnitId, BUFFER_SIZE, callback);
            } else {
                accepted = client.startInter(request.adUnitId, request.adUnitId, BUFFER_SIZE, callback);
            }
        } catch (Throwable throwable) {
            accepted = false;
            error = safeMessage(throwable);
            Util_Loggers.LogE(TAG, "preload start failed, key=" + request.key() + ", error=" + error);
        }
        Util_Loggers.LogE(TAG, "preload start, key=" + request.key() + ", accepted=" + accepted);
        reportStart(request, accepted, error);
    }

    /**
     * Each callback captures its own request, so prices and reports use the requested type and the
     * trimmed id, not the id the SDK passes back.
     */
    private AdmobPreloaderClient.Callback callbackFor(StartRequest request) {
        return new AdmobPreloaderClient.Callback() {
            @Override
            public void onAdPreloaded(String adUnitId, ResponseInfo responseInfo) {
                recordResultCallback(request.adType, request.adUnitId);
                // The eCPM is resolved with this fill's ResponseInfo and overwrites any earlier
                // cached value, including one cached lazily by ecpm.
                double ecpm = resolvePrice(request.adUnitId, request.adType, responseInfo);
                prices.put(priceKey(request.adType, request.adUnitId), ecpm);
                Util_Loggers.LogE(TAG, "preloaded, type=" + request.adType + ", id=" + request.adUnitId
                        + ", ecpm=" + ecpm);
                reportResult(request.adType, request.adUnitId, true, ecpm, 0, "", responseInfo);
            }

            @Override
            public void onAdFailedToPreload(String adUnitId, AdError error) {
                recordResultCallback(request.adType, request.adUnitId);
                // A null AdError is reported as code 0 with the message unknown.
                String message = error == null ? "unknown" : error.getMessage();
                Util_Loggers.LogE(TAG, "preload failed, type=" + request.adType + ", id=" + request.adUnitId
                        + ", error=" + message);
                reportResult(request.adType, request.adUnitId, false, 0, error == null ? 0 : error.getCode(),
                        message, null);
            }

            @Override
            public void onAdsExhausted(String adUnitId) {
                // Exhaustion is only logged; it does not count as a result callback and leaves the
                // cached price as it was.
                Util_Loggers.LogE(TAG, "preload exhausted, type=" + request.adType + ", id=" + request.adUnitId);
            }
        };
    }

    private void recordResultCallback(String adType, String adUnitId) {
        synchronized (stateLock) {
            resultCallbacks.add(priceKey(adType, adUnitId));
        }
    }

    private boolean hasResultCallback(String adType, String adUnitId) {
        if (isEmpty(adUnitId)) {
            return false;
        }
        synchronized (stateLock) {
            return resultCallbacks.contains(priceKey(adType, adUnitId.trim()));
        }
    }

    private void reportStart(StartRequest request, boolean accepted, String error) {
        try {
            eventReporter.reportStart(request.adType, request.adUnitId, accepted, error);
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "preload start report failed: " + safeMessage(throwable));
        }
    }

    private void reportResult(
            String adType,
            String adUnitId,
            boolean success,
            double ecpm,
            int errorCode,
            String errorMessage,
            ResponseInfo responseInfo
    ) {
        try {
            eventReporter.reportResult(adType, adUnitId, success, ecpm, errorCode, errorMessage, responseInfo);
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "preload result report failed: " + safeMessage(throwable));
        }
    }

    /**
     * Returns the cached price if there is one. Otherwise it resolves a price without a
     * ResponseInfo and stores it with putIfAbsent. If another thread stored a value first, that
     * stored value is returned instead of the local one.
     */
    private double ecpm(String adType, String id) {
        if (isEmpty(id)) {
            return 0;
        }
        String adUnitId = id.trim();
        String key = priceKey(adType, adUnitId);
        Double cached = prices.get(key);
        if (cached != null) {
            return cached.doubleValue();
        }
        double resolved = resolvePrice(adUnitId, adType, null);
        Double previous = prices.putIfAbsent(key, resolved);
        return previous == null ? resolved : previous.doubleValue();
    }

    /**
     * Cleans prices the same way as the selector: NaN, infinity, negatives and resolver errors all
     * give 0.
     */
    private double resolvePrice(String adUnitId, String adType, ResponseInfo responseInfo) {
        try {
            double price = priceResolver.resolve(adUnitId, adType, responseInfo);
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                return 0;
            }
            return Math.max(0, price);
        } catch (Throwable throwable) {
            Util_Loggers.LogE(TAG, "resolve preload ecpm failed: " + throwable.getMessage());
            return 0;
        }
    }

    /**
     * Example: reward and abc give reward:abc, which keeps the two formats apart for the same unit
     * id.
     */
    private static String priceKey(String adType, String adUnitId) {
        return adType + ":" + adUnitId;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Never returns null, so reports and logs always get a string.
     */
    private static String safeMessage(Throwable throwable) {
        if (throwable == null || throwable.getMessage() == null) {
            return "";
        }
        return throwable.getMessage();
    }

    private static final class Holder {
        private static final AdmobPreloadCoordinator INSTANCE = new AdmobPreloadCoordinator(
                new GoogleAdmobPreloaderClient(),
                new AdmobPreloadPriceResolver(),
                new SdkAdmobPreloadEventReporter()
        );
    }

    private static final class StartRequest {
        private final String adType;
        private final String adUnitId;

        private StartRequest(String adType, String adUnitId) {
            this.adType = adType;
            this.adUnitId = adUnitId;
        }

        private String key() {
            return priceKey(adType, adUnitId);
        }
    }

    /**
     * Gets a null ResponseInfo for lazy lookups from ecpm, and the loaded ad's ResponseInfo from
     * the preload callback.
     */
    interface PriceResolver {
        double resolve(String adUnitId, String adType, ResponseInfo responseInfo);
    }

    /**
     * Called from start and from the preload callbacks; any exception it throws is logged and
     * swallowed.
     */
    interface EventReporter {
        void reportStart(String adType, String adUnitId, boolean accepted, String error);

        void reportResult(
                String adType,
                String adUnitId,
                boolean success,
                double ecpm,
                int errorCode,
                String errorMessage,
                ResponseInfo responseInfo
        );
    }
}
