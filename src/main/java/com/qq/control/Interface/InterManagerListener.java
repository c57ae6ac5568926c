/*
 * Callbacks an interstitial source uses to report its request, load, show, click, close, failure
 * and revenue events. Every call carries the ad's LtvBean, and all but onAdUserLtv also carry the
 * placement id.
 */
package com.qq.control.Interface;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface InterManagerListener {
    void onInterstitialRequest(String placementId,LtvBean ltvBean);

    void onInterstitialLoaded(LtvBean ltvBean, String placementId);

    /**
     * Both failure callbacks add an int code, a message and a trigger string.
     */
    void onInterstitialLoadedFailed(LtvBean ltvBean, int errorCode, String errorMsg, String placementId, String rvTrigger);

    void onInterstitialShow(LtvBean ltvBean, String placementId);

    void onInterstitialClick(LtvBean ltvBean, String placementId);

    void onInterstitialClose(LtvBean ltvBean, String placementId);

    void onInterstitialPlayFailed(LtvBean ltvBean, int errorCode, String errorMsg, String placementId, String rewardTrigger);

    void onAdUserLtv(LtvBean ltvBean);
}
