package com.qq.control.Interface;

/**
 * Gets the attribution data as a JSON string once the attribution SDK has it.
 */
public interface initAttributionResult {
    void initResult(String attributionData);
}
