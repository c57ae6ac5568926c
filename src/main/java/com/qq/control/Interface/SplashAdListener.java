/*
 * Load and display events of one splash placement; failures carry a message.
 */
package com.qq.control.Interface;

public interface SplashAdListener {
    void onAdLoad();

    void onLoadFailed(String errorMsg);

    void onImpression();

    void onClick();

    void onClose();

    void onPlayFailed(String errorMsg);
}
