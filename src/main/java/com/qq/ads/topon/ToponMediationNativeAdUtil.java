package com.qq.ads.topon;

import android.content.Context;

/**
 * Size helper for the TopOn native and banner views.
 */
public class ToponMediationNativeAdUtil {

    /**
     * Same rounding as ToponBannerRenderUtil.dip2px, which does the work.
     */
    public static int dip2px(Context context, float dipValue) {
        return ToponBannerRenderUtil.dip2px(context, dipValue);
    }
}
