// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    /** The SDK and context are not needed by the stand-in. */
    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk, Context context) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    /** One shared ad per ad unit id. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return INSTANCES.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, null, null));
    }

    public void showAd(Activity activity) {
        show();
    }
}
