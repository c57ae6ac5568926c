/*
 * Answers ad-loading questions about request order, channel levels, polling settings and placement
 * IDs. Each method looks up the first matching strategy in one static config shared by all
 * instances. Where nothing matches, it falls back to built-in defaults. Every query re-runs the
 * full match, so a setConfig call takes effect on the next query. Aggregator codes are trimmed,
 * lowercased and filtered to "max", "topon" and "admob".
 */
package com.qq.tools.strategy;

import com.qq.tools.Util_Loggers;
import com.qq.tools.strategy.StrategyConditions.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdStrategyEngine {
    /**
     * This is static and shared across all engine instances. It starts as an empty config that
     * matches nothing until setConfig replaces it.
     */
    private static AdStrategyConfig config = new AdStrategyConfig();
    private static final List<String> SUPPORTED_AGGREGATORS =
            Arrays.asList("max", "topon", "admob");

    public static AdStrategyConfig getConfig() {
        return config;
    }

    public static void setConfig(AdStrategyConfig config) {
        AdStrategyEngine.config = config;
    }

    /**
     * Null becomes "" so callers can compare without null checks; for example " MAX " becomes
     * "max".
     */
    static String normalizeAggregator(String applovinSDK) {
        if (applovinSDK == null) {
            return "";
        }
        return applovinSDK.trim().toLowerCase(Locale.ROOT);
    }

    static boolean isSupportedAggregator(String aggregator) {
        return SUPPORTED_AGGREGATORS.contains(normalizeAggregator(aggregator));
    }

    public StrategyContent matchStrategy(String adType, DeviceInfo deviceInfo) {
        AdTypeStrategy matched = config.findMatchingStrategy(adType, deviceInfo);
        return matched == null ? null : matched.getStrategy();
    }

    private final Map<String, String> aggregatorMap = new HashMap<>();

    // 安全化设备信息打印
    public static String safeDev(DeviceInfo d) {
        if (d == null) return "null";
        return "{memGB=" + d.memoryGB + ", region=" + d.region + ", channel=" + d.channel + ", app=" + d.appVersion + ", sdk=" + d.sdkVersion + "}";
    }

    public List<String> getRequestOrder(String adType, DeviceInfo deviceInfo) {
        // Configured codes are normalized, and blank or unsupported ones are dropped, keeping
        // order and duplicates: ["AdMob", "foo", " max"] yields ["admob", "max"]. A configured but
        // empty list yields an empty order, not the default. Without a strategy or list, a
        // modifiable copy of the default is returned.
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        if (strategy == null || strategy.getPreferredAggregator() == null) {
            return new ArrayList<>(defaultOrder); // 使用默认顺序
        } else {
            List<String> original = strategy.getPreferredAggregator();
            List<String> mapped = new ArrayList<>();
            for (String code : original) {
                String key = normalizeAggregator(code);
                if (!key.isEmpty() && isSupportedAggregator(key)) {
                    mapped.add(key);
                }
            }
            return mapped;
        }
    }

    /**
     * The default order is a fixed-size Arrays.asList list, which is why callers get a copy of it.
     */
    private final List<String> defaultOrder = java.util.Arrays.asList("max", "topon", "admob");

    public List<Integer> getAdChannelLevel(String adType, DeviceInfo deviceInfo) {
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        if (strategy == null || strategy.getAdChannelsLevel() == null || strategy.getAdChannelsLevel().isEmpty()) {
            // An empty configured list also falls back to [1, 2, 3].
            return new ArrayList<>(defaultChannel); // 默认全渠道 [1,2,3]
        } else {
            // Returns the strategy's own list rather than a copy, unlike getAllowedChannelLevels.
            return strategy.getAdChannelsLevel();
        }
    }

    public List<Integer> getAllowedChannelLevels(String adType, DeviceInfo deviceInfo) {
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        if (strategy == null || strategy.getAdChannelsLevel() == null || strategy.getAdChannelsLevel().isEmpty()) {
            return new ArrayList<>(defaultChannel);
        }
        return new ArrayList<>(strategy.getAdChannelsLevel());
    }

    private final List<Integer> defaultChannel = java.util.Arrays.asList(1, 2, 3);

    public boolean isMatch(String adType, DeviceInfo deviceInfo) {
        AdTypeStrategy matched = config.findMatchingStrategy(adType, deviceInfo);
        // This is true in exactly the case where getRequestOrder and getMatchLabel use the
        // strategy instead of their defaults.
        return matched != null && matched.getStrategy() != null && matched.getStrategy().getPreferredAggregator() != null;
    }

    public String getMatchLabel(String adType, DeviceInfo deviceInfo) {
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        if (strategy == null || strategy.getPreferredAggregator() == null) return "all";
        // "all" marks the default order. Otherwise the configured codes are joined as written,
        // without normalizing, so ["MAX","admob"] gives "MAX,admob".
        return String.join(",", strategy.getPreferredAggregator());
    }

    /**
     * 获取轮询策略
     *
     * @param adType     广告类型
     * @param deviceInfo 设备信息
     * @return 轮询策略配置
     */
    public Map<String, Object> getPollingStrategy(String adType, DeviceInfo deviceInfo) {
        AdTypeStrategy matched = config.findMatchingStrategy(adType, deviceInfo);
        // With no match, a new default map is returned; a matched strategy supplies its own
        // polling map.
        if (matched == null || matched.getStrategy() == null) {
            // 返回默认策略
            return getDefaultPollingStrategy();
        }
        return matched.getStrategy().getPollingStrategy();
    }

    public boolean isPreferLastShowFirst(String adType, DeviceInfo deviceInfo) {
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        // This is false when no strategy matches.
        return strategy != null && strategy.isPreferLastShowFirst();
    }

    /**
     * 获取默认轮询策略
     */
    private Map<String, Object> getDefaultPollingStrategy() {
        // A new map is built on each call, so callers may modify it. Each aggregator gets a count
        // of 3 under "polling_counts" and 60 under "timeouts", and "polling_interval" is 5.
        Map<String, Object> defaultPolling = new HashMap<>();

        // 默认轮询次数配置
        Map<String, Integer> defaultPollingCounts = new HashMap<>();
        defaultPollingCounts.put("max", 3);
        defaultPollingCounts.put("topon", 3);
        defaultPollingCounts.put("admob", 3);
        defaultPolling.put("polling_counts", defaultPollingCounts);

        // 默认超时时间配置
        Map<String, Integer> defaultTimeouts = new HashMap<>();
        defaultTimeouts.put("max", 60);
        defaultTimeouts.put("topon", 60);
        defaultTimeouts.put("admob", 60);
        defaultPolling.put("timeouts", defaultTimeouts);

        // 默认轮询间隔
        defaultPolling.put("polling_interval", 5);

        return defaultPolling;
    }


    /**
     * 获取策略指定的代码位ID（用于广告加载）
     * 当策略中配置了 placement_mapping 且匹配聚合器时，返回对应的代码位；否则返回 null
     */
    public String getPlacementId(String adType, String aggregator, DeviceInfo deviceInfo) {
        StrategyContent strategy = matchStrategy(adType, deviceInfo);
        if (strategy == null) {
            Util_Loggers.LogE("placementStrategy 未命中策略, 使用默认代码位");
            return null;
        }
        Map<String, String> mapping = strategy.getPlacementMapping();
        if (mapping == null || mapping.isEmpty()) {
            Util_Loggers.LogE("placementStrategy mapping为空, 使用默认代码位");
            return null;
        }
        // The aggregator is lowercased but the mapping keys are not, so keys must be written in
        // lowercase: "AdMob" looks up "admob". A null return tells the caller to use its default
        // placement.
        String key = aggregator.toLowerCase(Locale.ROOT);
        String newPlacement = mapping.get(key);
        if (newPlacement == null || newPlacement.isEmpty()) {
            Util_Loggers.LogE("placementStrategy 未配置聚合代码位=" + aggregator + " 使用默认代码位");
            return null;
        }
        Util_Loggers.LogE("placementStrategy 使用策略代码位 aggregator=" + aggregator + " placement=" + newPlacement);
        return newPlacement;
    }
}
