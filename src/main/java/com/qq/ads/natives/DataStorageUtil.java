/*
 * Process-wide singleton holding one mutable float ratio, created lazily on first instance() call
 * and defaulting to 1.0 until setNativeRatio replaces it.
 */
package com.qq.ads.natives;

public class DataStorageUtil {
    private static DataStorageUtil instance;

    private float mNativeRatio = 1.0f;

    public static DataStorageUtil instance() {
        if (instance == null) {
            instance = new DataStorageUtil();
        }
        return instance;
    }

    public void setNativeRatio(float nativeRatio) {
        mNativeRatio = nativeRatio;
    }

    public float getNativeRatio() {
        return mNativeRatio;
    }
}
