/*
 * Callback reporting whether ad start-up succeeded, as one boolean.
 */
package com.qq.control.Interface;

public interface InitAdsResult {
    void initAdResult(boolean isSuccess);
}
