/*
 * Builds the headers, paths, request bodies and query maps for user-system HTTP calls. Most
 * operation bodies start from baseOperateBody, which adds the package name, OS type, device
 * identity, device detail, operate type and local time and zone. Each builder then removes fields
 * its endpoint does not take and adds its own. JSON extras are stored as serialized strings, not
 * nested objects. Null context fields become empty strings through safe(). The config argument is
 * dereferenced, so it must not be null.
 */
package com.qq.tools.userSystem.core;

import com.qq.tools.internal.Util_DeviceInfo;
import com.qq.tools.userSystem.model.UserContext;
import com.qq.tools.userSystem.model.UserTokenConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class RequestBuilder {
    private RequestBuilder() {}

    /**
     * Returns a new empty map each time, so callers can add to it freely.
     */
    public static Map<String, String> commonHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        return headers;
    }

    public static Map<String, String> bearerHeaders(String accessToken) {
        Map<String, String> headers = new HashMap<String, String>();
        // The token is not checked, so a null token produces the header value "Bearer null".
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    /**
     * The optional fields are added only when supplied, while clientIdVersion is always fixed to
     * "v2".
     */
    public static Map<String, Object> loginInitBody(UserTokenConfig config,
                                                    UserContext context,
                                                    String originalUserId,
                                                    JSONObject userExt,
                                                    JSONObject ext) {
        Map<String, Object> body = baseOperateBody(config, context, "login_init");
        if (notBlank(originalUserId)) body.put("originalUserId", originalUserId);
        body.put("clientIdVersion", "v2");
        if (userExt != null) body.put("userExt", userExt.toString());
        if (ext != null) body.put("ext", ext.toString());
        return body;
    }

    public static String userTagQueryPath() {
        return "/us-tag/tag/query";
    }

    /**
     * A null context sends an empty originalUserId instead of failing.
     */
    public static Map<String, Object> userTagQueryBody(UserTokenConfig config, UserContext context) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("packageName", config.packageName);
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        return body;
    }

    public static String deviceInfoUploadPath() {
        return "/us-server/auth/deviceInfo/upload";
    }

    public static Map<String, Object> deviceInfoUploadBody(UserTokenConfig config,
                                                           UserContext context,
                                                           String pushToken,
                                                           String pushPermissionStatus,
                                                           String pushProvider) {
        // The local time and time zone fields are removed but deviceDetail is kept. Each push
        // field is added only when it is non-blank.
        Map<String, Object> body = baseOperateBody(config, context, "device_info_upload");
        body.remove("operateTimeLocal");
        body.remove("operateTimeZoneLocal");
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        if (notBlank(pushToken)) body.put("pushToken", pushToken);
        if (notBlank(pushPermissionStatus)) body.put("pushPermissionStatus", pushPermissionStatus);
        if (notBlank(pushProvider)) body.put("pushProvider", pushProvider);
        return body;
    }

    /**
     * Refresh and logout bodies are built from scratch, not from baseOperateBody, so they carry no
     * device type, device detail or time fields.
     */
    public static Map<String, Object> refreshBody(UserTokenConfig config, UserContext context) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("packageName", config.packageName);
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        body.put("operateType", "refresh_token");
        return body;
    }

    public static Map<String, Object> logoutBody(UserTokenConfig config, UserContext context) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("packageName", config.packageName);
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        body.put("operateType", "logout");
        return body;
    }

    /**
     * Unlike the device-info upload, this body drops deviceDetail but keeps the local time fields.
     */
    public static Map<String, Object> cancelUserBody(UserTokenConfig config, UserContext context, JSONObject ext) {
        Map<String, Object> body = baseOperateBody(config, context, "user_cancel");
        body.remove("deviceDetail");
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        if (ext != null) body.put("ext", ext.toString());
        return body;
    }

    /**
     * deviceId comes from the resolved device identity, not from the context.
     */
    public static Map<String, String> deviceInitUsersQuery(UserTokenConfig config, UserContext context) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("packageName", config.packageName);
        query.put("deviceId", safe(Util_DeviceInfo.resolveUserSystemDeviceIdentity().deviceId));
        return query;
    }

    public static Map<String, String> thirdAuthsQuery(UserTokenConfig config, UserContext context) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("packageName", config.packageName);
        query.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        return query;
    }

    public static Map<String, Object> thirdBindBody(UserTokenConfig config,
                                                    UserContext context,
                                                    String authType,
                                                    String identifier,
                                                    String credential,
                                                    JSONObject authExt,
                                                    JSONObject ext,
                                                    String isInit) {
        // The credential and isInit fields are included only when non-blank. authType and
        // identifier are stored even when null.
        Map<String, Object> body = baseOperateBody(config, context, "bind");
        body.remove("deviceDetail");
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        body.put("authType", authType);
        body.put("identifier", identifier);
        if (notBlank(credential)) {
            body.put("credential", credential);
        }
        if (authExt != null) body.put("authExt", authExt.toString());
        if (ext != null) body.put("ext", ext.toString());
        if (notBlank(isInit)) body.put("isInit", isInit);
        return body;
    }

    public static Map<String, Object> thirdUnbindBody(UserTokenConfig config,
                                                      UserContext context,
                                                      String authType,
                                                      String identifier,
                                                      JSONObject ext) {
        // Built like the bind body, with deviceDetail removed, but it takes no credential, authExt
        // or isInit.
        Map<String, Object> body = baseOperateBody(config, context, "unbind");
        body.remove("deviceDetail");
        body.put("originalUserId", context != null ? safe(context.originalUserId) : "");
        body.put("normalizedDeviceId", context != null ? safe(context.normalizedDeviceId) : "");
        body.put("authType", authType);
        body.put("identifier", identifier);
        if (ext != null) body.put("ext", ext.toString());
        return body;
    }

    /**
     * Resolves the device identity once per call and uses it for both deviceType and deviceId, so
     * the two always come from the same lookup.
     */
    private static Map<String, Object> baseOperateBody(UserTokenConfig config, UserContext context, String operateType) {
        Map<String, Object> body = new HashMap<String, Object>();
        Util_DeviceInfo.UserSystemDeviceIdentity deviceIdentity = Util_DeviceInfo.resolveUserSystemDeviceIdentity();
        body.put("packageName", config.packageName);
        body.put("osType", "android");
        body.put("deviceType", safe(deviceIdentity.deviceType));
        body.put("deviceId", safe(deviceIdentity.deviceId));
        body.put("deviceDetail", Util_DeviceInfo.getDeviceDetailJsonString());
        body.put("operateType", operateType);
        body.put("operateTimeLocal", nowIso8601());
        body.put("operateTimeZoneLocal", TimeZone.getDefault().getID());
        return body;
    }

    private static String nowIso8601() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // pattern has seconds precision and no offset: the time is in the default zone, which the
        // body reports separately as operateTimeZoneLocal.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return format.format(new Date());
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Maps null to "" so the body never holds null for these identity fields.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

}
