/*
 * Keeps one float ratio for native ads in a lazily created shared instance; it starts at 1.0 until
 * setNativeRatio replaces it.
 */
package com.qq.ads.admob.admobNatives;

public class AdmobDataStorageUtil {
    private static AdmobDataStorageUtil instance;
    private float mNativeRatio = 1.0f;

    public static AdmobDataStorageUtil instance(){
        if(instance==null){
            instance = new AdmobDataStorageUtil();
        }
        return instance;
    }

    public void setNativeRatio(float ratio){
        mNativeRatio = ratio;
    }

    public float getNativeRatio() {
        return mNativeRatio;
    }
}
