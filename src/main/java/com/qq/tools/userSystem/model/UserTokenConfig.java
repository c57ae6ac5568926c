/*
 * Immutable initialization settings: the service base URL, the asset base URL and the package
 * name.
 */
package com.qq.tools.userSystem.model;

/**
 * UserAuth 初始化配置
 */
public final class UserTokenConfig {
    public final String baseUrl;
    public final String assetBaseUrl;
    public final String packageName;

    public UserTokenConfig(String baseUrl, String assetBaseUrl, String packageName) {
        this.baseUrl = baseUrl;
        this.assetBaseUrl = assetBaseUrl;
        this.packageName = packageName;
    }

    /**
     * Only baseUrl and packageName must be non-blank; assetBaseUrl may be null or empty.
     */
    public boolean isValid() {
        return baseUrl != null && !baseUrl.trim().isEmpty() &&
               packageName != null && !packageName.trim().isEmpty();
    }
}
