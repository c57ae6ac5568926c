/*
 * Holds the rules for a stored token: whether a foreground event should trigger a check, and which
 * action the token's state calls for. The first foreground call is skipped, and decide() then
 * picks one action from the token's expiry times.
 */
package com.qq.tools.userSystem.core;

import com.qq.tools.userSystem.model.TokenInfo;

final class UserAuthTokenLifecyclePolicy {
    private boolean initialOnStartPending = true;

    /**
     * The first call only clears the flag and returns false; every later call returns true.
     */
    boolean shouldEvaluateForeground() {
        if (initialOnStartPending) {
            initialOnStartPending = false;
            return false;
        }
        return true;
    }

    /**
     * Rules are checked in order, and the first match wins. For example, with 100 seconds of
     * access time left and a 300-second threshold it returns REFRESH; with 600 seconds left it
     * returns SCHEDULE_REFRESH.
     */
    Action decide(TokenInfo token, long nowMillis, long refreshBeforeExpireSeconds, boolean checkOnly) {
        if (checkOnly) return Action.CHECK_ONLY;
        if (token == null || !notBlank(token.accessToken)) return Action.NONE;
        if (!notBlank(token.refreshToken) || token.isRefreshExpired(nowMillis)) return Action.LOGIN_INIT;
        if (token.isAccessExpired(nowMillis)) return Action.REFRESH;
        if (token.accessRemainSeconds(nowMillis) < refreshBeforeExpireSeconds) return Action.REFRESH;
        return Action.SCHEDULE_REFRESH;
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    enum Action {
        CHECK_ONLY,
        NONE,
        LOGIN_INIT,
        REFRESH,
        SCHEDULE_REFRESH
    }
}
