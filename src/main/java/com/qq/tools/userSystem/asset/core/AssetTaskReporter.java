/*
 * Reports the start and end of an asset task as analytics events through
 * QQSDKAnalytics.logTaskEvent. start sends a start event and returns a timestamp that the caller
 * passes back to end. end computes the duration and marks success when no TokenError is given.
 * Request and response values are first converted to org.json form, and timing and retry fields
 * are moved into a separate header_params object. Any failure while building or sending is
 * swallowed, so reporting never throws into the asset call.
 */
package com.qq.tools.userSystem.asset.core;

import com.qq.control.QQSDKAnalytics;
import com.qq.tools.userSystem.model.TokenError;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class AssetTaskReporter {

    private static final String CLIENT_TIMESTAMP = "client_timestamp";
    private static final String SIGN_TIMESTAMP = "sign_timestamp";
    private static final String REQUEST_ATTEMPT = "request_attempt";

    private AssetTaskReporter() {
    }

    static long start(String taskId, String originalUserId) {
        return start(taskId, originalUserId, null);
    }

    static long start(String taskId, String originalUserId, Object requestParams) {
        send(taskId, originalUserId, "start", -1L, null, null, requestParams, null);
        // The timestamp is taken after the start event is sent, so the time spent logging is not
        // counted in the later duration.
        return System.currentTimeMillis();
    }

    static void end(String taskId,
                    String originalUserId,
                    long startTimestampMs,
                    TokenError error) {
        end(taskId, originalUserId, startTimestampMs, error, null, null);
    }

    static void end(String taskId,
                    String originalUserId,
                    long startTimestampMs,
                    TokenError error,
                    Object requestParams,
                    Object responseParams) {
        // Clamped at 0, so a start timestamp later than now, as after a clock change, gives 0
        // rather than a negative duration.
        long durationMs = Math.max(0L, System.currentTimeMillis() - startTimestampMs);
        send(taskId,
                originalUserId,
                "end",
                durationMs,
                error == null,
                error,
                requestParams,
                responseParams);
    }

    /**
     * Each event goes out as a JSON array holding one object. The -1 duration passed for start is
     * never written, because duration_ms, status and response_params are only added in the end
     * phase.
     */
    private static void send(String taskId,
                             String originalUserId,
                             String phase,
                             long durationMs,
                             Boolean success,
                             TokenError error,
                             Object requestParams,
                             Object responseParams) {
        try {
            JSONObject event = new JSONObject();
            event.put("original_user_id", originalUserId == null ? "" : originalUserId);
            event.put("phase", phase);
            boolean isStart = "start".equals(phase);
            boolean isEnd = "end".equals(phase);
            RequestEventParams requestEventParams = toRequestEventParams(requestParams);
            if (isStart) {
                event.put("request_params", requestEventParams.requestParams);
                event.put("header_params", requestEventParams.headerParams);
            }
            if (isEnd) {
                event.put("request_params", requestEventParams.requestParams);
                event.put("header_params", requestEventParams.headerParams);
            }
            if (isEnd) {
                event.put("response_params", toResponseParamsValue(responseParams, error));
                event.put("duration_ms", durationMs);
                event.put("status", success != null && success ? "success" : "fail");
            }
            JSONArray events = new JSONArray();
            events.put(event);
            QQSDKAnalytics.instance().logTaskEvent(taskId, events.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Splits timing and retry fields out of the request. For example, the request object {a:1,
     * request_attempt:2} yields request params {a:1} and header_params {sign_timestamp:0,
     * client_timestamp:0, request_attempt:2}. Requests that are not JSON objects keep their value
     * and get the defaults 0, 0 and 1.
     */
    private static RequestEventParams toRequestEventParams(Object requestParams) {
        Object normalized = toRequestParamsValue(requestParams);
        JSONObject headerParams = new JSONObject();
        long signTimestamp = 0L;
        long clientTimestamp = 0L;
        int requestAttempt = 1;
        if (normalized instanceof JSONObject) {
            JSONObject json = (JSONObject) normalized;
            signTimestamp = json.optLong(SIGN_TIMESTAMP, 0L);
            clientTimestamp = json.optLong(CLIENT_TIMESTAMP, 0L);
            requestAttempt = json.optInt(REQUEST_ATTEMPT, 1);
            // Removal works on the normalized value, which for JSON objects and maps is normally a
            // newly built object.
            json.remove(SIGN_TIMESTAMP);
            json.remove(CLIENT_TIMESTAMP);
            json.remove(REQUEST_ATTEMPT);
        }
        try {
            headerParams.put(SIGN_TIMESTAMP, signTimestamp);
            headerParams.put(CLIENT_TIMESTAMP, clientTimestamp);
            headerParams.put(REQUEST_ATTEMPT, requestAttempt);
        } catch (Throwable ignored) {
        }
        return new RequestEventParams(normalized, headerParams);
    }

    private static final class RequestEventParams {
        final Object requestParams;
        final JSONObject headerParams;

        RequestEventParams(Object requestParams, JSONObject headerParams) {
            this.requestParams = requestParams;
            this.headerParams = headerParams;
        }
    }

    /**
     * A null, JSONObject.NULL or blank request becomes an empty object, so request_params is
     * always present.
     */
    private static Object toRequestParamsValue(Object requestParams) {
        Object normalized = toJsonValue(requestParams);
        return normalized == null ? new JSONObject() : normalized;
    }

    /**
     * Picks the first available of: the normalized response, an object with the error's code and
     * message, or an empty object.
     */
    private static Object toResponseParamsValue(Object responseParams, TokenError error) {
        Object normalized = toJsonValue(responseParams);
        if (normalized != null) {
            return normalized;
        }
        if (error != null) {
            try {
                JSONObject fallback = new JSONObject();
                fallback.put("code", error.code);
                fallback.put("message", error.message == null ? "" : error.message);
                return fallback;
            } catch (Throwable ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * Returns null for null, JSONObject.NULL and blank text. JSON objects and arrays pass through.
     * Every other value is reported as its String.valueOf text, so the number 42 becomes "42",
     * unless that text is bracketed JSON that parses to an object or array.
     */
    private static Object toJsonValue(Object value) {
        Object normalized = normalizeJsonLikeValue(value);
        if (normalized == null || normalized == JSONObject.NULL) {
            return null;
        }
        if (normalized instanceof JSONObject || normalized instanceof JSONArray) {
            return normalized;
        }
        // 其他类型统一按字符串上报
        String raw = String.valueOf(normalized);
        normalized = raw;
        String text = raw.trim();
        if (text.isEmpty()) {
            return null;
        }
        // Text counts as JSON only when it starts and ends with braces or brackets; a parse
        // failure leaves it as the plain string.
        if ((text.startsWith("{") && text.endsWith("}")) || (text.startsWith("[") && text.endsWith("]"))) {
            try {
                Object parsed = new JSONTokener(text).nextValue();
                if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                    return normalizeJsonLikeValue(parsed);
                }
            } catch (Throwable ignored) {
            }
        }
        return normalized;
    }

    /**
     * Recursively converts a value into org.json form: maps become objects, collections become
     * arrays, and bracketed strings are parsed. For example, a field data holding the text {"x":1}
     * becomes a nested object. Other values, and maps or collections that fail to convert, are
     * returned unchanged.
     */
    private static Object normalizeJsonLikeValue(Object value) {
        if (value == null) {
            return null;
        }
        // Keeping JSONObject.NULL preserves null entries inside objects and arrays; only
        // toJsonValue turns a top-level NULL into null.
        if (value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject) {
            return normalizeJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return normalizeJsonArray((JSONArray) value);
        }
        if (value instanceof Map<?, ?>) {
            try {
                return normalizeJsonObject(new JSONObject((Map<?, ?>) value));
            } catch (Throwable ignored) {
            }
        }
        if (value instanceof Collection<?>) {
            try {
                return normalizeJsonArray(new JSONArray((Collection<?>) value));
            } catch (Throwable ignored) {
            }
        }
        if (!(value instanceof String)) {
            return value;
        }
        String text = String.valueOf(value).trim();
        if ((text.startsWith("{") && text.endsWith("}")) || (text.startsWith("[") && text.endsWith("]"))) {
            try {
                Object parsed = new JSONTokener(text).nextValue();
                if (parsed instanceof JSONObject) {
                    return normalizeJsonObject((JSONObject) parsed);
                }
                if (parsed instanceof JSONArray) {
                    return normalizeJsonArray((JSONArray) parsed);
                }
            } catch (Throwable ignored) {
            }
        }
        return value;
    }

    private static JSONObject normalizeJsonObject(JSONObject object) {
        JSONObject normalized = new JSONObject();
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                normalized.put(key, normalizeJsonLikeValue(object.opt(key)));
            }
        } catch (Throwable ignored) {
            // If iterating or copying fails, the original object is returned without
            // normalization.
            return object;
        }
        return normalized;
    }

    private static JSONArray normalizeJsonArray(JSONArray array) {
        JSONArray normalized = new JSONArray();
        for (int index = 0; index < array.length(); index++) {
            normalized.put(normalizeJsonLikeValue(array.opt(index)));
        }
        return normalized;
    }
}
