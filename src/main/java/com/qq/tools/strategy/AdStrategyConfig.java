/*
 * Holds the list of per-ad-type strategies read from JSON and returns the first entry that accepts
 * a given ad type and device. Entries are tried in list order, so an earlier entry wins over any
 * later one that would also match.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.Util_Loggers;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告策略配置
 */
public class AdStrategyConfig {
    @SerializedName("ad_strategies")
    private List<AdTypeStrategy> adStrategies;

    /**
     * When the JSON had no "ad_strategies" key, a new empty list is returned and not stored, so
     * callers can iterate without a null check.
     */
    public List<AdTypeStrategy> getAdStrategies() { return adStrategies == null ? new ArrayList<AdTypeStrategy>() : adStrategies; }

    public AdTypeStrategy findMatchingStrategy(String adType, StrategyConditions.DeviceInfo deviceInfo) {
        if (getAdStrategies() == null) return null;
        for (AdTypeStrategy strategy : getAdStrategies()) {
            boolean isMatch = false;
            try {
                isMatch = strategy.matchesAdType(adType, deviceInfo);
            } catch (Throwable e) {
                Util_Loggers.LogE("initAdapter====findMatchingStrategy strategy matching exception: " + e);
            }
            if (isMatch) return strategy;
        }
        return null;
    }

    // 安全化条件打印
    public static String safeCond(StrategyConditions c) {
        if (c == null) return "null";
        return "{memory=" + c.getMemory()
                + ", region=" + c.getRegion()
                + ", channel=" + c.getChannel()
                + ", app_version=" + c.getAppVersion()
                + ", sdk_version=" + c.getSdkVersion() + "}";
    }

    @Override
    public String toString() { return "AdStrategyConfig{adStrategies=" + adStrategies + "}"; }
}
