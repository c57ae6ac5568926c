/*
 * Callbacks that banner code uses to report its lifecycle back to callers.
 */
package com.qq.control.Interface;

public interface BannerAdStateListener {
    void onLoaded();
    void onClick();
    void onClose();
    void onFailed(String errorMsg);
    void onImpression();
}
