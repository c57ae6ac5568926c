/*
 * Turns raw JSON response strings into tokens, user context, tag records, binding lists and
 * device-user lists, using org.json. Each public method treats a numeric code of 6000 as the only
 * success and reads the payload from "records" or, failing that, "data". Each field is accepted in
 * camelCase or snake_case. The parse methods that return a result object or a TokenError catch
 * every Throwable and report it as a -4 parse error, while parseThirdAuths, stripCodeMsgEnvelope
 * and parseDeviceInitUsers throw instead. Token expiry comes from explicit fields or else from the
 * JWT payload's exp claim, and is always normalized to epoch milliseconds.
 */
package com.qq.tools.userSystem.parser;

import android.util.Base64;

import com.qq.tools.userSystem.model.ThirdAuthInfo;
import com.qq.tools.userSystem.model.TokenError;
import com.qq.tools.userSystem.model.TokenInfo;
import com.qq.tools.userSystem.model.UserContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UserAuth 数据处理器
 * <p>
 * 使用 org.json 解析服务端响应，提取 Token 和用户上下文信息
 * </p>
 */
public final class QQSDKUserAuthDataHandler {

    /**
     * Same threshold as TokenInfo, so expiry numbers in seconds and in milliseconds both end up in
     * milliseconds.
     */
    private static final long MIN_MILLIS_EPOCH = 100_000_000_000L;

    private QQSDKUserAuthDataHandler() {}

    // ==================== 数据模型 ====================

    /**
     * loginInit 解析结果
     */
    public static final class ParseLoginInitResult {
        /**
         * When false, error is set and tokenInfo and userContext stay null.
         */
        public boolean success;
        public TokenInfo tokenInfo;
        public UserContext userContext;
        public TokenError error;
    }

    /**
     * refresh 解析结果
     */
    public static final class ParseRefreshResult {
        /**
         * When false, error is set and tokenInfo stays null.
         */
        public boolean success;
        public TokenInfo tokenInfo;
        public TokenError error;
    }

    /**
     * 用户标签查询解析结果
     */
    public static final class ParseUserTagQueryResult {
        /**
         * Can be true with records null and recordsCount 0 when the payload key exists but holds
         * null.
         */
        public boolean success;
        /**
         * The raw envelope value: a JSONArray, a JSONObject, or another JSON value such as a
         * string, for which recordsCount is 0.
         */
        public Object records;
        public int recordsCount;
        public TokenError error;
    }

    // ==================== 公开方法 ====================

    /**
     * 解析 loginInit 响应
     */
    public static ParseLoginInitResult parseLoginInit(String responseJson) {
        // With no fallback, originalUserId stays null unless the response carries one.
        return parseLoginInit(responseJson, null);
    }

    /**
     * 解析 loginInit 响应（指定回退 userId）
     */
    public static ParseLoginInitResult parseLoginInit(String responseJson, String fallbackUserId) {
        ParseLoginInitResult result = new ParseLoginInitResult();
        try {
            // A null body parses as an empty object, which has no code and so fails below as
            // server error 0. Malformed JSON throws and ends in the catch as a parse error.
            JSONObject root = new JSONObject(responseJson != null ? responseJson : "{}");
            // optInt also converts a numeric string such as "6000", and gives 0 for a missing or
            // non-numeric code.
            int code = root.optInt("code", 0);

            if (code != 6000) {
                result.success = false;
                result.error = TokenError.server(code, message(root, "loginInit failed"));
                return result;
            }

            // The tokens must sit inside an object under records or data; unlike parseRefresh,
            // there is no fallback to the root.
            JSONObject records = envelopeObject(root);
            if (records == null) {
                result.success = false;
                result.error = TokenError.parse("records missing");
                return result;
            }

            // Each token may be an object carrying the token text and its expiry, or the token
            // text itself.
            Object accessNode = optByKeys(records, "accessToken", "access_token");
            Object refreshNode = optByKeys(records, "refreshToken", "refresh_token");

            TokenNode accessInfo = parseTokenNode(accessNode);
            TokenNode refreshInfo = parseTokenNode(refreshNode);

            // 解析 loginInitResponse
            JSONObject loginInitResponse = optObjectByKeys(records, "loginInitResponse", "login_init_response");
            // The request node is looked up only inside loginInitResponse. The optStringByKeys
            // calls below return null for a null object, so missing nodes simply drop out of each
            // lookup.
            JSONObject requestNode = null;
            if (loginInitResponse != null) {
                requestNode = optObjectByKeys(loginInitResponse, "request", "loginInitRequest", "login_init_request");
            }

            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.accessToken = accessInfo.token;
            tokenInfo.accessTokenExpiredAt = accessInfo.expiredAtMs;
            tokenInfo.refreshToken = refreshInfo.token;
            tokenInfo.refreshTokenExpiredAt = refreshInfo.expiredAtMs;

            // Expiry is not required: a token with no expiry field and no readable JWT exp keeps
            // 0, which TokenInfo treats as already expired.
            if (!notBlank(tokenInfo.accessToken) || !notBlank(tokenInfo.refreshToken)) {
                result.success = false;
                result.error = TokenError.parse("token field missing");
                return result;
            }

            UserContext ctx = new UserContext();
            // Each context field takes the first non-blank value in the order listed. For example,
            // originalUserId prefers loginInitResponse, then the request node, then the caller's
            // fallback.
            ctx.originalUserId = firstNonBlank(
                    optStringByKeys(loginInitResponse, "originalUserId", "original_user_id"),
                    optStringByKeys(requestNode, "originalUserId", "original_user_id"),
                    fallbackUserId
            );
            ctx.normalizedDeviceId = firstNonBlank(
                    optStringByKeys(loginInitResponse, "normalizedDeviceId", "normalized_device_id"),
                    optStringByKeys(records, "normalizedDeviceId", "normalized_device_id")
            );
            ctx.deviceId = firstNonBlank(
                    optStringByKeys(loginInitResponse, "deviceId", "device_id"),
                    optStringByKeys(requestNode, "deviceId", "device_id")
            );
            ctx.deviceType = firstNonBlank(
                    optStringByKeys(loginInitResponse, "deviceType", "device_type"),
                    optStringByKeys(requestNode, "deviceType", "device_type")
            );
            // osType checks the request first, unlike the other fields, and defaults to "android",
            // so it is never null on success.
            ctx.osType = firstNonBlank(
                    optStringByKeys(requestNode, "osType", "os_type"),
                    optStringByKeys(loginInitResponse, "osType", "os_type"),
                    "android"
            );
            // packageName may still be null, since nothing here rejects a missing one.
            ctx.packageName = firstNonBlank(
                    optStringByKeys(loginInitResponse, "packageName", "package_name"),
                    optStringByKeys(requestNode, "packageName", "package_name"),
                    optStringByKeys(records, "packageName", "package_name")
            );

            result.success = true;
            result.tokenInfo = tokenInfo;
            result.userContext = ctx;
            return result;
        } catch (Throwable e) {
            result.success = false;
            result.error = TokenError.parse(e.getMessage());
            return result;
        }
    }

    /**
     * 解析用户标签查询响应
     */
    public static ParseUserTagQueryResult parseUserTagQueryResponse(String responseJson) {
        ParseUserTagQueryResult result = new ParseUserTagQueryResult();
        try {
            JSONObject root = new JSONObject(responseJson != null ? responseJson : "{}");
            // Stricter than loginInit: a missing code is a parse error rather than server error 0.
            if (!root.has("code")) {
                result.success = false;
                result.error = TokenError.parse("code missing");
                return result;
            }

            // MIN_VALUE is a sentinel for a code that can't be read as an int; a real code equal
            // to MIN_VALUE is rejected the same way.
            int code = root.optInt("code", Integer.MIN_VALUE);
            if (code == Integer.MIN_VALUE) {
                result.success = false;
                result.error = TokenError.parse("code invalid");
                return result;
            }

            if (code != 6000) {
                result.success = false;
                result.error = TokenError.server(code, message(root, "get user tags failed"));
                return result;
            }

            // The key only has to exist; a null value passes this check and is handled below.
            boolean hasField = root.has("records") || root.has("data");
            if (!hasField) {
                result.success = false;
                result.error = TokenError.parse("records missing");
                return result;
            }

            // records wins over data, and a null records falls through to the data value.
            Object records = envelopeAny(root);
            if (records == null) {
                result.success = true;
                result.records = null;
                result.recordsCount = 0;
                return result;
            }

            result.success = true;
            result.records = records;

            // The count is the array length or the number of object keys, so {"a":1,"b":2} counts
            // 2.
            if (records instanceof JSONArray) {
                result.recordsCount = ((JSONArray) records).length();
            } else if (records instanceof JSONObject) {
                result.recordsCount = ((JSONObject) records).length();
            } else {
                result.recordsCount = 0;
            }

            return result;
        } catch (Throwable e) {
            result.success = false;
            result.error = TokenError.parse(e.getMessage());
            return result;
        }
    }

    /**
     * 解析设备信息上传响应（仅校验 code）
     */
    public static TokenError parseDeviceInfoUploadResponse(String responseJson) {
        // Unlike the other parsers, a blank body is an error rather than an empty object.
        if (responseJson == null || responseJson.trim().isEmpty()) {
            return TokenError.parse("response empty");
        }

        try {
            JSONObject root = new JSONObject(responseJson);
            if (!root.has("code") || root.isNull("code")) {
                return TokenError.parse("code missing");
            }

            Object codeValue = root.opt("code");
            // Only a JSON number is accepted, so a string code such as "6000" is rejected here
            // even though optInt converts it elsewhere.
            if (!(codeValue instanceof Number)) {
                return TokenError.parse("code invalid");
            }

            double raw = ((Number) codeValue).doubleValue();
            long rawLong = ((Number) codeValue).longValue();
            // Rejects fractions and values outside int range. For 6000.5, raw is 6000.5 and
            // rawLong is 6000, so they differ and the code is rejected; 6000.0 passes as 6000.
            if (raw != rawLong || rawLong < Integer.MIN_VALUE || rawLong > Integer.MAX_VALUE) {
                return TokenError.parse("code invalid");
            }

            int code = (int) rawLong;
            if (code == 6000) {
                // Null means success; a TokenError is returned only on failure.
                return null;
            }

            return TokenError.server(code, message(root, "device info upload failed"));
        } catch (Throwable e) {
            return TokenError.parse(e.getMessage());
        }
    }

    /**
     * 解析刷新 Token 响应
     */
    public static ParseRefreshResult parseRefresh(String responseJson) {
        ParseRefreshResult result = new ParseRefreshResult();
        try {
            JSONObject root = new JSONObject(responseJson != null ? responseJson : "{}");

            // A missing or unreadable code becomes 0 and is reported as server error 0.
            int code = root.optInt("code", 0);
            if (code != 6000) {
                result.success = false;
                result.error = TokenError.server(code, message(root, "refresh failed"));
                return result;
            }

            JSONObject records = envelopeObject(root);
            // Tokens come from the records/data object when there is one, otherwise straight from
            // the root, so flat responses also parse.
            JSONObject src = records != null ? records : root;

            Object accessNode = optByKeys(src, "accessToken", "access_token");
            Object refreshNode = optByKeys(src, "refreshToken", "refresh_token");

            TokenNode accessInfo = parseTokenNode(accessNode);
            TokenNode refreshInfo = parseTokenNode(refreshNode);

            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.accessToken = accessInfo.token;
            tokenInfo.accessTokenExpiredAt = accessInfo.expiredAtMs;
            tokenInfo.refreshToken = refreshInfo.token;
            tokenInfo.refreshTokenExpiredAt = refreshInfo.expiredAtMs;

            // Both tokens must come back; a response carrying only a new access token fails here.
            if (!notBlank(tokenInfo.accessToken) || !notBlank(tokenInfo.refreshToken)) {
                result.success = false;
                result.error = TokenError.parse("refresh tokens missing");
                return result;
            }

            result.success = true;
            result.tokenInfo = tokenInfo;
            return result;
        } catch (Throwable e) {
            result.success = false;
            result.error = TokenError.parse(e.getMessage());
            return result;
        }
    }

    /**
     * 解析第三方认证列表
     */
    public static List<ThirdAuthInfo> parseThirdAuths(String responseJson) throws Exception {
        // Null input parses as {} and then fails the code check; malformed JSON throws out of this
        // method.
        JSONObject root = new JSONObject(responseJson != null ? responseJson : "{}");
        int code = root.optInt("code", 0);
        if (code != 6000) {
            // Failures are thrown rather than returned, and the exception carries only the server
            // message or the fallback text.
            throw new IllegalStateException(message(root, "third-auths failed"));
        }

        // A payload that is missing or not an array yields an empty list rather than an error.
        JSONArray records = envelopeArray(root);
        List<ThirdAuthInfo> out = new ArrayList<>();
        if (records == null) {
            return out;
        }

        for (int i = 0; i < records.length(); i++) {
            // Non-object entries are skipped, so the list may be shorter than the array.
            JSONObject item = records.optJSONObject(i);
            if (item == null) {
                continue;
            }

            ThirdAuthInfo authInfo = new ThirdAuthInfo();
            // Missing or blank fields stay null in ThirdAuthInfo.
            authInfo.authType = optStringByKeys(item, "authType", "auth_type");
            authInfo.identifier = optStringByKeys(item, "identifier");
            authInfo.bindTime = optStringByKeys(item, "bindTime", "bind_time");
            authInfo.authExt = optStringByKeys(item, "authExt", "auth_ext");
            out.add(authInfo);
        }
        return out;
    }

    /**
     * 去除 code/msg envelope
     */
    public static String stripCodeMsgEnvelope(String raw) throws Exception {
        JSONObject root = new JSONObject(raw != null ? raw : "{}");
        int code = root.optInt("code", 0);
        if (code != 6000) {
            throw new IllegalStateException(message(root, "request failed"));
        }
        // Drops only the status fields and keeps every other key, including records or data, then
        // serializes the rest again.
        root.remove("code");
        root.remove("msg");
        root.remove("message");
        return root.toString();
    }

    /**
     * 从 device-init-users 响应提取首个 originalUserId
     */
    public static String parseFirstOriginalUserIdFromDeviceInitUsers(String raw) {
        try {
            JSONObject root = new JSONObject(raw != null ? raw : "{}");
            int code = root.optInt("code", 0);
            if (code != 6000) {
                return null;
            }

            // Takes the first array entry as given; unlike parseDeviceInitUsers, nothing here
            // sorts by lastUserDeviceTime.
            JSONArray records = envelopeArray(root);
            if (records == null || records.length() == 0) {
                return null;
            }

            JSONObject first = records.optJSONObject(0);
            if (first == null) {
                return null;
            }

            String originalUserId = optStringByKeys(first, "originalUserId", "original_user_id");
            // Blank values are already null from optStringByKeys, so this returns the id or null.
            return firstNonBlank(originalUserId, null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 解析设备初始化用户列表
     */
    public static List<Map<String, Object>> parseDeviceInitUsers(String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson != null ? responseJson : "{}");
        int code = root.optInt("code", 0);
        if (code != 6000) {
            throw new IllegalStateException(message(root, "device-init-users failed"));
        }

        JSONArray records = envelopeArray(root);
        List<Map<String, Object>> list = new ArrayList<>();
        if (records == null) {
            return list;
        }

        for (int i = 0; i < records.length(); i++) {
            JSONObject item = records.optJSONObject(i);
            if (item == null) {
                continue;
            }

            Map<String, Object> map = new HashMap<>();
            // Missing strings become empty strings so the map never holds null, and
            // lastUserDeviceTime defaults to "0".
            map.put("originalUserId", safeString(optStringByKeys(item, "originalUserId", "original_user_id")));
            map.put("lastUserDeviceTime", firstNonBlank(
                    optStringByKeys(item, "lastUserDeviceTime", "last_user_device_time"), "0"));
            map.put("deviceId", safeString(optStringByKeys(item, "deviceId", "device_id")));
            map.put("normalizedDeviceId", safeString(optStringByKeys(item, "normalizedDeviceId", "normalized_device_id")));
            map.put("packageName", safeString(optStringByKeys(item, "packageName", "package_name")));
            list.add(map);
        }

        // 按 lastUserDeviceTime 降序排序
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> left, Map<String, Object> right) {
                // Times that aren't plain integers parse to 0. Collections.sort is stable, so
                // equal times keep response order; "300", "abc", "500" sorts as 500, 300, abc.
                long leftTime = parseLong(String.valueOf(left.get("lastUserDeviceTime")));
                long rightTime = parseLong(String.valueOf(right.get("lastUserDeviceTime")));
                // The arguments are swapped to sort the newest entries first.
                return Long.compare(rightTime, leftTime);
            }
        });

        return list;
    }

    /**
     * 从通用响应提取错误
     */
    public static TokenError parseErrorIfAny(String rawResponse) {
        try {
            JSONObject root = new JSONObject(rawResponse != null ? rawResponse : "{}");
            // A missing code counts as 0, so a body without a code is reported as server error 0,
            // not as success.
            int code = root.optInt("code", 0);
            if (code == 6000) {
                return null;
            }
            return TokenError.server(code, message(root, "request failed"));
        } catch (Throwable e) {
            return TokenError.parse(e.getMessage());
        }
    }

    // ==================== 私有方法 ====================

    private static String message(JSONObject root, String fallback) {
        // Tries msg and then message; the null check matters only when the fallback itself is null
        // or blank.
        String msg = firstNonBlank(optStringByKeys(root, "msg", "message"), fallback);
        return msg != null ? msg : fallback;
    }

    private static Object envelopeAny(JSONObject root) {
        // optByKeys skips JSON null, so a null records falls through to data.
        Object records = optByKeys(root, "records", "data");
        return records == JSONObject.NULL ? null : records;
    }

    private static JSONObject envelopeObject(JSONObject root) {
        Object records = envelopeAny(root);
        // Returns null when the payload is an array or a scalar; data isn't consulted when records
        // holds a non-object value.
        return records instanceof JSONObject ? (JSONObject) records : null;
    }

    private static JSONArray envelopeArray(JSONObject root) {
        Object records = envelopeAny(root);
        return records instanceof JSONArray ? (JSONArray) records : null;
    }

    /**
     * Returns the value of the first key that is present with a non-null value. A present key
     * holding an empty string still wins and stops the search.
     */
    private static Object optByKeys(JSONObject obj, String... keys) {
        if (obj == null || keys == null) {
            return null;
        }
        for (String key : keys) {
            if (key != null && !key.isEmpty() && obj.has(key)) {
                Object value = obj.opt(key);
                if (value != JSONObject.NULL) {
                    return value;
                }
            }
        }
        return null;
    }

    private static JSONObject optObjectByKeys(JSONObject obj, String... keys) {
        Object value = optByKeys(obj, keys);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    private static String optStringByKeys(JSONObject obj, String... keys) {
        Object value = optByKeys(obj, keys);
        if (value == null) {
            return null;
        }
        // Numbers and booleans are turned into text, so 123 becomes "123"; blank text becomes
        // null.
        String result = String.valueOf(value).trim();
        return result.isEmpty() ? null : result;
    }

    /**
     * Yields a null token and an expiry of 0 when the node is missing or JSON null.
     */
    private static TokenNode parseTokenNode(Object node) {
        TokenNode out = new TokenNode();
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            // The first of these keys that is present and non-null supplies the token text.
            out.token = firstNonBlank(
                    optStringByKeys(obj, "code", "token", "value", "accessToken", "refreshToken"),
                    null
            );
            out.expiredAtMs = parseTokenExpiredAtMillis(obj, out.token);
            return out;
        }
        if (node == null || node == JSONObject.NULL) {
            return out;
        }
        // A bare value such as a plain token string becomes the token, and its expiry can only
        // come from the JWT payload.
        out.token = String.valueOf(node);
        out.expiredAtMs = parseTokenExpiredAtMillis(null, out.token);
        return out;
    }

    private static long parseTokenExpiredAtMillis(JSONObject obj, String token) {
        // Explicit expiry fields win; a zero or negative result falls back to the JWT.
        long normalized = normalizeEpochMillis(firstLongByKeys(obj, "expired", "expire", "expiredAt", "expireAt", "expiresAt", "exp"));
        if (normalized > 0) {
            return normalized;
        }
        return parseJwtExpMillis(token);
    }

    private static long firstLongByKeys(JSONObject obj, String... keys) {
        if (obj == null || keys == null) {
            return 0L;
        }
        for (String key : keys) {
            // Unlike optByKeys, keys whose values are zero, negative or unparseable are skipped
            // and the scan goes on.
            if (key != null && !key.isEmpty() && obj.has(key)) {
                long value = parseLongValue(obj.opt(key));
                if (value > 0) {
                    return value;
                }
            }
        }
        return 0L;
    }

    private static long parseLongValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return 0L;
        }
        if (value instanceof Number) {
            // Fractional numbers are truncated, and strings must be plain integers, so "1.5e9"
            // gives 0.
            return ((Number) value).longValue();
        }
        String s = String.valueOf(value).trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static long parseJwtExpMillis(String token) {
        if (!notBlank(token)) {
            return 0L;
        }
        try {
            // Needs at least two dot-separated parts; the second is the payload.
            String[] parts = token.split("\\.");
            if (parts.length < 2) {
                return 0L;
            }
            String payload = parts[1];
            // Restores '=' padding to a multiple of four: a 10-character payload has mod 2 and
            // gets "==".
            int mod = payload.length() % 4;
            if (mod > 0) {
                payload = payload + "====".substring(mod);
            }
            // URL_SAFE reads the '-' and '_' alphabet; any decode or JSON error falls to the catch
            // and gives 0.
            byte[] decoded = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String payloadJson = new String(decoded, StandardCharsets.UTF_8);
            JSONObject payloadObj = new JSONObject(payloadJson);
            // Reads exp before the other names and normalizes seconds to milliseconds.
            return normalizeEpochMillis(firstLongByKeys(payloadObj, "exp", "expired", "expire", "expiresAt", "expireAt"));
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Skips null and whitespace-only values but returns the chosen value untrimmed.
     */
    private static String firstNonBlank(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (notBlank(value)) {
                return value;
            }
        }
        return null;
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * Used by the sort comparator; the text "null" from a missing map value also gives 0.
     */
    private static long parseLong(String v) {
        try {
            return Long.parseLong(v);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static long normalizeEpochMillis(long epochValue) {
        if (epochValue <= 0L) {
            return 0L;
        }
        // For example, 1_000_000_000 seconds becomes 1_000_000_000_000 ms, while a value already
        // at or above the threshold is kept.
        return epochValue < MIN_MILLIS_EPOCH ? epochValue * 1000L : epochValue;
    }

    /**
     * An expiredAtMs of 0 means no expiry was found.
     */
    private static final class TokenNode {
        String token;
        long expiredAtMs;
    }
}
