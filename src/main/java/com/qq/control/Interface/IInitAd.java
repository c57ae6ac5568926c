package com.qq.control.Interface;

import android.app.Activity;

import java.util.Map;

/**
 * Ad aggregation start-up. The result listener is set before initAds, which reports success
 * through it.
 */
public interface IInitAd {
    void initAds(Activity activity, String appKey);

    void setInitResult(InitResult initResult);

    void setADNAppId(Map<String, String> adnAppIds);
}
