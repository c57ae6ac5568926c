/*
 * Tags Admob reward and interstitial analytics payloads with the A/B group for "sdk_admob_preload"
 * and a matching mode. withCurrentGroupParams fetches the group, falling back to empty if the
 * lookup throws, and delegates to withParams, which parses the payload, adds both fields to
 * qualifying objects and reserializes it. Only group "b" maps to "preload"; any other value,
 * including empty, becomes group "a" with mode "normal".
 */
package com.qq.control.analytics;

import com.qq.control.QQSDKInit;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdmobPreloadExperimentEventParams {

    public static final String PARAM_GROUP = "admobpro_group";
    public static final String PARAM_MODE = "admobpro_mode";

    private static final String GROUP_A = "a";
    private static final String GROUP_B = "b";
    private static final String MODE_NORMAL = "normal";
    private static final String MODE_PRELOAD = "preload";

    private AdmobPreloadExperimentEventParams() {
    }

    public static String withCurrentGroupParams(String params) {
        String group = "";
        try {
            group = QQSDKInit.instance().getAB("sdk_admob_preload");
        } catch (Throwable ignored) {
        }
        return withParams(group, params);
    }

    /**
     * Example: group " B " with {"ad_type":"Reward","ad_name":"admob"} yields admobpro_group "b"
     * and admobpro_mode "preload"; an empty or blank params string is returned unchanged.
     */
    static String withParams(String group, String params) {
        if (isEmpty(params)) {
            return params;
        }
        String realGroup = GROUP_B.equals(normalize(group)) ? GROUP_B : GROUP_A;
        String mode = GROUP_B.equals(realGroup) ? MODE_PRELOAD : MODE_NORMAL;
        String input = params.trim();
        try {
            // In an array only JSONObject elements are examined; other elements are left in place.
            if (input.startsWith("[")) {
                JSONArray array = new JSONArray(input);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    if (item instanceof JSONObject) {
                        addParams((JSONObject) item, realGroup, mode);
                    }
                }
                return array.toString();
            }
            if (input.startsWith("{")) {
                JSONObject object = new JSONObject(input);
                addParams(object, realGroup, mode);
                return object.toString();
            }
        } catch (Throwable ignored) {
        }
        return params;
    }

    private static void addParams(JSONObject object, String group, String mode) throws Exception {
        if (!isRewardOrInterAdmob(object)) {
            return;
        }
        // Values already in the payload win; each field is only added when absent.
        if (!object.has(PARAM_GROUP)) {
            object.put(PARAM_GROUP, group);
        }
        if (!object.has(PARAM_MODE)) {
            object.put(PARAM_MODE, mode);
        }
    }

    private static boolean isRewardOrInterAdmob(JSONObject object) {
        String adType = normalize(object.optString("ad_type", ""));
        String adName = normalize(object.optString("ad_name", ""));
        // Both checks compare trimmed lowercase values, so "AdMob" and " INTER " qualify.
        return "admob".equals(adName) && ("reward".equals(adType) || "inter".equals(adType));
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
