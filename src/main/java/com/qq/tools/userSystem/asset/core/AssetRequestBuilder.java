/*
 * Builds the headers and request bodies for asset calls as plain maps. The package name comes from
 * UserTokenConfig, and the user and device ids come from UserContext. A null context gives
 * empty-string ids rather than missing keys, while config must be non-null because its packageName
 * is read directly.
 */
package com.qq.tools.userSystem.asset.core;

import com.qq.tools.userSystem.model.UserContext;
import com.qq.tools.userSystem.model.UserTokenConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AssetRequestBuilder {

    private AssetRequestBuilder() {
    }

    /**
     * Returns a fresh mutable map on each call, so callers can add further headers.
     */
    public static Map<String, String> bearerHeaders(String accessToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    public static Map<String, Object> buildQueryBody(UserTokenConfig config,
                                                     UserContext context,
                                                     List<Long> assetIds) {
        Map<String, Object> body = new HashMap<>();
        body.put("packageName", config.packageName);
        body.put("originalUserId", safe(context == null ? null : context.originalUserId));
        // assetIds is left out entirely when null or empty, rather than sent as an empty list.
        if (assetIds != null && !assetIds.isEmpty()) {
            body.put("assetIds", assetIds);
        }
        return body;
    }

    public static Map<String, Object> buildOperateBody(UserTokenConfig config,
                                                       UserContext context,
                                                       String operationId,
                                                       Long assetId,
                                                       String opType,
                                                       Long value,
                                                       JSONObject extendData) {
        // Passes a null reason, which the full overload treats as blank and omits.
        return buildOperateBody(config, context, operationId, assetId, opType, value, extendData, null);
    }

    public static Map<String, Object> buildOperateBody(UserTokenConfig config,
                                                       UserContext context,
                                                       String operationId,
                                                       Long assetId,
                                                       String opType,
                                                       Long value,
                                                       JSONObject extendData,
                                                       String reason) {
        // operationId, assetId, opType and value are stored as given, even when null, since
        // HashMap accepts null values.
        Map<String, Object> body = new HashMap<>();
        body.put("operationId", operationId);
        body.put("assetId", assetId);
        body.put("opType", opType);
        body.put("value", value);
        if (extendData != null) {
            // Stored as the JSON text of extendData, not as a nested object.
            body.put("extendData", extendData.toString());
        }
        // A reason made only of spaces counts as blank and is left out, as null is.
        if (notBlank(reason)) {
            body.put("reason", reason);
        }
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("packageName", config.packageName);
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        return body;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
