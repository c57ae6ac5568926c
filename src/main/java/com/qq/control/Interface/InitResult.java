package com.qq.control.Interface;

/**
 * Only success is reported; a failed start calls nothing.
 */
public interface InitResult {
    void initSuccess();
}
