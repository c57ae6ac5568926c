/*
 * Resolves a string value for an A/B key, preferring a GrowthBook evaluation and falling back to
 * the legacy ABTest value, and records which path produced it in an ABDecision. getString and the
 * debug JSON methods build on getDecision or on a raw GrowthBook evaluation, and the JSON methods
 * return a fixed disabled marker when ToolsUtil.debug is false. The remaining methods pass
 * settings, attribute updates and cache refreshes straight to GrowthBookManager, keeping no state
 * of their own.
 */
package com.qq.control.config

import com.qq.tools.ToolsUtil
import com.qq.tools.Util_Loggers
import com.qq.tools.constant.CommonConstants
import com.qq.tools.growthbook.GrowthBookManager
import com.sdk.growthbook.model.GBValue
import org.json.JSONObject

object ABFacade {

    /**
     * Returns only finalValue, so on the error path callers get an empty string rather than an
     * exception.
     */
    fun getString(key: String): String {
        val decision = getDecision(key)
        return decision.finalValue
    }

    fun getDecision(key: String): ABDecision {
        return try {
            // GrowthBook is asked only once it reports ready; otherwise fromGb stays null and the
            // legacy branch runs.
            val fromGb = if (GrowthBookManager.isReady()) {
                GrowthBookManager.evaluateFeature(key)
            } else {
                Util_Loggers.LogE("GrowthBook not ready, fallback key=$key")
                null
            }
            val gbValue = fromGb?.value
            // A detail whose value is null is treated like no detail at all, so it also falls back
            // to the legacy value.
            if (gbValue != null) {
                ABDecision(
                    key = key,
                    finalValue = gbValue,
                    decisionSource = DecisionSource.GROWTHBOOK,
                    oldValue = null,
                    growthBookDetail = fromGb
                )
            } else {
                val oldAb = ABTest.instance().getAB(key)
                val old = oldAb.toString()
                // Stable means the legacy result is neither the noinit nor the noset marker;
                // either marker still becomes finalValue but is tagged LEGACY_FALLBACK.
                val isOldStable = oldAb != CommonConstants.ABNums.noinit && oldAb != CommonConstants.ABNums.noset
                // fromGb is kept here too, so a GrowthBook detail with a null value stays visible
                // in the debug JSON.
                ABDecision(
                    key = key,
                    finalValue = old,
                    decisionSource = if (isOldStable) DecisionSource.LEGACY_STABLE else DecisionSource.LEGACY_FALLBACK,
                    oldValue = old,
                    growthBookDetail = fromGb
                )
            }
        } catch (t: Throwable) {
            // Any Throwable from GrowthBook or ABTest becomes an ERROR decision with an empty
            // finalValue and the message, so nothing propagates to callers.
            Util_Loggers.LogE("Error key=$key msg=${t.message}")
            ABDecision(
                key = key,
                finalValue = "",
                decisionSource = DecisionSource.ERROR,
                oldValue = null,
                growthBookDetail = null,
                errorMsg = t.message
            )
        }
    }

    fun getDecisionJson(key: String): String {
        if (!ToolsUtil.debug) return "{\"debugDisabled\":true}"
        val d = getDecision(key)
        val obj = JSONObject()
        obj.put("key", d.key)
        obj.put("value", d.finalValue)
        obj.put("decisionSource", d.decisionSource.name)
        // Absent oldValue and errorMsg are written as JSON null, so these keys are always present
        // in the output.
        obj.putNullable("oldValue", d.oldValue)
        obj.putNullable("errorMsg", d.errorMsg)
        d.growthBookDetail?.let {
            obj.put("growthBook", it.toGbDetailJson())
        } ?: obj.put("growthBook", JSONObject.NULL)
        return obj.toString()
    }

    fun getGrowthBookDetailJson(key: String): String {
        if (!ToolsUtil.debug) return "{\"debugDisabled\":true}"
        val obj = JSONObject()
        obj.put("key", key)
        obj.put("ready", GrowthBookManager.isReady())
        // Unlike getDecision, this evaluates even when ready is false, and exceptions from the
        // evaluation are not caught here.
        val detail = GrowthBookManager.evaluateFeature(key)
        obj.put("growthBook", detail?.toGbDetailJson() ?: JSONObject.NULL)
        return obj.toString()
    }

    fun getGrowthBookFeatureDebugJson(key: String): String {
        if (!ToolsUtil.debug) return "{\"debugDisabled\":true}" // 如果不是 debug 模式，返回禁用标记
        return GrowthBookManager.getFeatureDebugJson(key)
    }

    fun isGrowthBookReady(): Boolean = GrowthBookManager.isReady()

    fun setEncryptionKey(encryptionKey: String?) {
        GrowthBookManager.setEncryptionKey(encryptionKey)
    }

    fun setStickyBucketEnabled(enabled: Boolean) {
        GrowthBookManager.setStickyBucketEnabled(enabled)
    }

    fun isStickyBucketEnabled(): Boolean = GrowthBookManager.isStickyBucketEnabled()

    /**
     * Skips the ready check and the legacy fallback; a missing value or any Throwable yields an
     * empty string.
     */
    fun getGrowthBookValue(key: String): String {
        return try {
            val detail = GrowthBookManager.evaluateFeature(key)
            detail?.value ?: ""
        } catch (t: Throwable) {
            Util_Loggers.LogE("Error getting GB value key=$key msg=${t.message}")
            ""
        }
    }

    fun updateAttributes(attrs: Map<String, Any?>) {
        GrowthBookManager.updateAttributes(attrs)
    }

    fun updateAttributes(attrs: Map<String, Any?>, callback: GrowthBookManager.RefreshCacheCallback?) {
        GrowthBookManager.updateAttributes(attrs, callback)
    }

    fun updateAttributesGb(attrs: Map<String, GBValue>) {
        GrowthBookManager.updateAttributesGb(attrs)
    }

    fun updateAttributesGb(attrs: Map<String, GBValue>, callback: GrowthBookManager.RefreshCacheCallback?) {
        GrowthBookManager.updateAttributesGb(attrs, callback)
    }

    fun refreshGrowthBookCache() {
        GrowthBookManager.refreshCache()
    }

    fun refreshGrowthBookCache(callback: GrowthBookManager.RefreshCacheCallback?) {
        GrowthBookManager.refreshCache(callback)
    }

    /**
     * oldValue is set only on the legacy branches, growthBookDetail may be present even when the
     * legacy value won, and errorMsg is set only on ERROR.
     */
    data class ABDecision(
        val key: String,
        val finalValue: String,
        val decisionSource: DecisionSource,
        val oldValue: String?,
        val growthBookDetail: GrowthBookManager.FeatureEvalDetail?,
        val errorMsg: String? = null
    )

    enum class DecisionSource {
        LEGACY_STABLE,
        GROWTHBOOK,
        LEGACY_FALLBACK,
        ERROR
    }

    /**
     * Maps Kotlin null to JSONObject.NULL because org.json's put with a null value removes the key
     * instead of storing null.
     */
    private fun JSONObject.putNullable(key: String, value: Any?) {
        put(key, value ?: JSONObject.NULL)
    }

    /**
     * Writes source by its enum name and every nullable field as JSON null when absent, so each
     * key appears in every detail object.
     */
    private fun GrowthBookManager.FeatureEvalDetail.toGbDetailJson(): JSONObject {
        val obj = JSONObject()
        obj.putNullable("value", value)
        obj.putNullable("source", source?.name)
        obj.put("inExperiment", inExperiment)
        obj.putNullable("experimentKey", experimentKey)
        obj.putNullable("experimentName", experimentName)
        obj.putNullable("featureId", featureId)
        obj.putNullable("variationId", variationId)
        obj.putNullable("variationKey", variationKey)
        obj.putNullable("variationName", variationName)
        obj.putNullable("hashAttribute", hashAttribute)
        obj.putNullable("hashValue", hashValue)
        obj.put("cacheChanged", isCacheChanged)
        obj.putNullable("signature", signature)
        return obj
    }
}
