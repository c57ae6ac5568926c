/*
 * Describes one ad source inside the ad configuration: its type, channel, app key, region and the
 * placement ids for banner, splash, interstitial, reward and native units. Every string field
 * starts empty, so keys missing from the JSON read as "" instead of null.
 * ConfigurationList.checkAds tests getType against known network names and copies the trimmed ids
 * into shared preferences. ConfigurationList.checkDatas merges the non-empty values of one entry
 * into the first entry of the list.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class AdsList {

    /**
     * Stored as written in the JSON, and only getType normalises it. It must not be null, or
     * getType throws a NullPointerException.
     */
    @SerializedName("type")
    private String type = "";

    @SerializedName("channel")
    private String channel = "";

    @SerializedName("appKey")
    private String appKey = "";

    @SerializedName("bannerId")
    private String bannerId = "";

    @SerializedName("splashId")
    private String splashId = "";

    /**
     * The numbered variants (interId1, interId2, rewardId1 to rewardId3) are separate JSON keys.
     * checkAds stores each one under its own preference.
     */
    @SerializedName("interId")
    private String interId = "";

    @SerializedName("interId1")
    private String interId1 = "";

    @SerializedName("interId2")
    private String interId2 = "";

    @SerializedName("rewardId")
    private String rewardId = "";

    @SerializedName("rewardId1")
    private String rewardId1 = "";

    @SerializedName("rewardId2")
    private String rewardId2 = "";

    @SerializedName("rewardId3")
    private String rewardId3 = "";

    @SerializedName("nativeId")
    private String nativeId = "";

    @SerializedName("region")
    private String region = "";

    /**
     * Kept apart from appKey. checkAds writes it to the topon_appid preference only when it is
     * non-empty.
     */
    @SerializedName("toponId")
    private String toponId = "";

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Lower-cases with Locale.ROOT so the result does not depend on the device language. For
     * example, "Topon" in the JSON comes back as "topon", which is the form checkAds' contains
     * tests compare against. The field itself keeps its original case.
     */
    public String getType() {
        return type.toLowerCase(Locale.ROOT);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setInterId(String interId) {
        this.interId = interId;
    }

    public String getInterId() {
        return interId;
    }

    public String getInterId1() {
        return interId1;
    }

    public void setInterId1(String interId1) {
        this.interId1 = interId1;
    }

    public String getInterId2() {
        return interId2;
    }

    public void setInterId2(String interId2) {
        this.interId2 = interId2;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardId1() {
        return rewardId1;
    }

    public void setRewardId1(String rewardId1) {
        this.rewardId1 = rewardId1;
    }

    public String getRewardId2() {
        return rewardId2;
    }

    public void setRewardId2(String rewardId2) {
        this.rewardId2 = rewardId2;
    }

    public String getRewardId3() {
        return rewardId3;
    }

    public void setRewardId3(String rewardId3) {
        this.rewardId3 = rewardId3;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getToponId() {
        return toponId;
    }

    public void setToponId(String toponId) {
        this.toponId = toponId;
    }

    /**
     * Prints the raw type field, not the lower-cased value that getType returns.
     */
    @Override
    public String toString() {
        return "AdsList{" +
                "type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", appKey='" + appKey + '\'' +
                ", bannerId='" + bannerId + '\'' +
                ", splashId='" + splashId + '\'' +
                ", interId='" + interId + '\'' +
                ", interId1='" + interId1 + '\'' +
                ", interId2='" + interId2 + '\'' +
                ", rewardId='" + rewardId + '\'' +
                ", rewardId1='" + rewardId1 + '\'' +
                ", rewardId2='" + rewardId2 + '\'' +
                ", rewardId3='" + rewardId3 + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", region='" + region + '\'' +
                ", toponId='" + toponId + '\'' +
                '}';
    }
}
