/*
 * Reports a missing callback only when none arrived and the run either has not finished or
 * finished without launching a request.
 */
package com.qq.ads.floor;

public final class PollingRoundCallbackPolicy {
    private PollingRoundCallbackPolicy() {
    }

    public static boolean shouldReportNoCallbackFailure(
            boolean callbackReceived,
            boolean runFinished,
            boolean requestLaunched) {
        return !callbackReceived && (!runFinished || !requestLaunched);
    }
}
