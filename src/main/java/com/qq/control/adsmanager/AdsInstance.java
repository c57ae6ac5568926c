package com.qq.control.adsmanager;

import com.qq.tools.ToolsUtil;

/**
 * State shared by the reward and interstitial implementations in com.qq.ads. Each subclass keeps
 * its own private log, so none is declared here.
 */
public class AdsInstance {
    /**
     * Ads group the manager assigned through setAdsGroup.
     */
    protected int mGroup = 0;
    /**
     * eCPM of the ad held now, 0 when there is none.
     */
    protected double mECpm = 0;
    /**
     * Tag the manager gives the unit ("1", "2", ...), passed back in the listener callbacks.
     */
    protected String mFlag = "";
    /**
     * Device country; countryCode() returns it upper-cased, or "" when it is empty.
     */
    protected String countryCode = ToolsUtil.getSystemCountry();
    /**
     * 1 nothing loaded, 3 loaded; isOKState compares against 3.
     */
    private int mLoadState = 1;

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    /**
     * Which format wins the price comparison. A unit that compares nothing shows its own reward
     * ad, so the default is "reward".
     */
    public String clcWhoHigh() {
        return "reward";
    }
}
