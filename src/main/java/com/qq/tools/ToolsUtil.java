/*
 * Static facade for an Android SDK. It sets up configuration, fetches A/B data and the user's city
 * over the network, shows a GDPR consent pop-up, opens store review pages and maps ad-network ids
 * to names, and it forwards most device, time, file, share and encoding calls to helper classes.
 * initConfig must run first: it reads the debug flag, stores the Application and loads the asset
 * configuration that initAB, requestAbConfigFromNetwork and initUserCity read through
 * ConfigurationList, then starts those requests. State lives in static fields shared by all
 * callers: the Application, the cached distinct id, the GDPR window and its listener, the test
 * eCPM list with its cursor, and the network-name map the constructor fills. Most failures are
 * logged and turned into empty strings, null or listener callbacks rather than thrown.
 */
package com.qq.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.R;
import com.qq.tools.documentfile.DownLoadTask;
import com.qq.tools.documentfile.ShareToBaseAction;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.encrypt.Util_StringEncoder;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.internal.Util_Density;
import com.qq.tools.internal.Util_DeviceInfo;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.request.network.AdRequest;
import com.qq.tools.request.network.Request;
import com.qq.tools.request.network.Response;
import com.qq.tools.savedata.DataStorageUtil;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method is static. The public constructor only fills AdmobNetworkLink, so identifyAdNetwork
 * has no mappings, and returns its input unchanged, until a ToolsUtil instance has been created.
 */
public class ToolsUtil {
    private static final String TAG = "ToolsUtil";

    /**
     * Set from the manifest key DEBUG_MODEL at the start of initConfig and passed to
     * Util_Loggers.enableDebug; it stays false until then.
     */
    public static boolean debug = false;
    /**
     * Assigned from the context's application context in initConfig; while it is null,
     * getApplication falls back to reflection.
     */
    private static Application application;
    /**
     * One pop-up shared by every showGDPR call, together with the three views below, which are
     * looked up again from the content view each time a new window is built.
     */
    private static PopupWindow mGdprPopupWindow;
    private static ImageView mAppIcon, mBackgroundIcon;
    private static TextView mAppName;
    /**
     * Every call in this class passes 0, both when showGDPR decides not to show the pop-up and
     * after the user accepts it.
     */
    private static ShowGDPRListener showGDPRListener;

    /**
     * Values handed out in turn by getTmpECpm; with an empty list getTmpECpm returns 0.
     */
    public static List<Double> testECpm = new ArrayList<>();
    public interface ShowGDPRListener {
        public void onGDPRResult(int state);
    }

    /**
     * Resetting the cursor along with the list keeps getTmpECpm's index inside the new list, e.g.
     * switching from a five-value list at index 4 to a two-value list starts again at index 0.
     */
    public static void setTestECpm(List<Double> ec) {
        testECpm = ec;
        testECpmID = 0;
    }

    /**
     * Initialises without an A/B result callback, so a disabled configuration or empty domain is
     * only logged.
     */
    public static void initConfig(Context context) {
        initConfig(context, null);
    }

    /**
     * Order matters: the debug flag is read before application is assigned, so on a first call
     * that read goes through getApplication's reflection path. The asset configuration must be
     * loaded before initAB and initUserCity, because both read ConfigurationList.getJsonRootBean.
     * The result callback is passed down to initAB.
     */
    public static void initConfig(Context context, HttpConfigManager.InitAbTestResult result) {
        debug = readValueFromManifestForDebugModel("DEBUG_MODEL");
        Util_Loggers.enableDebug(debug);

        application = (Application) context.getApplicationContext();
        // The boolean is only logged; initialisation carries on even when the asset read fails.
        boolean readJsonResult = ConfigurationList.readConfigJsonAssets();
        Util_Loggers.LogE("initConfig readConfigJsonAssets result=" + readJsonResult);
        initAB(context, result);
        initUserCity();
    }

    private static void initAB(Context context) {
        initAB(context, null);
    }

    /**
     * When the configuration is enabled and a domain is set, the bundled raw JSON is stored first
     * (only if nothing is cached yet) and then the cold-start network request is made. Otherwise
     * no request is made, and result, if given, gets initAbTestFailed.
     */
    private static void initAB(Context context, HttpConfigManager.InitAbTestResult result) {
        Util_Loggers.LogE("Start requesting image and saving data");
        if (ConfigurationList.getJsonRootBean().isEnableConfig() && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
            readLocalJson(context);
            requestAbConfigFromNetwork("cold_start_init", result);
        } else {
            Util_Loggers.LogE("isEnableConfig === false or the configuration domain for requesting images is empty, not making network request!");
            if (result != null) {
                result.initAbTestFailed();
            }
        }
    }

    /**
     * Without a callback, a disabled configuration or empty domain is only logged.
     */
    public static void requestAbConfigFromNetwork(String source) {
        requestAbConfigFromNetwork(source, null);
    }

    /**
     * Repeats initAB's enable and domain check because this public entry can be called on its own
     * later; source is only used in the log. The request time is stored on the HttpConfigManager
     * singleton before startApiRequest, so it marks the start of this request.
     */
    public static void requestAbConfigFromNetwork(String source, HttpConfigManager.InitAbTestResult result) {
        if (ConfigurationList.getJsonRootBean().isEnableConfig() && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
            Util_Loggers.LogE("requestAbConfigFromNetwork source=" + source);
            HttpConfigManager.getSingleInstance().setRequestTime(ToolsUtil.getCurrentTimeMillis());
            HttpConfigManager.getSingleInstance().startApiRequest(result);
        } else {
            Util_Loggers.LogE("requestAbConfigFromNetwork skipped, config disabled or domain empty");
            if (result != null) {
                result.initAbTestFailed();
            }
        }
    }

    /**
     * Does its work only while Util_CommPrefers.getAbNetworkData is empty. It times the read of
     * the raw resource, sends the duration in milliseconds as an "abtest" analytics event and
     * saves the text with saveAbPicData. For a 12 ms read the event payload is [{"duration":12}].
     * Any exception, including one from the analytics call, is logged and the method returns
     * without saving.
     */
    private static void readLocalJson(Context context) {
        try {
            if (TextUtils.isEmpty(Util_CommPrefers.getAbNetworkData())) {
                long startTime = ToolsUtil.getCurrentTimeMillis();
                String icon_url = ToolsUtil.convertStreamToString(context, R.raw.icon_dk_ar).trim();
                long endTime = ToolsUtil.getCurrentTimeMillis();
                long local_json_expend_time = endTime - startTime;
                Util_Loggers.LogE("icon_dk_ar reading local json time in milliseconds===" + local_json_expend_time);
                JSONArray jsonArray = new JSONArray();
                JSONObject data = new JSONObject();
                // A failure while building the payload is ignored; the array then stays empty and
                // "[]" is sent.
                try {
                    data.put("duration", local_json_expend_time);
                    jsonArray.put(data);
                } catch (Exception ignored) {
                }
                QQSDKAnalytics.instance().logTaskEventWithPage("abtest", "content", "local_json", true, jsonArray.toString());
                Util_CommPrefers.saveAbPicData(icon_url);
                Util_Loggers.LogE("ab_config parsing local JSON for the first time===" + icon_url);
            } else {
                Util_Loggers.LogE("ab_config local cache has value, not reading local JSON...");
            }
        } catch (Exception e) {
            Util_Loggers.LogE("ab_config reading exception..." + e.getMessage());
        }
    }

    /**
     * Reads the raw resource as UTF-8 line by line, ends every line with '\n' and returns the
     * trimmed text. The try-with-resources block closes the reader and stream even on failure. Any
     * exception, such as an unknown resource id, gives "" instead of partial text.
     */
    private static String convertStreamToString(Context context, int resourceId) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            try (InputStream inputStream = context.getResources().openRawResource(resourceId);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            Util_Loggers.LogE("convertStreamToString error: " + e.getMessage());
            return "";
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Not a plain setter: it runs the whole of initConfig, including the A/B and city network
     * requests.
     */
    public static void setApplication(Context ctx) {
        initConfig(ctx);
    }

    /**
     * Prefers the field set by initConfig. Before that it asks the framework through reflection,
     * first ActivityThread.currentApplication and then AppGlobals.getInitialApplication, and
     * returns null if both fail, so callers may get null before initConfig.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentApplicationMethod = clazz.getMethod("currentApplication");
            return (Application) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e("Ads", "getApplication error" + e.getMessage());
            try {
                Class<?> clazz = Class.forName("android.app.AppGlobals");
                Method currentApplicationMethod = clazz.getMethod("getInitialApplication");
                return (Application) currentApplicationMethod.invoke(null);
            } catch (Exception ex) {
                Log.e("Ads", "getApplication error" + ex.getMessage());
            }
        }
        return null;
    }

    public static boolean isCn() {
        return ConfigurationList.getJsonRootBean().isCn();
    }

    public static void setDistinctId(String id) {
        Util_CommPrefers.setDistinctId(id);
        distinctid = "";
    }

    private static String distinctid = "";

    /**
     * Re-reads preferences only while the cache is empty. setDistinctId empties the cache, so the
     * next call reads the newly set value.
     */
    public static String getDistinctid() {
        if (TextUtils.isEmpty(distinctid)) {
            distinctid = Util_CommPrefers.getDistinctid();
        }
        return distinctid;
    }

    public static String getPackageName() {
        return Util_DeviceInfo.getPackageName();
    }

    public static String getAndroidId() {
        return Util_DeviceInfo.getAndroidId();
    }

    public static String getIMEI() {
        return Util_DeviceInfo.getIMEI();
    }

    public static String getDeviceId() {
        return Util_DeviceInfo.getDeviceId();
    }

    public static String getNetworkOperatorName() {
        return Util_DeviceInfo.getNetworkOperatorName();
    }

    private static boolean hasSim(Context context) {
        return Util_DeviceInfo.hasSim(context);
    }

    public static String getAPNType() {
        return Util_DeviceInfo.getAPNType();
    }

    public static String getVersionName() {
        return Util_DeviceInfo.getVersionName();
    }

    public static String getBatteryLevel() {
        return Util_DeviceInfo.getBatteryLevel();
    }

    public static boolean isPowerSave() {
        return Util_DeviceInfo.isPowerSave();
    }

    public static String forMateFileSize(Context context, long fileS) {
        return Util_DeviceInfo.forMateFileSize(context, fileS);
    }

    public static String getAvailTotalSpace(Context context) {
        return Util_DeviceInfo.getAvailTotalSpace(context);
    }

    public static String getAvailSpace() {
        return Util_DeviceInfo.getAvailSpace();
    }

    public static String getTotalMemory() {
        return Util_DeviceInfo.getTotalMemory();
    }

    public static boolean isMemorySufficient(long minAvailable) {
        return Util_DeviceInfo.isMemorySufficient(minAvailable);
    }

    public static String getAvailMemory() {
        return Util_DeviceInfo.getAvailMemory();
    }

    public static double getTotalRamMB() {
        return Util_DeviceInfo.getTotalRamMB();
    }

    public static double getAvailableRamMB() {
        return Util_DeviceInfo.getAvailableRamMB();
    }

    public static String getSystemLanguage() {
        return Util_DeviceInfo.getSystemLanguage();
    }

    public static String getSystemLanguageCode() {
        return Util_DeviceInfo.getSystemLanguageCode();
    }

    public static String getSystemCountry() {
        return Util_DeviceInfo.getSystemCountry();
    }

    public static boolean is64bit() {
        return Util_DeviceInfo.is64bit();
    }

    public static String getCpuType() {
        return Util_DeviceInfo.getCpuType();
    }

    public static int getNumberOfCPUCores() {
        return Util_DeviceInfo.getNumberOfCPUCores();
    }

    public static String getGpsAdId() {
        return Util_DeviceInfo.getGpsAdId();
    }

    public static boolean isAppInstall(String mPackageName) {
        return Util_DeviceInfo.isAppInstall(mPackageName);
    }

    public static int getVersionCode() {
        return Util_DeviceInfo.getVersionCode();
    }

    public static String getChannelName() {
        return getChannelByKey(0);
    }

    public static String getSubChannelName() {
        return getChannelByKey(1);
    }

    /**
     * The manifest value "main#sub" gives "main" for position 0 and "sub" for position 1. Without
     * '#', position 0 returns the whole value and position 1 returns "". The split keeps
     * trailing empty parts, so "main#" gives "" at position 1.
     */
    private static String getChannelByKey(int position) {
        String channelValue = Util_DeviceInfo.getChannelName("CHANNEL_NAME");
        if (channelValue.contains("#")) {
            channelValue = channelValue.split("#", -1)[position];
        } else {
            if(position == 1) {
                channelValue = "";
            }
        }
        return channelValue;
    }

    /**
     * Reads the boolean manifest key CHANNEL_OPEN through the Application returned by
     * getApplication.
     */
    public static boolean getChannelOpen() {
        return Util_File.readValueFromManifestForBool(getApplication(), "CHANNEL_OPEN");
    }

    public static String isTablet() {
        return Util_DeviceInfo.isTablet();
    }

    public static String readValueFromManifestToString(String key) {
        return Util_File.readValueFromManifestToString(getApplication(), key);
    }

    /**
     * Reads any boolean manifest key; initConfig uses it for DEBUG_MODEL.
     */
    public static boolean readValueFromManifestForDebugModel(String key) {
        return Util_File.readValueFromManifestForBool(getApplication(), key);
    }

    public static boolean isTheSameDay(Date nowTime, String trackStartTime) {
        return Util_Time.isTheSameDay(nowTime, trackStartTime);
    }

    public static Date getDate(String date) {
        return Util_Time.getDate(date);
    }


    private static boolean is24Hour(String endtime) {
        return Util_Time.is24Hour(endtime);
    }

    //获取当前时间
    public static String getStringDate() {
        return Util_Time.getStringDate();
    }

    public static long getStringDate(String date) {
        return Util_Time.getStringDate(date);
    }

    public static String getJsonStr(String fileName, Context context) {
        return Util_File.getJson(fileName, context);
    }

    public static int getTimeZoneOffset() {
        return Util_Time.getTimeZoneOffset();
    }

    //解析long类型的时间格式
    public static String getDate2String(long timeStamp) {
        return Util_Time.getDate2String(timeStamp);
    }

    //根据string类型的时间获取时间戳
    public static long getString2Date(String time) {
        return Util_Time.getString2Date(time);
    }

    //根据string类型的时间获取时间戳
    public static long getString3Date(String time) {
        return Util_Time.getString3Date(time);
    }

    /**
     * Appending "" turns whatever Util_Time.getDecimalFormat returns into its string form.
     */
    public static String getDecimalFormat(double revenuePerDay) {
        return Util_Time.getDecimalFormat(revenuePerDay) + "";
    }

    public static double div(double v1) {
        return Util_Time.div(v1);
    }

    public static long stringToLong(String strTime, String formatType) throws ParseException {
        return Util_Time.stringToLong(strTime, formatType);
    }

    public static int ifGp(Context context) {
        return Util_DeviceInfo.ifGp(context);
    }

    public static String getInstallSource(Context context) {
        return Util_DeviceInfo.getInstallSource(context);
    }

    public static boolean isHarmonyOs() {
        return Util_DeviceInfo.isHarmonyOs();
    }

    public static void setSessionId() {
        Util_Time.setSessionId();
    }

    // Return device brand
    public static String getPhoneBrand() {
        return Util_DeviceInfo.getPhoneBrand();
    }

    // Return device model
    public static String getPhoneModel() {
        return Util_DeviceInfo.getPhoneModel();
    }

    // Return device IMEI
    public static String getDeviceIMEI(Context context) {
        return Util_DeviceInfo.getDeviceIMEI(context);
    }

    public static String getSessionId() {
        return Util_Time.getSessionId();
    }

    public static String generateUid() {
        return Util_Time.generateUid();
    }

    public static void shareInstagram(String path, String shareContent, String filetype) {
        ShareToBaseAction.shareInstagram(path, shareContent, filetype);
    }

    public static void shareNative(String path, String shareContent, String remarks, String contentType) {
        ShareToBaseAction.shareNative(path, shareContent, remarks, contentType);
    }

    //复制到剪切板
    public static void copyStringToClipboard(String str) {
        // Uses the Application from getApplication as the context, so no Activity is needed.
        Util_Time.copyStringToClipboard(getApplication(), str);
    }

    //震动
    public static void vibrator(long milliseconds) {
        Util_DeviceInfo.vibrator(getApplication(), milliseconds);
    }

    public static String getWebViewUserAgent(Context context) {
        return Util_Density.getWebViewUserAgent(context);
    }

    public static int getScreenWidth(Context context) {
        return Util_Density.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return Util_Density.getScreenHeight(context);
    }

    public static float getScreenDensity(Context context) {
        return Util_Density.getScreenDensity(context);
    }

    public static boolean isPad(Context context) {
        return Util_Density.isPad(context);
    }

    public static String getSafeAreaDistances(Activity activity, int screenDirectionStatus) {
        return Util_Density.getSafeAreaDistances(activity, screenDirectionStatus);
    }

    /**
     * Checks the permission against the Application context from getApplication, so it can be
     * called without an Activity.
     */
    public static boolean checkPermission(String permissions) {
        return Util_Time.checkPermission(getApplication(), permissions);
    }

    public static void requestPermission(Activity activity, String permission) {
        Util_Time.requestPermission(activity, permission);
    }

    public static void showToast(Activity activity, String showText) {
        Util_Time.showToast(activity, showText);
    }

    public static String decodeString(boolean[] gp) {
        return Util_StringEncoder.decodeString(gp);
    }

    public static String decodeString(String app) {
        return Util_StringEncoder.decodeString(app);
    }

    public static String stringEncode(String app) {
        return Util_StringEncoder.stringEncode(app);
    }

    public static void setGDPRListener(ShowGDPRListener l) {
        showGDPRListener = l;
    }

    /**
     * open the GDPR authorization pop-up
     *
     * @param context activity the pop-up is shown on
     * @param privacyLinkUrl privacy policy link opened from the pop-up
     */
    public static void showGDPR(Activity context, String privacyLinkUrl) {
        // The pop-up is skipped, and the listener gets 0, when there is no activity, when the
        // default locale's country is not in countryArr, or when the stored "GDPRState" flag shows
        // the user has already accepted.
        if (context == null || !checkGDPRCountry() || Util_CommPrefers.getBoolean("GDPRState", false)) {
            if (showGDPRListener != null) {
                showGDPRListener.onGDPRResult(0);
            }
            return;
        }
        // The window is built only while the field is null. Dismissing it does not clear the
        // field, so later calls do nothing here; a window left detached by another activity is
        // replaced.
        if (mGdprPopupWindow != null && !mGdprPopupWindow.getContentView().isAttachedToWindow()
                && mGdprPopupWindow.getContentView().getContext() != context) {
            mGdprPopupWindow = null;
        }
        if (mGdprPopupWindow == null) {
            // The portrait layout is inflated first as the default, and only landscape replaces
            // it, so any orientation other than landscape ends with the portrait layout.
            View rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_gdpr, null);
            int screenOrientation = context.getResources().getConfiguration().orientation;
            Util_Loggers.LogE(screenOrientation + "Screen orientation==========");
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape dialog
                rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_gdpr_heng, null);
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//Portrait dialog
                rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_gdpr, null);
            }

            // MATCH_PARENT in both directions makes the window cover the screen, and turning
            // clipping off means it is not clamped to the screen bounds.
            mGdprPopupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mGdprPopupWindow.setClippingEnabled(false);
            mGdprPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

            // Both image views show the app's own icon drawable, and the name comes from the
            // app_name string resource, so the pop-up takes its look from the host app's
            // resources.
            mAppIcon = rootView.findViewById(R.id.app_icon);
            mAppIcon.setBackgroundResource(R.drawable.app_icon);

            mBackgroundIcon = rootView.findViewById(R.id.background_icon);
            mBackgroundIcon.setBackgroundResource(R.drawable.app_icon);

            mAppName = rootView.findViewById(R.id.app_name);
            mAppName.setText(R.string.app_name);

            // Accepting stores "GDPRState" as true before dismissing, so every later showGDPR call
            // returns early with 0.
            rootView.findViewById(R.id.privacy_btn).setOnClickListener(v -> {
                Util_CommPrefers.putBoolean("GDPRState", true);
                hideGdprMsgWindow(context);
                if (showGDPRListener != null) {
                    showGDPRListener.onGDPRResult(0);
                }
            });
            // The policy link opens through an ACTION_VIEW intent started from the activity. Any
            // exception, such as no app able to handle the link, is logged and the pop-up stays
            // open.
            rootView.findViewById(R.id.privacy_policy_info).setOnClickListener(view -> {
                try {
                    Uri ouri = Uri.parse(privacyLinkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, ouri);
                    if (getApplication() != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Util_Loggers.LogE("showGDPR error" + e);
                    e.printStackTrace();
                }
            });
            // Anchored to the activity's decor view at offset 0,0 with NO_GRAVITY, so the
            // full-size window sits at the top-left and covers the activity.
            mGdprPopupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            mGdprPopupWindow.setFocusable(true);
        }
    }

    /**
     * Dismisses only a window that is showing and whose activity is not finishing; otherwise it
     * leaves the window alone. The field keeps the window in both cases.
     */
    private static void hideGdprMsgWindow(Activity context) {
        if (mGdprPopupWindow != null && mGdprPopupWindow.isShowing() && !context.isFinishing()) {
            mGdprPopupWindow.setFocusable(false);
            mGdprPopupWindow.dismiss();
        }
    }

    /**
     * filePath The path of the file to be saved to the album.
     * albumName The directory name of the album.
     * saveName The name of images or videos.
     * fileType The type of the file.
     */
    public static void saveToAlbum(String filePath, String albumName, String saveName, int fileType) {
        Util_File.saveToAlbum(filePath, albumName, saveName, fileType);
    }

    //Copy File
    public static int copyFile(String souceFilePath, String desFilePath) {
        return Util_File.copyFile(getApplication(), souceFilePath, desFilePath);
    }

    //Register the APK download task
    public static void registerDownloadApk(Activity context) {
        DownLoadTask.instance().registerDownloadApk(context);
    }

    /**
     * Store packages checked in this order by jumpToCommentCN; the first one found installed is
     * used.
     */
    static private List<String> ShopMarketName = new ArrayList<>(Arrays.asList(
            "com.xiaomi.market",  //小米应用商店
            "com.huawei.appmarket", //华为应用商店
            "com.oppo.market",  //OPPO应用商店
            "com.bbk.appstore"  //VIVO商店
    ));

    /**
     * Walks ShopMarketName in list order and pins the store-page intent to the first installed
     * store; with the second and fourth both installed, the second is used. With none installed,
     * the same market URI is sent without a package, so the system picks the handler. Both paths
     * start from the Application, and any failure, including a null Application, is only logged.
     */
    public static void jumpToCommentCN() {
        String mPackageName = getPackageName();
        String mMarketName = "";
        for (String marketName : ShopMarketName) {
            boolean result = isAppInstall(marketName);
            if (result) {
                mMarketName = marketName;
                break;
            }
        }
        if (!TextUtils.isEmpty(mMarketName)) {
            try {
                Uri uri = Uri.parse("market://details?id=" + mPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(mMarketName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //This Intent enables us to open an activity from outside any activity context
                getApplication().startActivity(intent);
            } catch (Exception e) {
                Util_Loggers.LogE("open shop failed", e.getMessage());
            }
        } else {  //no known store installed, let the system pick a market app
            try {
                Uri uri = Uri.parse("market://details?id=" + mPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //This Intent enables us to open an activity from outside any activity context
                getApplication().startActivity(intent);
            } catch (Exception e) {
                Util_Loggers.LogE("open shop failed", e.getMessage());
            }
        }
    }

    /**
     * Pinned to the Play Store package. A failure to open it, as without the Play Store, is only
     * logged.
     */
    public static void jumpToCommentGP() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// This Intent enables us to open an activity from outside any activity context
            getApplication().startActivity(intent);
        } catch (Exception e) {
            Util_Loggers.LogE("open shop failed", e.getMessage());
        }
    }

    /**
     * Both steps are asynchronous: requestReviewFlow fetches a ReviewInfo, and only on success is
     * launchReviewFlow started with it on the given activity. Either outcome is only logged;
     * nothing is reported back to the caller.
     */
    public static void startAppReview(Activity context) {
        // Start ReviewManager:
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                flow.addOnCompleteListener(task1 ->
                        // The flow has finished; the result is not checked.
                        Util_Loggers.LogE("CJY==ltt startAppReview", "OK")
                );
            } else {
                Util_Loggers.LogE("CJY==ltt startAppReview", "Error");
            }
        });
    }

    /**
     * Country codes matched case-insensitively by checkGDPRCountry against the default locale's
     * country; "GB" and "UK" are both listed.
     */
    private static final String[] countryArr = {
            "BE", "BG", "CZ", "DK", "DE",
            "EE", "IE", "GR",
            "ES", "FR", "HR", "IT",
            "CY", "LV", "LT", "LU", "HU",
            "MT", "NL", "AT", "PL",
            "PT", "RO", "SI", "SK",
            "FI", "SE", "GB", "UK"
    };

    /**
     * Linear scan with equalsIgnoreCase, so "de" matches "DE"; an empty country code matches
     * nothing and gives false.
     */
    private static boolean useLoop(String[] countryArr, String currentCountry) {
        for (String country : countryArr) {
            if (country.equalsIgnoreCase(currentCountry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the device's default Locale, not SIM or network location: a de_DE locale gives "DE" and
     * true, while en_US gives "US" and false.
     */
    public static boolean checkGDPRCountry() {
        Locale locale = Locale.getDefault();
        String currentCountry = locale.getCountry();
        Util_Loggers.LogE("checkGDPRCountry" + currentCountry);
        return useLoop(countryArr, currentCountry);
    }

    public static String getAppName() {
        return Util_DeviceInfo.getAppName();
    }

    public static boolean checkClass(String url) {
        return Util_Time.checkClass(url);
    }

    public static long getElapsedRealtime() {
        return Util_Time.getElapsedRealtime();
    }

    public static long getCurrentTimeMillis() {
        return Util_Time.getCurrentTimeMillis();
    }

    /**
     * Get the current process name
     * @return The current process name
     */
    public static String getCurrentProcessName() {
        // Tries three sources in turn: the running app process whose pid matches this one, then
        // ActivityThread.getProcessName by reflection, then the package name, or "unknown" when no
        // Application is available. An exception in one step, including a null Application in the
        // first, moves on to the next.
        try {
            // Look up this process among the running app processes
            ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                        if (processInfo.pid == pid) {
                            return processInfo.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Util_Loggers.LogE("getCurrentProcessName", "Error getting process name: " + e.getMessage());
        }
        
        // As an alternative, try to use ActivityThread
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentProcessNameMethod = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentProcessNameMethod.invoke(null);
            Method getProcessNameMethod = activityThreadClass.getMethod("getProcessName");
            return (String) getProcessNameMethod.invoke(activityThread);
        } catch (Exception e) {
            Util_Loggers.LogE("getCurrentProcessName", "Error getting process name via reflection: " + e.getMessage());
        }
        
        // If all else fails, return the package name
        return getApplication() != null ? getApplication().getPackageName() : "unknown";
    }

    /**
     * Maps 1 to "a" through 4 to "d"; 0, negatives and anything above 4 give "".
     */
    public static String getAbFlag(int ab_flag_id) {
        if (ab_flag_id == 1) {
            return "a";
        } else if (ab_flag_id == 2) {
            return "b";
        } else if (ab_flag_id == 3) {
            return "c";
        } else if (ab_flag_id == 4) {
            return "d";
        } else {
            return "";
        }
    }

    /**
     * Converts network IDs into corresponding network names
     */
    public static String getNetworkNameFromId(int networkId) {
        // Ids 22 and 13 both give "pangle". An unlisted id is kept in the result, e.g. 7 becomes
        // "other:7".
        switch (networkId) {
            case 34:
                return "oppo";
            case 25:
                return "huawei";
            case 21:
                return "baidu";
            case 1:
                return "mintegral";
            case 19:
                return "ks";
            case 16:
                return "gdt";
            case 28:
                return "qumeng";
            case 27:
                return "Adscope";
            case 29:
                return "taptap";
            case 9:
                return "sigmob";
            case 22:
            case 13:
                return "pangle";
            case 20:
                return "klevin";
            default:
                return "other:" + networkId;
        }
    }

    /**
     * Parses the argument as a JSON object and reads its "adnNetworkRitId" string, so
     * {"adnNetworkRitId":"123"} gives "123". Null or empty input, text that is not a JSON object,
     * or a missing key all give "".
     */
    public static String getCsjAdUnitId(String App_redirect_url) {
        String adnid = "";
        if (!TextUtils.isEmpty(App_redirect_url)) {
            try {
                JSONObject mApp_redirect_data = new JSONObject(App_redirect_url);
                adnid = mApp_redirect_data.getString("adnNetworkRitId");
            } catch (Exception e) {
            }
        }
        return adnid;
    }

    /**
     * Skipped when the configuration has no city URL. The CN build calls the infoV2 path and
     * others the info path, with a 30 s connect and 60 s read timeout. Only a reply with code 6000
     * is used. cityName is saved when it is non-empty and not the text "null"; otherwise
     * provinceName is saved under the same test, so {"cityName":"null","provinceName":"Hubei"}
     * saves "Hubei". A missing field makes getString throw, which is logged, and nothing is saved.
     */
    private static void initUserCity() {
        String baseUrl = ConfigurationList.getJsonRootBean().getCityUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }

        String url = "";
        if (ConfigurationList.getJsonRootBean().isCn()) {// cn包
            url = baseUrl + "/tools/ip/region/infoV2";
        } else {
            url = baseUrl + "/tools/ip/region/info";
        }

        AdRequest.get()
                .url(url)
                .connectTimeout(30000)
                .callback(new Request.OnRequestCallback() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        try {
                            if (response.body() != null) {
                                try {
                                    String resultResponse = response.body().string();
                                    Util_Loggers.LogE("City acquisition successful");
                                    JSONObject backData = new JSONObject(resultResponse);
                                    int backCode = backData.getInt("code");
                                    if (backCode == 6000) {
                                        JSONObject backRecords = backData.getJSONObject("records");
                                        String province = backRecords.getString("provinceName");
                                        String city = backRecords.getString("cityName");
                                        if (!TextUtils.isEmpty(city) && !city.equals("null")) {
                                            Util_CommPrefers.saveUserCity(city);
                                        } else {
                                            if (!TextUtils.isEmpty(province) && !province.equals("null")) {
                                                Util_CommPrefers.saveUserCity(province);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Util_Loggers.LogE("City acquisition exception = " + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            Util_Loggers.LogE("City network request exception = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onRequestFailed(String errorMessage) {
                        Util_Loggers.LogE("City acquisition failed " + errorMessage);
                    }
                })
                .readTimeout(60000)
                .performRequest(ToolsUtil.getApplication());
    }

    /**
     * Returns the value initUserCity last saved in preferences, which may come from an earlier
     * run; it stays unset until a city request has succeeded.
     */
    public static String getUserCity() {
        return Util_CommPrefers.getUserCity();
    }

    /**
     * Keys are substrings looked for in an ad network's name, and values are the names
     * identifyAdNetwork returns. Only the constructor fills it.
     */
    private static Map<String, String> AdmobNetworkLink = new HashMap<>();

    /**
     * Each new instance puts the same twelve entries again; since the keys repeat, the map keeps
     * twelve entries.
     */
    public ToolsUtil() {
        AdmobNetworkLink.put("admob", "admob");  //Google AdMob
        AdmobNetworkLink.put("pangle", "pangle");  //Pangle
        AdmobNetworkLink.put("applovin", "applovin");  //AppLovin
        AdmobNetworkLink.put("dt exchange", "fybermediation");  //Digital Turbine Exchange (DT Exchange)
        AdmobNetworkLink.put("fyber", "fybermediation");  //Fyber
        AdmobNetworkLink.put("ironsource", "ironsourcerewarded");  //ironSource
        AdmobNetworkLink.put("liftoff monetize", "vungle");  //Liftoff Monetize (formerly Vungle)
        AdmobNetworkLink.put("vungle", "vungle");  //Vungle
        AdmobNetworkLink.put("meta", "facebookmediation");  //Meta Audience Network (formerly Facebook Audience Network)
        AdmobNetworkLink.put("facebook", "facebookmediation");  //Facebook Audience Network
        AdmobNetworkLink.put("mintegral", "mintegral");  //Mintegral
        AdmobNetworkLink.put("unity", "unity");  //Unity Ads
    }

    // Words contain parts of keys in the dictionary
    public static String identifyAdNetwork(String adNetwork) {
        String adNetworkFix = adNetwork;
        for (Map.Entry<String, String> entry : AdmobNetworkLink.entrySet()) {
            if (adNetwork.contains(entry.getKey())) {
                adNetworkFix = entry.getValue();
                break; // break when the first match is found
            }
        }
        return adNetworkFix;
    }

    /**
     * A separate id table from getNetworkNameFromId: here 34 gives "yandex" rather than "oppo",
     * and 1 gives "facebookmediation" rather than "mintegral". Unlisted ids come back as "other:"
     * plus the id.
     */
    public static String getToponNetworkNameFromId(int networkId) {
        switch (networkId) {
            case 12:
                return "unity";
            case 1:
                return "facebookmediation";
            case 34:
                return "yandex";
            case 5:
                return "applovin";
            case 2:
                return "admob";
            case 6:
                return "mintegral";
            case 9:
                return "chartboost";
            case 11:
                return "ironsourcerewarded";
            case 3:
                return "inmobi";
            case 37:
                return "fybermediation";
            case 59:
                return "bigo";
            case 50:
                return "pangle";
            case 13:
                return "vungle";
            case 66:
                return "topon";
            default:
                return "other:" + networkId;
        }
    }

    /**
     * Cursor into testECpm used by getTmpECpm; setTestECpm resets it.
     */
    static int testECpmID = 0;

    /**
     * With [1.0, 2.5, 3.0], successive calls give 1.0, 2.5, 3.0 and then 1.0 again. An empty list
     * gives 0 without moving the cursor.
     */
    static public double getTmpECpm() {
        double ecpm = 0;
        if (testECpm.size() > 0) {
            ecpm = testECpm.get(testECpmID);
            testECpmID += 1;
            // The index wraps to 0 only when it equals the list size, and setTestECpm resets it
            // to 0.
            if(testECpmID == testECpm.size()) {
                testECpmID = 0;
            }
        }
        return ecpm;
    }

    public static Bundle mapToBundle(Map<String, Object> param) {
        return Util_Time.mapToBundle(param);
    }

    public static JSONArray stringToJsonArray(String data) {
        return Util_Time.stringToJsonArray(data);
    }

    public static JSONObject stringToJsonObject(String data) {
        return Util_Time.stringToJsonObject(data);
    }

    public static long getTimeExpend(long startTime, long endTime) {
        return Util_Time.getTimeExpend(startTime, endTime);
    }

    /**
     * Only the method name and message are forwarded to AdsCallbackCenter.sendMessageComm;
     * gameObjectName is not passed on.
     */
    public static void sendUnityMessage(String gameObjectName, String methodName, String message) {
        AdsCallbackCenter.sendMessageComm(methodName, message);
    }

    public static boolean joinQQGroup(String key) {
        return Util_DeviceInfo.joinQQGroup(key);
    }

    public static void setWXOpenId(String WXOpenId) {
        DataStorageUtil.setWXOpenId(WXOpenId);
    }

    public static String getWXOpenId() {
        return DataStorageUtil.getWXOpenId();
    }

    public static void setRiskUrl(String RiskUrl) {
        DataStorageUtil.setRiskUrl(RiskUrl);
    }

    public static String getRiskUrl() {
        return DataStorageUtil.getRiskUrl();
    }
}
