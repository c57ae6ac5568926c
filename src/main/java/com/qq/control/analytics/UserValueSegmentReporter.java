/*
 * Holds a process-wide user value segment ("high", "medium" or "low") and merges it into JSON
 * analytics payloads as "user_value_segment". setSegment accepts only those three values after
 * trimming and lowercasing; anything else clears the segment. withUserValueSegment adds the field
 * to every object in the payload, or appends or creates one when there is none, and
 * withUserValueSegmentForAdEvent does the same only for selected ad events.
 */
package com.qq.control.analytics;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserValueSegmentReporter {

    public static final String FIELD_USER_VALUE_SEGMENT = "user_value_segment";
    public static final String SEGMENT_HIGH = "high";
    public static final String SEGMENT_MEDIUM = "medium";
    public static final String SEGMENT_LOW = "low";

    /**
     * Volatile so a segment set on one thread is seen by analytics calls on others; an empty
     * string means no segment.
     */
    private static volatile String currentSegment = "";

    private UserValueSegmentReporter() {
    }

    /**
     * "  HIGH " is stored as "high", while "vip" or blank input clears the segment.
     */
    public static void setSegment(String segment) {
        String normalized = normalize(segment);
        if (isEmpty(normalized)) {
            clearSegment();
            return;
        }
        currentSegment = normalized;
    }

    public static void clearSegment() {
        currentSegment = "";
    }

    public static String getSegment() {
        return currentSegment;
    }

    public static String withUserValueSegment(String params) {
        // Read once into a local so a concurrent clear cannot change the value partway through one
        // call.
        String segment = currentSegment;
        if (isEmpty(segment)) {
            return params;
        }
        if (isEmpty(params)) {
            // An empty payload becomes [{"user_value_segment":"high"}] when the segment is "high".
            return new JSONArray().put(buildSegmentObject(segment)).toString();
        }
        String input = params.trim();
        try {
            if (input.startsWith("[")) {
                return appendToArray(new JSONArray(input), segment);
            }
            if (input.startsWith("{")) {
                JSONObject object = new JSONObject(input);
                // Unlike the array path this overwrites any existing value in the same object.
                object.put(FIELD_USER_VALUE_SEGMENT, segment);
                return object.toString();
            }
        } catch (Exception ignored) {
        }
        // Non-JSON text or a parse failure leaves the payload untouched.
        return params;
    }

    public static String withUserValueSegmentForAdEvent(String eventType, String eventName, String params) {
        // The segment is checked first, so payloads are not parsed when there is nothing to add.
        if (isEmpty(currentSegment) || !isTargetAdEvent(eventType, eventName, params)) {
            return params;
        }
        return withUserValueSegment(params);
    }

    /**
     * [1, {"a":1}] gets the field on its object; [1, 2] has no object, so
     * {"user_value_segment":...} is appended.
     */
    private static String appendToArray(JSONArray array, String segment) throws Exception {
        boolean appended = false;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                ((JSONObject) item).put(FIELD_USER_VALUE_SEGMENT, segment);
                appended = true;
            }
        }
        if (!appended) {
            array.put(buildSegmentObject(segment));
        }
        return array.toString();
    }

    private static JSONObject buildSegmentObject(String segment) {
        JSONObject object = new JSONObject();
        try {
            object.put(FIELD_USER_VALUE_SEGMENT, segment);
        } catch (Exception ignored) {
        }
        return object;
    }

    private static String normalize(String segment) {
        if (isEmpty(segment)) {
            return "";
        }
        String value = segment.trim().toLowerCase(Locale.ROOT);
        if (SEGMENT_HIGH.equals(value) || SEGMENT_MEDIUM.equals(value) || SEGMENT_LOW.equals(value)) {
            return value;
        }
        return "";
    }

    /**
     * Task events request, result, trigger and error need a reward or inter ad type, rewardcplete
     * needs reward, and show/impression needs reward or inter; every other combination is
     * rejected.
     */
    private static boolean isTargetAdEvent(String eventType, String eventName, String params) {
        if ("task".equals(eventType)) {
            if ("request".equals(eventName) || "result".equals(eventName)
                || "trigger".equals(eventName) || "error".equals(eventName)) {
                return containsRewardOrInterAdType(params);
            }
            return "rewardcplete".equals(eventName) && containsAdType(params, "reward");
        }
        return "show".equals(eventType)
            && "impression".equals(eventName)
            && containsRewardOrInterAdType(params);
    }

    private static boolean containsRewardOrInterAdType(String params) {
        return containsAdType(params, "reward") || containsAdType(params, "inter");
    }

    /**
     * For an array, a single matching object element is enough; blank, unparseable or non-JSON
     * input gives false.
     */
    private static boolean containsAdType(String params, String targetAdType) {
        if (isEmpty(params)) {
            return false;
        }
        String input = params.trim();
        try {
            if (input.startsWith("[")) {
                JSONArray array = new JSONArray(input);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    if (item instanceof JSONObject && hasAdType((JSONObject) item, targetAdType)) {
                        return true;
                    }
                }
                return false;
            }
            if (input.startsWith("{")) {
                return hasAdType(new JSONObject(input), targetAdType);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean hasAdType(JSONObject object, String targetAdType) {
        // Compared after trimming and lowercasing, so "Reward" matches the lowercase targets
        // passed in.
        String adType = object.optString("ad_type", "").trim().toLowerCase(Locale.ROOT);
        return targetAdType != null && targetAdType.equals(adType);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
