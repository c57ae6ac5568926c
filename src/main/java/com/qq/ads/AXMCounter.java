/*
 * Tracks, per ad type and placement, how many loads succeeded without a show and the last eCPM, in
 * a static concurrent map. A load that is recorded without a show stores the entry, and a show or
 * a failed load deletes it. Readers either peek, getting a default State when the key is absent,
 * or take and remove the entry, getting null when it is absent.
 */
package com.qq.ads;

import com.qq.tools.Util_Loggers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AXMCounter {
    
    /**
     * Mutable holder. An instance from the map is changed in place by later records for the same
     * key.
     */
    public static class State {
        public int noShowCount;
        public double lastEcpm;
        
        public State(int noShowCount, double lastEcpm) {
            this.noShowCount = noShowCount;
            this.lastEcpm = lastEcpm;
        }
    }

    private static final Map<String, State> STATE_MAP = new ConcurrentHashMap<>();

    private static String key(String adType, String placementId) {
        return adType + "_" + placementId;
    }

    /**
     * noShowCount is stored as given, not incremented, so the caller must pass the running total.
     */
    public static void recordLoadSuccessButNoShow(String adType, String placementId, double ecpm,int noShowCount) {
        String key = key(adType, placementId);
        State st = STATE_MAP.get(key);
        if (st == null) {
            // The (0, ecpm) values only seed a new entry; the two assignments below overwrite them
            // at once.
            st = new State(0, ecpm);
            Util_Loggers.LogE("AXMCounter: recordLoadSuccessButNoShow - NEW entry - adType:" + adType + ", placementId:" + placementId + ", ecpm:" + ecpm + ", noShowCount:" + noShowCount);
        }
        st.noShowCount = noShowCount;
        st.lastEcpm = ecpm;
        Util_Loggers.LogE("recordLoadSuccessButNoShow: adType:" + adType + "placementId:" + placementId + key + " " + st.noShowCount + " " + st.lastEcpm);
        // For an existing key this puts back the same object that was just changed in place.
        STATE_MAP.put(key, st);
        Util_Loggers.LogE("AXMCounter: recordLoadSuccessButNoShow - FINAL - adType:" + adType + ", placementId:" + placementId + ", lastEcpm:" + st.lastEcpm + ", noShowCount:" + st.noShowCount);
    }

    public static void recordShow(String adType, String placementId) {
        STATE_MAP.remove(key(adType, placementId));
    }

    public static void recordFailLoad(String adType, String placementId) {
        STATE_MAP.remove(key(adType, placementId));
    }

    /**
     * Get the current state and remove it from the map
     */
    public static State getAndClearState(String adType, String placementId) {
        String key = key(adType, placementId);
        State st = STATE_MAP.get(key);
        if (st != null) {
            // Returns null when nothing is recorded, unlike peekState.
            STATE_MAP.remove(key);
        }
        return st;
    }

    /**
     * Get the current state without clearing it
     */
    public static State peekState(String adType, String placementId) {
        String key = key(adType, placementId);
        State st = STATE_MAP.get(key);
        if (st == null) {
            Util_Loggers.LogE("AXMCounter: peekState not found - adType:" + adType + ", placementId:" + placementId);
            // The default (0, -1) is a new object and is never stored, so changing it does not
            // touch the map.
            return new State(0, -1);
        } else {
            st = STATE_MAP.get(key(adType, placementId));
            Util_Loggers.LogE("AXMCounter: peekState found - adType:" + adType + ", placementId:" + placementId + ", noShowCount:" + st.noShowCount + ", lastEcpm:" + st.lastEcpm);
        }
        return st;
    }
}
