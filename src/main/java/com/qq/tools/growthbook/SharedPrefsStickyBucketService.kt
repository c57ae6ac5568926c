/*
 * Stores GrowthBook sticky-bucket assignment documents in SharedPreferences, one JSON string per
 * attribute name/value pair under a prefixed key. Reads decode that JSON back into a document and
 * give null when the entry is missing, unparseable or has a blank attribute name or value. Saves
 * encode the document and write it asynchronously with apply. getAllAssignments calls
 * getAssignments once per attribute, so it shares the same key scheme and decoding rules.
 */
package com.qq.tools.growthbook

import android.content.SharedPreferences
import com.qq.tools.ToolsUtil
import com.qq.tools.Util_Loggers
import com.sdk.growthbook.stickybucket.GBStickyBucketService
import com.sdk.growthbook.utils.GBStickyAssignmentsDocument
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class SharedPrefsStickyBucketService(
    override val coroutineScope: CoroutineScope,
    private val preferences: SharedPreferences,
    private val prefix: String = "gb_sticky__",
) : GBStickyBucketService {

    override suspend fun getAssignments(
        attributeName: String,
        attributeValue: String,
    ): GBStickyAssignmentsDocument? {
        val key = buildStorageKey(attributeName, attributeValue)
        // A missing key returns null before any decoding or debug logging.
        val raw = preferences.getString(key, null) ?: return null
        val doc = decodeDoc(raw)
        if (ToolsUtil.debug) Util_Loggers.LogE("GBSticky get key=$key hit=${doc != null} assignmentSize=${doc?.assignments?.size ?: 0}")
        return doc
    }

    override suspend fun saveAssignments(doc: GBStickyAssignmentsDocument) {
        val key = buildStorageKey(doc.attributeName, doc.attributeValue)
        // If encoding throws, the save is skipped without error and any earlier entry for this key
        // stays in place.
        val encoded = encodeDoc(doc) ?: return
        preferences.edit().putString(key, encoded).apply()
        if (ToolsUtil.debug) Util_Loggers.LogE("GBSticky save key=$key assignmentSize=${doc.assignments.size} assignments=${doc.assignments}")
    }

    override suspend fun getAllAssignments(
        attributes: Map<String, String>,
    ): Map<String, GBStickyAssignmentsDocument> {
        val result = linkedMapOf<String, GBStickyAssignmentsDocument>()
        for ((attrName, attrValue) in attributes) {
            val doc = getAssignments(attrName, attrValue)
            if (doc != null) {
                // The map key leaves out the storage prefix: attribute id=42 is stored under
                // "gb_sticky__id||42" but returned here as "id||42".
                result["${doc.attributeName}||${doc.attributeValue}"] = doc
            }
        }
        if (ToolsUtil.debug) Util_Loggers.LogE("GBSticky getAll attrs=$attributes loadedKeys=${result.keys}")
        return result
    }

    /**
     * The prefix keeps these entries apart from other keys in the same preferences file.
     */
    private fun buildStorageKey(attributeName: String, attributeValue: String): String {
        return "$prefix$attributeName||$attributeValue"
    }

    private fun encodeDoc(doc: GBStickyAssignmentsDocument): String? {
        return runCatching {
            val assignmentsObj = JSONObject()
            for ((assignmentKey, assignmentValue) in doc.assignments) {
                assignmentsObj.put(assignmentKey, assignmentValue)
            }
            JSONObject()
                .put("attributeName", doc.attributeName)
                .put("attributeValue", doc.attributeValue)
                .put("assignments", assignmentsObj)
                .toString()
        }.getOrNull()
    }

    private fun decodeDoc(raw: String): GBStickyAssignmentsDocument? {
        return runCatching {
            val obj = JSONObject(raw)
            val attributeName = obj.optString("attributeName", "")
            val attributeValue = obj.optString("attributeValue", "")
            // Because runCatching is inline, this return leaves decodeDoc directly with null.
            if (attributeName.isBlank() || attributeValue.isBlank()) return null

            val assignmentsObj = obj.optJSONObject("assignments") ?: JSONObject()
            val assignments = LinkedHashMap<String, String>()
            val keys = assignmentsObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // optString turns non-string values into their string form, so numeric assignments
                // come back as text.
                assignments[key] = assignmentsObj.optString(key, "")
            }
            GBStickyAssignmentsDocument(
                attributeName = attributeName,
                attributeValue = attributeValue,
                assignments = assignments,
            )
        }.getOrNull()
    }
}
