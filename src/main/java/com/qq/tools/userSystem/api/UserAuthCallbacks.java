/*
 * Groups the result listeners for the auth manager. Each listener reports a success flag and a
 * TokenError, and some also pass a token and user id, user tags, or a text payload. The private
 * constructor keeps the holder from being instantiated.
 */
package com.qq.tools.userSystem.api;

import com.qq.tools.userSystem.model.TokenError;

public final class UserAuthCallbacks {

    private UserAuthCallbacks() {
    }

    public interface TokenCallback {
        void onResult(boolean success, String accessToken, String originalUserId, TokenError error);
    }

    public interface BaseCallback {
        void onResult(boolean success, TokenError error);
    }

    public interface UserTagsCallback {
        void onResult(boolean success, Object userTags, TokenError error);
    }

    public interface ThirdAuthsCallback {
        void onResult(boolean success, String thirdAuths, TokenError error);
    }

    public interface DeviceInitUsersCallback {
        void onResult(boolean success, String users, TokenError error);
    }
}
