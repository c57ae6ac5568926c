/*
 * Tracks eCPM values for AdMob ad units and placements. Per-unit histories are kept in a
 * concurrent map and persisted as JSON arrays in preferences. Placement and ad-source values from
 * the server live in a shared EcpmManager, and per-country defaults and tier ranges are read from
 * a remote config value. requestServerEcpm gathers the app key and the reward and interstitial
 * unit IDs, fetchAdmobEcpm builds the JSON body and stamps the start time, and
 * postAdmobEcpmRequest sends it on a worker thread through HttpAdMobPriceEstimatorManager.
 * Failures are retried after five seconds, and a successful body is handed to EcpmManager; tier
 * lookups map the first matching range string to LOW, MEDIUM or HIGH.
 */
package com.qq.ads.admob;

import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcpmTracker {

    /**
     * Lazily created by getInstance; requestServerEcpm also goes through it, so the per-instance
     * tracking state lives on this one object.
     */
    private static EcpmTracker instance;

    // ECPM manager instance
    private static EcpmManager ecpmManager = new EcpmManager();

    // HTTP request time
    private static long ecpmHttpRequestTime = 0;

    /**
     * Remote config key holding default ECPM values and tier ranges per country,
     * nested under "admob_ecpm_defaults".
     */
    private static final String SDK_ADMOB_ECPM_DEFAULTS = "rm_admob_ecpm_defaults";
    /**
     * Parsed remote config, replaced on every default or tier lookup by initDefaultEcpmConfig and
     * set to null when the value is not ready or is not valid JSON.
     */
    private JSONObject defaultEcpmConfig;

    /**
     * Number of newest values written back to preferences per ad unit, changed through
     * setMaxHistorySize.
     */
    private int MAX_COUNT = 10;
    /**
     * Per-unit histories keyed by ad unit ID, loaded from preferences on the first addEcpm for
     * that unit; the same ID is also used as the preferences key.
     */
    private Map<String, List<Double>> ecpmHashMap = new ConcurrentHashMap<>();

    /**
     * Flag indicating whether server ECPM data has been requested.
     */
    private boolean isRequestServerEcpm = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private EcpmTracker() {
    }

    /**
     * Gets the HTTP request time.
     *
     * @return the request time in milliseconds
     */
    public static long getRequestTime() {
        return ecpmHttpRequestTime;
    }

    /**
     * The unsynchronized null test skips the lock once the instance exists, and the second test
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static EcpmTracker getInstance() {
        if (instance == null) {
            synchronized (EcpmTracker.class) {
                if (instance == null) {
                    instance = new EcpmTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the maximum number of ECPM entries to keep per ad unit.
     *
     * @param max the maximum count
     */
    public void setMaxHistorySize(int max) {
        // Takes effect on the next addEcpm save; a longer history already stored stays until that
        // unit is saved again.
        MAX_COUNT = max;
    }

    /**
     * Adds an ECPM value for an ad unit.
     *
     * @param adUnitId the ad unit ID
     * @param ecpm     the ECPM value
     */
    public void addEcpm(String adUnitId, double ecpm) {
        List<Double> ecpmList = ecpmHashMap.get(adUnitId);
        if (ecpmList == null) {
            // First use of a unit seeds the cache from preferences, so new values append to the
            // stored history instead of replacing it.
            ecpmList = getFromPrefs(adUnitId);
            ecpmHashMap.put(adUnitId, ecpmList);
        }
        ecpmList.add(ecpm);
        // Only the stored copy is cut to the newest MAX_COUNT values: with MAX_COUNT 10 and 12
        // entries, subList(2, 12) is saved.
        saveToPrefs(adUnitId, ecpmList.size() > MAX_COUNT ? ecpmList.subList(ecpmList.size() - MAX_COUNT, ecpmList.size()) : ecpmList);
    }

    /**
     * Gets the local historical average ECPM for an ad unit.
     *
     * @param adUnitId the ad unit ID
     * @return the average ECPM value, or 0.0 if no data
     */
    public double getHistoryAverageEcpm(String adUnitId) {
        // Reads preferences rather than the cache, so the average covers the saved, trimmed
        // history; for [2.0, 4.0, 6.0] the sum 12.0 over 3 entries gives 4.0, and no entries gives
        // 0.0.
        List<Double> ecpmList = getFromPrefs(adUnitId);
        double avgPrice = 0.0;
        if (ecpmList != null && !ecpmList.isEmpty()) {
            for (Double price : ecpmList) {
                avgPrice += price;
            }
            avgPrice /= ecpmList.size();
        }
        return avgPrice;
    }

    /**
     * Gets the server average ECPM for a placement.
     *
     * @param placementId the placement ID
     * @return the server ECPM value
     */
    public double getPlacementAverageEcpm(String placementId) {
        // Placement and ad-source values come from EcpmManager, which parseAndStoreEcpmData fills
        // after a successful server response.
        return ecpmManager.getAverageEcpmByPlacement(placementId);
    }

    /**
     * Sets the server average ECPM for a placement.
     *
     * @param placementId the placement ID
     * @param ecpm        the ECPM value
     */
    public void setAverageEcpmByPlacement(String placementId, double ecpm) {
        ecpmManager.setAverageEcpmByPlacement(placementId, ecpm);
    }

    /**
     * Gets the server ECPM for a specific ad source.
     *
     * @param placementId the placement ID
     * @param adUnitId    the ad unit ID
     * @return the server ECPM value
     */
    public double getAdSourceEcpm(String placementId, String adUnitId) {
        return ecpmManager.getEcpm(placementId, adUnitId);
    }

    private void saveToPrefs(String adUnitId, List<Double> ecpmList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Double ecpm : ecpmList) {
                // Stored as a JSON array of numbers such as [1.5,2.0], which getFromPrefs parses
                // back in the same order.
                jsonArray.put(ecpm.doubleValue());
            }
            Util_CommPrefers.setStringByKey(adUnitId, jsonArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("Failed to save ECPM: " + e.getMessage());
        }
    }

    private List<Double> getFromPrefs(String adUnitId) {
        // getStringByKey must return a non-null string here, since isEmpty is called on it
        // directly; an empty value means no history.
        String ecpmJsonString = Util_CommPrefers.getStringByKey(adUnitId);
        List<Double> ecpmList = new ArrayList<>();
        if (ecpmJsonString.isEmpty()) {
            return ecpmList;
        }
        try {
            JSONArray jsonArray = new JSONArray(ecpmJsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                ecpmList.add(jsonArray.getDouble(i));
            }
        } catch (Exception e) {
            Util_Loggers.LogE("ECPM data exception: " + e.getMessage());
            // A stored value that cannot be parsed is erased so later reads start empty; entries
            // parsed before the failing one are still returned.
            Util_CommPrefers.setStringByKey(adUnitId, "");
        }
        return ecpmList;
    }

    /**
     * Clears the stored ECPM history for an ad unit.
     *
     * @param adUnitId the ad unit ID
     */
    public void clear(String adUnitId) {
        // Empties the preferences entry only; a list already cached in ecpmHashMap for this unit
        // stays, and the next addEcpm writes it back.
        Util_CommPrefers.setStringByKey(adUnitId, "");
    }

    /**
     * Same parsing and reset-on-error behaviour as getFromPrefs, with a shorter log message.
     */
    private List<Double> getEcpmList(String adUnitId) {
        String ecpmJsonString = Util_CommPrefers.getStringByKey(adUnitId);
        List<Double> ecpmList = new ArrayList<>();
        if (ecpmJsonString.isEmpty()) {
            return ecpmList;
        }
        try {
            JSONArray jsonArray = new JSONArray(ecpmJsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                ecpmList.add(jsonArray.getDouble(i));
            }
        } catch (Exception e) {
            Util_Loggers.LogE("Data exception");
            Util_CommPrefers.setStringByKey(adUnitId, "");
        }
        return ecpmList;
    }

    /**
     * Same JSON serialization as saveToPrefs, but failures print a stack trace instead of logging.
     */
    private void saveEcpmList(String adUnitId, List<Double> ecpmList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Double ecpm : ecpmList) {
                jsonArray.put(ecpm.doubleValue());
            }
            Util_CommPrefers.setStringByKey(adUnitId, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if server ECPM data has been requested.
     *
     * @return true if server ECPM has been requested
     */
    public boolean isRequestedPlacementsEcpm() {
        return isRequestServerEcpm;
    }

    /**
     * Requests ECPM data from the server for the reward and interstitial ad units,
     * unless the request has already been made.
     *
     * @param countryCode the country code
     */
    public void requestServerEcpm(String countryCode) {
        // The flag is set right after dispatch, not on success, so a request that later fails is
        // not sent again by calling this.
        if (!getInstance().isRequestedPlacementsEcpm()) {
            String appKey = InitAdsImpl.getAdmobAdlist().getAppKey();
            // Only the reward and interstitial unit IDs from the AdMob ad list are priced.
            String[] adunitIDs = new String[]{
                    InitAdsImpl.getAdmobAdlist().getRewardId(),
                    InitAdsImpl.getAdmobAdlist().getInterId()
            };
            getInstance().fetchAdmobEcpm(appKey, adunitIDs, countryCode);
            isRequestServerEcpm = true;
        }
    }

    public void fetchAdmobEcpm(String appKey, String[] adunitIDs, String countryCode) {
        // The configured account ID is scrambled by encodeAccountId before it goes into the
        // request body.
        String accountId = encodeAccountId(ConfigurationList.getJsonRootBean().getAds().getAccountId());
        String appId = AdmobInitAdsImpl.parseAppId(appKey);
        Util_Loggers.LogE("Get ECPM: account=" + accountId + ", appId=" + appId
                + ", adUnitIds=" + adunitIDs.length
                + ", country=" + countryCode);
        // Start time read by reportResult; retries do not reset it, so their five-second waits are
        // counted in the reported duration.
        ecpmHttpRequestTime = ToolsUtil.getElapsedRealtime();
        // Body shape: account, appId, an adUnitId array of parsed unit IDs, and country.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", accountId);
            jsonObject.put("appId", appId);
            JSONArray adUnitIdList = new JSONArray();
            for (String adunitId : adunitIDs) {
                adUnitIdList.put(AdmobInitAdsImpl.parseAdUnitId(adunitId));
            }
            jsonObject.put("adUnitId", adUnitIdList);
            jsonObject.put("country", countryCode);
        } catch (JSONException e) {
            Util_Loggers.LogE("Failed to build ECPM request parameters: " + e.getMessage());
            // If the body cannot be built, nothing is sent and no result is reported.
            return;
        }
        // The network call starts on a worker thread, so this method returns at once.
        Util_WorkExecutor.execute(() -> postAdmobEcpmRequest(jsonObject));
    }

    /**
     * Counts retries for every request sent through this instance; each failure below adds one
     * until the count reaches three, and after that the failure is reported.
     */
    private int retryCount = 0;

    private void postAdmobEcpmRequest(JSONObject object) {
        Call call = HttpAdMobPriceEstimatorManager.getSingleInstance().getApi(object);
        // A null call from the HTTP manager ends the attempt silently, with no retry and no
        // report.
        if (call == null) {
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Loggers.LogE("ECPM request failed: " + e.getMessage());
                // Transport failures resend the same body after five seconds; four failures in a
                // row give three retries and then a report with code -1.
                if (retryCount < 3) {
                    retryCount++;
                    Util_WorkExecutor.execute(() -> postAdmobEcpmRequest(object), 5, TimeUnit.SECONDS);
                } else {
                    reportResult(false, -1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // ResponseBody.string() reads the whole body and closes it, so the body is
                        // consumed once here.
                        String responseBody = response.body().string();
                        ecpmManager.parseAndStoreEcpmData(responseBody);
                        Util_Loggers.LogE("ECPM data updated successfully: " + responseBody);
                        reportResult(true, response.code(), responseBody);
                    } catch (Exception e) {
                        Util_Loggers.LogE("Failed to parse ECPM response: " + e.getMessage());
                    }
                } else {
                    Util_Loggers.LogE("ECPM request failed: code=" + response.code());
                    // Unsuccessful responses are closed here because their body is never read.
                    response.close();
                    if (retryCount < 3) {
                        retryCount++;
                        Util_WorkExecutor.execute(() -> postAdmobEcpmRequest(object), 5, TimeUnit.SECONDS);
                    } else {
                        reportResult(false, response.code(), response.message());
                    }
                }
            }
        });
    }

    /**
     * Reports the result of the ECPM request.
     *
     * @param success    whether the request was successful
     * @param resultCode the response code
     * @param message    the error message or response body
     */
    private static void reportResult(boolean success, int resultCode, String message) {
        long endTime = ToolsUtil.getElapsedRealtime();
        // Duration runs from the last fetchAdmobEcpm call to now; a start of 1000 ms and an end of
        // 1350 ms logs 350ms.
        long time = endTime - getRequestTime();
        Util_Loggers.LogE("ECPM request result: " + (success ? "success" : "failed")
                + ", code=" + resultCode + ", duration=" + time + "ms");
    }

    /**
     * Builds the storage key for an ad source from placement and ad type.
     */
    public static String generateAdSourceKey(String eventCode, String adtype) {
        // For eventCode "main" and adtype "reward" this gives "ecpm_main_reward".
        return "ecpm_" + eventCode + "_" + adtype;
    }

    /**
     * Gets the default ECPM for a country and ad type based on server configuration.
     * Used for new users with no historical data.
     * <p>
     * Reads the per-country entries under "admob_ecpm_defaults" in the
     * {@code rm_admob_ecpm_defaults} config.
     * Falls back to "default" if country not specified or not found.
     *
     * @param country the country code (can be null for default)
     * @param adType  the ad type ("reward", "inter")
     * @return the default ECPM value
     */
    public double getDefaultEcpmByCountry(String country, String adType) {
        try {
            // The country lookup tries the code as given, then upper-cased, then "default"; null
            // means no usable config.
            JSONObject countryData = getCountryEcpmConfig(country);
            if (countryData == null) {
                return getFallbackDefault(adType);
            }

            // Reward reads the "reward" field and any other type reads the field named after
            // adType, such as "inter"; zero, negative or missing values fall through to the
            // built-in fallback.
            if ("reward".equals(adType)) {
                double rewardEcpm = readRewardDefaultEcpm(countryData);
                if (rewardEcpm > 0) {
                    return rewardEcpm;
                }
            } else {
                double ecpm = countryData.optDouble(adType, 0);
                if (ecpm > 0) {
                    return ecpm;
                }
            }
        } catch (Exception e) {
            Util_Loggers.LogE("Failed to get default ECPM: " + e.getMessage());
        }

        // Reached after an exception or when the config value is not positive.
        return getFallbackDefault(adType);
    }

    public RewardTier getRewardTierByEcpm(String countryCode, double ecpm) {
        // Null when neither the country nor "default" has three usable ranges, or when ecpm falls
        // in none of the first three.
        return matchTierByRanges(getRewardTierRanges(countryCode), ecpm);
    }

    public RewardTier getInterTierByEcpm(String countryCode, double ecpm) {
        return matchTierByRanges(getInterTierRanges(countryCode), ecpm);
    }

    /**
     * True when a usable range list exists, either from the country entry or from "default".
     */
    public boolean hasRewardTierLevels(String countryCode) {
        return getRewardTierRanges(countryCode) != null;
    }

    public boolean hasInterTierLevels(String countryCode) {
        return getInterTierRanges(countryCode) != null;
    }

    /**
     * Returns the raw range array as JSON text, or "[]" when none is usable.
     */
    public String getRewardTierRangeSummary(String countryCode) {
        return getTierRangeSummary(getRewardTierRanges(countryCode));
    }

    public String getInterTierRangeSummary(String countryCode) {
        return getTierRangeSummary(getInterTierRanges(countryCode));
    }

    private JSONObject getCountryEcpmConfig(String country) {
        initDefaultEcpmConfig();
        if (defaultEcpmConfig == null) {
            return null;
        }

        JSONObject ecpmDefaults = defaultEcpmConfig.optJSONObject("admob_ecpm_defaults");
        if (ecpmDefaults == null) {
            return null;
        }

        JSONObject countryData = null;
        // TextUtils.isEmpty covers both null and empty codes, which go straight to "default".
        if (!TextUtils.isEmpty(country)) {
            countryData = ecpmDefaults.optJSONObject(country);
            if (countryData == null) {
                countryData = ecpmDefaults.optJSONObject(country.toUpperCase());
            }
        }
        // Falls back to "default" only when no country entry exists; an entry without the needed
        // field is still returned, unlike in resolveTierRanges.
        if (countryData == null) {
            countryData = ecpmDefaults.optJSONObject("default");
        }
        return countryData;
    }

    private JSONArray getRewardTierRanges(String country) {
        initDefaultEcpmConfig();
        // Reward ranges come only from "rv_level", with no alternate key.
        return resolveTierRanges(defaultEcpmConfig, country, "rv_level", null);
    }

    private JSONArray getInterTierRanges(String country) {
        initDefaultEcpmConfig();
        // Interstitial ranges use "in_level", or "inter_level" when the first is missing or empty.
        return resolveTierRanges(defaultEcpmConfig, country, "in_level", "inter_level");
    }

    /**
     * Static and package-visible, so it works on any parsed root object. It moves on to "default"
     * whenever the country entry lacks usable ranges: a "US" entry holding only a "reward" value
     * still gets its ranges from "default".
     */
    static JSONArray resolveTierRanges(JSONObject rootConfig, String country, String primaryKey, String fallbackKey) {
        JSONObject ecpmDefaults = rootConfig == null
                ? null
                : rootConfig.optJSONObject("admob_ecpm_defaults");
        if (ecpmDefaults == null) {
            return null;
        }

        JSONObject countryData = null;
        if (!isNullOrEmpty(country)) {
            countryData = ecpmDefaults.optJSONObject(country);
            if (countryData == null) {
                countryData = ecpmDefaults.optJSONObject(country.toUpperCase());
            }
        }

        JSONArray ranges = getUsableTierRanges(countryData, primaryKey, fallbackKey);
        if (ranges != null) {
            return ranges;
        }
        return getUsableTierRanges(ecpmDefaults.optJSONObject("default"), primaryKey, fallbackKey);
    }

    private static JSONArray getUsableTierRanges(JSONObject tierData, String primaryKey, String fallbackKey) {
        JSONArray ranges = tierData == null ? null : tierData.optJSONArray(primaryKey);
        // The fallback key is read only when the primary array is missing or has no elements; a
        // non-empty but invalid primary array is not replaced.
        if ((ranges == null || ranges.length() == 0) && !isNullOrEmpty(fallbackKey)) {
            ranges = tierData == null ? null : tierData.optJSONArray(fallbackKey);
        }
        // The thresholds are built only as a validity check; when they parse, the raw array is
        // returned.
        return parseTierThresholdsFromRanges(ranges) == null ? null : ranges;
    }

    private static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private String getTierRangeSummary(JSONArray ranges) {
        return ranges == null ? "[]" : ranges.toString();
    }

    private double readRewardDefaultEcpm(JSONObject countryData) {
        if (countryData == null) {
            return 0;
        }

        // Non-positive or missing values give 0, which the caller treats as no value.
        double rewardEcpm = countryData.optDouble("reward", 0);
        if (rewardEcpm > 0) {
            return rewardEcpm;
        }
        return 0;
    }

    private RewardTier matchTierByRanges(JSONArray ranges, double ecpm) {
        if (ranges == null) {
            return null;
        }

        // At most the first three ranges are checked, in order, and the first match wins. With
        // ["[0-5)", "[5-10)", "[10-100]"], an ecpm of 5 matches index 1 and gives MEDIUM; index 0
        // gives LOW and index 2 gives HIGH.
        int length = Math.min(ranges.length(), 3);
        for (int i = 0; i < length; i++) {
            String range = ranges.optString(i, "");
            if (isEcpmInRange(range, ecpm)) {
                if (i <= 0) {
                    return RewardTier.LOW;
                }
                if (i == 1) {
                    return RewardTier.MEDIUM;
                }
                return RewardTier.HIGH;
            }
        }
        return null;
    }

    private boolean isEcpmInRange(String range, double ecpm) {
        if (TextUtils.isEmpty(range)) {
            return false;
        }

        String trimmed = range.trim();
        // Five characters is the shortest accepted form, such as "[1-2]".
        if (trimmed.length() < 5) {
            return false;
        }

        char leftBracket = trimmed.charAt(0);
        char rightBracket = trimmed.charAt(trimmed.length() - 1);
        // Square brackets include the bound and parentheses exclude it, so "(5-10]" accepts 10 but
        // not 5.
        boolean leftInclusive = leftBracket == '[';
        boolean rightInclusive = rightBracket == ']';

        if ((leftBracket != '[' && leftBracket != '(')
                || (rightBracket != ']' && rightBracket != ')')) {
            return false;
        }

        String content = trimmed.substring(1, trimmed.length() - 1);
        // Splitting on '-' means bounds cannot carry a minus sign: "[-1-2]" yields three parts and
        // matches nothing.
        String[] nums = content.split("-");
        if (nums.length != 2) {
            return false;
        }

        try {
            double start = Double.parseDouble(nums[0].trim());
            double end = Double.parseDouble(nums[1].trim());
            boolean afterStart = leftInclusive ? ecpm >= start : ecpm > start;
            boolean beforeEnd = rightInclusive ? ecpm <= end : ecpm < end;
            return afterStart && beforeEnd;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Gets the fallback default ECPM if no config is found.
     */
    private double getFallbackDefault(String adType) {
        // Used when the config is missing or gives no positive value; any type other than reward
        // or inter gets 20.0.
        switch (adType) {
            case "reward":
                return 17.0;
            case "inter":
                return 7.0;
            default:
                return 20.0;
        }
    }

    private void initDefaultEcpmConfig() {
        try {
            // The remote value is fetched and parsed anew on each call, so config changes apply
            // from the next lookup.
            String configStr = QQSDKInit.instance().getRemoteValue(SDK_ADMOB_ECPM_DEFAULTS);
            // When checkReady rejects the value, the config is cleared and lookups use the
            // fallbacks.
            if (!QQSDKInit.instance().checkReady(configStr)) {
                defaultEcpmConfig = null;
                return;
            }
            defaultEcpmConfig = new JSONObject(configStr);
        } catch (JSONException e) {
            Util_Loggers.LogE("Failed to initialize default ECPM configuration: " + e.getMessage());
            defaultEcpmConfig = null;
        }
    }

    /**
     * Ad tier classification based on ECPM value.
     */
    public enum RewardTier {
        LOW,

        MEDIUM,

        HIGH
    }

    /**
     * Needs at least three ranges, each of the first three parseable with its end above its start.
     * The second must start above 0 and the third above the second: ["[0-5)","[5-10)","[10-50]"]
     * gives thresholds 5 and 10, while a second range starting at 0 is rejected.
     */
    private static TierThresholds parseTierThresholdsFromRanges(JSONArray ranges) {
        if (ranges == null || ranges.length() < 3) {
            return null;
        }

        double[][] parsed = new double[3][];
        for (int i = 0; i < 3; i++) {
            parsed[i] = parseRangeBounds(ranges.optString(i, ""));
            if (parsed[i] == null) {
                return null;
            }
        }

        double mediumThreshold = parsed[1][0];
        double highThreshold = parsed[2][0];
        if (mediumThreshold <= 0
                || highThreshold <= mediumThreshold) {
            return null;
        }
        return new TierThresholds(mediumThreshold, highThreshold);
    }

    /**
     * Stricter than isEcpmInRange: NaN or infinite bounds, and an end not above the start, are
     * rejected; the bracket kind is checked but not kept.
     */
    private static double[] parseRangeBounds(String range) {
        if (isNullOrEmpty(range)) {
            return null;
        }

        String trimmed = range.trim();
        if (trimmed.length() < 5) {
            return null;
        }

        char leftBracket = trimmed.charAt(0);
        char rightBracket = trimmed.charAt(trimmed.length() - 1);
        if ((leftBracket != '[' && leftBracket != '(')
                || (rightBracket != ']' && rightBracket != ')')) {
            return null;
        }

        String content = trimmed.substring(1, trimmed.length() - 1);
        String[] parts = content.split("-");
        if (parts.length != 2) {
            return null;
        }

        try {
            double start = Double.parseDouble(parts[0].trim());
            double end = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(start)
                    || Double.isInfinite(start)
                    || Double.isNaN(end)
                    || Double.isInfinite(end)
                    || end <= start) {
                return null;
            }
            return new double[]{start, end};
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Holds the start values of the medium and high ranges; it is built only to confirm that a
     * range list is usable.
     */
    private static class TierThresholds {
        final double mediumThreshold;
        final double highThreshold;

        TierThresholds(double mediumThreshold, double highThreshold) {
            this.mediumThreshold = mediumThreshold;
            this.highThreshold = highThreshold;
        }
    }

    /**
     * Static method to get server ECPM directly.
     *
     * @param placementId the placement ID
     * @param adUnitId    the ad unit ID
     * @return ECPM value
     */
    public static double getEcpm(String placementId, String adUnitId) {
        // Static counterparts of the instance accessors, reading the same shared EcpmManager.
        return ecpmManager.getEcpm(placementId, adUnitId);
    }

    /**
     * Static method to get placement average ECPM.
     *
     * @param placementId the placement ID
     * @return average ECPM
     */
    public static double getAverageEcpmByPlacement(String placementId) {
        return ecpmManager.getAverageEcpmByPlacement(placementId);
    }

    /**
     * Generate random number within specified range
     */
    private int generateRandom(int min, int max) {
        // Returns min up to max - 1 because Math.random() is below 1: generateRandom(1, 16) gives
        // 1 to 15, and generateRandom(1000, 9999) always gives four digits.
        return (int) (Math.random() * (max - min)) + min;
    }

    /**
     * Obfuscates the account ID by inserting random digits at random positions
     * and prefixing the XOR-encoded positions together with the XOR key.
     */
    private String encodeAccountId(String account) {
        // Picks two positions from 1 to 15 and sorts them so the second insertion lands after the
        // first; the account must be at least 15 characters long for both insertions to stay in
        // bounds.
        List<Integer> idx = new ArrayList<>();
        idx.add(generateRandom(1, 16));
        idx.add(generateRandom(1, 16));
        Collections.sort(idx);
        StringBuilder result = new StringBuilder(account);
        result.insert(idx.get(0), Integer.toString(generateRandom(1000, 9999)));
        // The first insertion shifted later characters by four, so the second position is moved by
        // four to stay relative to the input.
        result.insert(idx.get(1) + 4, Integer.toString(generateRandom(1000, 9999)));

        String validateStr;
        // Each position is zero-padded to two digits, so positions 3 and 10 give "0310", which
        // parses as 310.
        if (1 == idx.get(0).toString().length()) {
            validateStr = "0" + idx.get(0).toString();
        } else {
            validateStr = idx.get(0).toString();
        }
        if (1 == idx.get(1).toString().length()) {
            validateStr += ("0" + idx.get(1).toString());
        } else {
            validateStr += idx.get(1).toString();
        }

        int random = generateRandom(2000, 8000);
        // The packed positions are XORed with a number from 2000 to 7999, and that number is also
        // sent in clear: 5000 ^ 310 = 4798, so the output starts with "47985000".
        int validate = random ^ Integer.parseInt(validateStr);
        return (Integer.toString(validate)) + Integer.toString(random) + result.toString();
    }

}
