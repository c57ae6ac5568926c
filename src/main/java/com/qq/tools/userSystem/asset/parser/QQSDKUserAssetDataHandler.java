/*
 * Turns the raw JSON text of asset query and asset operate responses into a ParseResult holding a
 * success flag, the payload re-serialized as JSON text, or a TokenError. Both public methods take
 * the same path: any code other than 6000 becomes a server error whose text comes from message().
 * A body whose records and data are both absent or JSON null succeeds with an empty recordsJson.
 * Otherwise envelopeAny picks the payload. Exceptions thrown while parsing are caught and reported
 * as a parse error inside the result.
 */
package com.qq.tools.userSystem.asset.parser;

import com.qq.tools.userSystem.model.TokenError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QQSDKUserAssetDataHandler {
    private QQSDKUserAssetDataHandler() {}

    public static ParseResult parseQueryResponse(String json) {
        ParseResult result = new ParseResult();
        try {
            // A null input is treated as an empty object, which has no code, so optInt falls back
            // to 0 and the call fails as a server error with code 0.
            JSONObject body = new JSONObject(json == null ? "{}" : json);
            int code = body.optInt("code", 0);
            // Only 6000 counts as success; for example {"code":500,"msg":"x"} gives success false
            // with a server error carrying 500 and "x".
            if (code != 6000) {
                result.success = false;
                result.error = TokenError.server(code, message(body, "asset query failed"));
                return result;
            }
            // has() is also true when a key maps to JSON null, so that case falls through to the
            // null check below and still ends with an empty recordsJson.
            if (!body.has("records") && !body.has("data")) {
                result.success = true;
                result.recordsJson = "";
                return result;
            }

            // When both keys hold non-null values, records wins over data.
            Object value = envelopeAny(body);
            if (value == null || value == JSONObject.NULL) {
                result.success = true;
                result.recordsJson = "";
                return result;
            }
            if (value instanceof JSONObject) {
                result.recordsJson = ((JSONObject) value).toString();
            } else if (value instanceof JSONArray) {
                result.recordsJson = ((JSONArray) value).toString();
            } else {
                // Scalar payloads are kept as their string form, so "data":5 gives recordsJson
                // "5".
                result.recordsJson = String.valueOf(value);
            }
            result.success = true;
            return result;
        } catch (Throwable t) {
            result.success = false;
            result.error = TokenError.parse(t.getMessage());
            return result;
        }
    }

    /**
     * Runs the same steps as parseQueryResponse; only the fallback error message differs.
     */
    public static ParseResult parseOperateResponse(String json) {
        ParseResult result = new ParseResult();
        try {
            JSONObject body = new JSONObject(json == null ? "{}" : json);
            int code = body.optInt("code", 0);
            if (code != 6000) {
                result.success = false;
                result.error = TokenError.server(code, message(body, "asset operate failed"));
                return result;
            }
            if (!body.has("records") && !body.has("data")) {
                result.success = true;
                result.recordsJson = "";
                return result;
            }

            Object value = envelopeAny(body);
            if (value == null || value == JSONObject.NULL) {
                result.success = true;
                result.recordsJson = "";
                return result;
            }
            if (value instanceof JSONObject) {
                result.recordsJson = ((JSONObject) value).toString();
            } else if (value instanceof JSONArray) {
                result.recordsJson = ((JSONArray) value).toString();
            } else {
                result.recordsJson = String.valueOf(value);
            }
            result.success = true;
            return result;
        } catch (Throwable t) {
            result.success = false;
            result.error = TokenError.parse(t.getMessage());
            return result;
        }
    }

    /**
     * A non-blank "msg" is preferred. Otherwise "message" is used, and the fallback applies only
     * when that key is absent, so a blank "message" comes back as it is.
     */
    private static String message(JSONObject body, String fallback) {
        String msg = body.optString("msg", null);
        if (msg == null || msg.trim().isEmpty()) {
            msg = body.optString("message", fallback);
        }
        return msg;
    }

    /**
     * Returns null when records and data are each absent or JSON null.
     */
    private static Object envelopeAny(JSONObject body) {
        Object records = body.opt("records");
        if (records != null && records != JSONObject.NULL) {
            return records;
        }
        Object data = body.opt("data");
        if (data != null && data != JSONObject.NULL) {
            return data;
        }
        return null;
    }

    /**
     * On success recordsJson is set, and an empty string means the response had no payload; error
     * is set only on the failure paths.
     */
    public static final class ParseResult {
        public boolean success;
        public String recordsJson;
        public TokenError error;
    }
}
