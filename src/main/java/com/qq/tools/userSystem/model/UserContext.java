/*
 * Plain holder for the user and device identity taken from a loginInit response; any field may be
 * null.
 */
package com.qq.tools.userSystem.model;

/**
 * 用户上下文（从 loginInit 响应提取）
 */
public final class UserContext {
    public String originalUserId;
    public String normalizedDeviceId;
    public String deviceId;
    public String deviceType;
    public String osType;
    public String packageName;
}
