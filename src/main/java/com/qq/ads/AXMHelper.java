/*
 * Reads the "axm_strategy" object from a root config and turns a no-show count and a cached eCPM
 * into a raised bid. When the count exceeds the configured threshold, the bid is maxEcpm × (1 +
 * percent/100); otherwise it is -1, meaning no bid. getBidWithAggregation looks for settings under
 * aggregation.<channel>.<adType> first, then under the top-level <adType> section.
 */
package com.qq.ads;

import com.qq.tools.Util_Loggers;

import org.json.JSONObject;

public class AXMHelper {
    /**
     * Null when the root is null or has no "axm_strategy" object; both bid methods then return -1.
     */
    private JSONObject config;

    public AXMHelper(JSONObject root) {
        if (root != null) {
            this.config = root.optJSONObject("axm_strategy");
        }
    }
    public double getBid(String adType, int noShowCount, double maxEcpm) {
        if (config == null) return -1;

        // A missing "enabled" key counts as enabled; only an explicit false turns bidding off.
        boolean enabled = config.optBoolean("enabled", true);
        if (!enabled) return -1;

        JSONObject aggregation = config.optJSONObject("aggregation");
        JSONObject section = config.optJSONObject(adType);
        if (section == null) return -1;

        // The defaults are a threshold of 2 and a 20% increase when the section leaves these keys
        // out.
        int threshold = section.optInt("no_show_threshold", 2);
        int percent = section.optInt("ecpm_increase_percent", 20);

        // The comparison is strict: with threshold 2, a count of 3 bids and a count of 2 does not.
        // With maxEcpm 5.0 and 20%, the bid is 5.0 × 1.2 = 6.0.
        if (noShowCount > threshold) {
            return maxEcpm * (1 + percent / 100.0);
        }
        return -1;
    }
    
    public double getBidWithAggregation(String adType, String channel, int noShowCount, double maxEcpm) {
        if (config == null) {
            return -1;
        }

        boolean enabled = config.optBoolean("enabled", true);
        if (!enabled) {
            return -1;
        }

        JSONObject aggregation = config.optJSONObject("aggregation");
        if (aggregation != null) {
            JSONObject channelConfig = aggregation.optJSONObject(channel);
            if (channelConfig != null) {
                JSONObject adTypeConfig = channelConfig.optJSONObject(adType);
                if (adTypeConfig != null) {
                    int threshold = adTypeConfig.optInt("no_show_threshold", 2);
                    int percent = adTypeConfig.optInt("ecpm_increase_percent", 20);

                    // If the channel section exists but its threshold is not exceeded, control
                    // falls through to the general section, which may have a lower threshold and
                    // still bid.
                    if (noShowCount > threshold) {
                        double result = maxEcpm * (1 + percent / 100.0);
                        Util_Loggers.LogE("Using aggregation-specific config for " + channel + 
                            " - eCPM: " + maxEcpm + ", increase: " + percent + "%, result: " + result);
                        return result;
                    }
                }
            }
        }
        
        // Reached when there is no channel-specific entry or when it did not bid.
        JSONObject section = config.optJSONObject(adType);
        if (section != null) {
            int threshold = section.optInt("no_show_threshold", 2);
            int percent = section.optInt("ecpm_increase_percent", 20);

            if (noShowCount > threshold) {
                double result = maxEcpm * (1 + percent / 100.0);
                Util_Loggers.LogE("Using general config for " + adType + 
                    " - eCPM: " + maxEcpm + ", increase: " + percent + "%, result: " + result);
                return result;
            }
        }
        
        return -1;
    }

    /**
     * Returns the held JSONObject itself, so edits through it change what later bids read.
     */
    public JSONObject getRawConfig() {
        return config;
    }
}
