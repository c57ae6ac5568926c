/*
 * Immutable error value built only through the static factories, since the constructor is private.
 * Local failures use fixed negative codes: -1 not initialized, -2 not logged in, -3 network, -4
 * parse or bad parameters, and -5 for a conflicting flow or a session change. server() copies the
 * server's code into both code and rawServerCode. A non-null rawServerCode therefore separates a
 * server failure from a local one, even when the numbers match.
 */
package com.qq.tools.userSystem.model;

/**
 * Token 错误详情
 */
public final class TokenError {
    public final int code;
    public final String message;
    public final Integer rawServerCode;

    private TokenError(int code, String message, Integer rawServerCode) {
        this.code = code;
        this.message = message;
        this.rawServerCode = rawServerCode;
    }

    public static TokenError notInitialized() {
        return new TokenError(-1, "UserAuth not initialized", null);
    }

    public static TokenError assetNotInitialized() {
        return new TokenError(-1, "UserAsset not initialized", null);
    }

    public static TokenError notLoggedIn() {
        return new TokenError(-2, "User not logged in", null);
    }

    public static TokenError cancelUserInProgress() {
        return new TokenError(-5, "Cancel user is in progress", null);
    }

    public static TokenError authFlowBusy() {
        return new TokenError(-5, "Auth flow is in progress", null);
    }

    public static TokenError sessionChangedForCancelUser() {
        return new TokenError(-5, "Session changed before cancel user", null);
    }

    public static TokenError sessionChangedForDeviceInfoUpload() {
        return new TokenError(-5, "Session changed before device info upload", null);
    }

    public static TokenError sessionChangedBeforeCancelCleanup() {
        return new TokenError(-5, "Session changed before cancel user cleanup", null);
    }

    /**
     * A null message falls back to a fixed default text, as it also does in parse, invalidParams
     * and server.
     */
    public static TokenError network(String msg) {
        return new TokenError(-3, msg == null ? "Network error" : msg, null);
    }

    public static TokenError parse(String msg) {
        return new TokenError(-4, msg == null ? "Parse error" : msg, null);
    }

    public static TokenError invalidParams(String msg) {
        return new TokenError(-4, msg == null ? "Invalid params" : msg, null);
    }

    public static TokenError server(int code, String msg) {
        return new TokenError(code, msg == null ? "Server error" : msg, Integer.valueOf(code));
    }
}
