/*
 * Tracks, per placement key, the latest resolved placement and the outcome of the request made
 * with it, in a concurrent map. recordRequest stores a PENDING snapshot and recordResult later
 * swaps in the outcome. Keys are trimmed and lower-cased first, so " Reward" and "reward" share
 * one entry.
 */
package com.qq.ads.floor;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AggregationFloorPollingState {
    private final Map<String, Snapshot> snapshots = new ConcurrentHashMap<>();

    public void recordRequest(String placement, AggregationFloorMappingParser.ResolvedPlacement resolved) {
        String normalizedPlacement = normalize(placement);
        if (normalizedPlacement.isEmpty() || resolved == null) {
            return;
        }
        // Each new request overwrites the previous snapshot for the key, and an ecpm of -1 marks
        // that no result has arrived yet.
        snapshots.put(normalizedPlacement, new Snapshot(resolved, RequestResult.PENDING, -1d));
    }

    public void recordResult(String placement, RequestResult result, double ecpm) {
        String normalizedPlacement = normalize(placement);
        // Snapshot keeps Object's equals, so the replace below matches this exact instance and
        // fails if recordRequest stored a newer one in between.
        Snapshot current = snapshots.get(normalizedPlacement);
        // A null result, or a placement with no recorded request, is dropped without any change.
        if (current == null || result == null) {
            return;
        }
        // Applied only while the request it answers is still the latest one.
        snapshots.replace(normalizedPlacement, current, new Snapshot(current.placement, result, ecpm));
    }

    public Snapshot getSnapshot(String placement) {
        return snapshots.get(normalize(placement));
    }

    public void clear(String placement) {
        snapshots.remove(normalize(placement));
    }

    public void clear() {
        snapshots.clear();
    }

    private static String normalize(String placement) {
        // A null placement becomes the empty key, which recordRequest rejects.
        return placement == null ? "" : placement.trim().toLowerCase(Locale.ROOT);
    }

    public static final class Snapshot {
        public final AggregationFloorMappingParser.ResolvedPlacement placement;
        public final RequestResult result;
        public final double ecpm;

        private Snapshot(AggregationFloorMappingParser.ResolvedPlacement placement, RequestResult result, double ecpm) {
            this.placement = placement;
            this.result = result;
            this.ecpm = ecpm;
        }
    }

    public enum RequestResult {
        PENDING,
        SUCCESS,
        FAILED,
        TIMEOUT
    }
}
