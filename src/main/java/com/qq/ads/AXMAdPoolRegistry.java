/*
 * Keeps, for each key built from two strings, a set of eCPM values sorted highest first, in a
 * static concurrent map shared by all callers. updateChannelEcpm adds values, getChannelEcpm reads
 * the highest, and clearChannel removes a consumed value. A key that has never been updated reads
 * as -1, and an updated key reads as at least 0.0.
 */
package com.qq.ads;

import com.qq.tools.Util_Loggers;

import java.util.Collections;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public final class AXMAdPoolRegistry {

    private static final Map<String, NavigableSet<Double>> CHANNEL_MAX_ECPM = new ConcurrentHashMap<>();

    private AXMAdPoolRegistry() {
    }

    public static void updateChannelEcpm(String adType, String placementId, double ecpm) {
        // Negative values are dropped, so a pool never holds one, and -1 stays free to mean
        // "nothing cached".
        if (ecpm < 0) return;
        String key = buildKey(adType, placementId);
        // Reverse order makes first() return the highest eCPM. The set keeps a repeated eCPM
        // only once.
        NavigableSet<Double> pool = CHANNEL_MAX_ECPM.computeIfAbsent(key,
                k -> new ConcurrentSkipListSet<>(Collections.reverseOrder()));
        pool.add(ecpm);
        // A 0.0 floor goes in with every update. After updating with 1.5, the pool is [1.5, 0.0]
        // and first() is 1.5. Once 1.5 is cleared, the key reads 0.0 rather than -1.
        pool.add(0.0);
        Util_Loggers.LogE("AXM: updateMaxWaterfallput key" + key + " add ecpm=" + ecpm + ", pool=" + pool);
    }

    public static double getChannelEcpm(String adType, String placementId) {
        String key = buildKey(adType, placementId);
        NavigableSet<Double> pool = CHANNEL_MAX_ECPM.get(key);
        if (pool == null || pool.isEmpty()) {
            Util_Loggers.LogE("AXM: No cached ads found,pool.isEmpty() returning -1" + key);
            // -1 means no pool exists for this key. Callers treat any value >= 0 as a cached ad.
            return -1;
        }
        Util_Loggers.LogE("AXM: getMaxEcpm" + key + pool.first());
        return pool.first();
    }

    public static void clearChannel(String adType, String placementId, double usedEcpm) {
        String key = buildKey(adType, placementId);
        NavigableSet<Double> pool = CHANNEL_MAX_ECPM.get(key);
        if (pool == null) return;
        // Removing a value that is not in the set does nothing.
        pool.remove(usedEcpm);
        if (pool.isEmpty()) {
            // Putting the 0.0 floor back keeps a cleared key reading 0.0 rather than -1.
            pool.add(0.0);
        }
        Util_Loggers.LogE("AXM: consumeMaxEcpm used=" + usedEcpm + ", remain=" + pool);
    }

    private static String buildKey(String adType, String placementId) {
        return adType + "_" + placementId;
    }
}
