/*
 * Holds the remote config and a lazily built AXMHelper, and works out a raised bid for a MAX or
 * TopOn channel. A bid request passes a gate, reads no-show state from AXMCounter, takes the
 * cached eCPM from AXMAdPoolRegistry (MAX) or from the TopOn reward or interstitial class, and
 * hands both to the helper. Both advance checks return false unconditionally, so
 * getBidIfEligibleAndClear returns -1 at the gate as the code stands.
 */
package com.qq.ads;

import com.qq.ads.floor.AggregationFloorLogger;
import com.qq.ads.interstitialad.TInterImpl;
import com.qq.ads.rewardad.TRewardImpl;
import com.qq.tools.Util_Loggers;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AXMManager {

    private static final String TAG = "AXMManager";
    private static final String CHANNEL_MAX = "CHANNEL_MAX";
    private static final String CHANNEL_TOPON = "CHANNEL_TOPON";
    /**
     * Built once, from whatever remoteConfig holds at the first getHelper call; a later
     * setRemoteConfig does not rebuild it.
     */
    private static volatile AXMHelper helper;
    private static JSONObject remoteConfig;
    private static final AtomicBoolean PRELOAD_PROBE_ADVANCE_DISABLED_LOGGED = new AtomicBoolean(false);
    private static final AtomicBoolean PRELOAD_ADMOB_ADVANCE_DISABLED_LOGGED = new AtomicBoolean(false);

    private AXMManager() {
    }
    /**
     * Only replaces the JSON; any helper already built keeps reading the old "axm_strategy".
     */
    public static void setRemoteConfig(JSONObject config) {
        remoteConfig = config;
        AggregationFloorLogger.log("config", "source=AXM, remoteConfig=" + remoteConfig);
    }

    /**
     * Get placement configuration for specific placement ID
     * @param placementId The ad placement ID
     * @return JSONObject of placement config, or null if not found
     */
    public static JSONObject getPlacementConfig(String placementId) {
        // Looks up remoteConfig.AXM.<placementId> and returns null if any level is missing.
        if (remoteConfig == null) return null;
        JSONObject axmConfig = remoteConfig.optJSONObject("AXM");
        if (axmConfig == null) return null;
        return axmConfig.optJSONObject(placementId);
    }

    public static AXMHelper getHelper() {
        if (helper == null) {
            helper = new AXMHelper(remoteConfig);
        }
        return helper;
    }
    
    public static JSONObject getRemoteConfig() {
        return remoteConfig;
    }
    /**
     * State is read with peekState, which leaves the counter entry in place.
     */
    public static double getBidIfEligibleAndClear(String adType, String placementID,String channel) {
        AggregationFloorLogger.log("bid", "action=getBid, adType=" + adType
                + ", placementId=" + placementID + ", channel=" + channel);
        // The channel is passed where a placement id is expected, but isProbeAdvanceEnabled
        // ignores its argument.
        if (!isProbeAdvanceEnabled(channel)) {
            AggregationFloorLogger.log("gate", "probeAdvance=false, channel="
                    + channel + ", action=skipBid");
            return -1;
        }

        // Use peekState to check and retrieve state without clearing
        AXMCounter.State state = AXMCounter.peekState(adType, placementID);
        AggregationFloorLogger.log("state",
                "action=readState, noShowCount="
                        + (state != null ? state.noShowCount : "null")
                        + ", lastEcpm=" + (state != null ? state.lastEcpm : "null"));

        double channelMaxEcpm = -1;
        boolean hasCachedAd = false;
        
        switch (channel) {
            case CHANNEL_MAX:
                // The registry key is channel then adType, for example "CHANNEL_MAX_reward".
                // Updates must pass the two strings in the same order for this lookup to find
                // them.
                channelMaxEcpm = AXMAdPoolRegistry.getChannelEcpm(channel, adType);
                AggregationFloorLogger.log("compare", "channel=max, cachedEcpm=" + channelMaxEcpm);
                
                // The registry returns -1 when nothing is cached, so 0.0 still counts as a cached
                // ad.
                hasCachedAd = channelMaxEcpm >= 0;
                break;
            case CHANNEL_TOPON:
                // Get the cached eCPM for reward or inter
                if (adType.equals("reward")) {
                    channelMaxEcpm = TRewardImpl.getToponECPM();
                } else if (adType.equals("inter")) {
                    channelMaxEcpm = TInterImpl.getToponECPM();
                }
                AggregationFloorLogger.log("compare", "channel=topon, cachedEcpm=" + channelMaxEcpm);
                
                hasCachedAd = channelMaxEcpm >= 0;
                break;
            default:
                AggregationFloorLogger.log("bid", "invalidChannel=" + channel + ", result=-1");
                return -1;
        }
        
        AggregationFloorLogger.log("compare",
                "channel=" + channel + ", hasCached=" + hasCachedAd
                        + ", channelEcpm=" + channelMaxEcpm);
        
        if (!hasCachedAd) {
            AggregationFloorLogger.log("compare",
                    "channel=" + channel + ", result=-1, reason=no_cached_ad");
            return -1;
        }

        AXMHelper helper = getHelper();
        // Turns "CHANNEL_TOPON" into "topon", the form used as a key under "aggregation".
        String aggregationChannel = extractAggregationName(channel);
        
        AggregationFloorLogger.log("compare",
                "action=calculateBid, adType=" + adType
                        + ", channel=" + aggregationChannel
                        + ", noShowCount=" + (state != null ? state.noShowCount : 0)
                        + ", channelEcpm=" + channelMaxEcpm);
        // peekState returns (0, -1) for an absent key, so a missing entry gives count 0, which
        // only exceeds a negative threshold.
        double bid = helper.getBidWithAggregation(adType, aggregationChannel, state != null ? state.noShowCount : 0, channelMaxEcpm);
        AggregationFloorLogger.log("compare",
                "action=calculateBid, adType=" + adType
                        + ", channel=" + aggregationChannel + ", bid=" + bid);
        
        return bid;
    }

    /**
     * Returns false for every argument and logs that fact once per process.
     */
    public static boolean isProbeAdvanceEnabled(String placementId) {
        logAdvanceDisabledOnce("isProbeAdvanceEnabled", PRELOAD_PROBE_ADVANCE_DISABLED_LOGGED);
        return false;
    }

    public static boolean isAdmobAdvanceEnabled() {
        logAdvanceDisabledOnce("isAdmobAdvanceEnabled", PRELOAD_ADMOB_ADVANCE_DISABLED_LOGGED);
        return false;
    }

    private static void logAdvanceDisabledOnce(String method, AtomicBoolean flag) {
        // compareAndSet lets only the first caller per flag log, even across threads.
        if (flag.compareAndSet(false, true)) {
            Util_Loggers.LogE("admobpro", preloadAdvanceDisabledLog(method));
        }
    }

    static String preloadAdvanceDisabledLog(String method) {
        return "preload groups=A/B: AXMManager." + method
                + "=false; three-aggregation advanced AB is ignored and advanced requests are disabled";
    }

    /**
     * Extract aggregation name from channel string
     * Examples:
     * - "CHANNEL_MAX" -> "max"
     * - "CHANNEL_TOPON" -> "topon"
     * - "CHANNEL_ADMOB" -> "admob"
     * - "max" -> "max" (already extracted)
     */
    private static String extractAggregationName(String channelString) {
        if (channelString == null) {
            return "";
        }
        
        // If it starts with "CHANNEL_", extract the part after it
        if (channelString.startsWith("CHANNEL_")) {
            // 8 is the length of "CHANNEL_", so "CHANNEL_MAX" becomes "max".
            return channelString.substring(8).toLowerCase();
        }
        
        // Otherwise, return as-is (already extracted)
        return channelString.toLowerCase();
    }
}
