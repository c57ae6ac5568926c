package com.qq.control.Interface;

/**
 * Receives the impression payload that AdsManager builds for the game side, as a JSON string.
 */
public interface AdImpressionListener {
    void onAdLtvData(String ltvJsonData);
}
