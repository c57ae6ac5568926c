/*
 * Holds a Gson-mapped ad strategy configuration and turns it into a polling plan. The timeouts and
 * polling counts are lists matched by position to preferredAggregator. getPollingStrategy walks
 * these lists together and keeps only names that AdStrategyEngine accepts after normalizing. It
 * then clamps or defaults each value and fills in max, topon and admob when they are absent.
 * Several getters repair bad values on read, while toString prints the raw fields.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StrategyContent {

    /**
     * Used whenever a timeout is missing or not positive, a polling count is missing for a known
     * aggregator, or the interval is zero or negative.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 60;
    private static final int DEFAULT_POLLING_COUNT = 3;
    private static final int DEFAULT_POLLING_INTERVAL_SECONDS = 5;

    @SerializedName("timeouts")
    private List<Integer> timeouts;

    @SerializedName("polling_counts")
    private List<Integer> pollingCounts;

    @SerializedName("ad_channels_level")
    private List<Integer> adChannelsLevel;

    @SerializedName("polling_interval")
    private int pollingInterval = DEFAULT_POLLING_INTERVAL_SECONDS;
    // 受支持的 preferredAggregator 依次与 timeouts / pollingCounts 列表按下标对应。
    @SerializedName("preferred_aggregator")
    private List<String> preferredAggregator;

    // "最后一次填充广告优先"开关，默认开启
    @SerializedName("prefer_last_show_first")
    private Boolean preferLastShowFirst = true;

    @SerializedName("placement_mapping")
    private Map<String, String> placementMapping;

    public List<String> getPreferredAggregator() {
        return preferredAggregator;
    }

    public void setPreferredAggregator(List<String> preferredAggregator) {
        this.preferredAggregator = preferredAggregator;
    }

    /**
     * Returns a new list in which null entries become 0 and negatives are raised to 0, e.g. [2,
     * null, -1] gives [2, 0, 0]; a null field still returns null.
     */
    public List<Integer> getAdChannelsLevel() {
        return getSafeNumberList(adChannelsLevel);
    }

    public void setAdChannelsLevel(List<Integer> adChannelsLevel) {
        this.adChannelsLevel = adChannelsLevel;
    }

    public List<Integer> getTimeouts() {
        return timeouts;
    }

    public void setTimeouts(List<Integer> timeouts) {
        this.timeouts = timeouts;
    }

    public List<Integer> getPollingCounts() {
        return pollingCounts;
    }

    public void setPollingCounts(List<Integer> pollingCounts) {
        this.pollingCounts = pollingCounts;
    }

    /**
     * Falls back to 5 for 0 or a negative value, so a configured -3 is read as 5 while toString
     * still shows -3.
     */
    public int getPollingInterval() {
        int interval = pollingInterval;
        return interval <= 0 ? DEFAULT_POLLING_INTERVAL_SECONDS : interval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public Map<String, String> getPlacementMapping() {
        return placementMapping;
    }

    /**
     * 是否开启"最后一次填充广告优先"。
     *
     * <p>字段为 null 时返回 false。
     */
    public boolean isPreferLastShowFirst() {
        return preferLastShowFirst != null && preferLastShowFirst.booleanValue();
    }


    public Boolean getPreferLastShowFirst() {
        return preferLastShowFirst;
    }

    public void setPreferLastShowFirst(Boolean preferLastShowFirst) {
        this.preferLastShowFirst = preferLastShowFirst;
    }

    @Override
    public String toString() {
        return "StrategyContent{" +
                "preferredAggregator=" + preferredAggregator +
                ", adChannelsLevel=" + adChannelsLevel +
                ", pollingCounts=" + pollingCounts +
                ", timeouts=" + timeouts +
                ", pollingInterval=" + pollingInterval +
                ", preferLastShowFirst=" + preferLastShowFirst +
                ", placementMapping=" + placementMapping +
                "}";
    }

    /**
     * Builds a map with keys polling_counts and timeouts, each mapping an aggregator name to an
     * int, plus polling_interval. Null lists count as empty, so an empty strategy still yields
     * max, topon and admob at 3 polls and timeout 60, with interval 5.
     */
    public Map<String, Object> getPollingStrategy() {
        Map<String, Object> pollingStrategy = new HashMap<>();
        Map<String, Integer> pollingCounts = new HashMap<>();
        Map<String, Integer> timeouts = new HashMap<>();

        List<String> preferredAggregator = getPreferredAggregator();
        List<Integer> pollingCountList = getPollingCounts();
        List<Integer> timeoutList = getTimeouts();
        if (preferredAggregator == null) {
            preferredAggregator = Collections.emptyList();
        }
        if (pollingCountList == null) {
            pollingCountList = Collections.emptyList();
        }
        if (timeoutList == null) {
            timeoutList = Collections.emptyList();
        }

        List<String> normalizedOrder = new ArrayList<>();
        // Advances only for accepted aggregators. For example, with preferredAggregator ["x",
        // "max"] where "x" is rejected, max takes pollingCounts[0] and timeouts[0], not index 1.
        int pollingCountIndex = 0;
        for (int i = 0; i < preferredAggregator.size(); i++) {
            String normalized = AdStrategyEngine.normalizeAggregator(preferredAggregator.get(i));
            if (!AdStrategyEngine.isSupportedAggregator(normalized)) {
                continue;
            }
            normalizedOrder.add(normalized);
            // An index past the end of either list gives null, which the safe helpers turn into
            // that aggregator's default.
            Integer configuredCount = pollingCountIndex < pollingCountList.size()
                    ? pollingCountList.get(pollingCountIndex)
                    : null;
            Integer configuredTimeout = pollingCountIndex < timeoutList.size()
                    ? timeoutList.get(pollingCountIndex)
                    : null;
            // A name repeated in preferredAggregator is stored again, so the values at its later
            // position win.
            pollingCounts.put(normalized, getSafePollingCount(normalized, configuredCount));
            timeouts.put(normalized, getSafeTimeout(normalized, configuredTimeout));
            pollingCountIndex++;
        }

        // Runs after the loop, so configured entries are never overwritten; only defaults for
        // absent names are added.
        addMissingAggregators(pollingCounts, timeouts, normalizedOrder);

        pollingStrategy.put("polling_counts", pollingCounts);
        pollingStrategy.put("timeouts", timeouts);
        pollingStrategy.put("polling_interval", getPollingInterval());
        return pollingStrategy;
    }

    private void addMissingAggregators(Map<String, Integer> pollingCounts,
                                       Map<String, Integer> timeouts,
                                       List<String> normalizedOrder) {
        String[] defaultAggregators = new String[]{
                "max",
                "topon",
                "admob"
        };
        for (String aggregator : defaultAggregators) {
            // Matching is by exact string, so only aggregators whose normalized name is exactly
            // one of these lowercase values count as present.
            boolean existsInPreferredOrder = normalizedOrder.contains(aggregator) || pollingCounts.containsKey(aggregator);
            if (!existsInPreferredOrder) {
                pollingCounts.put(aggregator, getDefaultPollingCount(aggregator));
                timeouts.put(aggregator, getDefaultTimeout(aggregator));
            }
        }
    }

    private int getDefaultPollingCount(String aggregator) {
        // Lowercases with Locale.ROOT so the match does not depend on the device locale; any name
        // other than the three listed gets 0 polls.
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "topon":
            case "max":
            case "admob":
                return DEFAULT_POLLING_COUNT;
            default:
                return 0;
        }
    }

    private int getSafePollingCount(String aggregator, Integer configuredCount) {
        // A missing count takes the default, while a configured value is only clamped at 0, so -2
        // becomes 0 and an explicit 0 stays 0.
        return configuredCount == null ? getDefaultPollingCount(aggregator) : getSafeNumber(configuredCount);
    }

    private int getDefaultTimeout(String aggregator) {
        switch (aggregator.toLowerCase(Locale.ROOT)) {
            case "topon":
            case "max":
            case "admob":
                return DEFAULT_TIMEOUT_SECONDS;
            default:
                return DEFAULT_TIMEOUT_SECONDS;
        }
    }

    private int getSafeTimeout(String aggregator, Integer configuredTimeout) {
        // Unlike polling counts, 0 or a negative timeout is not kept: both -5 and 0 become 60.
        if (configuredTimeout != null && configuredTimeout > 0) {
            return configuredTimeout;
        }
        return getDefaultTimeout(aggregator);
    }

    /**
     * Copies the list rather than returning it, so callers of getAdChannelsLevel cannot change the
     * stored field through the result.
     */
    private List<Integer> getSafeNumberList(List<Integer> list) {
        if (list == null) {
            return null;
        }
        List<Integer> safeList = new ArrayList<>(list.size());
        for (Integer value : list) {
            safeList.add(value == null ? 0 : getSafeNumber(value));
        }
        return safeList;
    }

    private int getSafeNumber(int value) {
        return Math.max(0, value);
    }


}
