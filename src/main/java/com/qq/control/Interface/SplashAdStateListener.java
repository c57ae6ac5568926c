/*
 * Events of a shown splash: open, click, close and play failure.
 */
package com.qq.control.Interface;

public interface SplashAdStateListener {
    void onOpen();

    void onClick();

    void onClose();

    void onPlayFailed(String errorMsg);
}
