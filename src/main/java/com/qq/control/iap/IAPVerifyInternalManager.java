/*
 * Sends in-app purchase verification parameters to an HTTP endpoint and keeps each direct report
 * in a persisted JSON cache (deduplicated, capped at 30 entries, expired after 7 days) until it
 * gets a final answer. Every send goes through requestIAPInternal: it sanitizes the params,
 * registers any caller callback under a v2 cache key, optionally caches the report, then enqueues
 * an OkHttp call whose outcome goes to onHttpResponse or onNetworkFailure. A 200 or a
 * non-retryable status removes the cached entry, fires and drops the pending callbacks, and stops
 * the retry timer; a retryable failure starts one fixed-delay retry timer for that report.
 * retryCachedIAPReportsIfNeeded drains the cache from the head one report at a time, and the timer
 * calls it again once its report settles. cacheLock guards the cache, callbackLock guards the
 * callback map, and the volatile iapRetry* fields hold the state of the single retry timer.
 */
package com.qq.control.iap;

import com.qq.control.QQSDKAnalytics;
import com.qq.control.http.HttpManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; all state below is shared by the public entry points, OkHttp callback
 * threads and retry timer ticks.
 */
public class IAPVerifyInternalManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static IAPVerifyInternalManager instance;
    public final static String CACHED_IAP_REPORTS_KEY = "KK_CACHED_IAP_REPORTS";
    /**
     * Upper bound on cached reports; appendWithDedupAndTrim drops the oldest entries (from index
     * 0) once the cache grows past it.
     */
    public static final int IAP_CACHE_MAX_COUNT = 30;
    /**
     * 7 × 24 × 60 × 60 = 604800 seconds; normalizeCachedReports drops entries whose created_at is
     * older than this.
     */
    public static final long IAP_CACHE_EXPIRE_INTERVAL_SECONDS = 7L * 24L * 60L * 60L;
    /**
     * Field names of one cached record, which is stored as {"cache_key", "url", "params",
     * "created_at"}.
     */
    public static final String URL_FIELD = "url";
    public static final String PARAMS_FIELD = "params";
    public static final String CREATED_AT_FIELD = "created_at";
    public static final String CACHE_KEY_FIELD = "cache_key";

    /**
     * Negative codes keep local failures apart from HTTP statuses; they reach callbacks and
     * analytics as the result code.
     */
    private static final int LOCAL_ERROR_INVALID_URL = -1;
    private static final int LOCAL_ERROR_INVALID_PARAMS = -2;
    private static final int LOCAL_ERROR_NETWORKER_UNAVAILABLE = -3;
    private static final String IAP_REPORT_ERROR_EVENT = "iap_report_error";

    /**
     * Origin of a request. Only direct and flush requests may start the retry timer, and only
     * direct requests are reported to analytics, so cache flushes and timer retries are not
     * counted twice.
     */
    private static final int SOURCE_DIRECT = 1;
    private static final int SOURCE_FLUSH = 2;
    private static final int SOURCE_TIMER = 3;

    /**
     * Attempts allowed before giving up: 3 for retryable HTTP statuses, 10 for network errors,
     * with a 5-second delay between timer runs.
     */
    private static final int IAP_RETRY_MAX_COUNT_FOR_HTTP_FAILURE = 3;
    private static final int IAP_RETRY_MAX_COUNT_FOR_NETWORK_ERROR = 10;
    private static final long IAP_RETRY_INTERVAL_SECONDS = 5L;

    private final Object cacheLock = new Object();
    private final Object callbackLock = new Object();
    /**
     * isRetryingCachedIAP allows only one flush chain at a time; isTimerRequesting stops a timer
     * tick from sending while the previous attempt is still in flight.
     */
    private final AtomicBoolean isRetryingCachedIAP = new AtomicBoolean(false);
    private final AtomicBoolean isTimerRequesting = new AtomicBoolean(false);
    /**
     * Caller callbacks keyed by v2 cache key; a list, because the same purchase may be reported
     * several times, each time with its own callback.
     */
    private final Map<String, List<PurchaseResultCallback>> pendingCallbacks = new HashMap<>();

    /**
     * State of the single report being retried; stopIAPRetryTimer resets every field.
     */
    private volatile ScheduledFuture<?> iapRetryTimer;
    private volatile String iapRetryURL = "";
    private volatile JSONObject iapRetryParams;
    private volatile int iapRetryAttempt = 0;
    private volatile int iapRetryMaxAttempt = 0;
    /**
     * Last failure code and message, passed to callbacks when attempts run out; network errors
     * store -9999 here.
     */
    private volatile int iapRetryLastCode = 0;
    private volatile String iapRetryLastMessage = "";

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static IAPVerifyInternalManager getInstance() {
        if (instance == null) {
            synchronized (IAPVerifyInternalManager.class) {
                if (instance == null) {
                    instance = new IAPVerifyInternalManager();
                }
            }
        }
        return instance;
    }

    private IAPVerifyInternalManager() {}

    /**
     * 内购参数上报
     * @param iapRequestParams 请求参数
     */
    public void requestIAP(JSONObject iapRequestParams) {
        // Fire-and-forget form; no callback is registered.
        requestIAP(iapRequestParams, null);
    }

    /**
     * 内购参数上报，带回调结果
     * @param iapRequestParams 请求参数
     * @param callback 请求回调函数
     */
    public void requestIAP(JSONObject iapRequestParams, PurchaseResultCallback callback) {
        // The report is cached (shouldCache true) before sending. The callback runs when the
        // report succeeds, gets a non-retryable status or uses up its retries, and runs at once
        // for a blank URL or empty params.
        String url = HttpManager.getSingleInstance().getIapVerifyEndpointUrl();
        requestIAPInternal(url, iapRequestParams, true, SOURCE_DIRECT, null, callback);
    }

    /**
     * 遍历发送缓存请求
     */
    public void retryCachedIAPReportsIfNeeded() {
        // 避免重复发送订单信息
        if (iapRetryTimer != null) {
            // While a timer retries a report, flushing waits; the timer's completion calls this
            // method again once its report settles.
            return;
        }
        // Claims the flush flag. The flag is released when the cache is empty or when a flushed
        // request does not allow continuing.
        if (!isRetryingCachedIAP.compareAndSet(false, true)) {
            return;
        }
        flushNextCachedIAPReport();
    }

    /**
     * 从外部调用的清理函数
     */
    public void performCleanup() {
        // Pending callbacks are dropped without being invoked; cached reports remain in the store,
        // so a later flush resumes them.
        stopIAPRetryTimer();
        isRetryingCachedIAP.set(false);
        synchronized (callbackLock) {
            pendingCallbacks.clear();
        }
    }

    //region Cache IO

    /**
     * 遍历发送缓存订单列表
     */
    private void flushNextCachedIAPReport() {
        // Always reads the head. A flushed report that settles is removed from the cache, so the
        // next peek returns the following report.
        JSONObject item = peekHeadCachedIAPReport();
        if (item == null) {
            isRetryingCachedIAP.set(false);
            return;
        }
        String url = item.optString(URL_FIELD, "");
        JSONObject params = item.optJSONObject(PARAMS_FIELD);
        // An entry without a URL or params can never be sent, so it is removed and the flush moves
        // straight to the next one.
        if (isBlank(url) || params == null || params.length() == 0) {
            removeCachedIAPReport(url, params);
            flushNextCachedIAPReport();
            return;
        }

        // shouldCache is false because the report is already in the cache.
        requestIAPInternal(url, params, false, SOURCE_FLUSH, new Completion() {
            @Override
            public void onComplete(RequestResult result) {
                // Continues only when the head entry was removed (success or terminal failure).
                // After a retryable or local failure the entry stays at the head, so continuing
                // would resend it in a loop; the retry timer resumes the flush later.
                if (result.shouldContinueFlushImmediately) {
                    flushNextCachedIAPReport();
                } else {
                    isRetryingCachedIAP.set(false);
                }
            }
        }, null);
    }
    //endregion

    //region Request Pipeline

    /**
     * 内购上报
     * @param url 请求地址
     * @param iapRequestParams 请求参数
     * @param shouldCache 订单是否需要缓存
     * @param source 订单来源参数
     * @param completion 完成回调函数
     * @param callback 结果回调函数
     */
    private void requestIAPInternal(
            String url,
            JSONObject iapRequestParams,
            boolean shouldCache,
            int source,
            final Completion completion,
            final PurchaseResultCallback callback
    ) {
        // Monotonic start time; reportResult subtracts it to get the request duration.
        final long requestStart = ToolsUtil.getElapsedRealtime();
        if (isBlank(url)) {
            onLocalFailure(LOCAL_ERROR_INVALID_URL, "invalid_url", url, iapRequestParams, source, requestStart, completion, callback);
            return;
        }
        // 验证参数有效性
        final JSONObject sanitizedParams = sanitizeJSONObject(iapRequestParams);
        // Sanitizing drops nulls and unsupported values; if nothing is left, there is nothing to
        // send.
        if (sanitizedParams == null || sanitizedParams.length() == 0) {
            onLocalFailure(LOCAL_ERROR_INVALID_PARAMS, "invalid_params", url, iapRequestParams, source, requestStart, completion, callback);
            return;
        }
        if (callback != null) {
            // The key is built from the sanitized params, the same object later passed to
            // notifyPendingCallbacks, so both compute an identical key.
            registerPendingCallback(buildV2CacheKey(url, sanitizedParams), callback);
        }
        // Caching before the send keeps the report in the store if the request never completes.
        if (shouldCache) {
            cacheIAPReport(url, sanitizedParams);
        }

        // A null call means no HTTP client is available; this becomes local failure -3.
        Call apiCall = HttpManager.getSingleInstance().getApi(url, sanitizedParams);
        if (apiCall == null) {
            onLocalFailure(LOCAL_ERROR_NETWORKER_UNAVAILABLE, "networker_unavailable", url, sanitizedParams, source, requestStart, completion, callback);
            return;
        }

        // Both handlers run on OkHttp's callback thread, so all result handling, cache writes and
        // completions happen there.
        apiCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Passes on the exception text; a blank message becomes "network_error" only in
                // the stored retry message.
                String msg = (e == null) ? "network_error" : e.getMessage();
                onNetworkFailure(msg, url, sanitizedParams, source, requestStart, completion);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read only for a 200; any other status passes the HTTP reason phrase
                // as its message.
                String msg = (code == 200 && response.body() != null) ? response.body().string() : response.message();
                onHttpResponse(code, msg, url, sanitizedParams, source, requestStart, completion);
            }
        });

    }
    //endregion

    //region Result Handling

    /**
     * 内购上报网络异常
     * @param message message
     * @param url 请求地址
     * @param params 订单参数
     * @param source 来源
     * @param requestStart 开始时间
     * @param completion 完成回调函数
     */
    private void onNetworkFailure(String message, String url, JSONObject params, int source, long requestStart, Completion completion) {
        // -9999 marks a network-level failure; callbacks receive it if the network retries run
        // out.
        iapRetryLastCode = -9999;
        iapRetryLastMessage = nonBlankOr(message, "network_error");
        // Timer-sourced failures do not start a timer; the running timer counts its own attempts.
        // If a timer already exists, the start call returns without changes.
        if (source == SOURCE_DIRECT || source == SOURCE_FLUSH) {
            startIAPRetryTimerWithMaxAttempts(url, params, IAP_RETRY_MAX_COUNT_FOR_NETWORK_ERROR);
        }
        // Retryable result: the cache entry is kept and the flush chain stops.
        complete(completion, new RequestResult(false, true, false, 0, message, false));
    }

    /**
     * 内购上报Http响应
     * @param code http Code
     * @param message 报错信息
     * @param url 请求地址
     * @param params 订单参数
     * @param source 来源
     * @param requestStart 开始时间
     * @param completion 完成回调函数
     */
    private void onHttpResponse(int code, String message, String url, JSONObject params, int source, long requestStart, Completion completion) {
        if (code == 200) {
            removeCachedIAPReport(url, params);
            notifyPendingCallbacks(url, params, true, code, message);
            stopIAPRetryTimer();
            // Analytics records only the first-hand attempt; flush and timer successes update the
            // cache and callbacks but log nothing.
            if (source == SOURCE_DIRECT) {
                reportResult(true, code, message, requestStart);
            }
            complete(completion, new RequestResult(true, false, false, code, message, true));
            return;
        }

        // Example: 503 or 429 is retried up to 3 times by the timer; 404 falls through to the
        // terminal branch below.
        if (isRetryableHttpStatusCode(code)) {
            iapRetryLastCode = code;
            iapRetryLastMessage = nonBlankOr(message, "retryable_http_failure");
            if (source == SOURCE_DIRECT || source == SOURCE_FLUSH) {
                startIAPRetryTimerWithMaxAttempts(url, params, IAP_RETRY_MAX_COUNT_FOR_HTTP_FAILURE);
            }
            complete(completion, new RequestResult(false, true, false, code, message, false));
            return;
        }

        // A non-retryable status will not improve on resend, so the report is dropped and
        // callbacks get the failure. The result allows the flush to continue because the head
        // entry is gone.
        removeCachedIAPReport(url, params);
        notifyPendingCallbacks(url, params, false, code, message);
        stopIAPRetryTimer();
        if (source == SOURCE_DIRECT) {
            reportResult(false, code, message, requestStart);
        }
        complete(completion, new RequestResult(false, false, true, code, message, true));
    }

    /**
     * 内购上报本地异常
     * @param code 异常Code
     * @param message 异常信息
     * @param url 请求地址
     * @param params 订单参数
     * @param source 来源
     * @param requestStart 开始时间
     * @param completion 完成回调函数
     * @param callback 结果回调函数
     */
    private void onLocalFailure(int code, String message, String url, JSONObject params, int source, long requestStart, Completion completion, PurchaseResultCallback callback) {
        // A cached report with a bad URL or empty params can never succeed, so it is removed and
        // its callbacks are told. Direct reports with these errors were never cached, because
        // caching happens after validation.
        if ((source == SOURCE_FLUSH || source == SOURCE_TIMER) && (code == LOCAL_ERROR_INVALID_URL || code == LOCAL_ERROR_INVALID_PARAMS)) {
            removeCachedIAPReport(url, params);
            notifyPendingCallbacks(url, params, false, code, message);
            complete(completion, new RequestResult(false, false, true, code, message, true));
            return;
        }

        // For invalid input the callback was never registered (registration follows validation),
        // so it is invoked directly here, and an iap_report_error event logs the params.
        if (source == SOURCE_DIRECT) {
            reportResult(false, code, message, requestStart);
            if (code == LOCAL_ERROR_INVALID_URL || code == LOCAL_ERROR_INVALID_PARAMS) {
                reportIapError(params, message);
                notifyDirectCallback(callback, false, code, message);
            }
        }

        // Invalid URL or params count as terminal, while an unavailable client does not, so a
        // report that hits it stays cached for a later flush. In every case the flush chain stops
        // here.
        complete(completion, new RequestResult(
                false,
                false,
                code != LOCAL_ERROR_NETWORKER_UNAVAILABLE,
                code,
                message,
                false
        ));
    }
    //endregion

    /**
     * 操作完成，执行回调函数
     * @param completion 完成回调方法
     * @param result 内购上报请求数据
     */
    private void complete(Completion completion, RequestResult result) {
        // A completion is optional; direct requests pass null.
        if (completion != null) {
            completion.onComplete(result);
        }
    }

    //region Callback Routing

    /**
     * 注册回调集合
     * @param cacheKey 订单标识
     * @param callback 回调函数
     */
    private void registerPendingCallback(String cacheKey, PurchaseResultCallback callback) {
        // Blank keys and null callbacks are ignored.
        if (isBlank(cacheKey) || callback == null) {
            return;
        }
        synchronized (callbackLock) {
            List<PurchaseResultCallback> callbacks = pendingCallbacks.get(cacheKey);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                pendingCallbacks.put(cacheKey, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /**
     * 通知回调集合
     * @param url 请求地址
     * @param params 订单参数
     * @param success 是否上报成功
     * @param code http Code
     * @param message 响应信息
     */
    private void notifyPendingCallbacks(String url, JSONObject params, boolean success, int code, String message) {
        // Same guards as registration, so a report that could not build a key has nothing to
        // notify.
        if (isBlank(url) || params == null || params.length() == 0) {
            return;
        }
        String cacheKey = buildV2CacheKey(url, params);
        if (isBlank(cacheKey)) {
            return;
        }
        List<PurchaseResultCallback> callbacks;
        synchronized (callbackLock) {
            // 移除该订单的回调
            callbacks = pendingCallbacks.remove(cacheKey);
        }
        // Entries are removed under the lock and invoked outside it, so each callback fires at
        // most once and can call back into this class without holding callbackLock.
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        for (PurchaseResultCallback callback : callbacks) {
            notifyDirectCallback(callback, success, code, message);
        }
    }

    /**
     * 通知回调
     * @param callback 回调函数
     * @param success 是否上报成功
     * @param code http Code
     * @param message 响应信息
     */
    private void notifyDirectCallback(PurchaseResultCallback callback, boolean success, int code, String message) {
        if (callback == null) {
            return;
        }
        // Exceptions from caller code are swallowed so they cannot break the flush chain or the
        // retry timer.
        try {
            // 执行回调
            callback.onResult(success, code, message);
        } catch (Exception ignored) {
        }
    }
    //endregion

    //region Retry Timer

    /**
     * 启动缓存请求定时器
     * @param url 请求地址
     * @param params 订单参数
     * @param maxAttempts 允许请求次数
     */
    private void startIAPRetryTimerWithMaxAttempts(String url, JSONObject params, int maxAttempts) {
        // A report without a URL or params, or a non-positive attempt limit, gets no timer.
        if (isBlank(url) || params == null || params.length() == 0 || maxAttempts <= 0) {
            return;
        }
        // Only one report is retried at a time; another report failing meanwhile gets no timer and
        // stays cached until a later flush.
        if (iapRetryTimer != null) {
            return;
        }
        iapRetryURL = url;
        // Copied so that later changes to the params object do not alter the report being retried.
        iapRetryParams = cloneJsonObject(params);
        iapRetryMaxAttempt = maxAttempts;
        iapRetryAttempt = 0;
        iapRetryLastCode = 0;
        iapRetryLastMessage = "";
        // First run after 5 seconds, then with a fixed 5-second delay between runs, until
        // stopIAPRetryTimer cancels it.
        iapRetryTimer = Util_WorkExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                iapRetryTimerFired();
            }
        }, IAP_RETRY_INTERVAL_SECONDS, IAP_RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 缓存请求定时器触发回调函数
     */
    private void iapRetryTimerFired() {
        // Retry state was cleared (for example by a concurrent stop), so the timer ends itself.
        if (isBlank(iapRetryURL) || iapRetryParams == null) {
            stopIAPRetryTimer();
            return;
        }
        // Catches exhaustion found at a tick. Example with max 3: ticks send attempts 1, 2 and 3;
        // a tick that finds 3 ≥ 3 notifies and stops.
        if (iapRetryAttempt >= iapRetryMaxAttempt) {
            notifyPendingCallbacks(iapRetryURL, iapRetryParams, false, iapRetryLastCode, nonBlankOr(iapRetryLastMessage, "retry_exhausted"));
            stopIAPRetryTimer();
            return;
        }
        // A tick that arrives while the previous request is still in flight is skipped without
        // counting an attempt.
        if (!isTimerRequesting.compareAndSet(false, true)) {
            return;
        }
        // Counted before sending, so the completion below sees the attempt that just finished.
        iapRetryAttempt += 1;
        requestIAPInternal(iapRetryURL, iapRetryParams, false, SOURCE_TIMER, new Completion() {
            @Override
            public void onComplete(RequestResult result) {
                isTimerRequesting.set(false);
                // The response handler has already removed the entry and notified callbacks; the
                // timer stops and draining of the remaining cache resumes.
                if (result.isSuccess || result.isTerminalFailure) {
                    stopIAPRetryTimer();
                    retryCachedIAPReportsIfNeeded();
                    return;
                }
                // A retryable failure on the last allowed attempt reports failure with the last
                // code at once; the report itself stays cached for later flushes.
                if (iapRetryAttempt >= iapRetryMaxAttempt) {
                    notifyPendingCallbacks(iapRetryURL, iapRetryParams, false, iapRetryLastCode, nonBlankOr(iapRetryLastMessage, "retry_exhausted"));
                    stopIAPRetryTimer();
                }
            }
        }, null);
    }

    /**
     * 停止缓存请求定时器
     */
    private void stopIAPRetryTimer() {
        // Reads the field once so a concurrent reset cannot make it null between the check and
        // cancel; cancel(false) lets a running tick finish.
        ScheduledFuture<?> timer = iapRetryTimer;
        if (timer != null) {
            timer.cancel(false);
        }
        iapRetryTimer = null;
        iapRetryAttempt = 0;
        iapRetryMaxAttempt = 0;
        iapRetryLastCode = 0;
        iapRetryLastMessage = "";
        iapRetryURL = "";
        iapRetryParams = null;
        // Resets everything, including the in-flight flag, so the next timer starts from a clean
        // state.
        isTimerRequesting.set(false);
    }
    //endregion

    // region Cache IO

  /**
   * 获取缓存中第一个请求数据
   * @return 第一个请求数据
   */
    private JSONObject peekHeadCachedIAPReport() {
        // The normalized cache keeps insertion order, so index 0 is the oldest surviving report.
        synchronized (cacheLock) {
            JSONArray cache = readAndNormalizeCacheLocked();
            if (cache.length() == 0) {
                return null;
            }
            return cache.optJSONObject(0);
        }
    }

    /**
     * 缓存请求数据
     * @param url 请求地址
     * @param params 请求参数
     */
    private void cacheIAPReport(String url, JSONObject params) {
        // Read, append and write happen under cacheLock so concurrent callers cannot lose each
        // other's entries.
        synchronized (cacheLock) {
            JSONArray cache = readAndNormalizeCacheLocked();
            cache = appendWithDedupAndTrim(cache, url, params, nowSeconds());
            writeCacheLocked(cache);
        }
    }


    /**
     * 移除指定缓存请求
     * @param url 请求地址
     * @param params 请求参数
     */
    private void removeCachedIAPReport(String url, JSONObject params) {
        // Removes every entry that matches by v2 key, legacy key or identical URL plus params;
        // non-object slots are also dropped. The store is rewritten only if something was removed.
        synchronized (cacheLock) {
            JSONArray current = readAndNormalizeCacheLocked();
            String targetV2 = buildV2CacheKey(url, params);
            String targetLegacy = buildLegacyCacheKey(url, params);
            JSONArray updated = new JSONArray();
            boolean removed = false;
            for (int i = 0; i < current.length(); i++) {
                JSONObject item = current.optJSONObject(i);
                if (item == null) {
                    removed = true;
                    continue;
                }
                if (isDuplicateCacheItem(item, url, params, targetV2, targetLegacy)) {
                    removed = true;
                    continue;
                }
                updated.put(item);
            }
            if (removed) {
                writeCacheLocked(updated);
            }
        }
    }


    /**
     * 读取标准化缓存
     * @return 标准化
     */
    private JSONArray readAndNormalizeCacheLocked() {
        // Unparseable stored text is treated as an empty cache; if normalization changed anything
        // it is written back, so callers always work on the cleaned list.
        JSONArray root = new JSONArray();
        String raw = Util_CommPrefers.getStringByKey(CACHED_IAP_REPORTS_KEY);
        if (!isBlank(raw)) {
            try {
                root = new JSONArray(raw);
            } catch (Exception ignored) {
                root = new JSONArray();
            }
        }
        CacheReadResult normalized = normalizeCachedReports(root, nowSeconds());
        if (normalized.changed) {
            writeCacheLocked(normalized.reports);
        }
        return normalized.reports;
    }

    /**
     * 写入缓存
     * @param cache 缓存数据
     */
    private void writeCacheLocked(JSONArray cache) {
        // A null array is stored as "[]".
        Util_CommPrefers.setStringByKey(CACHED_IAP_REPORTS_KEY, cache == null ? "[]" : cache.toString());
    }

    //endregion

    //region Utility Methods

    /**
     * 获取当前时间戳(秒)
     * @return 时间戳
     */
    private static long nowSeconds() {
        // Wall-clock seconds, the unit used for created_at and the 7-day expiry.
        return ToolsUtil.getCurrentTimeMillis() / 1000L;
    }

    /**
     * Deep copy by a string round trip; returns null if the text cannot be parsed back.
     */
    private static JSONObject cloneJsonObject(JSONObject source) {
        if (source == null) return null;
        try {
            return new JSONObject(source.toString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Mutates and returns the given array. If a matching entry already exists, nothing is added.
     * Otherwise the new record goes last and the oldest entries are trimmed from index 0; for
     * example 30 entries plus one becomes 31, index 0 is removed, and 30 remain.
     */
    public static JSONArray appendWithDedupAndTrim(JSONArray input, String url, JSONObject params, long createdAt) {
        JSONArray cache = input == null ? new JSONArray() : input;
        String targetV2 = buildV2CacheKey(url, params);
        String targetLegacy = buildLegacyCacheKey(url, params);
        for (int i = 0; i < cache.length(); i++) {
            JSONObject item = cache.optJSONObject(i);
            if (item == null) {
                continue;
            }
            if (isDuplicateCacheItem(item, url, params, targetV2, targetLegacy)) {
                return cache;
            }
        }
        JSONObject record = new JSONObject();
        try {
            record.put(CACHE_KEY_FIELD, targetV2);
            record.put(URL_FIELD, url);
            record.put(PARAMS_FIELD, cloneJsonObject(params));
            record.put(CREATED_AT_FIELD, createdAt);
            cache.put(record);
        } catch (Exception ignored) {
            return cache;
        }
        while (cache.length() > IAP_CACHE_MAX_COUNT) {
            cache.remove(0);
        }
        return cache;
    }

    /**
     * A stored cache_key may be a v2 or a legacy key, so both are compared. Entries whose key does
     * not match fall back to comparing URL and params structurally.
     */
    public static boolean isDuplicateCacheItem(JSONObject item, String url, JSONObject params, String targetV2Key, String targetLegacyKey) {
        if (item == null) {
            return false;
        }
        String cachedKey = item.optString(CACHE_KEY_FIELD, "");
        if (!isBlank(cachedKey) && (cachedKey.equals(targetV2Key) || cachedKey.equals(targetLegacyKey))) {
            return true;
        }

        String cachedURL = item.optString(URL_FIELD, "");
        JSONObject cachedParams = item.optJSONObject(PARAMS_FIELD);
        return safeEquals(cachedURL, url) && jsonDeepEquals(cachedParams, params);
    }

    /**
     * Returns a rebuilt copy. It drops non-objects, entries without a URL or params, and expired
     * entries. It stamps a missing or non-positive created_at with now, which starts its 7-day
     * window, and fills in a missing cache_key.
     */
    public static CacheReadResult normalizeCachedReports(JSONArray input, long nowSeconds) {
        JSONArray source = input == null ? new JSONArray() : input;
        JSONArray normalized = new JSONArray();
        boolean changed = false;
        for (int i = 0; i < source.length(); i++) {
            Object opt = source.opt(i);
            if (!(opt instanceof JSONObject)) {
                changed = true;
                continue;
            }
            JSONObject item = cloneJsonObject((JSONObject) opt);
            if (item == null) {
                changed = true;
                continue;
            }
            String url = item.optString(URL_FIELD, "");
            JSONObject params = item.optJSONObject(PARAMS_FIELD);
            if (isBlank(url) || params == null || params.length() == 0) {
                changed = true;
                continue;
            }

            // 缓存的订单最多保留7天，1天=86400秒
            double createdAtValue = item.optDouble(CREATED_AT_FIELD, -1D);
            // Example: created_at 1000 with now 605801 gives an age of 604801 > 604800, so the
            // entry is dropped; an age of exactly 604800 is kept.
            if (createdAtValue > 0) {
                if (nowSeconds - (long) createdAtValue > IAP_CACHE_EXPIRE_INTERVAL_SECONDS) {
                    changed = true;
                    continue;
                }
            } else if (createdAtValue <= 0) {
                try {
                    item.put(CREATED_AT_FIELD, nowSeconds);
                    changed = true;
                } catch (Exception ignored) {
                }
            }

            String cacheKey = item.optString(CACHE_KEY_FIELD, "");
            if (isBlank(cacheKey)) {
                try {
                    item.put(CACHE_KEY_FIELD, buildV2CacheKey(url, params));
                    changed = true;
                } catch (Exception ignored) {
                }
            }
            normalized.put(item);
        }
        // Any dropped entry also marks the result as changed, so the caller persists the smaller
        // list.
        if (normalized.length() != source.length()) {
            changed = true;
        }
        return new CacheReadResult(normalized, changed);
    }

    /**
     * Example: 408, 429 and any status ≥ 500 are retryable, as are codes ≤ 0; 400, 403 and 404
     * return false.
     */
    public static boolean isRetryableHttpStatusCode(int code) {
        if (code == 408 || code == 429 || code >= 500) {
            return true;
        }
        return code <= 0;
    }

    /**
     * Format is "v2|url|transaction|originalTransaction|sku|receiptPrefix". Example: url U with
     * {"orderId":"A1","productId":"p"} gives "v2|U|A1||p|". Reports that have none of these fields
     * all get "v2|U||||".
     */
    public static String buildV2CacheKey(String url, JSONObject params) {
        String transactionId = firstNonBlank(
                getString(params, "transaction_id"),
                getString(params, "transactionId"),
                getString(params, "purchaseToken"),
                getString(params, "orderId")
        );
        String originalTransactionId = firstNonBlank(
                getString(params, "original_transaction_id"),
                getString(params, "originalTransactionId")
        );
        String skuId = firstNonBlank(
                getString(params, "sku_id"),
                getString(params, "skuId"),
                getString(params, "productId")
        );
        // Only the first 32 characters of the receipt or token go into the key.
        String tokenPrefix = prefix32(firstNonBlank(
                getString(params, "receipt"),
                getString(params, "token")
        ));
        return String.format(
                Locale.US,
                "v2|%s|%s|%s|%s|%s",
                safePart(url),
                safePart(transactionId),
                safePart(originalTransactionId),
                safePart(skuId),
                safePart(tokenPrefix)
        );
    }

    /**
     * Like the v2 key but with no "v2|" prefix and with an added purchase-time part; here it is
     * only compared against stored cache_key values.
     */
    public static String buildLegacyCacheKey(String url, JSONObject params) {
        String transactionId = firstNonBlank(
                getString(params, "transaction_id"),
                getString(params, "transactionId"),
                getString(params, "purchaseToken"),
                getString(params, "orderId")
        );
        String originalTransactionId = firstNonBlank(
                getString(params, "original_transaction_id"),
                getString(params, "originalTransactionId")
        );
        String buyTime = firstNonBlank(
                getString(params, "buy_time"),
                getString(params, "buyTime"),
                getString(params, "purchaseTime")
        );
        String skuId = firstNonBlank(
                getString(params, "sku_id"),
                getString(params, "skuId"),
                getString(params, "productId")
        );
        String tokenPrefix = prefix32(firstNonBlank(
                getString(params, "receipt"),
                getString(params, "token")
        ));
        return String.format(
                Locale.US,
                "%s|%s|%s|%s|%s|%s",
                safePart(url),
                safePart(transactionId),
                safePart(originalTransactionId),
                safePart(buyTime),
                safePart(skuId),
                safePart(tokenPrefix)
        );
    }

    /**
     * Builds a new object recursively, keeping strings, numbers, booleans and nested objects or
     * arrays; nulls, JSONObject.NULL and other types are dropped. An empty nested object is kept.
     */
    public static JSONObject sanitizeJSONObject(JSONObject source) {
        if (source == null) return null;
        JSONObject out = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = sanitizeJsonValue(source.opt(key));
            if (value != null) {
                try {
                    out.put(key, value);
                } catch (Exception ignored) {
                }
            }
        }
        return out;
    }

    private static JSONArray sanitizeJSONArray(JSONArray source) {
        if (source == null) return null;
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            Object value = sanitizeJsonValue(source.opt(i));
            if (value != null) {
                out.put(value);
            }
        }
        return out;
    }

    private static Object sanitizeJsonValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return sanitizeJSONObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return sanitizeJSONArray((JSONArray) value);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return null;
    }

    /**
     * Compares canonical strings with sorted keys, so key order does not matter; numbers are
     * rendered with String.valueOf, so 1 and 1.0 compare as different.
     */
    private static boolean jsonDeepEquals(JSONObject left, JSONObject right) {
        if (left == right) return true;
        if (left == null || right == null) return false;
        return stableJson(left).equals(stableJson(right));
    }

    private static String stableJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
            Collections.sort(keys);
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                builder.append('"').append(key).append("\":");
                builder.append(stableJson(object.opt(key)));
                if (i < keys.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append("}");
            return builder.toString();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i = 0; i < array.length(); i++) {
                builder.append(stableJson(array.opt(i)));
                if (i < array.length() - 1) {
                    builder.append(",");
                }
            }
            builder.append("]");
            return builder.toString();
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return String.valueOf(value);
    }

    /**
     * A missing key yields "" rather than null, so the key builders never see null parts.
     */
    private static String getString(JSONObject params, String key) {
        if (params == null || isBlank(key)) return "";
        return params.optString(key, "");
    }

    /**
     * The argument order sets priority; for example transaction_id wins over orderId when both are
     * present.
     */
    private static String firstNonBlank(String... values) {
        if (values == null) return "";
        for (String v : values) {
            if (!isBlank(v)) {
                return v;
            }
        }
        return "";
    }

    private static boolean safeEquals(String left, String right) {
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        return left.equals(right);
    }

    private static String safePart(String value) {
        return value == null ? "" : value;
    }

    /**
     * Strings of 32 characters or fewer are returned whole; blank input yields "".
     */
    private static String prefix32(String s) {
        if (isBlank(s)) return "";
        return s.length() > 32 ? s.substring(0, 32) : s;
    }

    private static String nonBlankOr(String s, String fallback) {
        return isBlank(s) ? fallback : s;
    }

    private static boolean isBlank(String value) {
        // Whitespace-only strings count as blank.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Produces [{"iapParams": copy, "errorMsg": message}]. If the copy fails it falls back to a
     * sanitized copy, then to an empty object, so the event always carries an iapParams field.
     */
    public static JSONArray buildIapReportErrorArgs(JSONObject iapParams, String errorMessage) {
        JSONArray args = new JSONArray();
        JSONObject errorInfo = new JSONObject();
        JSONObject safeIapParams = cloneJsonObject(iapParams);
        if (safeIapParams == null) {
            safeIapParams = sanitizeJSONObject(iapParams);
        }
        if (safeIapParams == null) {
            safeIapParams = new JSONObject();
        }
        try {
            errorInfo.put("iapParams", safeIapParams);
            errorInfo.put("errorMsg", nonBlankOr(errorMessage, ""));
            args.put(errorInfo);
        } catch (Exception ignored) {
        }
        return args;
    }

    public static void reportIapErrorEvent(JSONObject iapParams, String errorMessage) {
        JSONArray args = buildIapReportErrorArgs(iapParams, errorMessage);
        // Logged as the iap_report_error task event with the serialized array as its payload.
        QQSDKAnalytics.instance().logTaskEvent(IAP_REPORT_ERROR_EVENT, args.toString());
    }

    private void reportIapError(JSONObject iapParams, String errorMessage) {
        reportIapErrorEvent(iapParams, errorMessage);
    }

    /**
     * Duration in milliseconds is converted to seconds; for example 1530 ms is logged as 1.53.
     */
    private void reportResult(boolean success, int code, String message, long startTime) {
        long duration = ToolsUtil.getElapsedRealtime() - startTime;
        JSONArray args = new JSONArray();
        JSONObject info = new JSONObject();
        try {
            info.put("code", code);
            info.put("msg", message);
            float durationInSecond = duration / 1000.0f;
            info.put("duration", durationInSecond); // second
            args.put(info);
        } catch (Exception ignored) {
        }
        QQSDKAnalytics.instance().logTaskEventWithPage(
                "iap",
                "content",
                "result",
                success,
                args.toString()
        );
        Util_Loggers.LogE("IAP verify result status=" + success
                + ", code=" + code
                + ", msg=" + message
                + ", durationMs=" + duration);
    }
    //endregion

    private interface Completion {
        /**
         * Internal continuation that the flush chain and the retry timer use to act on a request's
         * outcome; it runs on whichever thread produced the result.
         */
        void onComplete(RequestResult result);
    }

    public interface PurchaseResultCallback {
        /**
         * code is 200 on success, the HTTP status on an HTTP failure, a negative local code, or
         * -9999 after network retries run out.
         */
        void onResult(boolean success, int code, String message);
    }

    /**
     * 一次内购上报请求结果
     * isSuccess Http调用，状态码200
     * isRetryableFailure 是否重试中
     * isTerminalFailure 不再重试的失败
     */
    private static class RequestResult {
        /**
         * At most one of the three flags is set; an unavailable client produces a result with all
         * three false.
         */
        final boolean isSuccess;
        final boolean isRetryableFailure;
        final boolean isTerminalFailure;
        final int code;
        final String message;
        /**
         * True only when the cached entry for this report was removed, so the flush can move to
         * the next head without resending the same one.
         */
        final boolean shouldContinueFlushImmediately;

        RequestResult(boolean isSuccess, boolean isRetryableFailure, boolean isTerminalFailure, int code, String message, boolean shouldContinueFlushImmediately) {
            this.isSuccess = isSuccess;
            this.isRetryableFailure = isRetryableFailure;
            this.isTerminalFailure = isTerminalFailure;
            this.code = code;
            this.message = message;
            this.shouldContinueFlushImmediately = shouldContinueFlushImmediately;
        }
    }

    public static class CacheReadResult {
        /**
         * changed tells the caller that the normalized list differs from what was stored and
         * should be written back.
         */
        public final JSONArray reports;
        public final boolean changed;

        public CacheReadResult(JSONArray reports, boolean changed) {
            // Null reports become an empty array, so callers never need a null check.
            this.reports = reports == null ? new JSONArray() : reports;
            this.changed = changed;
        }
    }
}
