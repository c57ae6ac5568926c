/*
 * Builds a MaxRewardedAd through its (String, AppLovinSdk, Context) constructor via reflection, so
 * each call gets its own object bound to the context's SDK instance. When any exception is thrown,
 * it falls back to the library's static MaxRewardedAd.getInstance(adUnitId).
 */
package com.qq.ads.max.maxRewardad;

import android.content.Context;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Constructor;

public class MaxRewardedAdCreator {

    public static MaxRewardedAd createRewardedAd(String adUnitId, Context context) {
        try {
            Class<?>[] paramTypes = {String.class, AppLovinSdk.class, Context.class};
            Object[] params = {adUnitId, AppLovinSdk.getInstance(context), context};

            Class<?> maxRewardedAdClass = Class.forName("com.applovin.mediation.ads.MaxRewardedAd");
            Constructor<?> constructor = maxRewardedAdClass.getDeclaredConstructor(paramTypes);
            // Required because the constructor may not be public; without it newInstance can throw
            // and the fallback is used.
            constructor.setAccessible(true);

            return (MaxRewardedAd) constructor.newInstance(params);
        } catch (Exception e) {
            e.printStackTrace();
            // fallback to the getInstance method if reflection fails
            return MaxRewardedAd.getInstance(adUnitId);
        }
    }
}
