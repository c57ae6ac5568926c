/*
 * Persistence contract for the signed-in user's context, tokens and original user id; clearSession
 * removes the stored session.
 */
package com.qq.tools.userSystem.infra;

import com.qq.tools.userSystem.model.TokenInfo;
import com.qq.tools.userSystem.model.UserContext;

public interface QQSDKUserAuthStorage {

    UserContext loadUserContext();

    TokenInfo loadTokenInfo();

    String loadOriginalUserId();

    void saveOriginalUserId(String originalUserId);

    void saveUserContextAndToken(UserContext context, TokenInfo tokenInfo);

    void saveTokenInfo(TokenInfo tokenInfo);

    void clearSession();
}
