/*
 * Declares the user account contract: configuration check, the original user id, login and token
 * retrieval, and auth headers. It also covers user tags, device and push info upload, third-party
 * account binding, logout and account cancellation. The void operations report through a
 * UserAuthCallbacks listener, while isConfigured, the user id accessors and buildAuthHeaders
 * return directly.
 */
package com.qq.tools.userSystem.api;

import java.util.Map;

import org.json.JSONObject;

public interface QQSDKUserAuthManagerApi {

    public static final String PUSH_PROVIDER_FIREBASE = "firebase";

    /**
     * Plain strings for the pushProvider and pushPermission arguments of uploadDeviceInfo, which
     * are typed as String.
     */
    public static final String PUSH_PERMISSION_UNKNOWN = "unknown";
    public static final String PUSH_PERMISSION_GRANTED = "granted";
    public static final String PUSH_PERMISSION_DENIED = "denied";


    public boolean isConfigured();

    public String getOriginalUserId();

    public void setOriginalUserId(String originalUserId);

    public void loginInit(JSONObject deviceInfoJson, JSONObject gameInfoJson, UserAuthCallbacks.TokenCallback callback);

    public void getValidAccessToken(UserAuthCallbacks.TokenCallback callback);

    public Map<String, String> buildAuthHeaders();

    public void getUserTags(UserAuthCallbacks.UserTagsCallback callback);

    public void uploadDeviceInfo(String pushToken, String pushProvider, String pushPermission, UserAuthCallbacks.BaseCallback callback);

    public void bindThirdAuth(String openId, String thirdAuthChannel, String userToken, JSONObject clientInfo, JSONObject extUserInfo, String account, UserAuthCallbacks.TokenCallback callback);

    public void getBoundThirdAuths(UserAuthCallbacks.ThirdAuthsCallback callback);

    public void unbindThirdAuth(String openId, String thirdAuthChannel, JSONObject clientInfo, UserAuthCallbacks.BaseCallback callback);

    public void logout(UserAuthCallbacks.BaseCallback callback);

    public void cancelUser(JSONObject deviceInfo, UserAuthCallbacks.BaseCallback callback);

    public void getDeviceInitUsers(UserAuthCallbacks.DeviceInitUsersCallback callback);
}
