package com.qq.tools.growthbook

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qq.tools.ToolsUtil
import com.qq.tools.Util_Loggers
import com.qq.tools.encrypt.Util_Hash
import com.sdk.growthbook.GBSDKBuilder
import com.sdk.growthbook.GrowthBookSDK
import com.sdk.growthbook.model.GBArray
import com.sdk.growthbook.model.GBBoolean
import com.sdk.growthbook.model.GBFeatureResult
import com.sdk.growthbook.model.GBFeatureSource
import com.sdk.growthbook.model.GBJson
import com.sdk.growthbook.model.GBNull
import com.sdk.growthbook.model.GBNumber
import com.sdk.growthbook.model.GBString
import com.sdk.growthbook.model.GBValue
import com.sdk.growthbook.network.GBNetworkDispatcherOkHttp
import com.sdk.growthbook.utils.GBError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * One GrowthBook client per process. Features are fetched from apiHost with the client key and
 * evaluated locally against the attributes. Results of init, refresh and attribute updates reach
 * the callbacks on the main thread.
 *
 * A fetch that fails during init is retried 5 s later with a new client, 3 times at most. A
 * refresh is retried the same way 2 times, and gives up after 60 s in any case.
 */
object GrowthBookManager {

    fun interface InitCallback {
        fun onResult(success: Boolean)
    }

    fun interface RefreshCacheCallback {
        fun onResult(success: Boolean)
    }

    /**
     * What evaluateFeature found. value is the feature value as text (JSON for objects and
     * arrays), or null when the feature is unknown or null. The experiment fields are null when no
     * experiment decided the value. signature identifies the feature definition; isCacheChanged
     * is true when it differs from the one seen at the previous evaluation of the same key.
     */
    data class FeatureEvalDetail(
        val value: String?,
        val source: GBFeatureSource?,
        val inExperiment: Boolean,
        val experimentKey: String?,
        val experimentName: String?,
        val featureId: String?,
        val variationId: Int?,
        val variationKey: String?,
        val variationName: String?,
        val hashAttribute: String?,
        val hashValue: String?,
        val isCacheChanged: Boolean,
        val signature: String?,
    )

    private const val MAX_INIT_RETRY = 3
    private const val MAX_REFRESH_RETRY = 2
    private const val STICKY_BUCKET_PREFS = "growthbook_sticky_bucket"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val stateLock = Any()

    /**
     * Called once per init with its final outcome (after the retries).
     */
    @Volatile
    var initCallback: InitCallback? = null

    @Volatile
    private var sdk: GrowthBookSDK? = null

    /**
     * True once the current client has loaded features.
     */
    @Volatile
    private var ready = false
    private var clientKey = ""
    private var apiHost = ""
    private var attributes: Map<String, GBValue> = emptyMap()
    private var encryptionKey: String? = null
    private var stickyBucketEnabled = false
    private var initPending = false
    private var initRetry = 0

    /**
     * Counts the clients built; a fetch result from an older client is ignored.
     */
    private var generation = 0

    internal val refreshLock = Any()

    @Volatile
    internal var refreshInFlight = false

    @Volatile
    internal var refreshRequestId = 0L
    private var refreshRetry = 0
    private val refreshCallbacks = mutableListOf<RefreshCacheCallback>()
    private var refreshWatchdog: Job? = null

    private val lastSignatures = ConcurrentHashMap<String, String>()

    /**
     * Builds the client and starts loading features. attributes replaces any attributes held so
     * far.
     */
    fun init(clientKey: String, apiHost: String, attributes: Map<String, GBValue>?) {
        synchronized(stateLock) {
            this.clientKey = clientKey
            this.apiHost = apiHost
            this.attributes = attributes?.toMap() ?: emptyMap()
            initPending = true
            initRetry = 0
        }
        scope.launch { runGrowthBookInit() }
    }

    private suspend fun runGrowthBookInit() {
        // Trigger init flow.
        GrowthBookManager.attemptInit()
    }

    /**
     * Waits 5 seconds before making another init attempt.
     */
    private suspend fun scheduleRetry() {
        delay(5_000)
        GrowthBookManager.attemptInit()
    }

    /**
     * Waits 5 seconds, then tags the refresh reason with the retry number.
     */
    private suspend fun scheduleRefreshRetry(nextRetry: Ref.IntRef) {
        delay(5_000)
        GrowthBookManager.startRefreshCacheAttempt("retry_${nextRetry.element}")
    }

    private suspend fun startRefreshTimeoutWatchdog(reason: String, requestId: Long) {
        delay(60_000)

        // Only time out the request this watchdog was started for.
        val shouldHandleTimeout = synchronized(GrowthBookManager.refreshLock) {
            GrowthBookManager.refreshInFlight && GrowthBookManager.refreshRequestId == requestId
        }
        if (!shouldHandleTimeout) return

        if (ToolsUtil.debug) Util_Loggers.LogE("GB_REFRESH timeout 60000ms reason=$reason requestId=$requestId")
        GrowthBookManager.completeRefreshRequest(false, "timeout_60s:$reason")
    }

    fun isReady(): Boolean = ready

    /**
     * Used for the features payload from the next client built. When a client already runs and
     * the key changes, the client is rebuilt at once.
     */
    fun setEncryptionKey(encryptionKey: String?) {
        val changed = synchronized(stateLock) {
            val old = this.encryptionKey
            this.encryptionKey = encryptionKey?.takeIf { it.isNotBlank() }
            old != this.encryptionKey
        }
        if (changed && sdk != null) attemptInit()
    }

    /**
     * Sticky bucketing keeps a user in the variation first assigned, stored in SharedPreferences.
     * Takes effect like setEncryptionKey: at the next client, or at once by a rebuild when it
     * changes while a client runs.
     */
    fun setStickyBucketEnabled(enabled: Boolean) {
        val changed = synchronized(stateLock) {
            val old = stickyBucketEnabled
            stickyBucketEnabled = enabled
            old != enabled
        }
        if (changed && sdk != null) attemptInit()
    }

    fun isStickyBucketEnabled(): Boolean = synchronized(stateLock) { stickyBucketEnabled }

    /**
     * Builds a new client from the stored settings, replacing the old one.
     */
    internal fun attemptInit() {
        val context = ToolsUtil.getApplication()
        val builder: GBSDKBuilder
        val clientGeneration: Int
        synchronized(stateLock) {
            if (clientKey.isEmpty() || apiHost.isEmpty()) {
                Util_Loggers.LogE("GrowthBook init skipped: client key or api host empty")
                if (initPending) {
                    initPending = false
                    initCallback?.let { callback -> postMain { callback.onResult(false) } }
                }
                return
            }
            clientGeneration = ++generation
            ready = false
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            builder = GBSDKBuilder(
                apiKey = clientKey,
                apiHost = apiHost,
                networkDispatcher = GBNetworkDispatcherOkHttp(client, ToolsUtil.debug),
                attributes = attributes,
                encryptionKey = encryptionKey,
                trackingCallback = { experiment, result ->
                    if (ToolsUtil.debug) Util_Loggers.LogE("GB experiment viewed key=${experiment.key} variation=${result.variationId}")
                },
                enableLogging = ToolsUtil.debug,
            )
            if (stickyBucketEnabled && context != null) {
                val preferences = context.getSharedPreferences(STICKY_BUCKET_PREFS, Context.MODE_PRIVATE)
                builder.setStickyBucketService(SharedPrefsStickyBucketService(scope, preferences))
            }
        }
        builder.setRefreshHandler { success, error -> onFeaturesFetched(clientGeneration, success, error) }
        if (ToolsUtil.debug) Util_Loggers.LogE("GB init attempt generation=$clientGeneration retry=$initRetry")
        val client = builder.initialize()
        val old = synchronized(stateLock) {
            if (clientGeneration == generation) sdk.also { sdk = client } else client
        }
        old?.close()
    }

    private fun onFeaturesFetched(clientGeneration: Int, success: Boolean, error: GBError?) {
        var initResult: Boolean? = null
        synchronized(stateLock) {
            if (clientGeneration != generation) return
            if (success) ready = true
            if (initPending) {
                if (success || initRetry >= MAX_INIT_RETRY) {
                    initPending = false
                    initResult = success
                } else {
                    initRetry++
                    Util_Loggers.LogE("GB init fetch failed (${error?.errorMessage}), retry $initRetry in 5s")
                    scope.launch { scheduleRetry() }
                    // A pending refresh is settled by the retried client's first fetch.
                    return
                }
            }
        }
        initResult?.let { result ->
            Util_Loggers.LogE("GB init result=$result")
            initCallback?.let { callback -> postMain { callback.onResult(result) } }
        }
        if (!refreshInFlight) return
        if (success) {
            completeRefreshRequest(true, "fetched")
            return
        }
        val nextRetry = Ref.IntRef()
        nextRetry.element = synchronized(refreshLock) { if (refreshRetry < MAX_REFRESH_RETRY) ++refreshRetry else 0 }
        if (nextRetry.element > 0) {
            scope.launch { scheduleRefreshRetry(nextRetry) }
        } else {
            completeRefreshRequest(false, "failed:${error?.errorMessage}")
        }
    }

    fun refreshCache(callback: RefreshCacheCallback? = null) {
        startRefreshRequest("refresh_cache", callback)
    }

    /**
     * Values are converted to GrowthBook values: strings, booleans, numbers, JSONObject/Map and
     * JSONArray/collections; null entries are dropped and anything else is used as text.
     */
    fun updateAttributes(attrs: Map<String, Any?>, callback: RefreshCacheCallback? = null) {
        val converted = LinkedHashMap<String, GBValue>()
        for ((key, value) in attrs) {
            toGbValue(value)?.let { converted[key] = it }
        }
        updateAttributesGb(converted, callback)
    }

    /**
     * Merges attrs into the held attributes and applies them, then refreshes the features; the
     * callback gets that refresh's result. Without a client the attributes are kept for init and
     * the callback gets false.
     */
    fun updateAttributesGb(attrs: Map<String, GBValue>, callback: RefreshCacheCallback? = null) {
        val merged = synchronized(stateLock) {
            attributes = attributes + attrs
            attributes
        }
        val client = sdk
        if (client == null) {
            Util_Loggers.LogE("GB updateAttributes: no client yet, kept for init")
            callback?.let { postMain { it.onResult(false) } }
            return
        }
        client.setAttributes(merged)
        startRefreshRequest("update_attributes", callback)
    }

    /**
     * Joins a refresh already in flight instead of starting a second one.
     */
    private fun startRefreshRequest(reason: String, callback: RefreshCacheCallback?) {
        if (sdk == null) {
            Util_Loggers.LogE("GB refresh skipped: not initialized reason=$reason")
            callback?.let { postMain { it.onResult(false) } }
            return
        }
        val requestId: Long
        synchronized(refreshLock) {
            callback?.let { refreshCallbacks.add(it) }
            if (refreshInFlight) return
            refreshInFlight = true
            refreshRetry = 0
            requestId = ++refreshRequestId
            refreshWatchdog = scope.launch { startRefreshTimeoutWatchdog(reason, requestId) }
        }
        startRefreshCacheAttempt(reason)
    }

    internal fun startRefreshCacheAttempt(reason: String) {
        if (!refreshInFlight) return
        val client = sdk
        if (client == null) {
            completeRefreshRequest(false, "no_client:$reason")
            return
        }
        if (ToolsUtil.debug) Util_Loggers.LogE("GB_REFRESH start reason=$reason requestId=$refreshRequestId")
        client.refreshCache()
    }

    /**
     * Ends the refresh in flight, if any, and answers every callback that joined it.
     */
    internal fun completeRefreshRequest(success: Boolean, reason: String) {
        val callbacks: List<RefreshCacheCallback>
        synchronized(refreshLock) {
            if (!refreshInFlight) return
            refreshInFlight = false
            refreshWatchdog?.cancel()
            refreshWatchdog = null
            callbacks = refreshCallbacks.toList()
            refreshCallbacks.clear()
        }
        Util_Loggers.LogE("GB_REFRESH done success=$success reason=$reason")
        if (callbacks.isNotEmpty()) postMain { callbacks.forEach { it.onResult(success) } }
    }

    /**
     * null when there is no client yet or the evaluation throws.
     */
    fun evaluateFeature(key: String): FeatureEvalDetail? {
        val client = sdk ?: return null
        return try {
            val result: GBFeatureResult = client.feature(key)
            val experimentResult = result.experimentResult
            val signature = client.getFeatures()[key]?.let { Util_Hash.generateUniqueId(it.toString(), 16) }
            val previous = if (signature != null) lastSignatures.put(key, signature) else lastSignatures.remove(key)
            FeatureEvalDetail(
                value = valueText(result.gbValue),
                source = result.source,
                inExperiment = experimentResult?.inExperiment ?: false,
                experimentKey = result.experiment?.key,
                experimentName = result.experiment?.name,
                featureId = experimentResult?.featureId ?: key,
                variationId = experimentResult?.variationId,
                variationKey = experimentResult?.key,
                variationName = experimentResult?.name,
                hashAttribute = experimentResult?.hashAttribute,
                hashValue = experimentResult?.hashValue,
                isCacheChanged = previous != null && previous != signature,
                signature = signature,
            )
        } catch (t: Throwable) {
            Util_Loggers.LogE("GB evaluateFeature key=$key error=${t.message}")
            null
        }
    }

    /**
     * The client state and the raw definition of one feature, as JSON, for debugging.
     */
    fun getFeatureDebugJson(key: String): String {
        val client = sdk
        val features = client?.getFeatures().orEmpty()
        val feature = features[key]
        val attrs = synchronized(stateLock) { attributes }
        val attributesJson = JSONObject()
        for ((name, value) in attrs) attributesJson.put(name, toJson(value))
        return JSONObject()
            .put("key", key)
            .put("initialized", client != null)
            .put("ready", ready)
            .put("stickyBucketEnabled", isStickyBucketEnabled())
            .put("encrypted", synchronized(stateLock) { encryptionKey != null })
            .put("featureCount", features.size)
            .put("attributes", attributesJson)
            .put("defaultValue", feature?.defaultValue?.let { toJson(it) } ?: JSONObject.NULL)
            .put("ruleCount", feature?.rules?.size ?: 0)
            .put("definition", feature?.toString() ?: JSONObject.NULL)
            .toString()
    }

    private fun postMain(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            try {
                action()
            } catch (t: Throwable) {
                Util_Loggers.LogE("GB callback error: ${t.message}")
            }
        }
    }

    private fun toGbValue(value: Any?): GBValue? = when (value) {
        null -> null
        JSONObject.NULL -> null
        is GBValue -> value
        is String -> GBString(value)
        is Boolean -> GBBoolean(value)
        is Number -> GBNumber(value)
        is JSONObject -> GBJson(value.keys().asSequence().mapNotNull { k -> toGbValue(value.opt(k))?.let { k to it } }.toMap())
        is JSONArray -> GBArray((0 until value.length()).mapNotNull { toGbValue(value.opt(it)) })
        is Map<*, *> -> GBJson(value.entries.mapNotNull { (k, v) -> toGbValue(v)?.let { k.toString() to it } }.toMap())
        is Collection<*> -> GBArray(value.mapNotNull { toGbValue(it) })
        else -> GBString(value.toString())
    }

    /**
     * Strings as they are, whole numbers without ".0", objects and arrays as JSON text.
     */
    private fun valueText(value: GBValue?): String? = when (value) {
        null, is GBNull -> null
        is GBString -> value.value
        else -> toJson(value).toString()
    }

    private fun toJson(value: GBValue): Any = when (value) {
        is GBString -> value.value
        is GBBoolean -> value.value
        is GBNumber -> value.value.let { n ->
            val d = n.toDouble()
            if (d % 1.0 == 0.0 && Math.abs(d) < Long.MAX_VALUE) d.toLong() else n
        }
        is GBJson -> JSONObject().also { obj -> value.forEach { (k, v) -> obj.put(k, toJson(v)) } }
        is GBArray -> JSONArray().also { array -> value.forEach { array.put(toJson(it)) } }
        else -> JSONObject.NULL
    }
}
