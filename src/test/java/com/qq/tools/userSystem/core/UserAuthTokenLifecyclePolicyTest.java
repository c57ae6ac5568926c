/*
 * Checks UserAuthTokenLifecyclePolicy with tokens built relative to a fixed clock NOW, so each
 * decision depends only on the arguments passed.
 */
package com.qq.tools.userSystem.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.tools.userSystem.model.TokenInfo;

import org.junit.Test;

/**
 * The policy is consulted on foreground returns, which the process lifecycle never delivers under
 * Robolectric, so its rules are checked directly.
 */
public class UserAuthTokenLifecyclePolicyTest {
    private static final long NOW = 1_700_000_000_000L;

    /**
     * Arguments are milliseconds left at NOW, negative meaning already expired; token(-1,
     * 3_600_000) has an expired access token and a refresh token valid for one more hour.
     */
    private static TokenInfo token(long accessLeftMs, long refreshLeftMs) {
        TokenInfo t = new TokenInfo();
        t.accessToken = "at";
        t.refreshToken = "rt";
        t.accessTokenExpiredAt = NOW + accessLeftMs;
        t.refreshTokenExpiredAt = NOW + refreshLeftMs;
        return t;
    }

    @Test
    public void firstForegroundIsSkipped() {
        UserAuthTokenLifecyclePolicy policy = new UserAuthTokenLifecyclePolicy();
        // The first call answers false and every later one here true, so only the first foreground
        // is skipped.
        assertFalse(policy.shouldEvaluateForeground());
        assertTrue(policy.shouldEvaluateForeground());
    }

    @Test
    public void decidesByTokenState() {
        UserAuthTokenLifecyclePolicy p = new UserAuthTokenLifecyclePolicy();
        // With the fourth argument true the policy only checks, even for expired tokens; with
        // false, no token gives NONE, both expired gives a new login, an expired access token or
        // one with 30 s left against the 60 passed gives REFRESH, and 10 minutes left gives a
        // scheduled refresh.
        assertEquals(UserAuthTokenLifecyclePolicy.Action.CHECK_ONLY, p.decide(token(-1, -1), NOW, 60, true));
        assertEquals(UserAuthTokenLifecyclePolicy.Action.NONE, p.decide(null, NOW, 60, false));
        assertEquals(UserAuthTokenLifecyclePolicy.Action.LOGIN_INIT, p.decide(token(-1, -1), NOW, 60, false));
        assertEquals(UserAuthTokenLifecyclePolicy.Action.REFRESH, p.decide(token(-1, 3_600_000), NOW, 60, false));
        assertEquals(UserAuthTokenLifecyclePolicy.Action.REFRESH, p.decide(token(30_000, 3_600_000), NOW, 60, false));
        assertEquals(UserAuthTokenLifecyclePolicy.Action.SCHEDULE_REFRESH, p.decide(token(600_000, 3_600_000), NOW, 60, false));
    }
}
