/*
 * Holds an access/refresh token pair with their expiry instants and checks expiry against a
 * current time in epoch milliseconds that the caller supplies. Each check normalizes the stored
 * expiry again, so a value stored in seconds still compares correctly. A missing or non-positive
 * expiry counts as expired.
 */
package com.qq.tools.userSystem.model;

/**
 * Token 信息
 */
public final class TokenInfo {
    /**
     * Expiry values below this are read as epoch seconds and multiplied by 1000.
     */
    private static final long MIN_MILLIS_EPOCH = 100_000_000_000L;

    public String accessToken;
    public String refreshToken;
    public long accessTokenExpiredAt;
    public long refreshTokenExpiredAt;

    public boolean isAccessExpired(long nowMs) {
        long exp = normalizeEpochMillis(accessTokenExpiredAt);
        return exp <= 0L || nowMs >= exp;
    }

    public boolean isRefreshExpired(long nowMs) {
        long exp = normalizeEpochMillis(refreshTokenExpiredAt);
        return exp <= 0L || nowMs >= exp;
    }

    /**
     * 剩余秒数
     */
    public long accessRemainSeconds(long nowMs) {
        long exp = normalizeEpochMillis(accessTokenExpiredAt);
        // Integer division truncates, so 10_999 ms left gives 10; a past or missing expiry is
        // clamped to 0.
        return Math.max(0L, (exp - nowMs) / 1000L);
    }

    private static long normalizeEpochMillis(long epochValue) {
        if (epochValue <= 0L) {
            return 0L;
        }
        return epochValue < MIN_MILLIS_EPOCH ? epochValue * 1000L : epochValue;
    }
}
