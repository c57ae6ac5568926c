/*
 * Splash load outcome: success without data, or a failure message.
 */
package com.qq.control.Interface;

public interface SplashAdLoadListener {
    void onLoaded();

    void onLoadFailed(String errorMsg);
}
