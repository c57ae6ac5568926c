/*
 * Carries one ad event's values (mediation type, ad type, unit and placement ids, network details,
 * prices, revenue and tracking identifiers) as a bean whose JSON keys are fixed by Gson's
 * @SerializedName. The only constructor takes mediationType, adType and currency. mediationType
 * and currency have getters but no setters, so in code they are fixed at construction, while each
 * other field has a plain getter and setter. Fields not set explicitly keep their defaults: empty
 * strings, zero numbers, "-99" for tech and -9999 for diff.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * No no-argument constructor is declared, so creating an instance in code requires the three
 * identifying values.
 */
public class LtvBean {
    /**
     * 媒介商类型
     */
    @SerializedName("mediationType")
    private String mediationType = "";

    /**
     * 广告类型
     */
    @SerializedName("adType")
    private String adType = "";

    /**
     * 广告位id
     */
    @SerializedName("adUnitId")
    private String adUnitId = "";

    /**
     * 网络名
     */
    @SerializedName("networkName")
    private String networkName = "";

    /**
     * 广告位id
     */
    @SerializedName("placementId")
    private String placementId = "";

    /**
     * 底价ecpm
     */
    @SerializedName("ecpm")
    private double ecpm = 0;

    /**
     * 打底价ecpm
     */
    @SerializedName("dkECpm")
    private double dkECpm = 0;

    /**
     * 收益
     */
    @SerializedName("revenue")
    private double revenue = 0;

    /**
     * 所在场景
     */
    @SerializedName("scene")
    private String scene = "";

    /**
     * 币种
     */
    @SerializedName("currency")
    private String currency = "";

    /**
     * 广告是否是bid广告
     */
    @SerializedName("isBid")
    private String isBid = "";

    /**
     * 广告技术
     */
    @SerializedName("tech")
    private String tech = "-99";

    /**
     * 广告存活时间
     */
    @SerializedName("adDuration")
    private long adDuration = 0;

    /**
     * 预览/拉取广告token
     */
    @SerializedName("token")
    private String token = "";

    /**
     * 预览/拉取广告唯一标示
     */
    @SerializedName("loadId")
    private String loadId = "";

    /**
     * A/B test标示/标签
     */
    @SerializedName("abFlag")
    private String abFlag = "";

    /**
     * 补充数据
     */
    @SerializedName("otherArgs")
    private Map<String, Object> otherArgs = new HashMap<>();

    /**
     * 广告网络类型
     */
    @SerializedName("adNetworkType")
    private String adNetworkType = "";

    /**
     * polymericNetwork, networkCode, networkMsg and userId default to empty strings like the
     * fields above, so an unset value reads as "" rather than null.
     */
    @SerializedName("polymericNetwork")
    private String polymericNetwork = "";

    @SerializedName("networkCode")
    private String networkCode = "";

    @SerializedName("networkMsg")
    private String networkMsg = "";
    @SerializedName("userId")
    private String userId = "";
    @SerializedName("interEcpm")
    private double interEcpm = 0;
    @SerializedName("poll")
    private int poll = 0;
    /**
     * The field name starts with a capital A and its JSON key is "Adset"; the setter assigns
     * without this because its parameter differs only in case.
     */
    @SerializedName("Adset")
    private String Adset = "";
    /**
     * Starts at -9999 rather than 0, so a zero written by setDiff can be told apart from a value
     * never set.
     */
    @SerializedName("diff")
    private double diff=-9999;

    /**
     * Only the three arguments are assigned, stored as given, including null; the rest keep their
     * initializers, so new LtvBean(m, t, c) has ecpm 0, tech "-99", diff -9999 and an empty
     * HashMap in otherArgs.
     */
    public LtvBean(String mediationType, String adType, String currency) {
        this.mediationType = mediationType;
        this.adType = adType;
        this.currency = currency;
    }

    public String getMediationType() {
        return mediationType;
    }

    /**
     * Returns the field's own map, so entries put through the result are stored in this bean and
     * appear in toString.
     */
    public Map<String, Object> getOtherArgs() {
        return otherArgs;
    }

    /**
     * Replaces the reference with the caller's map, so later changes the caller makes to that map
     * show here; passing null makes getOtherArgs return null.
     */
    public void setOtherArgs(Map<String, Object> otherArgs) {
        this.otherArgs = otherArgs;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * ecpm, dkECpm and revenue are doubles stored with no rounding or range check, so any value,
     * negatives included, is kept as given.
     */
    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getDkECpm() {
        return dkECpm;
    }

    public void setDkECpm(double dkECpm) {
        this.dkECpm = dkECpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIsBid() {
        return isBid;
    }

    public void setIsBid(String isBid) {
        this.isBid = isBid;
    }

    public String getTech() {
        return tech;
    }

    public void setTech(String tech) {
        this.tech = tech;
    }

    public long getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(long adDuration) {
        this.adDuration = adDuration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public String getAbFlag() {
        return abFlag;
    }

    public void setAbFlag(String abFlag) {
        this.abFlag = abFlag;
    }

    public String getAdNetworkType() {
        return adNetworkType;
    }

    public void setAdNetworkType(String adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    public String getPolymericNetwork() {
        return polymericNetwork;
    }

    public void setPolymericNetwork(String polymericNetwork) {
        this.polymericNetwork = polymericNetwork;
    }

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    public String getNetworkMsg() {
        return networkMsg;
    }

    public void setNetworkMsg(String networkMsg) {
        this.networkMsg = networkMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getInterEcpm() {
        return interEcpm;
    }


    public void setInterEcpm(double interEcpm) {
        this.interEcpm = interEcpm;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public String getAdset() {
        return Adset;
    }

    public void setAdset(String adset) {
        Adset = adset;
    }

    public double getDiff() {
        return diff;
    }

    public void setDiff(double diff) {
        this.diff = diff;
    }

    /**
     * Quotes string fields and leaves numbers and otherArgs unquoted; otherArgs prints through the
     * map's own toString, and ecpm 1.5 appears as ecpm=1.5.
     */
    @Override
    public String toString() {
        return "LtvBean{" +
                "mediationType='" + mediationType + '\'' +
                ", adType='" + adType + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", networkName='" + networkName + '\'' +
                ", placementId='" + placementId + '\'' +
                ", ecpm=" + ecpm +
                ", dkECpm=" + dkECpm +
                ", revenue=" + revenue +
                ", scene='" + scene + '\'' +
                ", currency='" + currency + '\'' +
                ", isBid='" + isBid + '\'' +
                ", tech='" + tech + '\'' +
                ", adDuration=" + adDuration +
                ", token='" + token + '\'' +
                ", loadId='" + loadId + '\'' +
                ", abFlag='" + abFlag + '\'' +
                ", otherArgs=" + otherArgs +
                ", adNetworkType='" + adNetworkType + '\'' +
                ", polymericNetwork='" + polymericNetwork + '\'' +
                ", networkCode='" + networkCode + '\'' +
                ", networkMsg='" + networkMsg + '\'' +
                ", userId='" + userId + '\'' +
                ", interEcpm=" + interEcpm +
                ", poll=" + poll +
                ", Adset='" + Adset + '\'' +
                ", diff=" + diff +
                '}';
    }
}
