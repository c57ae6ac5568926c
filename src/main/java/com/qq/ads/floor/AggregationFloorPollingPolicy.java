/*
 * Steers a polling sequence of floor-tier requests: when to stop, when to skip a request, how the
 * counter advances, and which placement comes next after success or failure. Every decision uses
 * the effective tier, which is the selected tier when set and the target tier otherwise. A target
 * of X3 that fell back to the x1 ID is therefore treated as X1.
 */
package com.qq.ads.floor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AggregationFloorPollingPolicy {

    private AggregationFloorPollingPolicy() {
    }

    public static boolean shouldStopPolling(@Nullable AggregationFloorMappingParser.ResolvedPlacement placement) {
        return placement != null
                && effectiveGroup(placement) == AggregationFloorMappingParser.FloorGroup.X1;
    }

    /**
     * True only for an empty X1 placement with source NONE, the shape the parser returns for an X1
     * target without an x1 ID; an X1 placement that has an ID is still requested.
     */
    public static boolean shouldSkipRequest(@Nullable AggregationFloorMappingParser.ResolvedPlacement placement) {
        return shouldStopPolling(placement)
                && placement.placementSource == AggregationFloorMappingParser.PlacementSource.NONE
                && (placement.placementId == null || placement.placementId.trim().isEmpty());
    }

    /**
     * Negative counts are clamped to 0 before adding one, and when polling should stop the count
     * jumps to at least the configured count. For example, current 1 with config 5 gives 2
     * normally and 5 on an X1 placement, while current 6 with config 5 gives 7 either way.
     */
    public static int nextPollingCount(int currentCount,
                                       int configPollingCount,
                                       @Nullable AggregationFloorMappingParser.ResolvedPlacement placement) {
        int safeCurrentCount = Math.max(0, currentCount);
        int next = safeCurrentCount + 1;
        if (!shouldStopPolling(placement)) {
            return next;
        }
        int safeConfigPollingCount = Math.max(0, configPollingCount);
        return Math.max(next, safeConfigPollingCount);
    }

    /**
     * Turns the count into a 1-based request index, e.g. 0 → 1, with negatives clamped to 0 first.
     */
    public static int pollIndexForRequest(int nextPollingCount) {
        return Math.max(0, nextPollingCount) + 1;
    }

    /**
     * No current placement or an X0 target restarts from initialPlacement, and success moves to
     * nextPlacement, or to initial if that is null. Any other result, null included, retries an X2
     * or X3 placement that has an ID. Everything else restarts from initialPlacement.
     */
    public static AggregationFloorMappingParser.ResolvedPlacement selectPlacementForPolling(
            @Nullable AggregationFloorMappingParser.ResolvedPlacement initialPlacement,
            @Nullable AggregationFloorMappingParser.ResolvedPlacement currentPlacement,
            @Nullable AggregationFloorPollingState.RequestResult requestResult,
            @Nullable AggregationFloorMappingParser.ResolvedPlacement nextPlacement) {
        if (currentPlacement == null || currentPlacement.targetGroup == AggregationFloorMappingParser.FloorGroup.X0) {
            return initialPlacement;
        }
        if (requestResult == AggregationFloorPollingState.RequestResult.SUCCESS) {
            return nextPlacement != null ? nextPlacement : initialPlacement;
        }
        return canRetry(currentPlacement) ? retryPlacement(currentPlacement) : initialPlacement;
    }

    /**
     * Steps X3 → X2 → X1 by effective tier; at X1 or X0 it returns the target tier unchanged.
     */
    @Nullable
    public static AggregationFloorMappingParser.FloorGroup nextGroupAfterSuccess(
            @Nullable AggregationFloorMappingParser.ResolvedPlacement currentPlacement) {
        if (currentPlacement == null) {
            return null;
        }
        switch (effectiveGroup(currentPlacement)) {
            case X3:
                return AggregationFloorMappingParser.FloorGroup.X2;
            case X2:
                return AggregationFloorMappingParser.FloorGroup.X1;
            case X1:
                return currentPlacement.targetGroup;
            case X0:
            default:
                return currentPlacement.targetGroup;
        }
    }

    /**
     * Copies every field except fallbackReason, which becomes e.g.
     * "retry_x3_after_failed_request".
     */
    @NonNull
    private static AggregationFloorMappingParser.ResolvedPlacement retryPlacement(
            @NonNull AggregationFloorMappingParser.ResolvedPlacement placement) {
        return new AggregationFloorMappingParser.ResolvedPlacement(
                placement.placementId,
                placement.targetGroup,
                placement.selectedGroup,
                placement.matchedRange,
                placement.placementSource,
                "retry_" + effectiveGroup(placement).name().toLowerCase() + "_after_failed_request");
    }

    private static boolean canRetry(@Nullable AggregationFloorMappingParser.ResolvedPlacement placement) {
        return placement != null
                && placement.placementId != null
                && !placement.placementId.trim().isEmpty()
                && (effectiveGroup(placement) == AggregationFloorMappingParser.FloorGroup.X2
                || effectiveGroup(placement) == AggregationFloorMappingParser.FloorGroup.X3);
    }

    @NonNull
    private static AggregationFloorMappingParser.FloorGroup effectiveGroup(
            @NonNull AggregationFloorMappingParser.ResolvedPlacement placement) {
        return placement.selectedGroup == null ? placement.targetGroup : placement.selectedGroup;
    }
}
