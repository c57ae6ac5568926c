/*
 * Holds the SDK version string as a package-private constant.
 */
package com.qq.control;

public class QQSDKVer {
    static final String ver = "2.5.4.2.16";
}
