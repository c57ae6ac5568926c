package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

/**
 * The "thinking" block of sdk_config: the analytics (ThinkingData) project. Missing keys read as
 * "" or false.
 */
public class Thinking {

    @SerializedName("isEnable")
    private boolean isEnable;

    @SerializedName("appId")
    private String appId = "";

    @SerializedName("appName")
    private String appName = "";

    /**
     * The server the events are sent to.
     */
    @SerializedName("url")
    private String url = "";

    public boolean getIsEnable() {
        return isEnable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Thinking{" +
                "isEnable=" + isEnable +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
