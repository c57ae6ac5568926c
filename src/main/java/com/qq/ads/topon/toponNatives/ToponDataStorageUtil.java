/*
 * Holds one shared native ad width-to-height ratio, 1.0 until set, behind a lazily created
 * singleton that callers reach through instance().
 */
package com.qq.ads.topon.toponNatives;

public class  ToponDataStorageUtil {

    private static ToponDataStorageUtil instance;

    private float mNativeRatio = 1.0f;

    public static ToponDataStorageUtil instance() {
        if (instance==null) {
            instance = new ToponDataStorageUtil();
        }
        return instance;
    }

    /**
     * 原生广告宽高比
     * @param ratio
     */
    public void setNativeRatio(float ratio){
        this.mNativeRatio = ratio;
    }

    public float getNativeRatio(){
        return mNativeRatio;
    }
}
