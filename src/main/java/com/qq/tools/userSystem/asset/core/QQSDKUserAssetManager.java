/*
 * Exposes two user-asset calls, a query and an increase/decrease operation, through one lazily
 * created shared instance. Each public call takes one snapshot of config, access token and user
 * context from the auth manager. It checks them locally, and on the first failed check it reports
 * the failure and calls back at once. Otherwise it builds the body and signed headers, records a
 * task start, and posts through its network field. The network callback parses the response,
 * records the task end and passes the parse result to the caller's callback.
 */
package com.qq.tools.userSystem.asset.core;

import com.qq.tools.Util_Loggers;
import com.qq.tools.userSystem.asset.api.AssetCallbacks;
import com.qq.tools.userSystem.asset.api.QQSDKUserAssetManagerApi;
import com.qq.tools.userSystem.asset.parser.QQSDKUserAssetDataHandler;
import com.qq.tools.userSystem.core.QQSDKUserAuthManager;
import com.qq.tools.userSystem.infra.OkHttpUserAuthNetwork;
import com.qq.tools.userSystem.infra.QQSDKUserAuthNetwork;
import com.qq.tools.userSystem.infra.QQSDKUserAuthSigner;
import com.qq.tools.userSystem.model.TokenError;
import com.qq.tools.userSystem.model.UserContext;
import com.qq.tools.userSystem.model.UserTokenConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class QQSDKUserAssetManager implements QQSDKUserAssetManagerApi {
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile QQSDKUserAssetManager instance;
    /**
     * One network client per manager; since the manager is a singleton, both asset calls share it.
     */
    private final QQSDKUserAuthNetwork network = new OkHttpUserAuthNetwork();
    /**
     * Whole-string rule for caller-supplied operation ids: 1 to 128 characters drawn from letters,
     * digits, dot, underscore, colon and hyphen. For example "order-42:a" passes, while "a b"
     * fails on the space and "" fails on length.
     */
    private static final Pattern OPERATION_ID_PATTERN = Pattern.compile("[A-Za-z0-9._:-]{1,128}");

    private QQSDKUserAssetManager() {}

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two racing threads from each building one.
     */
    public static QQSDKUserAssetManager getInstance() {
        if (instance == null) {
            synchronized (QQSDKUserAssetManager.class) {
                if (instance == null) {
                    instance = new QQSDKUserAssetManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void getUserAssets(List<Long> assetIds, AssetCallbacks.QueryCallback callback) {
        // Snapshots are read once up front, so every later check, the request and the report all
        // see the same config, token and context even if the auth state changes meanwhile.
        QQSDKUserAuthManager auth = QQSDKUserAuthManager.getInstance();
        String trackedOriginalUserId = auth.getOriginalUserId();
        UserTokenConfig config = auth.getConfigSnapshot();
        String token = auth.getAccessTokenDirect();
        UserContext context = auth.getUserContextSnapshot();

        // Built before any check so that local failures still report what the request would have
        // carried. When config is null a reduced fallback body is used instead.
        Map<String, Object> reportBody = buildQueryBodyForReport(config, context, trackedOriginalUserId, assetIds);
        // Config is checked before login, so a caller with neither gets assetNotInitialized rather
        // than notLoggedIn. A whitespace-only base URL counts as missing.
        if (config == null || config.assetBaseUrl == null || config.assetBaseUrl.trim().isEmpty()) {
            TokenError error = TokenError.assetNotInitialized();
            reportLocalFailure("user_token_get_user_assets", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }
        // A blank token or a blank originalUserId counts as logged out. Passing this check
        // guarantees that context.originalUserId is non-blank in executeQuery. assetIds is
        // forwarded unchecked, null included.
        if (token == null || token.trim().isEmpty() || context == null
                || context.originalUserId == null || context.originalUserId.trim().isEmpty()) {
            TokenError error = TokenError.notLoggedIn();
            reportLocalFailure("user_token_get_user_assets", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }

        executeQuery(auth, config, assetIds, token, context, callback);
    }

    @Override
    public void operateUserAsset(String operationId, Long assetId, String opType, Long value, JSONObject extendData,
                                 AssetCallbacks.OperateCallback callback) {
        // Same operation with no reason; the reason is only written to the fallback report body
        // when non-blank.
        operateUserAsset(operationId, assetId, opType, value, extendData, null, callback);
    }

    @Override
    public void operateUserAsset(String operationId, Long assetId, String opType, Long value, JSONObject extendData, String reason,
                                 AssetCallbacks.OperateCallback callback) {
        QQSDKUserAuthManager auth = QQSDKUserAuthManager.getInstance();
        String trackedOriginalUserId = auth.getOriginalUserId();
        UserTokenConfig config = auth.getConfigSnapshot();
        String token = auth.getAccessTokenDirect();
        UserContext context = auth.getUserContextSnapshot();

        Map<String, Object> reportBody = buildOperateBodyForReport(
                config, context, trackedOriginalUserId, operationId, assetId, opType, value, extendData, reason);
        // Checks run in a fixed order: config, operationId, required fields, opType, login. Only
        // the first failure is reported. For example a logged-out caller with opType "add" gets
        // invalidParams, not notLoggedIn.
        if (config == null || config.assetBaseUrl == null || config.assetBaseUrl.trim().isEmpty()) {
            TokenError error = TokenError.assetNotInitialized();
            reportLocalFailure("user_token_operate_user_asset", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }
        if (!isValidOperationId(operationId)) {
            TokenError error = TokenError.invalidParams("operationId must match [A-Za-z0-9._:-]{1,128}");
            reportLocalFailure("user_token_operate_user_asset", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }
        // value is only checked for null, so the server receives any zero or negative amount as
        // given.
        if (assetId == null || opType == null || opType.trim().isEmpty() || value == null) {
            TokenError error = TokenError.invalidParams("assetId/opType/value required");
            reportLocalFailure("user_token_operate_user_asset", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }
        // Matching ignores case, so "Increase" and "DECREASE" pass. opType is then forwarded
        // exactly as the caller wrote it.
        if (!"increase".equalsIgnoreCase(opType) && !"decrease".equalsIgnoreCase(opType)) {
            TokenError error = TokenError.invalidParams("opType must be increase/decrease");
            reportLocalFailure("user_token_operate_user_asset", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }
        if (token == null || token.trim().isEmpty() || context == null
                || context.originalUserId == null || context.originalUserId.trim().isEmpty()) {
            TokenError error = TokenError.notLoggedIn();
            reportLocalFailure("user_token_operate_user_asset", trackedOriginalUserId, reportBody, error);
            callback.onResult(false, null, error);
            return;
        }

        executeOperate(auth, config, operationId, assetId, opType, value, extendData, reason, token, context, callback);
    }

    private void executeQuery(QQSDKUserAuthManager auth,
                              UserTokenConfig config,
                              List<Long> assetIds,
                              String token,
                              UserContext context,
                              AssetCallbacks.QueryCallback callback) {
        // The map body is what gets posted. Its JSON string form is used for signing and logging,
        // and toJson falls back to "{}" if conversion throws.
        Map<String, Object> body = AssetRequestBuilder.buildQueryBody(config, context, assetIds);
        String jsonBody = toJson(body);
        // Headers are built before requestParams because the diagnostics read the signer's
        // X-Timestamp header from them. requestParams can be null if building them throws, and it
        // is passed on to the reporter that way.
        Map<String, String> headers = buildPostHeadersForReport(
                auth.getSignerSnapshot(), config, "/us-asset/asset/query", jsonBody, token);
        JSONObject requestParams = buildPostRequestParamsForReport(body, headers);

        // The value returned here is handed back to AssetTaskReporter.end in both callback
        // branches, pairing each start with exactly one end.
        long costStart = AssetTaskReporter.start("user_token_get_user_assets", context.originalUserId, requestParams);

        logD("asset query request body=" + jsonBody + ", headers=" + maskHeaders(headers));
        // httpCode is only logged. Any response without a transport error goes to the parser,
        // which alone decides success.
        network.post(config.assetBaseUrl, "/us-asset/asset/query", body, headers, (response, err, httpCode) -> {
            logD("asset query response httpCode=" + httpCode
                    + ", err=" + (err == null ? "" : err.getMessage())
                    + ", body=" + response);
            // A transport error short-circuits parsing. The raw response, which may be null, is
            // still attached to the end report.
            if (err != null) {
                TokenError error = TokenError.network(err.getMessage());
                AssetTaskReporter.end("user_token_get_user_assets", context.originalUserId, costStart, error, requestParams, response);
                logD("AssetCallback Query => success=false, records=null, err=" + errText(error));
                callback.onResult(false, null, error);
                return;
            }
            QQSDKUserAssetDataHandler.ParseResult parsed = QQSDKUserAssetDataHandler.parseQueryResponse(response);
            AssetTaskReporter.end("user_token_get_user_assets", context.originalUserId, costStart, parsed.error, requestParams, response);
            logD("AssetCallback Query => success=" + parsed.success
                    + ", records=" + parsed.recordsJson
                    + ", err=" + errText(parsed.error));
            callback.onResult(parsed.success, parsed.recordsJson, parsed.error);
        });
    }

    private void executeOperate(QQSDKUserAuthManager auth,
                                UserTokenConfig config,
                                String operationId,
                                Long assetId,
                                String opType,
                                Long value,
                                JSONObject extendData,
                                String reason,
                                String token,
                                UserContext context,
                                AssetCallbacks.OperateCallback callback) {
        // Mirrors executeQuery step for step, differing only in path, report name, body builder
        // and response parser.
        Map<String, Object> body = AssetRequestBuilder.buildOperateBody(config, context, operationId, assetId, opType, value, extendData, reason);
        String jsonBody = toJson(body);
        Map<String, String> headers = buildPostHeadersForReport(
                auth.getSignerSnapshot(), config, "/us-asset/asset/operate", jsonBody, token);
        JSONObject requestParams = buildPostRequestParamsForReport(body, headers);

        long costStart = AssetTaskReporter.start("user_token_operate_user_asset", context.originalUserId, requestParams);

        logD("asset operate request body=" + jsonBody + ", headers=" + maskHeaders(headers));
        // As in the query path, only a non-null err skips parsing, whatever the HTTP status.
        network.post(config.assetBaseUrl, "/us-asset/asset/operate", body, headers, (response, err, httpCode) -> {
            logD("asset operate response httpCode=" + httpCode
                    + ", err=" + (err == null ? "" : err.getMessage())
                    + ", body=" + response);
            if (err != null) {
                TokenError error = TokenError.network(err.getMessage());
                AssetTaskReporter.end("user_token_operate_user_asset", context.originalUserId, costStart, error, requestParams, response);
                logD("AssetCallback Operate => success=false, records=null, err=" + errText(error));
                callback.onResult(false, null, error);
                return;
            }
            QQSDKUserAssetDataHandler.ParseResult parsed = QQSDKUserAssetDataHandler.parseOperateResponse(response);
            AssetTaskReporter.end("user_token_operate_user_asset", context.originalUserId, costStart, parsed.error, requestParams, response);
            logD("AssetCallback Operate => success=" + parsed.success
                    + ", records=" + parsed.recordsJson
                    + ", err=" + errText(parsed.error));
            callback.onResult(parsed.success, parsed.recordsJson, parsed.error);
        });
    }

    /**
     * Used only for reporting. When config exists it reuses the real request builder so reported
     * and sent bodies match. Without config it writes an empty packageName and includes assetIds
     * only when non-empty.
     */
    private Map<String, Object> buildQueryBodyForReport(UserTokenConfig config,
                                                        UserContext context,
                                                        String trackedOriginalUserId,
                                                        List<Long> assetIds) {
        // May write trackedOriginalUserId into the caller's context object itself rather than into
        // a copy.
        UserContext safeContext = ensureUserContextForReport(context, trackedOriginalUserId);
        if (config != null) {
            return AssetRequestBuilder.buildQueryBody(config, safeContext, assetIds);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("packageName", "");
        body.put("originalUserId", safe(safeContext.originalUserId));
        if (assetIds != null && !assetIds.isEmpty()) {
            body.put("assetIds", assetIds);
        }
        return body;
    }

    /**
     * Fallback form used when config is null. extendData is stored as its JSON string, and reason
     * only when non-blank. The null-safe originalUserId and normalizedDeviceId become "".
     */
    private Map<String, Object> buildOperateBodyForReport(UserTokenConfig config,
                                                          UserContext context,
                                                          String trackedOriginalUserId,
                                                          String operationId,
                                                          Long assetId,
                                                          String opType,
                                                          Long value,
                                                          JSONObject extendData,
                                                          String reason) {
        UserContext safeContext = ensureUserContextForReport(context, trackedOriginalUserId);
        if (config != null) {
            return AssetRequestBuilder.buildOperateBody(config, safeContext, operationId, assetId, opType, value, extendData, reason);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("operationId", operationId);
        body.put("assetId", assetId);
        body.put("opType", opType);
        body.put("value", value);
        if (extendData != null) {
            body.put("extendData", extendData.toString());
        }
        if (reason != null && !reason.trim().isEmpty()) {
            body.put("reason", reason);
        }
        body.put("originalUserId", safe(safeContext.originalUserId));
        body.put("packageName", "");
        body.put("normalizedDeviceId", safe(safeContext.normalizedDeviceId));
        return body;
    }

    /**
     * Calls start and then end back to back with a null response, so a local failure shows up as a
     * task that took almost no time. If the body cannot convert to JSON, an empty object is
     * reported instead.
     */
    private static void reportLocalFailure(String api,
                                           String trackedOriginalUserId,
                                           Map<String, Object> body,
                                           TokenError error) {
        JSONObject requestParams;
        try {
            requestParams = new JSONObject(body);
        } catch (Throwable ignore) {
            requestParams = new JSONObject();
        }
        long costStart = AssetTaskReporter.start(api, trackedOriginalUserId, requestParams);
        AssetTaskReporter.end(api, trackedOriginalUserId, costStart, error, requestParams, null);
    }

    /**
     * The Bearer header is added only for a non-blank token. Any signer exception is logged and
     * otherwise ignored, leaving whatever headers were added before it threw.
     */
    private Map<String, String> buildPostHeadersForReport(QQSDKUserAuthSigner signer,
                                                          UserTokenConfig config,
                                                          String path,
                                                          String body,
                                                          String accessToken) {
        Map<String, String> headers = new HashMap<>();
        // A whitespace-only token adds no Authorization header, and such a call never reaches here
        // anyway because it is rejected as notLoggedIn first.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            headers.putAll(AssetRequestBuilder.bearerHeaders(accessToken));
        }
        if (signer != null && config != null) {
            try {
                // The signer adds entries directly into headers, with no query string, the JSON
                // string as body and a null base URL passed as "".
                signer.appendSignHeaders("POST", safe(config.assetBaseUrl), path, null, body, headers);
            } catch (Throwable t) {
                logD("asset sign headers failed path=" + path + ", err=" + t);
            }
        }
        return headers;
    }

    /**
     * Falls back to an empty UserContext when context is null. A whitespace-only id such as "  "
     * is also replaced, possibly by a null trackedOriginalUserId.
     */
    private static UserContext ensureUserContextForReport(UserContext context, String trackedOriginalUserId) {
        UserContext safeContext = context == null ? new UserContext() : context;
        if (safeContext.originalUserId == null || safeContext.originalUserId.trim().isEmpty()) {
            safeContext.originalUserId = trackedOriginalUserId;
        }
        return safeContext;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Package-visible and static so the id rule can be checked without the singleton. matches()
     * requires the whole string to fit, so "ok id" fails even though "ok" alone would pass.
     */
    static boolean isValidOperationId(String operationId) {
        return operationId != null && OPERATION_ID_PATTERN.matcher(operationId).matches();
    }

    private static void logD(String message) { Util_Loggers.LogD("UserAsset", message); }

    private static String toJson(Map<String, Object> map) {
        try {
            return new JSONObject(map).toString();
        } catch (Throwable ignore) {
            return "{}";
        }
    }

    private static Map<String, String> maskHeaders(Map<String, String> headers) {
        try {
            // Masks a copy so the headers map still used by the request and the report keeps the
            // full token. Only an Authorization value beginning exactly with "Bearer " is
            // rewritten.
            Map<String, String> copy = new HashMap<>(headers);
            String auth = copy.get("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                copy.put("Authorization", "Bearer " + maskToken(auth.substring("Bearer ".length())));
            }
            return copy;
        } catch (Throwable ignore) {
            return headers;
        }
    }

    private static String maskToken(String token) {
        if (token == null) return "null";
        // Short tokens cannot be partially shown without exposing most of them
        if (token.length() <= 20) return "***";
        // A 30-character token prints as its first 10 characters, "...", and its last 10, hiding
        // the middle 10. A token of exactly 20 characters prints as "***".
        return token.substring(0, 10) + "..." + token.substring(token.length() - 10);
    }

    private static String errText(TokenError error) {
        if (error == null) return "null";
        // Rendered as "{code,message}" for the callback log lines; a null error prints as "null".
        return "{" + error.code + "," + error.message + "}";
    }

    private static JSONObject buildPostRequestParamsForReport(Map<String, Object> body, Map<String, String> headers) {
        // Every request is sent once, so the attempt number is fixed at 1 and the client timestamp
        // is taken at build time.
        return buildPostRequestParamsForReport(body, headers, 1, System.currentTimeMillis());
    }

    private static JSONObject buildPostRequestParamsForReport(Map<String, Object> body,
                                                              Map<String, String> headers,
                                                              int requestAttempt,
                                                              long clientTimestamp) {
        try {
            // A null body still yields an object carrying the three diagnostics. Any exception
            // turns the whole result into null.
            JSONObject params = body == null ? new JSONObject() : new JSONObject(body);
            appendSignatureDiagnostics(params, headers, requestAttempt, clientTimestamp);
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static void appendSignatureDiagnostics(JSONObject params, Map<String, String> headers,
                                                   int requestAttempt, long clientTimestamp) {
        // Stays 0 when the signer added no X-Timestamp header or its value is not a number. For
        // example " 12345 " parses to 12345 after trim, while "12a" leaves 0.
        long signTimestamp = 0L;
        String signTimestampText = headers == null ? null : headers.get("X-Timestamp");
        if (signTimestampText != null) {
            try {
                signTimestamp = Long.parseLong(signTimestampText.trim());
            } catch (NumberFormatException ignore) {
            }
        }
        try {
            params.put("sign_timestamp", signTimestamp);
            params.put("client_timestamp", clientTimestamp);
            // Clamped so that an attempt of 0 or below is recorded as 1.
            params.put("request_attempt", Math.max(1, requestAttempt));
        } catch (Throwable ignore) {
        }
    }

}
