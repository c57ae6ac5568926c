/*
 * Static store of placement IDs by channel and ad type, keyed as lower-cased "channel:type".
 * capture rebuilds the SDK-config reward and interstitial IDs for topon, max and admob, then
 * publishes them as one unmodifiable map. It also clears the overrides stored by
 * recordPlacementMapping, so mappings must be recorded again after each capture. Both getters
 * return "" for a missing entry.
 */
package com.qq.ads.floor;

import com.qq.tools.obtainconfig.configBean.AdsList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkConfigPlacementSnapshot {
    /**
     * Swapping the whole volatile reference lets readers see either the old map or the new one,
     * never a half-built map.
     */
    private static volatile Map<String, String> placementIds = Collections.emptyMap();
    private static final Map<String, String> placementMappingIds = new ConcurrentHashMap<>();

    private SdkConfigPlacementSnapshot() {
    }

    public static void capture(AdsList topon, AdsList max, AdsList admob) {
        Map<String, String> next = new HashMap<>();
        put(next, "topon", topon);
        put(next, "max", max);
        put(next, "admob", admob);
        placementIds = Collections.unmodifiableMap(next);
        placementMappingIds.clear();
    }

    public static String getPlacementId(String channel, String adsType) {
        String value = placementIds.get(key(channel, adsType));
        return value == null ? "" : value;
    }

    public static void recordPlacementMapping(String channel, String adsType, String placementId) {
        String key = key(channel, adsType);
        String trimmed = safeTrim(placementId);
        if (trimmed.isEmpty()) {
            // A blank ID removes the mapping, so getPlacementMappingId returns "" as if it had
            // never been set.
            placementMappingIds.remove(key);
        } else {
            placementMappingIds.put(key, trimmed);
        }
    }

    public static String getPlacementMappingId(String channel, String adsType) {
        String value = placementMappingIds.get(key(channel, adsType));
        return value == null ? "" : value;
    }

    private static void put(Map<String, String> target, String channel, AdsList ads) {
        if (ads == null) {
            return;
        }
        // A null AdsList leaves its channel absent, while blank IDs are stored as "", which reads
        // the same through getPlacementId.
        target.put(key(channel, "reward"), safeTrim(ads.getRewardId()));
        target.put(key(channel, "inter"), safeTrim(ads.getInterId()));
    }

    private static String key(String channel, String adsType) {
        // Example: key(" TopOn ", "Reward") gives "topon:reward".
        return safeTrim(channel).toLowerCase(Locale.ROOT) + ":" + safeTrim(adsType).toLowerCase(Locale.ROOT);
    }

    private static String safeTrim(String value) {
        return value == null ? "" : value.trim();
    }
}
