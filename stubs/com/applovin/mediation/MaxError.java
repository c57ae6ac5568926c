// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): not served; plain replacement that lets the project's code run.
package com.applovin.mediation;

/**
 * In this stub MaxError is a concrete class with a public constructor, unlike AppLovin MAX, where
 * MaxError is an interface that the SDK implements.
 */
public class MaxError {
    private final int code;
    private final String message;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;
    private final long requestLatencyMillis;

    public MaxError(int code, String message, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage,
            long requestLatencyMillis) {
        this.code = code;
        this.message = message;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
