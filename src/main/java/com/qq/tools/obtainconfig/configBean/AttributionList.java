package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

/**
 * One attribution provider inside Attribution.list. Missing keys read as "".
 */
public class AttributionList {

    /**
     * "af", "dk", "adjust" or "tt", matched case-insensitively by QQSDKInit.
     */
    @SerializedName("type")
    private String type = "";

    /**
     * The provider's app key (AppsFlyer dev key, Adjust app token, TT app id).
     */
    @SerializedName("appKey")
    private String appKey = "";

    /**
     * Server domain, used by the "dk" provider only.
     */
    @SerializedName("dkDomain")
    private String dkDomain = "";

    public String getType() {
        return type;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDkDomain() {
        return dkDomain;
    }

    @Override
    public String toString() {
        return "AttributionList{" +
                "type='" + type + '\'' +
                ", appKey='" + appKey + '\'' +
                ", dkDomain='" + dkDomain + '\'' +
                '}';
    }
}
