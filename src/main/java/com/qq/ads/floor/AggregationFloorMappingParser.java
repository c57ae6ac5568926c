/*
 * Resolves which ad placement ID to request for a bid price from a JSON floor-mapping config. The
 * public entry points parse the JSON text. parseMapping then walks from the mapping node through
 * the country or default node to the adType node, collecting up to four tier IDs (X0–X3) and three
 * range rules from floor_groups. group turns the price into a tier, and the private
 * resolvePlacement walks down from that tier to the first configured ID; when nothing usable is
 * found, fallback tries the caller's placement-mapping ID and then the SDK-config ID. Everything
 * is static and stateless, and parse problems are logged through AggregationFloorLogger instead of
 * being thrown.
 */
package com.qq.ads.floor;

import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AggregationFloorMappingParser {
    public static final String MAX_FLOOR_MAPPING = "max_floor_mapping";
    public static final String TOPON_FLOOR_MAPPING = "topon_floor_mapping";

    private static final String KEY_DEFAULT = "default";
    private static final String KEY_FLOOR_GROUPS = "floor_groups";
    /**
     * Each tier ID is looked up under the upper-case key first, then the lower-case one;
     * getStringValue returns the first usable value, so "X0" wins over "x0" when both are valid.
     */
    private static final String[] X0_KEYS = {"X0", "x0"};
    private static final String[] X1_KEYS = {"X1", "x1"};
    private static final String[] X2_KEYS = {"X2", "x2"};
    private static final String[] X3_KEYS = {"X3", "x3"};

    /**
     * X3, X2 and X1 correspond to floor_groups entries 0, 1 and 2 respectively; X0 means no tier
     * could be assigned and is also what a null group turns into throughout this class.
     */
    public enum FloorGroup {
        X0, X1, X2, X3
    }

    public enum PlacementSource {
        FLOOR_MAPPING, PLACEMENT_MAPPING, SDK_CONFIG, NONE
    }

    /**
     * Immutable result of a resolution. targetGroup is the tier the request aimed at, and
     * selectedGroup is the tier whose ID was actually used; it is null when the ID came from a
     * fallback or nothing was found. fallbackReason is an underscore-joined code such as
     * "missing_x3_use_x2", and it is empty when the target tier's own ID was used.
     */
    public static final class ResolvedPlacement {
        @NonNull
        public final String placementId;
        @NonNull
        public final FloorGroup targetGroup;
        @Nullable
        public final FloorGroup selectedGroup;
        @NonNull
        public final String matchedRange;
        @NonNull
        public final PlacementSource placementSource;
        /**
         * True exactly when placementSource is FLOOR_MAPPING; it is derived in the constructor,
         * never passed in independently.
         */
        public final boolean fromConfig;
        @NonNull
        public final String fallbackReason;
        /**
         * Always holds the same value as targetGroup.
         */
        @NonNull
        public final FloorGroup floorGroup;

        /**
         * Null inputs are normalized: strings become trimmed or empty, a null target becomes X0
         * and a null source becomes NONE; selectedGroup is kept as given and may stay null.
         */
        public ResolvedPlacement(@Nullable String placementId, @Nullable FloorGroup targetGroup,
                                 @Nullable FloorGroup selectedGroup, @Nullable String matchedRange,
                                 @Nullable PlacementSource placementSource, @Nullable String fallbackReason) {
            this.placementId = safeTrim(placementId);
            this.targetGroup = targetGroup == null ? FloorGroup.X0 : targetGroup;
            this.floorGroup = this.targetGroup;
            this.selectedGroup = selectedGroup;
            this.matchedRange = safeTrim(matchedRange);
            this.placementSource = placementSource == null ? PlacementSource.NONE : placementSource;
            this.fromConfig = this.placementSource == PlacementSource.FLOOR_MAPPING;
            this.fallbackReason = safeTrim(fallbackReason);
        }

        /**
         * With fromConfig true, the given group counts as both target and selected tier, with
         * source FLOOR_MAPPING. Otherwise selectedGroup is null, and the source is NONE for a null
         * or empty ID and PLACEMENT_MAPPING for anything else. The emptiness test runs on the
         * untrimmed ID, so "  " yields PLACEMENT_MAPPING with a stored placementId of "".
         */
        public ResolvedPlacement(@Nullable String placementId, @Nullable FloorGroup floorGroup,
                                 @Nullable String matchedRange, boolean fromConfig) {
            this(placementId, floorGroup, fromConfig ? floorGroup : null, matchedRange,
                    fromConfig ? PlacementSource.FLOOR_MAPPING :
                            (isEmpty(placementId) ? PlacementSource.NONE : PlacementSource.PLACEMENT_MAPPING),
                    "");
        }

        @NonNull
        @Override
        public String toString() {
            return "ResolvedPlacement{" +
                    "placementId='" + placementId + '\'' +
                    ", targetGroup=" + targetGroup +
                    ", selectedGroup=" + selectedGroup +
                    ", matchedRange='" + matchedRange + '\'' +
                    ", placementSource=" + placementSource +
                    ", fallbackReason='" + fallbackReason + '\'' +
                    '}';
        }
    }

    private AggregationFloorMappingParser() {
    }

    /**
     * Overload without an SDK fallback ID; passing "" makes fallback skip that step.
     */
    @NonNull
    public static ResolvedPlacement resolvePlacement(@Nullable String floorMappingField,
                                                     @NonNull String mappingName,
                                                     @NonNull String adType,
                                                     @Nullable String countryCode,
                                                     double price,
                                                     @Nullable String fallbackPlacementId,
                                                     @NonNull String logAdType) {
        return resolvePlacement(floorMappingField, mappingName, adType, countryCode, price,
                fallbackPlacementId, "", logAdType);
    }

    /**
     * A null or empty string, or unparsable JSON, skips the mapping entirely. The tier then comes
     * from the price alone: nonpositive, NaN or infinite gives X3, and anything else gives X0
     * because there are no rules. The result then goes straight to fallback. For example, an empty
     * field, price 0 and fallback ID "p1" give X3, source PLACEMENT_MAPPING and reason
     * "missing_floor_mapping_use_placement_mapping".
     */
    @NonNull
    public static ResolvedPlacement resolvePlacement(@Nullable String floorMappingField,
                                                     @NonNull String mappingName,
                                                     @NonNull String adType,
                                                     @Nullable String countryCode,
                                                     double price,
                                                     @Nullable String fallbackPlacementId,
                                                     @Nullable String sdkFallbackPlacementId,
                                                     @NonNull String logAdType) {
        if (isEmpty(floorMappingField)) {
            FloorGroup group = group(price, null);
            return fallback(group, fallbackPlacementId, sdkFallbackPlacementId, "missing_floor_mapping");
        }
        // The catch covers the nested resolution as well as JSON construction, so any failure
        // there is reported as invalid_floor_mapping instead of propagating.
        try {
            return resolvePlacement(new JSONObject(floorMappingField), mappingName, adType, countryCode,
                    price, fallbackPlacementId, sdkFallbackPlacementId, logAdType);
        } catch (Throwable throwable) {
            AggregationFloorLogger.log("mapping",
                    "action=parseJson, source=" + logAdType + ", error=" + throwable.getMessage());
            FloorGroup group = group(price, null);
            return fallback(group, fallbackPlacementId, sdkFallbackPlacementId, "invalid_floor_mapping");
        }
    }

    /**
     * The probe always targets X0 regardless of price. An x0 ID in the mapping is used directly
     * with source FLOOR_MAPPING; otherwise the result falls back with the reason prefix
     * "missing_x0". An empty field reaches parseMapping as null, which yields an empty mapping
     * instead of an exception.
     */
    @NonNull
    public static ResolvedPlacement resolveProbePlacement(@Nullable String floorMappingField,
                                                          @NonNull String mappingName,
                                                          @NonNull String adType,
                                                          @Nullable String countryCode,
                                                          @Nullable String fallbackPlacementId,
                                                          @Nullable String sdkFallbackPlacementId,
                                                          @NonNull String logAdType) {
        try {
            ParsedMapping parsedMapping = parseMapping(isEmpty(floorMappingField) ? null : new JSONObject(floorMappingField),
                    mappingName, adType, countryCode, logAdType);
            return resolvePlacement(parsedMapping, FloorGroup.X0,
                    fallbackPlacementId, sdkFallbackPlacementId);
        } catch (Throwable throwable) {
            AggregationFloorLogger.log("mapping",
                    "action=parseProbeJson, source=" + logAdType + ", error=" + throwable.getMessage());
            return fallback(FloorGroup.X0, fallbackPlacementId, sdkFallbackPlacementId, "invalid_floor_mapping");
        }
    }

    /**
     * A null target is treated as X0. Unlike the price-based overload, an empty or unparsable
     * field still goes through tier resolution, using an empty mapping. A target of X1 then
     * returns an empty placement with "missing_x1_stop_polling" even when fallback IDs are
     * supplied, while X0, X2 and X3 reach fallback with reasons like
     * "missing_x2_use_placement_mapping".
     */
    @NonNull
    public static ResolvedPlacement resolvePlacementForGroup(@Nullable String floorMappingField,
                                                             @NonNull String mappingName,
                                                             @NonNull String adType,
                                                             @Nullable String countryCode,
                                                             @Nullable FloorGroup targetGroup,
                                                             @Nullable String fallbackPlacementId,
                                                             @Nullable String sdkFallbackPlacementId,
                                                             @NonNull String logAdType) {
        FloorGroup resolvedTargetGroup = targetGroup == null ? FloorGroup.X0 : targetGroup;
        if (isEmpty(floorMappingField)) {
            return resolvePlacement(ParsedMapping.empty(), resolvedTargetGroup,
                    fallbackPlacementId, sdkFallbackPlacementId);
        }
        try {
            ParsedMapping parsedMapping = parseMapping(new JSONObject(floorMappingField), mappingName, adType, countryCode, logAdType);
            return resolvePlacement(parsedMapping, resolvedTargetGroup,
                    fallbackPlacementId, sdkFallbackPlacementId);
        } catch (Throwable throwable) {
            AggregationFloorLogger.log("mapping",
                    "action=parseGroupJson, source=" + logAdType + ", targetGroup=" + resolvedTargetGroup +
                            ", error=" + throwable.getMessage());
            return resolvePlacement(ParsedMapping.empty(), resolvedTargetGroup,
                    fallbackPlacementId, sdkFallbackPlacementId);
        }
    }

    @NonNull
    public static ResolvedPlacement resolvePlacement(@Nullable JSONObject root,
                                                     @NonNull String mappingName,
                                                     @NonNull String adType,
                                                     @Nullable String countryCode,
                                                     double price,
                                                     @Nullable String fallbackPlacementId,
                                                     @NonNull String logAdType) {
        return resolvePlacement(root, mappingName, adType, countryCode, price, fallbackPlacementId, "", logAdType);
    }

    /**
     * A tier of X0, from absent rules or a price that falls in a gap between ranges, goes to
     * fallback without consulting the x0 ID. The reason is "missing_floor_groups" only when
     * floor_groups was absent, so valid rules with a gap price also report "invalid_floor_groups".
     * Other tiers go through the downward search in the private resolvePlacement.
     */
    @NonNull
    public static ResolvedPlacement resolvePlacement(@Nullable JSONObject root,
                                                     @NonNull String mappingName,
                                                     @NonNull String adType,
                                                     @Nullable String countryCode,
                                                     double price,
                                                     @Nullable String fallbackPlacementId,
                                                     @Nullable String sdkFallbackPlacementId,
                                                     @NonNull String logAdType) {
        ParsedMapping parsedMapping = parseMapping(root, mappingName, adType, countryCode, logAdType);
        FloorGroup group = group(price, parsedMapping.rangeRules);
        if (group == FloorGroup.X0) {
            String fallbackReason = parsedMapping.floorGroupsState == FloorGroupsState.MISSING
                    ? "missing_floor_groups"
                    : "invalid_floor_groups";
            return fallback(group, fallbackPlacementId, sdkFallbackPlacementId, fallbackReason);
        }
        return resolvePlacement(parsedMapping, group, fallbackPlacementId, sdkFallbackPlacementId);
    }

    /**
     * Builds a ParsedMapping from root[mappingName]. If a country node or a "default" node exists,
     * ranges and IDs come only from country.adType and default.adType. In that mode
     * root[mappingName][adType] is ignored, even when it is the only adType node present;
     * otherwise both come from that root adType node. A missing root, mapping node or adType node
     * yields ParsedMapping.empty().
     */
    @NonNull
    private static ParsedMapping parseMapping(@Nullable JSONObject root,
                                              @NonNull String mappingName,
                                              @NonNull String adType,
                                              @Nullable String countryCode,
                                              @NonNull String logAdType) {
        if (root == null || isEmpty(mappingName) || isEmpty(adType)) {
            return ParsedMapping.empty();
        }
        JSONObject mappingNode = optObjectField(root, mappingName, logAdType);
        if (mappingNode == null) {
            return ParsedMapping.empty();
        }
        JSONObject countryNode = findCountryNode(mappingNode, countryCode, logAdType + "." + mappingName);
        JSONObject defaultNode = optObjectField(mappingNode, KEY_DEFAULT, logAdType + "." + mappingName);
        JSONObject rootAdTypeNode = optObjectField(mappingNode, adType, logAdType + "." + mappingName);
        JSONObject countryAdTypeNode = optObjectField(countryNode, adType, logAdType + "." + mappingName + ".country");
        JSONObject defaultAdTypeNode = optObjectField(defaultNode, adType, logAdType + "." + mappingName + ".default");
        // All three adType nodes are looked up before the mode is chosen, so this skip fires only
        // when no adType node exists at any of the three places.
        if (countryAdTypeNode == null && defaultAdTypeNode == null && rootAdTypeNode == null) {
            AggregationFloorLogger.log("mapping",
                    "action=skip, source=" + logAdType + ", mapping=" + mappingName + ", adType=" + adType +
                            ", reason=missing_ad_type_node");
            return ParsedMapping.empty();
        }
        boolean countryOrDefaultMode = countryNode != null || defaultNode != null;
        RangeRule[] rangeRules;
        boolean floorGroupsFieldPresent;
        if (countryOrDefaultMode) {
            JSONArray countryArray = optArrayField(countryAdTypeNode, KEY_FLOOR_GROUPS,
                    logAdType + "." + mappingName + ".country." + adType);
            // Country floor_groups win as a whole. Default floor_groups are parsed only when the
            // country array is missing, too short or has a bad entry, so ranges are never mixed
            // across the two nodes.
            rangeRules = parseRangeRules(countryArray, logAdType, mappingName + ".country." + adType);
            if (rangeRules == null) {
                JSONArray defaultArray = optArrayField(defaultAdTypeNode, KEY_FLOOR_GROUPS,
                        logAdType + "." + mappingName + ".default." + adType);
                rangeRules = parseRangeRules(defaultArray, logAdType, mappingName + ".default." + adType);
            }
            // Presence is checked separately from validity. A floor_groups key that exists but
            // failed to parse, through wrong type, fewer than three entries or a bad range, is
            // therefore reported as INVALID rather than MISSING.
            floorGroupsFieldPresent = hasField(countryAdTypeNode, KEY_FLOOR_GROUPS)
                    || hasField(defaultAdTypeNode, KEY_FLOOR_GROUPS);
        } else {
            JSONArray rootArray = optArrayField(rootAdTypeNode, KEY_FLOOR_GROUPS,
                    logAdType + "." + mappingName + "." + adType);
            rangeRules = parseRangeRules(rootArray, logAdType, mappingName + "." + adType);
            floorGroupsFieldPresent = hasField(rootAdTypeNode, KEY_FLOOR_GROUPS);
        }
        FloorGroupsState floorGroupsState;
        if (rangeRules != null) {
            floorGroupsState = FloorGroupsState.VALID;
        } else if (floorGroupsFieldPresent) {
            floorGroupsState = FloorGroupsState.INVALID;
        } else {
            floorGroupsState = FloorGroupsState.MISSING;
        }
        if (rangeRules == null) {
            AggregationFloorLogger.log("mapping", "action=skip, source=" + logAdType +
                    ", mapping=" + mappingName + ", adType=" + adType +
                    ", reason=" + (floorGroupsState == FloorGroupsState.INVALID ? "invalid_floor_groups" : "missing_floor_groups"));
        }

        // placement 读取优先级：country.adType -> default.adType -> root.adType。
        // country/default 模式下只读取 country.adType 和 default.adType，不继续读根级 adType。
        String x0 = resolvePlacementId(countryOrDefaultMode, countryAdTypeNode, defaultAdTypeNode, rootAdTypeNode,
                logAdType, adType, X0_KEYS);
        // A missing x0 only matters for X0 targets, because candidateGroups never lets a higher
        // tier fall back to x0.
        if (isEmpty(x0)) {
            AggregationFloorLogger.log("mapping",
                    "action=skip, source=" + logAdType + ", mapping=" + mappingName + ", adType=" + adType +
                            ", reason=missing_x0");
        }
        String x1 = resolvePlacementId(countryOrDefaultMode, countryAdTypeNode, defaultAdTypeNode, rootAdTypeNode,
                logAdType, adType, X1_KEYS);
        String x2 = resolvePlacementId(countryOrDefaultMode, countryAdTypeNode, defaultAdTypeNode, rootAdTypeNode,
                logAdType, adType, X2_KEYS);
        String x3 = resolvePlacementId(countryOrDefaultMode, countryAdTypeNode, defaultAdTypeNode, rootAdTypeNode,
                logAdType, adType, X3_KEYS);
        // Each tier is resolved independently, so in country/default mode a country node may
        // supply x3 while x1 and x2 come from the default node.
        PlacementIds placementIds = new PlacementIds(x0, x1, x2, x3);
        return new ParsedMapping(placementIds, rangeRules, floorGroupsState);
    }

    /**
     * In country/default mode the country value wins per tier, and the default value fills in only
     * when the country has no usable value under either key spelling. The root node is consulted
     * only outside that mode.
     */
    @NonNull
    private static String resolvePlacementId(boolean countryOrDefaultMode,
                                             @Nullable JSONObject countryAdTypeNode,
                                             @Nullable JSONObject defaultAdTypeNode,
                                             @Nullable JSONObject rootAdTypeNode,
                                             @NonNull String logAdType,
                                             @NonNull String adType,
                                             @NonNull String... keys) {
        if (countryOrDefaultMode) {
            return firstNonEmpty(
                    getStringValue(countryAdTypeNode, logAdType, "country." + adType, keys),
                    getStringValue(defaultAdTypeNode, logAdType, "default." + adType, keys));
        }
        return getStringValue(rootAdTypeNode, logAdType, "root." + adType, keys);
    }

    /**
     * Returns the raw text of the range tied to the tier (X3 → floor_groups[0], X2 → [1], X1 →
     * [2]), or "" for X0 or absent rules. The range is reported even when the price was not inside
     * it. For example, price 0 with rules present yields X3 and rules[0].raw, and a price above
     * rules[2] yields X1 and rules[2].raw.
     */
    @NonNull
    private static String getMatchedRange(@Nullable RangeRule[] rangeRules, @Nullable FloorGroup group) {
        if (rangeRules == null || group == null) {
            return "";
        }
        switch (group) {
            case X3:
                return rangeRules.length > 0 && rangeRules[0] != null ? rangeRules[0].raw : "";
            case X2:
                return rangeRules.length > 1 && rangeRules[1] != null ? rangeRules[1].raw : "";
            case X1:
                return rangeRules.length > 2 && rangeRules[2] != null ? rangeRules[2].raw : "";
            case X0:
            default:
                return "";
        }
    }

    /**
     * Nonpositive, NaN or infinite prices always mean X3, checked before the rules so this applies
     * even without a mapping; otherwise all three rules are required. With rules "[0-1)", "[1-5)",
     * "[5-10]": 0.5 → X3, 3 → X2, 7 → X1, and 12 → X1 through the upper-edge correction. With
     * "[1-2)", "[3-4)", "[5-6)", a price of 2.5 is in no range, not below 1 and not above 6, so it
     * is X0.
     */
    @NonNull
    private static FloorGroup group(double price, @Nullable RangeRule[] rangeRules) {
        if (Double.isNaN(price) || Double.isInfinite(price) || price <= 0d) {
            return FloorGroup.X3;
        }
        if (rangeRules == null || rangeRules.length < 3 || rangeRules[0] == null || rangeRules[1] == null || rangeRules[2] == null) {
            return FloorGroup.X0;
        }
        // 先精确命中三段区间（只按 floor_groups[0]/[1]/[2]）
        if (rangeRules[0].contains(price)) {
            return FloorGroup.X3;
        }
        if (rangeRules[1].contains(price)) {
            return FloorGroup.X2;
        }
        if (rangeRules[2].contains(price)) {
            return FloorGroup.X1;
        }
        // 仅当满足极端边界时，修正到最近组
        if (rangeRules[0].isBelowLowerBound(price)) {
            return FloorGroup.X3;
        }
        if (rangeRules[2].isAboveUpperBound(price)) {
            return FloorGroup.X1;
        }
        // 无法归属时返回 X0，不回填到 x3
        return FloorGroup.X0;
    }

    /**
     * Walks down from the target tier (X3 → X2 → X1; X2 → X1; X1 alone; X0 alone) and returns the
     * first non-empty tier ID with source FLOOR_MAPPING. A substitute tier is recorded: target X3
     * with only x1 configured gives selectedGroup X1 and "missing_x3_use_x1". No tier falls back
     * upward or to x0.
     */
    @NonNull
    private static ResolvedPlacement resolvePlacement(@NonNull ParsedMapping parsedMapping,
                                                      @NonNull FloorGroup group,
                                                      @Nullable String fallbackPlacementId,
                                                      @Nullable String sdkFallbackPlacementId) {
        ParsedMapping safeParsedMapping = parsedMapping == null ? ParsedMapping.empty() : parsedMapping;
        PlacementIds placementIds = safeParsedMapping.placementIds;
        FloorGroup[] candidates = candidateGroups(group);
        for (FloorGroup candidate : candidates) {
            String placementId = placementIds.get(candidate);
            if (!isEmpty(placementId)) {
                FloorGroup selectedGroup = candidate;
                return new ResolvedPlacement(
                        placementId,
                        group,
                        selectedGroup,
                        getMatchedRange(safeParsedMapping.rangeRules, group),
                        PlacementSource.FLOOR_MAPPING,
                        selectedGroup == group ? "" : missingTierReason(group, "use_" + lowerGroup(selectedGroup)));
            }
        }
        // An X1 target with no x1 ID never uses the fallback IDs. It returns an empty NONE
        // placement with "missing_x1_stop_polling", which is exactly the case
        // AggregationFloorPollingPolicy.shouldSkipRequest returns true for.
        if (group == FloorGroup.X1) {
            return new ResolvedPlacement(
                    "",
                    group,
                    null,
                    getMatchedRange(safeParsedMapping.rangeRules, group),
                    PlacementSource.NONE,
                    "missing_x1_stop_polling");
        }
        // 其余缺位依次回退到 placement mapping 和 SDK 配置。
        return fallback(group, fallbackPlacementId, sdkFallbackPlacementId, missingTierReason(group, ""));
    }

    /**
     * Search order for the downward walk; the first entry is always the requested tier itself.
     */
    @NonNull
    private static FloorGroup[] candidateGroups(@Nullable FloorGroup group) {
        FloorGroup safeGroup = group == null ? FloorGroup.X0 : group;
        switch (safeGroup) {
            case X3:
                return new FloorGroup[]{FloorGroup.X3, FloorGroup.X2, FloorGroup.X1};
            case X2:
                return new FloorGroup[]{FloorGroup.X2, FloorGroup.X1};
            case X1:
                return new FloorGroup[]{FloorGroup.X1};
            case X0:
            default:
                return new FloorGroup[]{FloorGroup.X0};
        }
    }

    /**
     * Builds codes like "missing_x2" or, with a suffix, "missing_x3_use_x2".
     */
    @NonNull
    private static String missingTierReason(@Nullable FloorGroup group, @Nullable String suffix) {
        String reason = "missing_" + lowerGroup(group);
        return isEmpty(suffix) ? reason : reason + "_" + suffix;
    }

    @NonNull
    private static String lowerGroup(@Nullable FloorGroup group) {
        return (group == null ? FloorGroup.X0 : group).name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads only the first three entries of floor_groups and ignores any extra ones. A single
     * unparsable entry rejects the whole array, so no partial rule set is returned. Non-string
     * entries are turned into text by optString before parsing.
     */
    @Nullable
    private static RangeRule[] parseRangeRules(@Nullable JSONArray array, @NonNull String logAdType, @NonNull String pathPrefix) {
        if (array == null || array.length() < 3) {
            return null;
        }
        RangeRule[] rules = new RangeRule[3];
        for (int i = 0; i < 3; i++) {
            String raw = array.optString(i, "");
            RangeRule rule = RangeRule.parse(raw);
            if (rule == null) {
                AggregationFloorLogger.log("mapping",
                        "action=invalidRange, source=" + logAdType + ", mapping=" + pathPrefix +
                                ", index=" + i + ", value=" + raw);
                return null;
            }
            rules[i] = rule;
        }
        return rules;
    }

    /**
     * Tries the upper-cased code first, then the code exactly as given if that differs; e.g. "us"
     * tries "US" and then "us". Only surrounding whitespace is removed.
     */
    @Nullable
    private static JSONObject findCountryNode(@NonNull JSONObject mappingNode,
                                              @Nullable String countryCode,
                                              @NonNull String path) {
        String normalized = safeTrim(countryCode);
        if (isEmpty(normalized)) {
            return null;
        }
        String upper = normalized.toUpperCase(Locale.ROOT);
        JSONObject node = optObjectField(mappingNode, upper, path);
        if (node == null && !upper.equals(normalized)) {
            node = optObjectField(mappingNode, normalized, path);
        }
        return node;
    }

    /**
     * An absent key or JSON null returns null silently; a value of any other non-object type is
     * logged as a type error and also returns null.
     */
    @Nullable
    private static JSONObject optObjectField(@Nullable JSONObject parent, @NonNull String key, @NonNull String path) {
        if (parent == null || isEmpty(key)) {
            return null;
        }
        Object value = parent.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            logTypeError(path, key, "object", value);
            return null;
        }
        return (JSONObject) value;
    }

    /**
     * Same contract as optObjectField, for arrays.
     */
    @Nullable
    private static JSONArray optArrayField(@Nullable JSONObject parent, @NonNull String key, @NonNull String path) {
        if (parent == null || isEmpty(key)) {
            return null;
        }
        Object value = parent.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        if (!(value instanceof JSONArray)) {
            logTypeError(path, key, "array", value);
            return null;
        }
        return (JSONArray) value;
    }

    /**
     * Returns the trimmed value of the first candidate key that holds a non-blank string with no
     * inner whitespace. Wrong types and values with inner whitespace are logged and skipped, so
     * the next key spelling can still supply a value; "" means none qualified.
     */
    @NonNull
    private static String getStringValue(@Nullable JSONObject node,
                                         @NonNull String logAdType,
                                         @NonNull String scope,
                                         @NonNull String... candidateKeys) {
        if (node == null || candidateKeys == null) {
            return "";
        }
        for (String key : candidateKeys) {
            if (isEmpty(key)) {
                continue;
            }
            Object value = node.opt(key);
            if (value == null || JSONObject.NULL.equals(value)) {
                continue;
            }
            if (!(value instanceof String)) {
                logTypeError(logAdType, scope + "." + key, "string", value);
                continue;
            }
            String normalized = safeTrim((String) value);
            if (normalized.isEmpty()) {
                continue;
            }
            if (containsWhitespace(normalized)) {
                logInvalidValue(logAdType, scope + "." + key, "contains whitespace");
                continue;
            }
            return normalized;
        }
        return "";
    }

    /**
     * Returns the first value that is non-empty after trimming, or ""; the argument order sets the
     * priority.
     */
    @NonNull
    private static String firstNonEmpty(@NonNull String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String normalized = safeTrim(value);
            if (!normalized.isEmpty()) {
                return normalized;
            }
        }
        return "";
    }

    /**
     * No trimming here, so a whitespace-only string counts as non-empty.
     */
    private static boolean isEmpty(@Nullable String value) {
        return value == null || value.length() == 0;
    }

    private static boolean hasField(@Nullable JSONObject node, @NonNull String key) {
        return node != null && !isEmpty(key) && node.has(key);
    }

    @NonNull
    private static String safeTrim(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    private static boolean containsWhitespace(@Nullable String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void logTypeError(@NonNull String logAdType, @NonNull String path,
                                     @NonNull String expected, @Nullable Object actual) {
        AggregationFloorLogger.log("mapping", "action=typeError, source=" + logAdType +
                ", path=" + path + ", expected=" + expected + ", actual=" +
                (actual == null ? "null" : actual.getClass().getSimpleName()));
    }

    private static void logInvalidValue(@NonNull String logAdType, @NonNull String path, @NonNull String reason) {
        AggregationFloorLogger.log("mapping", "action=invalidValue, source=" + logAdType +
                ", path=" + path + ", reason=" + reason);
    }

    /**
     * Fallback chain: the caller's placement-mapping ID, then the SDK-config ID, then an empty
     * placement with source NONE. The tier is kept as targetGroup, but selectedGroup is null and
     * matchedRange empty. With reason "missing_x2", the outcomes give
     * "missing_x2_use_placement_mapping", "missing_x2_and_placement_mapping_use_sdk_config" or
     * "missing_x2_no_fallback".
     */
    @NonNull
    private static ResolvedPlacement fallback(@NonNull FloorGroup group,
                                              @Nullable String fallbackPlacementId,
                                              @Nullable String sdkFallbackPlacementId,
                                              @Nullable String reason) {
        String normalizedFallbackPlacementId = safeTrim(fallbackPlacementId);
        if (!normalizedFallbackPlacementId.isEmpty()) {
            return new ResolvedPlacement(
                    normalizedFallbackPlacementId,
                    group,
                    null,
                    "",
                    PlacementSource.PLACEMENT_MAPPING,
                    appendReason(reason, "use_placement_mapping"));
        }
        String normalizedSdkFallbackPlacementId = safeTrim(sdkFallbackPlacementId);
        if (!normalizedSdkFallbackPlacementId.isEmpty()) {
            return new ResolvedPlacement(
                    normalizedSdkFallbackPlacementId,
                    group,
                    null,
                    "",
                    PlacementSource.SDK_CONFIG,
                    appendReason(reason, "and_placement_mapping_use_sdk_config"));
        }
        return new ResolvedPlacement(
                "",
                group,
                null,
                "",
                PlacementSource.NONE,
                appendReason(reason, "no_fallback"));
    }

    /**
     * Joins with an underscore; an empty or blank reason yields just the suffix.
     */
    @NonNull
    private static String appendReason(@Nullable String reason, @NonNull String suffix) {
        String normalizedReason = safeTrim(reason);
        return normalizedReason.isEmpty() ? suffix : normalizedReason + "_" + suffix;
    }

    /**
     * VALID means three rules parsed, INVALID means the floor_groups key existed but could not be
     * parsed, and MISSING means the key was absent or there was no usable mapping at all.
     */
    private enum FloorGroupsState {
        VALID, MISSING, INVALID
    }

    /**
     * The four tier IDs, each trimmed and never null; an empty string means the tier is not
     * configured.
     */
    private static final class PlacementIds {
        @NonNull
        final String x0Id;
        @NonNull
        final String x1Id;
        @NonNull
        final String x2Id;
        @NonNull
        final String x3Id;

        PlacementIds(@Nullable String x0Id, @Nullable String x1Id, @Nullable String x2Id, @Nullable String x3Id) {
            this.x0Id = safeTrim(x0Id);
            this.x1Id = safeTrim(x1Id);
            this.x2Id = safeTrim(x2Id);
            this.x3Id = safeTrim(x3Id);
        }

        @NonNull
        static PlacementIds empty() {
            return new PlacementIds("", "", "", "");
        }

        @NonNull
        String get(@Nullable FloorGroup group) {
            FloorGroup safeGroup = group == null ? FloorGroup.X0 : group;
            switch (safeGroup) {
                case X3:
                    return x3Id;
                case X2:
                    return x2Id;
                case X1:
                    return x1Id;
                case X0:
                default:
                    return x0Id;
            }
        }
    }

    /**
     * rangeRules is non-null exactly when floorGroupsState is VALID, and then holds three non-null
     * rules.
     */
    private static final class ParsedMapping {
        @NonNull
        final PlacementIds placementIds;
        @Nullable
        final RangeRule[] rangeRules;
        @NonNull
        final FloorGroupsState floorGroupsState;

        ParsedMapping(@Nullable PlacementIds placementIds,
                      @Nullable RangeRule[] rangeRules,
                      @Nullable FloorGroupsState floorGroupsState) {
            this.placementIds = placementIds == null ? PlacementIds.empty() : placementIds;
            this.rangeRules = rangeRules;
            this.floorGroupsState = floorGroupsState == null ? FloorGroupsState.MISSING : floorGroupsState;
        }

        @NonNull
        static ParsedMapping empty() {
            return new ParsedMapping(PlacementIds.empty(), null, FloorGroupsState.MISSING);
        }
    }

    /**
     * One floor_groups entry such as "[1.5-3)": a square bracket makes that bound inclusive and a
     * parenthesis exclusive; raw keeps the trimmed text for matchedRange.
     */
    private static final class RangeRule {
        @NonNull
        final String raw;
        final double lower;
        final double upper;
        final boolean lowerInclusive;
        final boolean upperInclusive;

        RangeRule(@Nullable String raw, double lower, double upper,
                  boolean lowerInclusive, boolean upperInclusive) {
            this.raw = safeTrim(raw);
            this.lower = lower;
            this.upper = upper;
            this.lowerInclusive = lowerInclusive;
            this.upperInclusive = upperInclusive;
        }

        boolean contains(double value) {
            boolean lowerMatched = lowerInclusive ? value >= lower : value > lower;
            boolean upperMatched = upperInclusive ? value <= upper : value < upper;
            return lowerMatched && upperMatched;
        }

        /**
         * An exclusive lower bound itself counts as below; e.g. for "(1-2]", the value 1 is below.
         */
        boolean isBelowLowerBound(double value) {
            return value < lower || (!lowerInclusive && value == lower);
        }

        boolean isAboveUpperBound(double value) {
            return value > upper || (!upperInclusive && value == upper);
        }

        /**
         * Accepts "[a-b]", "[a-b)", "(a-b]" or "(a-b)" with a <= b, and equal bounds such as
         * "[2-2]" are allowed. "[1-2]" is the shortest accepted form at five characters. The body
         * is split on every hyphen, so a negative bound like "[-1-2]" gives three parts and is
         * rejected. "[10-]" leaves one part because split drops the trailing empty string.
         */
        @Nullable
        static RangeRule parse(@Nullable String raw) {
            String value = safeTrim(raw);
            if (value.length() < 5) {
                return null;
            }
            char start = value.charAt(0);
            char end = value.charAt(value.length() - 1);
            boolean lowerInclusive = start == '[';
            boolean upperInclusive = end == ']';
            if ((start != '[' && start != '(') || (end != ']' && end != ')')) {
                return null;
            }
            String body = value.substring(1, value.length() - 1);
            String[] parts = body.split("-");
            if (parts.length != 2) {
                return null;
            }
            try {
                double lower = Double.parseDouble(parts[0].trim());
                double upper = Double.parseDouble(parts[1].trim());
                if (upper < lower) {
                    return null;
                }
                return new RangeRule(value, lower, upper, lowerInclusive, upperInclusive);
            } catch (Throwable ignore) {
                return null;
            }
        }
    }
}
