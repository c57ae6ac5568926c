package com.qq.tools.savedata;

/**
 * Account values the game hands over, kept through Util_CommPrefers (MMKV, or SharedPreferences
 * when MMKV is unavailable).
 */
public class DataStorageUtil {
    private static final String WX_OPEN_ID = "wx_open_id";
    private static final String RISK_URL = "risk_url";

    public static void setWXOpenId(String openId) {
        Util_CommPrefers.putString(WX_OPEN_ID, openId);
    }

    public static String getWXOpenId() {
        return Util_CommPrefers.getString(WX_OPEN_ID, "");
    }

    public static void setRiskUrl(String riskUrl) {
        Util_CommPrefers.putString(RISK_URL, riskUrl);
    }

    public static String getRiskUrl() {
        return Util_CommPrefers.getString(RISK_URL, "");
    }
}
