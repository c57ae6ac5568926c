package com.qq.analytics;

import android.content.Context;

import com.qq.tools.internal.Util_DeviceInfo;

/**
 * Google advertising id for the analytics user properties. The lookup itself lives in
 * Util_DeviceInfo.getGoogleId, which reads it through the application context.
 */
public class AdvertisingIdClient {

    /**
     * Blocks, so call it off the main thread: on the main thread the lookup returns "". Also ""
     * when Play services are missing or limit ad tracking is on.
     */
    public static String getGoogleAdId(Context context) {
        return Util_DeviceInfo.getGoogleId();
    }
}
