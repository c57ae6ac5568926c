/*
 * One interstitial source: it is set up by init, checked with hasIs, shown with a tag, and reports
 * progress to an InterManagerListener.
 */
package com.qq.control.Interface;

import android.app.Activity;

public interface IInAd {
    /**
     * loadMax and pollTimes are fixed at init; pollTimes can be changed later through
     * setPollTimes.
     */
    void init(String platformCode, boolean loadMax,int pollTimes);

    void loadIs(Activity activity);

    boolean hasIs();

    void showIs(Activity activity, String tag);

    void destroy();

    void clearIn();

    void setPollTimes(int pollTimes);

    void setAdsFilterNetwork(String filterNetwork);

    void setInterAdsGroup(String groupName, String adGroupName);

    void setIsManagerListener(InterManagerListener isManagerListener);

    //获取ltv
    double getEcpm();
}
