/*
 * Decides whether a device meets a strategy's conditions: memory ranges, region, channel
 * substrings, app and SDK version limits, and a new-user flag. Each list check passes when its
 * list is absent or empty. All checks must pass, except region and new-user, which combine into
 * one gate. DeviceInfo carries the device's values, plus an optional process-wide instance set by
 * init and read by get.
 */
package com.qq.tools.strategy;

import com.google.gson.annotations.SerializedName;
import com.qq.tools.Util_Loggers;

import java.util.List;
import java.util.Locale;

/**
 * 策略条件配置
 */
public class StrategyConditions {
    @SerializedName("memory")
    private List<String> memory;

    @SerializedName("region")
    private List<String> region;

    @SerializedName("channel")
    private List<String> channel;

    @SerializedName("app_version")
    private List<String> appVersion;

    @SerializedName("sdk_version")
    private List<String> sdkVersion;

    /**
     * Kept as a string so that "true" and "false" (any case) can be told apart from an unset value
     * and an unrecognized one; NewUserCondition makes this split.
     */
    @SerializedName("is_new_user")
    private String isNewUser;

    public List<String> getMemory() { return memory; }
    public List<String> getRegion() { return region; }
    public List<String> getChannel() { return channel; }
    public List<String> getAppVersion() { return appVersion; }
    public List<String> getSdkVersion() { return sdkVersion; }
    public String getIsNewUser() { return isNewUser; }

    /**
     * 检查条件是否匹配
     */
    public boolean match(DeviceInfo deviceInfo) {
        // 内存匹配
        boolean memOk = matchMemory(deviceInfo.memoryGB);
        // Every check runs before the results are combined, even after one fails, so the log line
        // below reports all of them.
        boolean regionOk = matchRegion(deviceInfo.region);
        boolean channelOk = matchList(channel, deviceInfo.channel);
        boolean appVersionOk = matchVersion(appVersion, deviceInfo.appVersion);
        boolean sdkVersionOk = matchVersion(sdkVersion, deviceInfo.sdkVersion);
        NewUserCondition newUserCondition = NewUserCondition.parse(isNewUser);
        boolean newUserOk = newUserCondition.matches(deviceInfo.isNewUser);
        boolean newUserConfigured = newUserCondition.isConfigured();
        // An unrecognized is_new_user value such as "yes" parses to INVALID, which makes the
        // overall result false whatever the region.
        boolean newUserConfigValid = newUserCondition != NewUserCondition.INVALID;

        // 地区与新老用户门槛：
        // 1. is_new_user 为 true/false 且未配置 region 时，只看新老用户是否命中。
        // 2. is_new_user 未配置时，按 region 匹配；配置非法时整体不匹配。
        // 3. is_new_user 与 region 同时存在时，region 或 is_new_user 任一命中即可。
        boolean regionConditionConfigured = hasConfiguredRegionCondition();
        boolean regionNewUserOk;
        if (newUserConfigured) {
            // Example: region ["US"] with is_new_user "true" and a new user in "BR" gives regionOk
            // false and newUserOk true, so the gate passes.
            regionNewUserOk = regionConditionConfigured ? (regionOk || newUserOk) : newUserOk;
        } else {
            regionNewUserOk = regionOk;
        }
        boolean overall = newUserConfigValid && memOk && regionNewUserOk && channelOk && appVersionOk && sdkVersionOk;
        Util_Loggers.LogE("DJTJ","action=strategyMatch, regionConfig=" + region
                + ", isNewUserConfig=" + isNewUser
                + ", deviceRegion=" + deviceInfo.region
                + ", deviceIsNewUser=" + deviceInfo.isNewUser
                + ", mem=" + memOk
                + " reg=" + regionOk
                + " ch=" + channelOk
                + " app=" + appVersionOk
                + " sdk=" + sdkVersionOk
                + " newUser=" + newUserOk
                + " newUserConfigValid=" + newUserConfigValid
                + " useNewUserGate=" + newUserConfigured
                + " useRegionGate=" + regionConditionConfigured
                + " regionGate=" + regionNewUserOk
                + " matched=" + overall);
        return overall;
    }

    private boolean hasConfiguredRegionCondition() {
        // A region list holding only null or blank entries counts as unset, so region then passes
        // every device.
        if (region == null || region.isEmpty()) {
            return false;
        }
        for (String configuredRegion : region) {
            if (configuredRegion != null && !configuredRegion.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchRegion(String current) {
        if (!hasConfiguredRegionCondition()) {
            return true;
        }
        // Once a region is configured, a device with no region fails.
        if (current == null || current.trim().isEmpty()) {
            return false;
        }
        String normalizedRegion = current.trim();
        for (String configuredRegion : region) {
            // Both sides are trimmed and compared ignoring case, which is an exact match, unlike
            // the substring test used for channel.
            if (configuredRegion != null && normalizedRegion.equalsIgnoreCase(configuredRegion.trim())) {
                return true;
            }
        }
        return false;
    }

    private boolean matchMemory(float memoryGB) {
        if (memory == null || memory.isEmpty()) return true;
        for (String range : memory) {
            // A blank entry matches any memory, so a list containing one accepts every device.
            if (range == null || range.trim().isEmpty()) return true; // 空项视为命中
            if (isInMemoryRange(memoryGB, range)) return true;
        }
        return false;
    }

    // 区间格式为 [min-max)
    private boolean isInMemoryRange(float memoryGB, String range) {
        if (range == null) return false;
        if (!(range.startsWith("[") && range.contains("-") && range.endsWith(")"))) {
            return false;
        }
        String rangeStr = range.substring(1, range.length() - 1);
        String[] vals = rangeStr.split("-");
        try {
            float min = Float.parseFloat(vals[0]);
            float max = Float.parseFloat(vals[1]);
            return memoryGB >= min && memoryGB < max;
        } catch (NumberFormatException e) {
            Util_Loggers.LogE("initAdapter====isInMemoryRange number parsing failed range=" + range + ", err=" + e);
            return false;
        }
    }

    private boolean matchList(List<String> limits, String current) {
        // A device with no channel passes any channel condition. Otherwise the test is a substring
        // match ignoring case: limit "play" matches channel "GooglePlay".
        if (limits == null || limits.isEmpty() || current == null) return true;
        for (String limit : limits) {
            if (limit != null && current.toLowerCase(Locale.ROOT).contains(limit.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private boolean matchVersion(List<String> limits, String current) {
        // Entries are alternatives, so any one being met passes: [">=2.0", "<1.0"] means either
        // side, not a range between them.
        if (limits == null || limits.isEmpty()) return true;
        for (String limit : limits) {
            if (compareVersion(current, limit)) return true;
        }
        return false;
    }

    /**
     * 版本比较（简易版）。支持运算符: >=, <=, >, <, =
     */
    private boolean compareVersion(String current, String condition) {
        // A device with no version fails every configured limit.
        if (current == null || condition == null) return false;
        String operator = "";
        String target = condition;

        if (condition.startsWith(">=")) { operator = ">="; target = condition.substring(2); }
        else if (condition.startsWith("<=")) { operator = "<="; target = condition.substring(2); }
        else if (condition.startsWith(">")) { operator = ">"; target = condition.substring(1); }
        else if (condition.startsWith("<")) { operator = "<"; target = condition.substring(1); }
        else if (condition.startsWith("=")) { operator = "="; target = condition.substring(1); }

        int cmp = compareVersions(current, target);
        switch (operator) {
            case ">": return cmp > 0;
            case ">=": return cmp >= 0;
            case "<": return cmp < 0;
            case "<=": return cmp <= 0;
            case "=": return cmp == 0;
            // Without an operator the condition means equality, and a blank condition passes any
            // non-null version.
            default: return target.trim().isEmpty() || cmp == 0;
        }
    }

    /**
     * Compares numbers segment by segment, padding the shorter version with zeros: "1.10" is
     * greater than "1.9", and "2.0" equals "2". A non-numeric segment counts as 0, so "1.2-beta"
     * compares as "1.0".
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int max = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < max; i++) {
            int num1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (num1 != num2) return Integer.compare(num1, num2);
        }
        return 0;
    }

    private int parseInt(String str) {
        try { return Integer.parseInt(str); } catch (NumberFormatException e) { return 0; }
    }

    @Override
    public String toString() {
        return "StrategyConditions{" + "memory=" + memory + ", region=" + region + ", channel=" + channel +
                ", appVersion=" + appVersion + ", sdkVersion=" + sdkVersion + '}';
    }

    /**
     * The four states of is_new_user. UNCONFIGURED always matches. REQUIRE_NEW and REQUIRE_OLD
     * test the device flag. INVALID never matches and also fails match() through
     * newUserConfigValid.
     */
    private enum NewUserCondition {
        UNCONFIGURED,
        REQUIRE_NEW,
        REQUIRE_OLD,
        INVALID;

        static NewUserCondition parse(String value) {
            if (value == null || value.trim().isEmpty()) {
                return UNCONFIGURED;
            }
            String normalized = value.trim();
            if ("true".equalsIgnoreCase(normalized)) {
                return REQUIRE_NEW;
            }
            if ("false".equalsIgnoreCase(normalized)) {
                return REQUIRE_OLD;
            }
            return INVALID;
        }

        boolean isConfigured() {
            return this == REQUIRE_NEW || this == REQUIRE_OLD;
        }

        boolean matches(boolean deviceIsNewUser) {
            switch (this) {
                case UNCONFIGURED:
                    return true;
                case REQUIRE_NEW:
                    return deviceIsNewUser;
                case REQUIRE_OLD:
                    return !deviceIsNewUser;
                case INVALID:
                default:
                    return false;
            }
        }
    }

    /**
     * 设备信息类
     */
    public static class DeviceInfo {
        /**
         * Process-wide instance: get throws until init has been called, and a later init replaces
         * it for every reader.
         */
        private static DeviceInfo instance;

        public float memoryGB;        // 内存 (GB)
        public String region;         // 地区
        public String channel;        // 渠道
        public String appVersion;     // App 版本
        public String sdkVersion;     // SDK 版本
        /**
         * Defaults to false, so a device whose flag was never set counts as an existing user under
         * REQUIRE_NEW or REQUIRE_OLD.
         */
        public boolean isNewUser = false;

        public static void init(DeviceInfo config) { instance = config; }

        public static DeviceInfo get() {
            if (instance == null) {
                throw new IllegalStateException("DeviceInfo is not initialized. Please call DeviceInfo.init() first.");
            }
            return instance;
        }

        /**
         * 便捷创建设备信息
         */
        public static DeviceInfo create(float memoryGB, String region, String channel, String appVersion, String sdkVersion, boolean isNewUser) {
            DeviceInfo info = new DeviceInfo();
            info.memoryGB = memoryGB;
            info.region = region;
            info.channel = channel;
            info.appVersion = appVersion;
            info.sdkVersion = sdkVersion;
            info.isNewUser = isNewUser;
            return info;
        }
    }
}
