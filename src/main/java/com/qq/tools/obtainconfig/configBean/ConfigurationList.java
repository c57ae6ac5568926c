/*
 * Loads the sdk_config raw resource into a JsonRootBean held in static state, then gates SDK
 * start-up on it. readConfigJsonAssets reads the resource, parses it with Gson, stores the result
 * and records the access platform in AdsCallbackCenter. It sets readResult only when every one of
 * those steps succeeds. The check methods for event tracking, attribution and ads each return
 * false while readResult is false, so readConfigJsonAssets must run first. checkAds also validates
 * the ad type against the market and copies the entry's app key and placement ids into
 * Util_CommPrefers.
 */
package com.qq.tools.obtainconfig.configBean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.qq.control.R;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Objects;

public class ConfigurationList {

    /**
     * Starts as a freshly constructed bean and is replaced by readConfigJsonAssets after a
     * non-null parse. It is public, so other code can also read or reassign it directly.
     */
    public static JsonRootBean jsonRootBean = new JsonRootBean();

    /**
     * Kept apart from jsonRootBean's own ads section. readConfigJsonAssets does not touch it, and
     * setAds replaces it.
     */
    public static Ads ads = new Ads();
    /**
     * True only after the latest readConfigJsonAssets call ran to its end.
     */
    private static boolean readResult = false;
    final private static String TAG = "ConfigurationList";

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCPUuxLeKw7I6W87+2/nhEflIai6k/G58e/TObB+txNIyUaNMTRpGmcp2PkLOA4b3ytRc6lVv5V+hDsVOPmxnSaUMPoYbhb+91ROSfWXOpT/mr/YgX587yg914CNDhWtj2b/0YxOq3Y7H5Q34m3xWSzgnS5nze8eYAKWNkpo2UdwIDAQAB";

    public static boolean isReadResult() {
        return readResult;
    }

    public static JsonRootBean getJsonRootBean() {
        return jsonRootBean;
    }

    public static void setJsonRootBean(JsonRootBean jsonRootBean) {
        ConfigurationList.jsonRootBean = jsonRootBean;
    }

    /**
     * read sdk_config parameter
     */
    public static boolean readConfigJsonAssets() {
        // default read result to failed to make sure do not call init in error any case
        readResult = false;

        // rawPackage and rawId track which resource is being read, so every error log can name it.
        String rawPackage = "";
        int rawId = 0;
        String json = "";
        Context application = ToolsUtil.getApplication();
        // Without an application context no resource can be opened, so the method returns early
        // and readResult stays false.
        if (application == null) {
            String msg = "readConfigJsonAssets failed, application is null";
            Util_Loggers.LogE(TAG, msg);
            return false;
        }
        String packageName = application.getPackageName();
        rawPackage = packageName;
        InputStream stream = null;
        try {
            // Looks up sdk_config in the host app's own raw resources first. getIdentifier returns
            // 0 when no such resource exists, and that skips the open.
            int id = application.getResources().getIdentifier("sdk_config", "raw", packageName);
            rawId = id;
            if (id != 0) {
                stream = application.getResources().openRawResource(id);
            }
            // Falls back to the sdk_config bundled with this library's R class, so a host app
            // without its own file still gets a configuration. The logged package and id are
            // switched to match.
            if (stream == null) {
                rawId = R.raw.sdk_config;
                rawPackage = "com.qq.control";
                stream = application.getResources().openRawResource(R.raw.sdk_config);
            }
            BufferedReader buffereReader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            // Lines are joined with no separator, so the lines {"a": and 1} become {"a":1}, which
            // is still valid JSON.
            while ((line = buffereReader.readLine()) != null) {
                json += line;
            }
        } catch (Exception ex) {
            // Any failure while locating, opening or reading the resource returns false, and the
            // finally block still closes the stream.
            String msg = "readConfigJsonAssets exception rawPackage=" + rawPackage
                    + ", rawId=" + rawId
                    + ", msg=" + ex.getMessage();
            Util_Loggers.LogE(TAG, msg);
            return false;
        } finally {
            // A close failure is only logged, so it cannot turn a completed read into a failure.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ads", "Config stream close exception");
                }
            }
        }

        // An empty resource counts as a read failure before Gson is ever called.
        if (TextUtils.isEmpty(json)) {
            String msg = "readConfigJsonAssets failed, sdk_config is empty"
                    + " rawPackage=" + rawPackage
                    + ", rawId=" + rawId;
            Util_Loggers.LogE(TAG, msg);
            return false;
        }

        JsonRootBean jsonRootBean;
        try {
            Gson gson = new Gson();
            jsonRootBean = gson.fromJson(json, JsonRootBean.class);
            // A null parse result is rejected, so the static bean is never replaced by null.
            if (jsonRootBean == null) {
                String msg = "readConfigJsonAssets failed, sdk_config parse result is null"
                        + " rawPackage=" + rawPackage
                        + ", rawId=" + rawId;
                Util_Loggers.LogE(TAG, msg);
                return false;
            }
            // The bean is stored before the follow-up steps run. If one of those steps throws, the
            // new bean stays in place while readResult remains false.
            setJsonRootBean(jsonRootBean);
            getJsonRootBean().cnOrgp();
            {
                String accessPlatFormType = getJsonRootBean().getAccessPlatFormType();
                if (!TextUtils.isEmpty(accessPlatFormType)) {
                    // Lower-casing makes the comparison case-insensitive, so "Unity" and "UNITY"
                    // both set the Unity flag, and any other value sets neither flag. Nothing here
                    // clears a flag, so a later read cannot switch one off.
                    String value = accessPlatFormType.toLowerCase(Locale.ROOT);
                    if (value.equals("unity")) {
                        AdsCallbackCenter.setUnity(true);
                    } else if (value.equals("cocos")) {
                        AdsCallbackCenter.setIsCocos(true);
                    }
                }
            }
            {
                String msg = "readConfigJsonAssets success"
                        + " rawPackage=" + rawPackage
                        + ", rawId=" + rawId
                        + ", enableConfig=" + getJsonRootBean().isEnableConfig()
                        + ", domain=" + getJsonRootBean().getDomain()
                        + ", packageName=" + getJsonRootBean().getPackageName()
                        + ", uri=" + getJsonRootBean().getUri();
                Util_Loggers.LogE(TAG, msg);
                Util_Loggers.LogE(TAG, jsonRootBean.toString());
            }
        } catch (Exception ex) {
            // Catches a Gson parse error as well as any exception from the steps after storing the
            // bean, and returns false in either case.
            String msg = "readConfigJsonAssets parse exception"
                    + " rawPackage=" + rawPackage
                    + ", rawId=" + rawId
                    + ", msg=" + ex.getMessage();
            Util_Loggers.LogE(TAG, msg);
            return false;
        }
        // This is the only place readResult becomes true, and it is reached only when every step
        // above succeeded.
        readResult = true;
        return true;
    }

    public static Ads getAds() {
        return ads;
    }

    public static void setAds(Ads ads) {
        ConfigurationList.ads = ads;
    }

    private static void getOnLineConfig() {
        String json = "{\"ads\":{\"isEnable\":true,\"list\":[" +
                "{\"type\":\"Sigmob\",\"region\":\"\"}," +
                "{\"type\":\"Topon\",\"appKey\":\"312312\",\"bannerId\":\"3\",\"splashId\":\"5\",\"interId\":\"2\",\"rewardId\":\"1\",\"nativeId\":\"4\",\"region\":\"zh,tw,cn,us,jp\"}]}}";
        setAds(new Gson().fromJson(json, Ads.class));
        Util_Loggers.LogE(TAG, ads.toString());
        String countryName = ToolsUtil.getSystemCountry();
        getJsonRootBean().getAds().setIsEnable(getAds().getIsEnable());
        for (int i = 0; i < getAds().getList().size(); i++) {
            if (!TextUtils.isEmpty(getAds().getList().get(i).getRegion()) && getAds().getList().get(i).getRegion().contains(countryName)) {
                getJsonRootBean().getAds().getList().remove(0);
                getJsonRootBean().getAds().getList().set(0, getAds().getList().get(i));
            } else {
                checkDatas(getJsonRootBean().getAds().getList().get(i));
            }
        }
    }

    /**
     * Merges one entry into the first entry of jsonRootBean's ad list field by field, overwriting
     * only where the given entry has a non-empty value. For example, an entry with type "Topon",
     * bannerId "3" and an empty appKey sets entry 0's type to "topon" and its bannerId to "3", and
     * leaves its appKey unchanged. Entry 0 must exist, or get(0) throws.
     */
    private static void checkDatas(AdsList adsList) {
        if (!TextUtils.isEmpty(adsList.getType())) {
            getJsonRootBean().getAds().getList().get(0).setType(adsList.getType());
        }
        if (!TextUtils.isEmpty(adsList.getAppKey())) {
            getJsonRootBean().getAds().getList().get(0).setAppKey(adsList.getAppKey());
        }
        if (!TextUtils.isEmpty(adsList.getBannerId())) {
            getJsonRootBean().getAds().getList().get(0).setBannerId(adsList.getBannerId());
        }
        if (!TextUtils.isEmpty(adsList.getSplashId())) {
            getJsonRootBean().getAds().getList().get(0).setSplashId(adsList.getSplashId());
        }
        if (!TextUtils.isEmpty(adsList.getInterId())) {
            getJsonRootBean().getAds().getList().get(0).setInterId(adsList.getInterId());
        }
        if (!TextUtils.isEmpty(adsList.getInterId2())) {
            getJsonRootBean().getAds().getList().get(0).setInterId2(adsList.getInterId2());
        }
        if (!TextUtils.isEmpty(adsList.getRewardId())) {
            getJsonRootBean().getAds().getList().get(0).setRewardId(adsList.getRewardId());
        }
        if (!TextUtils.isEmpty(adsList.getNativeId())) {
            getJsonRootBean().getAds().getList().get(0).setNativeId(adsList.getNativeId());
        }
        if (!TextUtils.isEmpty(adsList.getRegion())) {
            getJsonRootBean().getAds().getList().get(0).setRegion(adsList.getRegion());
        }
        if (!TextUtils.isEmpty(adsList.getToponId())) {
            getJsonRootBean().getAds().getList().get(0).setToponId(adsList.getToponId());
        }
    }

    /**
     * Returns true only when the config was read, the Thinking section exists and is enabled, and
     * appId, appName and url are all non-empty. The conditions are checked in that order, and each
     * failing one logs its own message.
     */
    public static boolean checkEventTracking(Thinking thinking) {
        boolean ret = false;
        if (!readResult) {
            String msg = "Configuration reading exception, please check and reconfigure then initialize.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        if (thinking == null || !thinking.getIsEnable()) {
            String msg = "Data warehouse configuration not enabled, not initializing.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        if (TextUtils.isEmpty(thinking.getAppId()) || TextUtils.isEmpty(thinking.getAppName()) || TextUtils.isEmpty(thinking.getUrl())) {
            String msg = "Data warehouse configuration parameters are incorrect, please check and reconfigure then initialize.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        ret = true;
        return ret;
    }

    /**
     * Applies the same read-status gate as checkEventTracking, then needs only the attribution
     * section to exist and be enabled. It checks no individual parameters.
     */
    public static boolean checkAttribution(Attribution attribution) {
        boolean ret = false;
        if (!readResult) {
            String msg = "Configuration reading exception, please check and reconfigure then initialize.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        if (attribution == null || !attribution.getIsEnable()) {
            String msg = "Attribution configuration not enabled, not initializing.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        ret = true;
        return ret;
    }

    /**
     * Validates one ad entry in a fixed order: read status, then null entry, then type against the
     * market, then app key. Preferences are written only after all of these checks pass, so a
     * rejected entry leaves previously stored ids in place.
     */
    public static boolean checkAds(AdsList adsList) {
        boolean ret = false;
        if (!readResult) {
            String msg = "Configuration reading exception, please check and reconfigure then initialize.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        if (adsList == null) {
            String msg = "Sigmob configuration is empty, not initializing.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        // Type matching uses contains on the lower-cased type, so "Sigmob" passes the domestic
        // check. When the bean is neither cn nor gp, no type check runs and any type is accepted.
        if (getJsonRootBean().isCn()) {
            // cn版本，对应类型
            if (adsList.getType().contains("sigmob") || adsList.getType().contains("topon") || adsList.getType().contains("gromore")) {
                String msg = "Ad configuration is normal, for domestic ads.";
                Util_Loggers.LogE(TAG, msg);
            } else {
                String msg = "Ad configuration exception, domestic ad correspondence exception, please reconfigure then initialize.";
                Util_Loggers.LogE(TAG, msg);
                return ret;
            }
        } else if (getJsonRootBean().isGp()) {
            // gp
            if (adsList.getType().contains("max")
                    || adsList.getType().contains("admob")
                    || adsList.getType().contains("topon")
                    || adsList.getType().contains("tradplus")) {
                String msg = "Ad configuration is normal, for overseas ads.";
                Util_Loggers.LogE(TAG, msg);
            } else {
                String msg = "Ad configuration exception, overseas ad correspondence exception, please reconfigure then initialize.";
                Util_Loggers.LogE(TAG, msg);
                return ret;
            }
        }
        // An empty or null app key rejects the entry even when its type passed, because
        // TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(adsList.getAppKey())) {
            String msg = "Sigmob configuration parameters are incorrect, please check and reconfigure then initialize.";
            Util_Loggers.LogE(TAG, msg);
            return ret;
        }
        ret = true;
        // The app key and every id are trimmed before storage, so stray spaces from the JSON do
        // not reach the stored values. adType is stored lower-cased, as getType returns it.
        Util_CommPrefers.setStringByKey("ADS_APP_KEY", adsList.getAppKey().trim());
        Util_CommPrefers.setStringByKey("adType", adsList.getType());
        // topon_appid is written only when non-empty, so an entry without it keeps any value
        // stored earlier.
        if (!TextUtils.isEmpty(adsList.getToponId())) {
            Util_CommPrefers.setStringByKey("topon_appid", adsList.getToponId().trim());
        }
        // The remaining ids are written whenever they are non-null, so an empty id replaces a
        // previously stored one with an empty string.
        if (Objects.nonNull(adsList.getBannerId())) {
            Util_CommPrefers.setAdBannerId(adsList.getBannerId().trim());
        }
        if (Objects.nonNull(adsList.getInterId())) {
            Util_CommPrefers.setAdInterstitialId(adsList.getInterId().trim());
        }
        if (Objects.nonNull(adsList.getInterId1())) {
            Util_CommPrefers.setAdInterstitialId1(adsList.getInterId1().trim());
        }
        if (Objects.nonNull(adsList.getInterId2())) {
            Util_CommPrefers.setAdInterstitialId2(adsList.getInterId2().trim());
        }
        if (Objects.nonNull(adsList.getRewardId())) {
            Util_CommPrefers.setAdRewardId(adsList.getRewardId().trim());
        }
        if (Objects.nonNull(adsList.getRewardId1())) {
            Util_CommPrefers.setAdRewardId1(adsList.getRewardId1().trim());
        }
        if (Objects.nonNull(adsList.getRewardId2())) {
            Util_CommPrefers.setAdRewardId2(adsList.getRewardId2().trim());
        }
        if (Objects.nonNull(adsList.getRewardId3())) {
            Util_CommPrefers.setAdRewardId3(adsList.getRewardId3().trim());
        }
        if (Objects.nonNull(adsList.getSplashId())) {
            Util_CommPrefers.setAdSplashId(adsList.getSplashId().trim());
        }
        if (Objects.nonNull(adsList.getNativeId())) {
            Util_CommPrefers.setAdNativeId(adsList.getNativeId().trim());
        }
        return ret;
    }
}
