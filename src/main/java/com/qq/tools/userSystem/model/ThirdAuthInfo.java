/*
 * Mutable holder for one third-party binding entry; any field may be null.
 */
package com.qq.tools.userSystem.model;

/**
 * 第三方认证信息
 */
public final class ThirdAuthInfo {
    public String authType;
    public String identifier;
    public String bindTime;
    public String authExt;
}
