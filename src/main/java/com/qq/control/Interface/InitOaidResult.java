/*
 * Callback signalling the OAID was obtained; it carries no value.
 */
package com.qq.control.Interface;

public interface InitOaidResult {
    void onOaIdSuccess();
}
