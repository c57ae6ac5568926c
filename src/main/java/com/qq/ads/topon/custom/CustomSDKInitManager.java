/*
 * Handles mediation initialization for the custom network by storing the callback in a static
 * field and reporting success at once, on the caller's thread. getInstance lazily creates a single
 * shared instance, but initSDK is static and does not use it.
 */
package com.qq.ads.topon.custom;

import android.content.Context;

import com.brilano.sdk.core.api.MediationInitCallback;

public class CustomSDKInitManager {
    private static MediationInitCallback initCallback;
    private static CustomSDKInitManager instance;

    public static CustomSDKInitManager getInstance() {
        if (instance == null) {
            instance = new CustomSDKInitManager();
        }
        return instance;
    }

    public static void initSDK(Context context, MediationInitCallback callback) {
        // Each call replaces the stored callback, so only the most recent one is kept.
        initCallback = callback;

        // 初始化完成后调用callback
        if (callback != null) {
            // Success is reported synchronously before initSDK returns, and a null callback is
            // skipped without any error.
            callback.onSuccess();
        }
    }
}
