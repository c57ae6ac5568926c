/*
 * Persists the user context, the token info and the original user id as three string entries in
 * Util_CommPrefers, the first two as JSON objects. The load methods parse the JSON back into
 * UserContext and TokenInfo. They return null when an entry is missing, blank or fails to parse,
 * so callers must treat null as no stored session. Null fields are saved as JSON null, and on
 * reading, both JSON null and empty strings become null. The original user id is stored inside the
 * context JSON and also under its own key.
 */
package com.qq.tools.userSystem.infra;

import com.qq.tools.savedata.Util_CommPrefers;
import com.qq.tools.userSystem.model.TokenInfo;
import com.qq.tools.userSystem.model.UserContext;

import org.json.JSONObject;

public final class MMKVUserAuthStorage implements QQSDKUserAuthStorage {

    private static final String KEY_USER_CONTEXT = "qqsdk_user_auth_user_context";
    private static final String KEY_TOKEN_INFO = "qqsdk_user_auth_token_info";
    private static final String KEY_ORIGINAL_USER_ID = "qqsdk_user_auth_original_user_id";

    @Override
    public UserContext loadUserContext() {
        try {
            String userContextRaw = Util_CommPrefers.getString(KEY_USER_CONTEXT, null);
            if (userContextRaw == null || userContextRaw.trim().isEmpty()) return null;
            JSONObject row = new JSONObject(userContextRaw);
            UserContext out = new UserContext();
            out.originalUserId = optNullableString(row, "originalUserId");
            out.normalizedDeviceId = optNullableString(row, "normalizedDeviceId");
            out.deviceId = optNullableString(row, "deviceId");
            out.deviceType = optNullableString(row, "deviceType");
            out.osType = optNullableString(row, "osType");
            out.packageName = optNullableString(row, "packageName");
            return out;
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public TokenInfo loadTokenInfo() {
        try {
            String tokenInfoRaw = Util_CommPrefers.getString(KEY_TOKEN_INFO, null);
            if (tokenInfoRaw == null || tokenInfoRaw.trim().isEmpty()) return null;
            JSONObject row = new JSONObject(tokenInfoRaw);
            TokenInfo out = new TokenInfo();
            out.accessToken = optNullableString(row, "accessToken");
            // A missing or non-numeric expiry reads as 0.
            out.accessTokenExpiredAt = row.optLong("accessTokenExpiredAt", 0L);
            out.refreshToken = optNullableString(row, "refreshToken");
            out.refreshTokenExpiredAt = row.optLong("refreshTokenExpiredAt", 0L);
            return out;
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Override
    public String loadOriginalUserId() {
        // This value is read directly, with no JSON parsing and no exception guard, unlike the
        // other two entries.
        return Util_CommPrefers.getString(KEY_ORIGINAL_USER_ID, null);
    }

    @Override
    public void saveOriginalUserId(String originalUserId) {
        // This is a separate entry from the originalUserId inside the context JSON;
        // saveUserContextAndToken never writes this key.
        Util_CommPrefers.putString(KEY_ORIGINAL_USER_ID, originalUserId);
    }

    @Override
    public void saveUserContextAndToken(UserContext context, TokenInfo tokenInfo) {
        try {
            JSONObject userContextJson = new JSONObject();
            // A null context or tokenInfo throws here. The catch swallows it, and nothing is
            // written.
            putNullable(userContextJson, "originalUserId", context.originalUserId);
            putNullable(userContextJson, "normalizedDeviceId", context.normalizedDeviceId);
            putNullable(userContextJson, "deviceId", context.deviceId);
            putNullable(userContextJson, "deviceType", context.deviceType);
            putNullable(userContextJson, "osType", context.osType);
            putNullable(userContextJson, "packageName", context.packageName);

            JSONObject tokenInfoJson = new JSONObject();
            putNullable(tokenInfoJson, "accessToken", tokenInfo.accessToken);
            tokenInfoJson.put("accessTokenExpiredAt", tokenInfo.accessTokenExpiredAt);
            putNullable(tokenInfoJson, "refreshToken", tokenInfo.refreshToken);
            tokenInfoJson.put("refreshTokenExpiredAt", tokenInfo.refreshTokenExpiredAt);

            // Both JSON strings are built before either write, so an error while building leaves
            // both stored entries unchanged.
            Util_CommPrefers.putString(KEY_USER_CONTEXT, userContextJson.toString());
            Util_CommPrefers.putString(KEY_TOKEN_INFO, tokenInfoJson.toString());
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void saveTokenInfo(TokenInfo tokenInfo) {
        try {
            JSONObject tokenInfoJson = new JSONObject();
            putNullable(tokenInfoJson, "accessToken", tokenInfo.accessToken);
            tokenInfoJson.put("accessTokenExpiredAt", tokenInfo.accessTokenExpiredAt);
            putNullable(tokenInfoJson, "refreshToken", tokenInfo.refreshToken);
            tokenInfoJson.put("refreshTokenExpiredAt", tokenInfo.refreshTokenExpiredAt);
            // Replaces only the token entry; the stored user context is left as it was.
            Util_CommPrefers.putString(KEY_TOKEN_INFO, tokenInfoJson.toString());
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void clearSession() {
        Util_CommPrefers.remove(KEY_USER_CONTEXT);
        Util_CommPrefers.remove(KEY_TOKEN_INFO);
        Util_CommPrefers.remove(KEY_ORIGINAL_USER_ID);
    }

    /**
     * Storing JSONObject.NULL keeps the key present with a null value. org.json's put(key, null)
     * would remove the key instead.
     */
    private static void putNullable(JSONObject row, String key, String value) throws Exception {
        if (value == null) {
            row.put(key, JSONObject.NULL);
        } else {
            row.put(key, value);
        }
    }

    private static String optNullableString(JSONObject row, String key) {
        // This check comes first because optString on a JSON null returns the text "null", not the
        // fallback.
        if (row.isNull(key)) return null;
        String value = row.optString(key, null);
        // Empty strings also read back as null, so a saved empty value comes back as null.
        return (value == null || value.isEmpty()) ? null : value;
    }
}
