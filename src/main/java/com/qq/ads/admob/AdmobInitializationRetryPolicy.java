/*
 * Fixed schedule for readiness rechecks: attempts 0, 1 and 2 wait 5, 10 and 15 seconds; any other
 * attempt has no retry and a delay of 0.
 */
package com.qq.ads.admob;

final class AdmobInitializationRetryPolicy {
    private static final long[] DELAYS_SECONDS = {5L, 10L, 15L};

    private AdmobInitializationRetryPolicy() {
    }

    static boolean hasRetry(int retryAttempt) {
        return retryAttempt >= 0 && retryAttempt < DELAYS_SECONDS.length;
    }

    static long delaySeconds(int retryAttempt) {
        return hasRetry(retryAttempt) ? DELAYS_SECONDS[retryAttempt] : 0L;
    }
}
