package com.qq.control.adsmanager;

/**
 * Result of the most recent load of an ad unit. LAST_DEFAULT holds until the first result, so a
 * first request can be told from a later one.
 */
public enum AdLastStatus {
    LAST_DEFAULT,
    LAST_LOADED,
    LAST_NO_FILL
}
