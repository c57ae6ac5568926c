/*
 * Decides whether a banner gets a custom refresh interval by combining an A/B group with a remote
 * config value. getRemoteDecision reads the group from QQSDKInit, fetches the interval value only
 * for the test group, and passes both to resolve. resolve checks plugin support, then the group,
 * then the parsed value, and returns an immutable Decision that records the first failing check as
 * its reason. ParseResult tells a missing value apart from an invalid one, so the two get
 * different reasons. Any exception while reading remote values gives a disabled decision with
 * reason "exception".
 */
package com.qq.control.banner;

import com.qq.control.QQSDKInit;

public final class BannerRefreshConfig {

    /**
     * Inclusive bounds in seconds; parse rejects values outside 5..150 as invalid rather than
     * clamping them.
     */
    public static final int MIN_REFRESH_SECONDS = 5;
    public static final int MAX_REFRESH_SECONDS = 150;
    public static final String AB_GROUP_CONTROL = "a";
    public static final String AB_GROUP_TEST = "b";

    private BannerRefreshConfig() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The locals start set before the try so the catch can report whatever group or value had been
     * read before the failure.
     */
    public static Decision getRemoteDecision(boolean pluginBannerSupported) {
        String abGroup = "";
        String configuredValue = "";
        try {
            abGroup = QQSDKInit.instance().getAB("sdk_ab_admob_banner_refresh");
            // Only the test group triggers the second remote read; other groups go to resolve with
            // no config value.
            if (isTestGroup(abGroup)) {
                configuredValue = QQSDKInit.instance().getRemoteValue("sdk_cfg_admob_banner_refresh_time");
            }
            return resolve(abGroup, configuredValue, pluginBannerSupported);
        } catch (Exception e) {
            return Decision.disabled(normalizeAbGroup(abGroup), normalizeConfigValue(configuredValue), "exception");
        }
    }

    /**
     * The reason names the first gate that fails. Example: group " B " and value " 30 " normalize
     * to "b" and "30" and give enabled with 30; value "200" gives config_invalid; "noset" gives
     * config_missing.
     */
    public static Decision resolve(String abGroup, String configValue, boolean pluginBannerSupported) {
        String normalizedGroup = normalizeAbGroup(abGroup);
        String normalizedConfig = normalizeConfigValue(configValue);
        if (!pluginBannerSupported) {
            return Decision.disabled(normalizedGroup, normalizedConfig, "plugin_unsupported");
        }
        if (!isTestGroup(normalizedGroup)) {
            return Decision.disabled(normalizedGroup, normalizedConfig, "ab_not_b");
        }

        // Gets the raw value because parse trims it itself; the normalized copies are only stored
        // on the Decision.
        ParseResult parseResult = parse(configValue);
        if (parseResult.missing) {
            return Decision.disabled(normalizedGroup, normalizedConfig, "config_missing");
        }
        if (parseResult.refreshSeconds == null) {
            return Decision.disabled(normalizedGroup, normalizedConfig, "config_invalid");
        }
        return Decision.enabled(normalizedGroup, normalizedConfig, parseResult.refreshSeconds);
    }

    /**
     * Matching is case-insensitive and ignores surrounding whitespace, so " B" counts; null
     * normalizes and never matches.
     */
    public static boolean isTestGroup(String abGroup) {
        return AB_GROUP_TEST.equalsIgnoreCase(normalizeAbGroup(abGroup));
    }

    /**
     * Returns null for missing and invalid input alike, so callers cannot tell those cases apart.
     */
    public static Integer fromRemoteValueOrNull(String configValue) {
        return parse(configValue).refreshSeconds;
    }

    /**
     * null, blank, "noinit" and "noset" in any case are missing; non-integers and out-of-range
     * numbers are invalid. Example: "4" is invalid, "150" is valid.
     */
    private static ParseResult parse(String configValue) {
        if (configValue == null) {
            return ParseResult.missing();
        }
        String value = configValue.trim();
        if (value.length() == 0 || "noinit".equalsIgnoreCase(value) || "noset".equalsIgnoreCase(value)) {
            return ParseResult.missing();
        }

        try {
            int seconds = Integer.parseInt(value);
            if (seconds < MIN_REFRESH_SECONDS || seconds > MAX_REFRESH_SECONDS) {
                return ParseResult.invalid();
            }
            return ParseResult.valid(seconds);
        } catch (NumberFormatException e) {
            return ParseResult.invalid();
        }
    }

    private static String normalizeAbGroup(String abGroup) {
        return abGroup == null ? "" : abGroup.trim().toLowerCase();
    }

    private static String normalizeConfigValue(String configValue) {
        return configValue == null ? "" : configValue.trim();
    }

    /**
     * refreshSeconds is non-null only when customRefreshEnabled is true; appliedValue is then its
     * decimal text, otherwise empty.
     */
    public static final class Decision {

        private final boolean customRefreshEnabled;
        private final Integer refreshSeconds;
        private final String abGroup;
        private final String configuredValue;
        private final String appliedValue;
        private final String reason;

        private Decision(boolean customRefreshEnabled,
                         Integer refreshSeconds,
                         String abGroup,
                         String configuredValue,
                         String appliedValue,
                         String reason) {
            this.customRefreshEnabled = customRefreshEnabled;
            this.refreshSeconds = refreshSeconds;
            this.abGroup = abGroup;
            this.configuredValue = configuredValue;
            this.appliedValue = appliedValue;
            this.reason = reason;
        }

        private static Decision enabled(String abGroup, String configuredValue, int refreshSeconds) {
            return new Decision(true, refreshSeconds, abGroup, configuredValue, String.valueOf(refreshSeconds), "enabled");
        }

        private static Decision disabled(String abGroup, String configuredValue, String reason) {
            return new Decision(false, null, abGroup, configuredValue, "", reason);
        }

        public boolean isCustomRefreshEnabled() {
            return customRefreshEnabled;
        }

        public Integer getRefreshSeconds() {
            return refreshSeconds;
        }

        public String getAbGroup() {
            return abGroup;
        }

        public String getConfiguredValue() {
            return configuredValue;
        }

        public String getAppliedValue() {
            return appliedValue;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Three states: valid has seconds set, missing has the flag set, invalid has neither.
     */
    private static final class ParseResult {

        private final Integer refreshSeconds;
        private final boolean missing;

        private ParseResult(Integer refreshSeconds, boolean missing) {
            this.refreshSeconds = refreshSeconds;
            this.missing = missing;
        }

        private static ParseResult valid(int refreshSeconds) {
            return new ParseResult(refreshSeconds, false);
        }

        private static ParseResult missing() {
            return new ParseResult(null, true);
        }

        private static ParseResult invalid() {
            return new ParseResult(null, false);
        }
    }
}
