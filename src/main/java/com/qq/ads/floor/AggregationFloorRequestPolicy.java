/*
 * Chooses which placement a floor request should use. When advance loading is off, it builds a
 * baseline X0 placement from the placement-mapping ID, or else from the SDK-config ID. Otherwise
 * it delegates to the parser's probe or regular resolver. isAdvanceDisabled and shouldSkipRequest
 * read the fallback reason that the baseline path writes, so a baseline result with no ID can be
 * recognised and skipped.
 */
package com.qq.ads.floor;

public final class AggregationFloorRequestPolicy {
    /**
     * Every fallback reason built by resolveBaselinePlacement starts with this prefix, which is
     * how isAdvanceDisabled recognises a baseline result.
     */
    private static final String ADVANCE_DISABLED_PREFIX = "probe_advance_disabled_";

    private AggregationFloorRequestPolicy() {
    }

    public static AggregationFloorMappingParser.ResolvedPlacement resolvePlacement(
            boolean advanceLoadEnabled,
            String toponUnitId,
            String maxUnitId,
            String admobUnitId,
            String advanceUnitId,
            boolean probeMode,
            double currentTopEcpm,
            String placementMappingPlacementId,
            String sdkConfigPlacementId,
            String sdkInit) {
        // With advance loading off, the unit IDs, probe mode, current top eCPM and sdkInit are all
        // ignored.
        if (!advanceLoadEnabled) {
            return resolveBaselinePlacement(placementMappingPlacementId, sdkConfigPlacementId);
        }
        if (probeMode) {
            return AggregationFloorMappingParser.resolveProbePlacement(
                    toponUnitId,
                    maxUnitId,
                    admobUnitId,
                    advanceUnitId,
                    placementMappingPlacementId,
                    sdkConfigPlacementId,
                    sdkInit);
        }
        return AggregationFloorMappingParser.resolvePlacement(
                toponUnitId,
                maxUnitId,
                admobUnitId,
                advanceUnitId,
                currentTopEcpm,
                placementMappingPlacementId,
                sdkConfigPlacementId,
                sdkInit);
    }

    public static boolean isAdvanceDisabled(AggregationFloorMappingParser.ResolvedPlacement resolved) {
        // Expects fallbackReason to be non-null on any non-null result.
        return resolved != null && resolved.fallbackReason.startsWith(ADVANCE_DISABLED_PREFIX);
    }

    public static boolean shouldSkipRequest(AggregationFloorMappingParser.ResolvedPlacement resolved) {
        // Example: with both baseline IDs blank, resolveBaselinePlacement returns an empty ID with
        // reason "probe_advance_disabled_missing_baseline_placement", so this returns true.
        return isAdvanceDisabled(resolved) && safeTrim(resolved.placementId).isEmpty();
    }

    private static AggregationFloorMappingParser.ResolvedPlacement resolveBaselinePlacement(
            String placementMappingPlacementId,
            String sdkConfigPlacementId) {
        // The placement mapping takes precedence over SDK config, and whitespace-only IDs count as
        // missing. Example: mapping " " and config "abc" yields "abc" with source SDK_CONFIG.
        String mappingPlacementId = safeTrim(placementMappingPlacementId);
        if (!mappingPlacementId.isEmpty()) {
            return baseline(
                    mappingPlacementId,
                    AggregationFloorMappingParser.PlacementSource.PLACEMENT_MAPPING,
                    "probe_advance_disabled_use_placement_mapping");
        }

        String configPlacementId = safeTrim(sdkConfigPlacementId);
        if (!configPlacementId.isEmpty()) {
            return baseline(
                    configPlacementId,
                    AggregationFloorMappingParser.PlacementSource.SDK_CONFIG,
                    "probe_advance_disabled_use_sdk_config");
        }

        return baseline("", AggregationFloorMappingParser.PlacementSource.NONE,
                "probe_advance_disabled_missing_baseline_placement");
    }

    private static AggregationFloorMappingParser.ResolvedPlacement baseline(
            String placementId,
            AggregationFloorMappingParser.PlacementSource placementSource,
            String fallbackReason) {
        // Every baseline result uses floor group X0, whichever ID was found.
        return new AggregationFloorMappingParser.ResolvedPlacement(
                placementId,
                AggregationFloorMappingParser.FloorGroup.X0,
                null,
                "",
                placementSource,
                fallbackReason);
    }

    private static String safeTrim(String value) {
        return value == null ? "" : value.trim();
    }
}
