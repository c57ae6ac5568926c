/*
 * One config entry: the ad types it covers, optional device conditions, and the strategy content
 * applied when both match. matchesAdType is the test AdStrategyConfig runs on each entry in order.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告类型策略配置
 */
public class AdTypeStrategy {
    @SerializedName("ad_type")
    private List<String> adTypes;

    @SerializedName("conditions")
    private StrategyConditions conditions;

    @SerializedName("strategy")
    private StrategyContent strategy;

    public List<String> getAdTypes() {
        return adTypes;
    }

    public StrategyConditions getConditions() {
        return conditions;
    }

    public StrategyContent getStrategy() {
        return strategy;
    }

    /**
     * 检查广告类型是否匹配
     */
    public boolean matchesAdType(String adType, StrategyConditions.DeviceInfo deviceInfo) {
        if (adTypes != null && adType != null) {
            // Ad types are compared ignoring case, and null entries are skipped; a null type list
            // or a null requested type never matches.
            boolean hasAd = adTypes.stream().anyMatch(t -> t != null && t.equalsIgnoreCase(adType));

            if (hasAd) {
                // 没有条件配置时直接通过
                if (conditions == null) return true;
                try {
                    return conditions.match(deviceInfo);
                } catch (Throwable t) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AdTypeStrategy{" + "adTypes=" + adTypes + ", conditions=" + conditions + ", strategy=" + strategy + '}';
    }
}
