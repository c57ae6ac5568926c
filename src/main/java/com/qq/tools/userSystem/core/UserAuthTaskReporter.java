/*
 * Sends start and end analytics events for user-auth tasks through QQSDKAnalytics.logTaskEvent,
 * each as a one-element JSON array of parameters. start() sends the start event and returns the
 * current time, which callers pass to end() to compute the duration. Request and response values
 * of many shapes (JSON, Map, Collection, JSON-looking text) are normalized into JSON, and certain
 * keys are forced to string form. Timing fields are moved out of the request into header_params.
 * Errors while reporting are swallowed so the reported task is not interrupted.
 */
package com.qq.tools.userSystem.core;

import com.qq.control.QQSDKAnalytics;
import com.qq.tools.userSystem.model.TokenError;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class UserAuthTaskReporter {
    /**
     * Values under these keys are always sent as strings, even when they hold JSON. This matches
     * RequestBuilder, which puts deviceDetail, userExt, ext and authExt into bodies as serialized
     * strings, and keeps normalization from expanding them into nested objects.
     */
    private static final Set<String> FORCE_STRING_JSON_KEYS;

    static {
        FORCE_STRING_JSON_KEYS = new HashSet<String>(Arrays.asList("deviceDetail", "userExt", "ext", "authExt"));
    }

    /**
     * These three request keys are moved from request_params into header_params.
     */
    private static final String SIGN_TIMESTAMP = "sign_timestamp";
    private static final String CLIENT_TIMESTAMP = "client_timestamp";
    private static final String REQUEST_ATTEMPT = "request_attempt";

    private UserAuthTaskReporter() {}

    static long start(String taskName, String originalUserId) {
        return start(taskName, originalUserId, null);
    }

    /**
     * The start time is taken after the start event is sent, so the reported duration excludes the
     * cost of sending it.
     */
    static long start(String taskName, String originalUserId, Object requestParams) {
        send(taskName, originalUserId, "start", -1L, null, null, requestParams, null, null);
        return System.currentTimeMillis();
    }

    static void end(String taskName, String originalUserId, long startTimeMs, TokenError error) {
        end(taskName, originalUserId, startTimeMs, error, null, null, null);
    }

    static void end(String taskName,
                    String originalUserId,
                    long startTimeMs,
                    TokenError error,
                    Object requestParams,
                    Integer recordsCount) {
        end(taskName, originalUserId, startTimeMs, error, requestParams, null, recordsCount);
    }

    static void end(String taskName,
                    String originalUserId,
                    long startTimeMs,
                    TokenError error,
                    Object requestParams,
                    Object responseParams,
                    Integer recordsCount) {
        // Clamped at zero if the clock moved backwards; a start of 1000 and a current time of 900
        // gives 0 instead of -100.
        long durationMs = Math.max(0L, System.currentTimeMillis() - startTimeMs);
        // success is true exactly when no error is given.
        send(taskName, originalUserId, "end", durationMs, error == null, error, requestParams, responseParams, recordsCount);
    }

    private static void send(String taskName,
                             String originalUserId,
                             String phase,
                             long durationMs,
                             Boolean success,
                             TokenError error,
                             Object requestParams,
                             Object responseParams,
                             Integer recordsCount) {
        try {
            JSONObject params = buildEventParams(originalUserId, phase, durationMs, success, error, requestParams, responseParams, recordsCount);
            JSONArray array = new JSONArray();
            array.put(params);
            QQSDKAnalytics.instance().logTaskEvent(taskName, array.toString());
        } catch (Throwable ignored) {}
    }

    /**
     * Start events carry the request and header params. End events also carry response params,
     * duration and status, plus records_count when it is given. Any other phase gets only the user
     * id and phase. The -1 duration of start events is never written.
     */
    static JSONObject buildEventParams(String originalUserId,
                                       String phase,
                                       long durationMs,
                                       Boolean success,
                                       TokenError error,
                                       Object requestParams,
                                       Object responseParams,
                                       Integer recordsCount) {
        JSONObject params = new JSONObject();
        try {
            params.put("original_user_id", originalUserId == null ? "" : originalUserId);
            params.put("phase", phase);
            RequestEventParams requestEventParams = toRequestEventParams(requestParams);
            if ("start".equals(phase)) {
                params.put("request_params", requestEventParams.requestParams);
                params.put("header_params", requestEventParams.headerParams);
            }
            if ("end".equals(phase)) {
                params.put("request_params", requestEventParams.requestParams);
                params.put("header_params", requestEventParams.headerParams);
                params.put("response_params", toResponseParamsValue(responseParams, error));
                params.put("duration_ms", durationMs);
                // A null success counts as fail.
                params.put("status", success != null && success.booleanValue() ? "success" : "fail");
                if (recordsCount != null) {
                    params.put("records_count", recordsCount.intValue());
                }
            }
        } catch (Throwable ignored) {}
        return params;
    }

    /**
     * normalizeJsonObject builds a new object, so the removals below normally act on a copy, not
     * on the caller's map or JSON. Headers default to 0, 0 and 1 when the keys are missing or the
     * request is not a JSON object, for example an array.
     */
    private static RequestEventParams toRequestEventParams(Object requestParams) {
        Object request = toRequestParamsValue(requestParams);
        JSONObject headerParams = new JSONObject();
        long signTimestamp = 0L;
        long clientTimestamp = 0L;
        int requestAttempt = 1;
        if (request instanceof JSONObject) {
            JSONObject requestJson = (JSONObject) request;
            signTimestamp = requestJson.optLong(SIGN_TIMESTAMP, 0L);
            clientTimestamp = requestJson.optLong(CLIENT_TIMESTAMP, 0L);
            requestAttempt = requestJson.optInt(REQUEST_ATTEMPT, 1);
            requestJson.remove(SIGN_TIMESTAMP);
            requestJson.remove(CLIENT_TIMESTAMP);
            requestJson.remove(REQUEST_ATTEMPT);
        }
        try {
            headerParams.put(SIGN_TIMESTAMP, signTimestamp);
            headerParams.put(CLIENT_TIMESTAMP, clientTimestamp);
            headerParams.put(REQUEST_ATTEMPT, requestAttempt);
        } catch (Throwable ignored) {}
        return new RequestEventParams(request, headerParams);
    }

    private static Object toRequestParamsValue(Object requestParams) {
        Object value = toJsonValue(requestParams);
        return value == null ? new JSONObject() : value;
    }

    /**
     * Falls back in order: the normalized response, then an object with the error's code and
     * message, then an empty object.
     */
    private static Object toResponseParamsValue(Object responseParams, TokenError error) {
        Object value = toJsonValue(responseParams);
        if (value != null) return value;
        if (error != null) {
            try {
                JSONObject body = new JSONObject();
                body.put("code", error.code);
                body.put("message", error.message == null ? "" : error.message);
                return body;
            } catch (Throwable ignored) {}
        }
        return new JSONObject();
    }

    /**
     * Returns null for null, JSON null or blank text. JSON-looking text that fails to parse comes
     * back as a plain string. The second parse here covers non-String values whose text form is
     * JSON, which normalizeJsonLikeValue leaves unchanged.
     */
    private static Object toJsonValue(Object value) {
        Object normalized = normalizeJsonLikeValue(value);
        if (normalized == null || normalized == JSONObject.NULL) return null;
        if (normalized instanceof JSONObject || normalized instanceof JSONArray) return normalized;
        String text = String.valueOf(normalized).trim();
        if (text.isEmpty()) return null;
        if ((text.startsWith("{") && text.endsWith("}")) ||
                (text.startsWith("[") && text.endsWith("]"))) {
            try {
                Object parsed = new JSONTokener(text).nextValue();
                if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                    return normalizeJsonLikeValue(parsed);
                }
            } catch (Throwable ignored) {}
        }
        return String.valueOf(normalized);
    }

    /**
     * Works recursively. Maps and Collections are converted through the org.json constructors,
     * trimmed text wrapped in braces or brackets is parsed, and other values such as an Integer 5
     * come back unchanged. A String that fails to parse is returned untrimmed.
     */
    private static Object normalizeJsonLikeValue(Object value) {
        if (value == null) return null;
        if (value == JSONObject.NULL) return JSONObject.NULL;
        if (value instanceof JSONObject) return normalizeJsonObject((JSONObject) value);
        if (value instanceof JSONArray) return normalizeJsonArray((JSONArray) value);
        if (value instanceof Map<?, ?>) {
            try {
                return normalizeJsonObject(new JSONObject((Map<?, ?>) value));
            } catch (Throwable ignored) {}
        }
        if (value instanceof Collection<?>) {
            try {
                return normalizeJsonArray(new JSONArray((Collection<?>) value));
            } catch (Throwable ignored) {}
        }
        if (!(value instanceof String)) return value;
        String text = String.valueOf(value).trim();
        if ((text.startsWith("{") && text.endsWith("}")) ||
                (text.startsWith("[") && text.endsWith("]"))) {
            try {
                Object parsed = new JSONTokener(text).nextValue();
                if (parsed instanceof JSONObject) return normalizeJsonObject((JSONObject) parsed);
                if (parsed instanceof JSONArray) return normalizeJsonArray((JSONArray) parsed);
            } catch (Throwable ignored) {}
        }
        return value;
    }

    /**
     * For example {"ext":{"a":1}} becomes {"ext":"{\"a\":1}"}, while {"x":"{\"a\":1}"} becomes a
     * nested object under x. If copying throws, the source is returned without normalization.
     */
    private static JSONObject normalizeJsonObject(JSONObject source) {
        JSONObject target = new JSONObject();
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = source.opt(key);
                if (FORCE_STRING_JSON_KEYS.contains(key)) {
                    target.put(key, stringifyJsonField(value));
                } else {
                    target.put(key, normalizeJsonLikeValue(value));
                }
            }
            return target;
        } catch (Throwable ignored) {}
        return source;
    }

    /**
     * Null and JSON null become an empty string, not the text "null".
     */
    private static String stringifyJsonField(Object value) {
        if (value == null || value == JSONObject.NULL) return "";
        if (value instanceof JSONObject || value instanceof JSONArray) return value.toString();
        if (value instanceof Map<?, ?>) {
            try {
                return new JSONObject((Map<?, ?>) value).toString();
            } catch (Throwable ignored) {}
        }
        if (value instanceof Collection<?>) {
            try {
                return new JSONArray((Collection<?>) value).toString();
            } catch (Throwable ignored) {}
        }
        return String.valueOf(value);
    }

    /**
     * Each element is normalized recursively; the forced-string keys apply only once an element is
     * itself an object.
     */
    private static JSONArray normalizeJsonArray(JSONArray source) {
        JSONArray target = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            target.put(normalizeJsonLikeValue(source.opt(i)));
        }
        return target;
    }

    /**
     * Pairs the normalized request value with the header params taken out of it.
     */
    private static final class RequestEventParams {
        final Object requestParams;
        final JSONObject headerParams;

        RequestEventParams(Object requestParams, JSONObject headerParams) {
            this.requestParams = requestParams;
            this.headerParams = headerParams;
        }
    }
}
