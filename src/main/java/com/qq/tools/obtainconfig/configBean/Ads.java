/*
 * Holds the ad section of the configuration as a plain Gson data object. Each field is bound to a
 * JSON key by @SerializedName, and each accessor only reads or overwrites its field. The nested
 * list holds one AdsList entry per ad source. ConfigurationList keeps a static instance of this
 * class and also works on the one returned by JsonRootBean.getAds().
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ads {

    /**
     * Defaults to false, so the ad section counts as disabled unless the JSON sets isEnable to
     * true.
     */
    @SerializedName("isEnable")
    private boolean isEnable;

    /**
     * The three auto-load flags start as true. Gson builds this class through its implicit
     * no-argument constructor, so a key missing from the JSON leaves this initial value in place.
     */
    @SerializedName("isRvAutoLoaded")
    private boolean isRvAutoLoaded = true;

    @SerializedName("isInAutoLoaded")
    private boolean isInAutoLoaded = true;

    @SerializedName("isSpAutoLoaded")
    private boolean isSpAutoLoaded = true;

    /**
     * The load-type selectors are raw ints with initial values 1 and 0, and nothing in this class
     * checks their range.
     */
    @SerializedName("interLoadType")
    private int interLoadType = 1;

    @SerializedName("adLoadType")
    private int adLoadType = 0;

    /**
     * Starts as an empty string, so JSON without this key yields "" from getAbName rather than
     * null.
     */
    @SerializedName("abName")
    private String abName = "";

    @SerializedName("abSplashName")
    private String abSplashName = "";

    /**
     * Has no initial value, so getList returns null when the JSON has no list key. Callers that
     * index into it, as ConfigurationList does, need the list to be present.
     */
    @SerializedName("list")
    private List<AdsList> list;

    @SerializedName("isStoreChannel")
    private boolean isStoreChannel = false;

    @SerializedName("isPangleIaaEnable")
    private boolean isPangleIaaEnable = false;

    @SerializedName("baiduAppKey")
    private String baiduAppKey = "";

    @SerializedName("accountId")
    private String accountId = "";

    /**
     * Gson binds JSON to the fields directly, so the accessor names, such as getIsEnable here
     * against isRvAutoLoaded, play no part in which key is read.
     */
    public void setIsEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public boolean isRvAutoLoaded() {
        return isRvAutoLoaded;
    }

    public void setRvAutoLoaded(boolean rvAutoLoaded) {
        isRvAutoLoaded = rvAutoLoaded;
    }

    public boolean isInAutoLoaded() {
        return isInAutoLoaded;
    }

    public void setInAutoLoaded(boolean inAutoLoaded) {
        isInAutoLoaded = inAutoLoaded;
    }

    public boolean isSpAutoLoaded() {
        return isSpAutoLoaded;
    }

    public void setSpAutoLoaded(boolean spAutoLoaded) {
        isSpAutoLoaded = spAutoLoaded;
    }

    public int getInterLoadType() {
        return interLoadType;
    }

    public void setInterLoadType(int interLoadType) {
        this.interLoadType = interLoadType;
    }

    public int getAdLoadType() {
        return adLoadType;
    }

    public void setAdLoadType(int adLoadType) {
        this.adLoadType = adLoadType;
    }

    public String getAbName() {
        return abName;
    }

    public void setAbName(String abName) {
        this.abName = abName;
    }

    public String getAbSplashName() {
        return abSplashName;
    }

    public void setAbSplashName(String abSplashName) {
        this.abSplashName = abSplashName;
    }

    public void setList(List<AdsList> list) {
        this.list = list;
    }

    public List<AdsList> getList() {
        return list;
    }

    public boolean isStoreChannel() {
        return isStoreChannel;
    }

    public void setStoreChannel(boolean storeChannel) {
        isStoreChannel = storeChannel;
    }

    public boolean isPangleIaaEnable() {
        return isPangleIaaEnable;
    }

    public void setPangleIaaEnable(boolean pangleIaaEnable) {
        isPangleIaaEnable = pangleIaaEnable;
    }

    public String getBaiduAppKey() {
        return baiduAppKey;
    }

    public void setBaiduAppKey(String baiduAppKey) {
        this.baiduAppKey = baiduAppKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Prints every field, and prints the list through each AdsList entry's own toString.
     */
    @Override
    public String toString() {
        return "Ads{" +
                "isEnable=" + isEnable +
                ", isRvAutoLoaded=" + isRvAutoLoaded +
                ", isInAutoLoaded=" + isInAutoLoaded +
                ", isSpAutoLoaded=" + isSpAutoLoaded +
                ", interLoadType=" + interLoadType +
                ", adLoadType=" + adLoadType +
                ", abName='" + abName + '\'' +
                ", abSplashName='" + abSplashName + '\'' +
                ", list=" + list +
                ", isStoreChannel=" + isStoreChannel +
                ", isPangleIaaEnable=" + isPangleIaaEnable +
                ", baiduAppKey='" + baiduAppKey + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
