/*
 * Events of a shown native ad: open, play failure, click, close.
 */
package com.qq.control.Interface;

public interface NativeAdStateListener {
    void onOpen();

    void onPlayFailed(String errorMsg);

    void onClick();

    void onClose();
}
