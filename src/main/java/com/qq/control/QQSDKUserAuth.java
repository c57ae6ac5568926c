/*
 * Turns string arguments into calls on the user-auth and asset managers and reports each
 * asynchronous result back as a JSON message. Each public call parses its string inputs (JSON
 * objects, id lists, a numeric type id), turning blank or bad input into null, then hands the
 * manager a lambda. That lambda builds one of three result shapes (token, base or data) and passes
 * it under a fixed callback name to sendCallback, which posts it through AdsCallbackCenter. Only
 * uploadDeviceInfo goes through the manager held by the instance. The other calls use
 * QQSDKUserAuthManager.getInstance() or QQSDKUserAssetManager.getInstance() directly.
 */
package com.qq.control;

import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.userSystem.api.QQSDKUserAuthManagerApi;
import com.qq.tools.userSystem.asset.core.QQSDKUserAssetManager;
import com.qq.tools.userSystem.core.QQSDKUserAuthManager;
import com.qq.tools.userSystem.model.TokenError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QQSDKUserAuth {
    private static final String TAG = "QQSDKUserAuth";
    /**
     * Created lazily on the first call to instance() and shared from then on.
     */
    private static QQSDKUserAuth instance;
    /**
     * Set once by the constructor; read only by uploadDeviceInfo.
     */
    private final QQSDKUserAuthManagerApi userAuthManager;

    /**
     * Each name below goes into the "callback" field so the receiver can tell which request a
     * result belongs to; each public asynchronous method always reports under its one fixed name.
     */
    private static final String CB_LOGIN_INIT = "onLoginInitCallback";
    private static final String CB_GET_VALID_AT = "onGetValidAccessTokenCallback";
    private static final String CB_REFRESH_AT = "onRefreshAccessTokenCallback";
    private static final String CB_UPLOAD_DEVICE_INFO = "onUploadDeviceInfoCallback";
    private static final String CB_CANCEL_USER = "onCancelUserCallback";
    private static final String CB_GET_THIRD_AUTHS = "onGetBoundThirdAuthsCallback";
    private static final String CB_DEVICE_USERS = "onGetDeviceInitUsersCallback";
    private static final String CB_GET_USER_TAGS = "onGetUserTagsCallback";
    private static final String CB_GET_ASSETS = "onGetUserAssetsCallback";
    private static final String CB_BIND_THIRD = "onBindThirdAuthCallback";
    private static final String CB_UNBIND_THIRD = "onUnbindThirdAuthCallback";
    private static final String CB_LOGOUT = "onLogoutCallback";
    private static final String CB_OPERATE_ASSET = "onOperateUserAssetCallback";

    private QQSDKUserAuth() {
        this(QQSDKUserAuthManager.getInstance());
    }

    /**
     * Package-private, so code in this package can supply another QQSDKUserAuthManagerApi; the
     * private no-arg constructor passes the QQSDKUserAuthManager singleton.
     */
    QQSDKUserAuth(QQSDKUserAuthManagerApi authManager) {
        this.userAuthManager = authManager;
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized QQSDKUserAuth instance() {
        if (instance == null) {
            instance = new QQSDKUserAuth();
        }
        return instance;
    }

    /**
     * Blank or malformed JSON arguments reach the manager as null rather than throwing here; the
     * result uses the token shape, with empty strings for a missing token or user id.
     */
    public void loginInit(String deviceUserInfoJson, String extraInfoJson) {
        JSONObject deviceUserInfo = parseJson(deviceUserInfoJson);
        JSONObject extraInfo = parseJson(extraInfoJson);
        QQSDKUserAuthManager.getInstance().loginInit(deviceUserInfo, extraInfo,
                (success, token, originalUserId, error) -> sendCallback(CB_LOGIN_INIT,
                        buildTokenResult(success, token, originalUserId, error)));
    }

    public void getValidAccessToken() {
        QQSDKUserAuthManager.getInstance().getValidAccessToken(
                (success, token, originalUserId, error) -> sendCallback(CB_GET_VALID_AT,
                        buildTokenResult(success, token, originalUserId, error)));
    }

    public void refreshAccessToken() {
        QQSDKUserAuthManager.getInstance().refreshAccessToken(
                (success, token, originalUserId, error) -> sendCallback(CB_REFRESH_AT,
                        buildTokenResult(success, token, originalUserId, error)));
    }

    public void logout() {
        // Logout reports only success and error, through the base result shape.
        QQSDKUserAuthManager.getInstance().logout((success, error) -> sendCallback(CB_LOGOUT,
                buildBaseResult(success, error)));
    }

    public void uploadDeviceInfo(String mid, String deviceInfoJson, String originalUserId) {
        // Unlike the other calls, this passes deviceInfoJson on as a raw string, without parsing
        // it.
        userAuthManager.uploadDeviceInfo(mid, deviceInfoJson, originalUserId,
                (success, error) -> sendCallback(CB_UPLOAD_DEVICE_INFO,
                        buildBaseResult(success, error)));
    }

    public void cancelUser(String userInfoJson) {
        JSONObject userInfo = parseJson(userInfoJson);
        QQSDKUserAuthManager.getInstance().cancelUser(userInfo, (success, error) -> sendCallback(
                CB_CANCEL_USER, buildBaseResult(success, error)));
    }

    /**
     * Results with a payload go through buildDataResult, so a string payload holding JSON text
     * reaches the receiver as nested JSON.
     */
    public void getBoundThirdAuths() {
        QQSDKUserAuthManager.getInstance().getBoundThirdAuths((success, data, error) -> sendCallback(
                CB_GET_THIRD_AUTHS, buildDataResult(success, data, error)));
    }

    public void getDeviceInitUsers() {
        QQSDKUserAuthManager.getInstance().getDeviceInitUsers((success, data, error) -> sendCallback(
                CB_DEVICE_USERS, buildDataResult(success, data, error)));
    }

    public void getUserTags() {
        QQSDKUserAuthManager.getInstance().getUserTags((success, data, error) -> sendCallback(
                CB_GET_USER_TAGS, buildDataResult(success, data, error)));
    }

    public void getUserAssets(String assetTypeIdsValue) {
        // For example, "1,2" and "[1,2]" both give [1, 2], while a blank value gives null.
        List<Long> typeIds = parseIds(assetTypeIdsValue);
        QQSDKUserAssetManager.getInstance().getUserAssets(typeIds,
                (success, data, error) -> sendCallback(CB_GET_ASSETS,
                        buildDataResult(success, data, error)));
    }

    public void operateUserAsset(String operation, String typeId, String adid, long count, String extJsonString) {
        // Same as the six-argument form with a null uuid.
        operateUserAsset(operation, typeId, adid, count, extJsonString, null);
    }

    public void operateUserAsset(String operation, String typeId, String adid, long count, String extJsonString, String uuid) {
        // A null or non-numeric typeId leaves parsedId null instead of failing: "12" gives 12 and
        // "12a" gives null.
        Long parsedId = null;
        try {
            parsedId = Long.parseLong(typeId);
        } catch (Throwable ignore) {
        }
        JSONObject extJson = parseJson(extJsonString);
        QQSDKUserAssetManager.getInstance().operateUserAsset(operation, parsedId, adid, Long.valueOf(count),
                extJson, uuid, (success, data, error) -> sendCallback(CB_OPERATE_ASSET,
                        buildDataResult(success, data, error)));
    }

    public void bindThirdAuth(String platformType, String code, String extra, String deviceInfoJson, String extraInfoJson, String originalUserId) {
        // The two JSON strings are parsed on their own, so one can be null while the other is set.
        JSONObject platformData = parseJson(deviceInfoJson);
        JSONObject platformExtra = parseJson(extraInfoJson);
        QQSDKUserAuthManager.getInstance().bindThirdAuth(platformType, code, extra,
                platformData, platformExtra, originalUserId,
                (success, token, userId, error) -> sendCallback(CB_BIND_THIRD,
                        buildTokenResult(success, token, userId, error)));
    }

    public void unbindThirdAuth(String platformType, String code, String originalUserId) {
        // The originalUserId argument is parsed as a JSON object and forwarded as release; text
        // that is not a JSON object becomes null.
        JSONObject release = parseJson(originalUserId);
        QQSDKUserAuthManager.getInstance().unbindThirdAuth(platformType, code, release,
                (success, error) -> sendCallback(CB_UNBIND_THIRD,
                        buildBaseResult(success, error)));
    }

    public String getOriginalUserId() {
        // Reads from, and setOriginalUserId writes to, the QQSDKUserAuthManager singleton, not the
        // instance-held manager.
        return QQSDKUserAuthManager.getInstance().getOriginalUserId();
    }

    public void setOriginalUserId(String originalUserIdValue) {
        QQSDKUserAuthManager.getInstance().setOriginalUserId(originalUserIdValue);
    }

    private static JSONObject parseJson(String jsonString) {
        try {
            // Returns null for null, blank or unparsable text; any parse exception is swallowed.
            if (jsonString == null || jsonString.trim().isEmpty()) {
                return null;
            }
            return new JSONObject(jsonString);
        } catch (Throwable ignore) {
            return null;
        }
    }

    // Accepts either a JSON array or a comma-separated list of ids; returns null when nothing was parsed.
    private static List<Long> parseIds(String idsString) {
        if (idsString == null || idsString.trim().isEmpty()) {
            return null;
        }
        String trimmed = idsString.trim();
        List<Long> ids = new ArrayList<Long>();
        try {
            // Array path: optLong yields 0 for elements that are not numbers, so ["1","x"] gives
            // [1, 0], and "[]" returns null at once. If the array text does not parse, as with
            // "[1,2", control falls through to the comma split.
            if (trimmed.startsWith("[")) {
                JSONArray arr = new JSONArray(trimmed);
                for (int i = 0; i < arr.length(); i++) {
                    ids.add(Long.valueOf(arr.optLong(i)));
                }
                return ids.isEmpty() ? null : ids;
            }
        } catch (Throwable ignore) {
        }
        // Comma path: pieces that are not numbers are skipped, so "3, x,5" gives [3, 5], and
        // "[1,2" gives [2].
        String[] parts = trimmed.split(",");
        for (String p : parts) {
            try {
                ids.add(Long.parseLong(p.trim()));
            } catch (Throwable ignore) {
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    /**
     * Missing values are never left out: a null token or user id becomes "", and no error gives
     * errorCode 0 and errorMessage "". If building fails, "{}" is returned.
     */
    private static String buildTokenResult(boolean success, String token, String originalUserId, TokenError error) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("token", token == null ? "" : token);
            result.put("originalUserId", originalUserId == null ? "" : originalUserId);
            result.put("errorCode", error == null ? 0 : error.code);
            result.put("errorMessage", error == null ? "" : error.message);
            return result.toString();
        } catch (Throwable ignore) {
            return "{}";
        }
    }

    /**
     * Same defaults as the token shape, but without the token and user-id fields.
     */
    private static String buildBaseResult(boolean success, TokenError error) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("errorCode", error == null ? 0 : error.code);
            result.put("errorMessage", error == null ? "" : error.message);
            return result.toString();
        } catch (Throwable ignore) {
            return "{}";
        }
    }

    /**
     * Null or blank data becomes "". A string is stored as a JSON object if it parses as one, else
     * as an array, else as plain text: "[1,2]" gives an array and "ok" stays "ok". Other objects
     * are stored as they are.
     */
    private static String buildDataResult(boolean success, Object data, TokenError error) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            if (data == null) {
                result.put("data", "");
            } else if (data instanceof JSONObject || data instanceof JSONArray) {
                result.put("data", data);
            } else if (data instanceof String) {
                String text = ((String) data).trim();
                if (text.isEmpty()) {
                    result.put("data", "");
                } else {
                    try {
                        result.put("data", new JSONObject(text));
                    } catch (Throwable ignore) {
                        try {
                            result.put("data", new JSONArray(text));
                        } catch (Throwable ignore2) {
                            result.put("data", data);
                        }
                    }
                }
            } else {
                result.put("data", data);
            }
            result.put("errorCode", error == null ? 0 : error.code);
            result.put("errorMessage", error == null ? "" : error.message);
            return result.toString();
        } catch (Throwable ignore) {
            return "{}";
        }
    }

    /**
     * The message is {"callback": name, "data": resultJson}, with data stored as JSON text, so the
     * receiver parses twice. A null result becomes "", and failures are logged rather than thrown.
     */
    public static void sendCallback(String callbackName, String dataJson) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("callback", callbackName);
            obj.put("data", dataJson == null ? "" : dataJson);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), obj.toString());
        } catch (Throwable e) {
            Util_Loggers.LogE(TAG, "sendCallback failed: " + e.getMessage());
        }
    }
}
