/*
 * Abstracts the HTTP transport for the auth flow: GET takes a string query, POST takes a map body,
 * and results come back through NetCallback.
 */
package com.qq.tools.userSystem.infra;

import java.util.Map;

public interface QQSDKUserAuthNetwork {

    interface NetCallback {
        void onComplete(String responseBody, Throwable throwable, int code);
    }

    void get(String baseUrl, String path, Map<String, String> query, Map<String, String> headers, NetCallback callback);

    void post(String baseUrl, String path, Map<String, Object> body, Map<String, String> headers, NetCallback callback);
}
