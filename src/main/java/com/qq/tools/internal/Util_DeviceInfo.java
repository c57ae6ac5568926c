/*
 * Gathers device, locale, app, network, memory, storage and install-source facts as static
 * helpers, many of them reading the application from ToolsUtil and falling back to a fixed default
 * when a lookup throws. Several values are cached in static fields, where an empty value means the
 * lookup has not yet succeeded and is retried on the next call. A device identity is resolved in a
 * fixed order: stored value, advertising ID, Android ID, distinct ID, then a random UUID. The
 * result is written as JSON through Util_CommPrefers, and the identity methods synchronize on the
 * class. getDeviceDetailJsonString combines most getters into one JSON snapshot.
 */
package com.qq.tools.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class Util_DeviceInfo {

    /**
     * Caches for getPackageName, getAndroidId, getIMEI, getDeviceId and getVersionName. A null or
     * empty value means the lookup has not succeeded yet, so each getter retries until it stores a
     * non-empty result.
     */
    static private String packageName = "";
    static private String androidId = "";
    static private String IMEI = "";
    static private String deviceId = "";
    static private String vrsionName = "";
    /**
     * Cached advertising ID, filled only when an unrestricted ID is read off the main thread, so
     * it stays empty wherever that never succeeds.
     */
    static private String googleAdId = "";
    /**
     * Holds the first formatted total size of the data partition and is never cleared; volatile
     * makes a value written on one thread visible to others, while two racing first calls may both
     * compute it and the later write is kept.
     */
    private static volatile String cachedTotalSpace;

    /**
     * 获取当前系统语言
     * 格式类似于：zh
     *
     * @return
     */
    public static String getSystemLanguage() {
        try {
            String language = Locale.getDefault().getLanguage();
            return language;
        } catch (Exception e) {
            // Used only if reading the default locale throws; a locale without a language returns
            // an empty string, not this value.
            return "zh";
        }
    }

    public static String getSystemLanguageCode() {
        try {
            // Returns the full language tag, such as zh-CN, unlike getSystemLanguage, which
            // returns only the language part.
            String language = Locale.getDefault().toLanguageTag();
            return language;
        } catch (Exception e) {
            return "zh";
        }
    }

    /**
     * 获取系统支持的语言
     *
     * @return
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取手机品牌
     * 格式类似于：MEIZU
     *
     * @return
     */
    public static String getPhoneBrand() {
        String phoneBrand = Build.BRAND;
        return phoneBrand;
    }

    /**
     * 获取手机操作系统的发布版本
     * Android 版本
     * 格式类似于：6.0
     *
     * @return
     */
    public static String getVersionRelease() {
        String versionRelease = Build.VERSION.RELEASE;
        return versionRelease;
    }

    /**
     * 获取手机型号
     * 格式类似于：MZ-M6 Note
     *
     * @return
     */
    public static String getPhoneModel() {
        String phoneModel = Build.MODEL;
        return phoneModel;
    }

    /**
     * 获取手机设备名称
     * 格式类似于：T0R7BA
     *
     * @return
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 获取手机详细信息
     * 格式类似于：MEIZU T0R7BA MZ-M6 Note 5.0
     *
     * @return
     */
    public static String getPhoneDetail() {
        // Joins the four fields with single spaces in brand, device, model, release order; a null
        // field appears as the text null.
        String phoneInfo = getPhoneBrand() + " " + getDeviceName() + " " + getPhoneModel() + " " + getVersionRelease();
        return phoneInfo;
    }

    /**
     * 获取设备基板名称
     * 格式类似于：m960_snb_jb
     *
     * @return
     */
    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    /**
     * 获取设备制造商
     * 格式类似于：Meizu
     *
     * @return
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        String deviceId = "";
        try {
            // The identifier is read only below API 29; from 29 on, the method returns the empty
            // string without touching telephony.
            if (Build.VERSION.SDK_INT < 29) {
                TelephonyManager telecomManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The runtime phone-state grant is checked first, so without it the result stays
                // empty; a null telephony service throws and is caught into the empty string.
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (telecomManager.getDeviceId() != null) {
                        // getDeviceId serves as the null probe, but on API 26 to 28 the returned
                        // value comes from getImei.
                        deviceId = Build.VERSION.SDK_INT >= 26 ? telecomManager.getImei() : telecomManager.getDeviceId();
                    }
                }
            }
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // A vendor build class is called by reflection, and the class itself is passed as the
            // receiver, which a static method ignores. Any failure, including an absent class or a
            // null brand, counts as not matching.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 设备震动
     *
     * @param activity
     * @param milliseconds
     */
    public static void vibrator(Context activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Uses the single-argument vibrate with a duration in milliseconds; when no vibrator
            // is present, only an error is logged and nothing is thrown.
            vibrator.vibrate(milliseconds);
        } else {
            Util_Loggers.LogE("当前设备不支持震动功能");
        }
    }

    /**
     * 获取当前app 名称
     *
     * @return
     */

    public static String getAppName() {

        // This check runs outside the try block, so an exception raised here reaches the caller; a
        // null context returns null rather than an empty string.
        if (ToolsUtil.getApplication().getApplicationContext() == null) {
            return null;
        }
        String appName = null;
        try {
            PackageManager packageManager = ToolsUtil.getApplication().getApplicationContext().getPackageManager();
            //获取应用信息
            ApplicationInfo applicationInfo = ToolsUtil.getApplication().getApplicationContext().getApplicationInfo();
            //获取应用label
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable e) {
            Util_Loggers.LogE("getAppName >> e:" + e.toString());
        }
        // Stays null when the label lookup throws, after the error is logged.
        return appName;
    }


    /**
     * 获取包名
     * 格式类似于：com.google.android.googlequicksearchbox
     *
     * @return
     */
    public static String getPackageName() {
        // Resolves the app's own package through PackageManager once; on failure it stores the
        // empty string, so the next call tries again.
        if (packageName == null || "".equals(packageName)) {
            try {
                PackageInfo pi = ToolsUtil.getApplication().getPackageManager().getPackageInfo(
                        ToolsUtil.getApplication().getPackageName(), 0);
                packageName = pi.packageName;
            } catch (Exception e) {
                packageName = "";
            }
        }
        return packageName;
    }

    /**
     * 获取androidid
     * 格式类似于：984468a3d55cd9cd
     *
     * @return
     */
    public static String getAndroidId() {
        if (androidId == null || "".equals(androidId)) {
            try {
                // requireNonNull turns a missing application into an exception, which the catch
                // turns into the empty string, leaving the cache open for a retry.
                androidId = Settings.Secure.getString(Objects.requireNonNull(ToolsUtil.getApplication())
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * 获取设备的唯一标识码，GSM卡IMEI码，CDMA卡MEID码
     * 格式类似于：911235971705342
     *
     * @return
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        if (IMEI == null || "".equals(IMEI)) {
            try {
                TelephonyManager telecomManager = (TelephonyManager) ToolsUtil.getApplication()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // From API 29, getImei is used when the service exists; below 29, getDeviceId is
                // called without a null check, so a missing service throws and is caught. A
                // security exception without phone-state permission also ends as the empty string.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (telecomManager != null) {
                        IMEI = telecomManager.getImei();
                    }
                } else {
                    IMEI = telecomManager.getDeviceId();
                }
            } catch (Exception e) {
                IMEI = "";
            }
        }
        // May return null when the platform returns null; a null cache is retried on the next
        // call.
        return IMEI;
    }

    /**
     * 获取设备的唯一标识码
     *
     * @return
     */
    @SuppressLint({"HardwareIds"})
    public static String getDeviceId() {
        if (deviceId == null || "".equals(deviceId)) {
            try {
                // Reads the same ANDROID_ID secure setting as getAndroidId but caches it in its
                // own field, so the two caches fill independently.
                deviceId = Settings.Secure.getString(ToolsUtil.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    /**
     * 获取运营商名称
     * 格式类似于：中国联通
     *
     * @return
     */
    public static String getNetworkOperatorName() {
        String providerName = "unknown";
        try {
            // Without a SIM operator code, the method returns unknown before any mapping.
            if (!hasSim(ToolsUtil.getApplication())) {
                return "unknown";
            }
            @SuppressLint("WrongConstant")
            TelephonyManager manager = (TelephonyManager) ToolsUtil.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String iNumeric = manager.getSimOperator();
            // Maps the SIM operator code to one of three fixed operator names by exact string
            // match; any other code, or an exception, keeps unknown.
            if ("46001".equals(iNumeric) || "46006".equals(iNumeric) || "46009".equals(iNumeric)) {
                providerName = "中国联通";
            } else if ("46000".equals(iNumeric) || "46002".equals(iNumeric) || "46004".equals(iNumeric)
                    || "46007".equals(iNumeric)) {
                providerName = "中国移动";
            } else if ("46003".equals(iNumeric) || "46005".equals(iNumeric) || "46011".equals(iNumeric)) {
                providerName = "中国电信";
            }
        } catch (Exception e) {
        }
        return providerName;
    }

    /**
     * 判断是否存在sim卡是否可用
     *
     * @param context
     * @return
     */
    @SuppressLint({"MissingPermission"})
    public static boolean hasSim(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iNumeric = telephony.getSimOperator();
            // A non-empty SIM operator code counts as an available SIM; an absent service throws
            // and reads as false.
            return !TextUtils.isEmpty(iNumeric);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取用户的ap类型
     * 格式类似于：WIFI
     *
     * @return
     */

    public static String getAPNType() {
        String netType = "未知";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) ToolsUtil.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // No active network keeps the unknown label.
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            // Wi-Fi and mobile are the only labelled types; any other active type, such as
            // Ethernet, keeps the unknown label.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = networkInfo.getSubtype();
                TelephonyManager mTelephony = (TelephonyManager) ToolsUtil.getApplication()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Among mobile subtypes, only non-roaming LTE is 4G, and only UMTS, HSDPA or
                // non-roaming EVDO revision 0 are 3G. Every other subtype, including roaming LTE
                // and newer types, falls through to 2G.
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming()) {
                    netType = "4G";
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || (nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !mTelephony.isNetworkRoaming())) {
                    netType = "3G";
                } else {
                    netType = "2G";
                }
            }
        } catch (Exception e) {
        }
        return netType;
    }


    /**
     * 获取当前的app 版本
     *
     * @return 当前 App 版本
     */
    public static String getVersionName() {
        // Returns empty when there is no application, without touching the cache.
        if (ToolsUtil.getApplication() == null) return "";
        // Cached after the first successful lookup. A NameNotFoundException is logged and leaves
        // the cache empty for a retry, while other exceptions reach the caller.
        if (TextUtils.isEmpty(vrsionName)) {
            try {
                PackageInfo packageInfo = ToolsUtil.getApplication().getPackageManager().getPackageInfo(
                        ToolsUtil.getApplication().getPackageName(), 0);
                vrsionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Util_Loggers.LogE("getVersionName", e);
            }
        }
        return vrsionName;
    }

    /**
     * 获取电池电量
     *
     * @return
     */
    public static String getBatteryLevel() {
        String level = "";
        try {
            BatteryManager batteryManager = (BatteryManager) ToolsUtil.getApplication().getSystemService(Context.BATTERY_SERVICE);
            // The capacity property is the charge percentage, returned as text; any failure yields
            // the empty string, which parseIntSafe later reads as 0.
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            level = batteryLevel + "";
        } catch (Exception e) {

        }

        return level;
    }

    /**
     * 是否开启了省电模式
     *
     * @return
     */
    public static boolean isPowerSave() {
        try {
            // Any failure, such as a missing power service, reports power saving as off.
            boolean isOpen = false;
            PowerManager powerManager = (PowerManager) ToolsUtil.getApplication().getSystemService(Context.POWER_SERVICE);
            // 判断省电模式是否打开
            if (powerManager.isPowerSaveMode()) {
                isOpen = true;
            }
            return isOpen;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String forMateFileSize(Context context, long fileS) {
        try {
            // Units and rounding come from the platform Formatter and the current locale; if it
            // throws, for example on a null context, the raw count with a B suffix is returned.
            return Formatter.formatFileSize(context.getApplicationContext(), fileS);
        } catch (Exception e) {
            return fileS + " B";
        }
    }

    public static String getAvailTotalSpace(Context context) {
        // A cached value is returned without reading storage again, so later changes to the
        // partition are not reflected.
        if (cachedTotalSpace != null) {
            return cachedTotalSpace;
        }
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            // Block size times block count gives the partition capacity in bytes.
            long totalSpaceBytes = stat.getBlockSizeLong() * stat.getBlockCountLong();

            Looper main = Looper.myLooper();
            // On the main thread the local 1024-based formatter is used; elsewhere the platform
            // Formatter is used, with the same local formatter as fallback. Whichever path runs
            // first fixes the cached text and its units.
            if (main == Looper.getMainLooper()) {
                cachedTotalSpace = simpleFormatSize(totalSpaceBytes);
            } else {
                cachedTotalSpace = formatFileSizeSafe(context, totalSpaceBytes);
            }
            return cachedTotalSpace;
        } catch (Exception e) {
            // A failure returns 0 without caching, so the next call retries.
            return "0";
        }
    }

    private static String simpleFormatSize(long sizeBytes) {
        // The pattern drops trailing zeros, so 2048 bytes prints as 2 KB.
        DecimalFormat nf = new DecimalFormat("#.##");
        if (sizeBytes < 1024) {
            return sizeBytes + " B";
        }
        // The position of the highest set bit divided by ten picks the power of 1024. For example,
        // 1536 has 53 leading zeros, so (63 - 53) / 10 = 1, giving unit K and 1536 / 1024 = 1.5,
        // printed as 1.5 KB; 5,000,000,000 gives exp 3 and 4.66 GB.
        int exp = (63 - Long.numberOfLeadingZeros(sizeBytes)) / 10;
        // Index 0 is a space but is never reached, because values under 1024 return earlier; the
        // largest long reaches index 6, E.
        char unit = " KMGTPE".charAt(exp);
        double result = (double) sizeBytes / (1L << (10 * exp));
        return nf.format(result) + " " + unit + "B";
    }

    private static String formatFileSizeSafe(Context context, long sizeBytes) {
        try {
            // If the platform formatter throws, the local 1024-based formatter is used instead.
            return Formatter.formatFileSize(context.getApplicationContext(), sizeBytes);
        } catch (Exception e) {
            return simpleFormatSize(sizeBytes);
        }
    }

    public static long getDeviceTotalMemory() {
        // There is no try block here, so a missing application or service throws to the caller,
        // including callers of isMemorySufficient.
        ActivityManager am = (ActivityManager) ToolsUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static float getDeviceMemoryInGB() {
        try {
            ActivityManager am = (ActivityManager) ToolsUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // Divides total RAM by 2^30 in float, so 4,294,967,296 bytes gives 4.0; any
                // failure or missing service returns 0.
                return memoryInfo.totalMem / (1024f * 1024f * 1024f);
            }
        } catch (Throwable e) {
            Util_Loggers.LogE("获取设备内存异常: " + e);
        }
        return 0f;
    }


    public static boolean isMemorySufficient(long requiredGB) {
        long deviceMemory = getDeviceTotalMemory();
        // requiredGB is scaled by 2^30, so 4 requires at least 4,294,967,296 bytes; inputs above
        // about 8.5 billion overflow the long multiplication.
        if (deviceMemory >= requiredGB * 1024L * 1024L * 1024L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前可用的存储空间
     *
     * @return
     */
    public static String getAvailSpace() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            // Counts only the blocks available to the app, not all free blocks, and formats them
            // through forMateFileSize; any failure yields 0.
            long availableBlocks = stat.getAvailableBlocksLong();
            return forMateFileSize(ToolsUtil.getApplication(), blockSize * availableBlocks);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 获取当前设备总的内存
     * 格式类似于：5.2GB
     *
     * @return
     */

    public static String getTotalMemory() {
        try {
            ActivityManager am = (ActivityManager) ToolsUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long totalMem;
            totalMem = mi.totalMem;
            // Formats total RAM with the platform Formatter; any failure yields 0.
            return forMateFileSize(ToolsUtil.getApplication(), totalMem);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 获取当前可用运行内存
     *
     * @return
     */
    public static String getAvailMemory() {
        try {
            ActivityManager am = (ActivityManager) ToolsUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long availableMem;
            // availMem is the memory the system reports as available at call time, so it changes
            // between calls.
            availableMem = mi.availMem;
            return forMateFileSize(ToolsUtil.getApplication(), availableMem);

        } catch (Exception e) {
            return "0";
        }
    }

    public static double getTotalRamMB() {
        long totalRamBytes = 0;
        try {
            ActivityManager activityManager = (ActivityManager) ToolsUtil.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

            // A null service or an exception leaves zero bytes, which bytesToMB reports as 0.0.
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                totalRamBytes = memoryInfo.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToMB(totalRamBytes);
    }

    public static double getAvailableRamMB() {
        long availableRamBytes = 0;
        try {
            ActivityManager activityManager = (ActivityManager) ToolsUtil.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                availableRamBytes = memoryInfo.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToMB(availableRamBytes);
    }

    private static long getTotalMemFromProc() {
        long kb = 0;
        // Reads only the first line of /proc/meminfo and takes its second whitespace-separated
        // token as kilobytes. For example, "MemTotal: 3891232 kB" returns 3,984,621,568 bytes; any
        // read or parse failure returns 0.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String memInfo = reader.readLine();
            if (memInfo != null) {
                String[] parts = memInfo.split("\\s+");
                if (parts.length >= 2) {
                    kb = Long.parseLong(parts[1]);
                }
            }
        } catch (Exception e) {
            // 忽略异常，返回0
        }
        return kb * 1024;
    }

    private static double bytesToMB(long bytes) {
        if (bytes <= 0) return 0.0;
        // Non-positive input returns 0.0; otherwise bytes / 2^20 is rounded half-up to six
        // decimals, so 1,572,864 bytes gives 1.5.
        return new BigDecimal(bytes / (1024.0 * 1024.0))
                .setScale(6, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * 获取系统地区
     * 格式类似于：CN
     *
     * @return
     */
    public static String getSystemCountry() {
        try {
            // getCountry returns an empty string when the locale has no region; the CN fallback
            // applies only when an exception is thrown.
            String language = Locale.getDefault().getCountry();
            return language;
        } catch (Exception e) {
            return "CN";
        }
    }

    /**
     * 判断设备是否是64bit
     *
     * @return
     */
    public static boolean is64bit() {
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        // True when the platform lists any 64-bit ABI at all.
        return abis.length > 0;
    }

    /**
     * 获取cpu类型
     *
     * @return
     */
    public static String getCpuType() {
        String cpuType = "armeabi";
        try {
            String[] abis;
            abis = Build.SUPPORTED_ABIS;
            if (abis.length == 0) {
                return cpuType;
            }
            // 按首选 ABI 归类
            cpuType = abis[0].toLowerCase();
            // Classifies the first, most preferred ABI after lowercasing it. Order matters: x86_64
            // is tested before x86 because the 64-bit name also contains x86. An unmatched ABI is
            // returned lowercased as is, and an empty list keeps armeabi.
            if (cpuType.contains("arm64")) {
                return "arm64-v8a";
            } else if (cpuType.contains("armeabi-v7a")) {
                return "armeabi-v7a";
            } else if (cpuType.contains("x86_64")) {
                return "x86_64";
            } else if (cpuType.contains("x86")) {
                return "x86";
            }
        } catch (Throwable e) {
        }
        return cpuType;
    }

    public static int getNumberOfCPUCores() {
        try {
            // availableProcessors is at least one, so 0 appears only if the call throws.
            int cores = Runtime.getRuntime().availableProcessors();
            return cores;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Alias that returns exactly what getGoogleId returns, including its main-thread and caching
     * behaviour.
     */
    public static String getGpsAdId() {
        return getGoogleId();
    }

    public static String getGoogleId() {
        if (!TextUtils.isEmpty(googleAdId)) {
            return googleAdId;
        }
        try {
            // The advertising ID client must not be called on the main thread, so there only the
            // cache is returned, which is empty if it was never filled.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Util_Loggers.LogE("getGoogleId called on main thread");
                return googleAdId;
            }
            // Throws NameNotFoundException when the Play Store package is absent, and the catch
            // turns that into the empty string.
            ToolsUtil.getApplication().getPackageManager().getPackageInfo("com.android.vending", 0);
            // The client is found by reflection, so without the ads identifier library on the
            // classpath the lookup fails into the empty string.
            Class<?> adClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object adInfo = adClient.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, ToolsUtil.getApplication());
            if (adInfo == null) {
                return "";
            }
            Class<?> infoClass = adInfo.getClass();
            String id = (String) infoClass.getMethod("getId").invoke(adInfo);
            boolean isLatEnabled = (boolean) infoClass.getMethod("isLimitAdTrackingEnabled").invoke(adInfo);
            // With limited ad tracking on, the empty string is returned and nothing is cached, so
            // a later call checks again.
            if (isLatEnabled) {
                return "";
            }
            // A null ID becomes empty, which leaves the cache unfilled.
            googleAdId = id != null ? id : "";
            return googleAdId;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getGoogleID() {
        return getGoogleId();
    }

    public static synchronized UserSystemDeviceIdentity resolveUserSystemDeviceIdentity() {
        // The first source that passes its check is written back, so later calls return it
        // straight from storage. Only a valid advertising ID is typed gaid; Android ID, distinct
        // ID and the random UUID are typed custom.
        UserSystemDeviceIdentity persisted = loadPersistedUserSystemDeviceIdentity();
        if (persisted != null) {
            return persisted;
        }

        String gaid = safeTrim(getGoogleId());
        if (isValidGaid(gaid)) {
            // Lowercasing with Locale.US keeps the stored form independent of the device language.
            return persistResolvedUserSystemDeviceIdentity(gaid.toLowerCase(Locale.US), "gaid");
        }

        String androidId = safeTrim(getAndroidId());
        if (!TextUtils.isEmpty(androidId)) {
            return persistResolvedUserSystemDeviceIdentity(androidId, "custom");
        }

        String distinctId = safeTrim(ToolsUtil.getDistinctid());
        if (!TextUtils.isEmpty(distinctId)) {
            return persistResolvedUserSystemDeviceIdentity(distinctId, "custom");
        }

        // generateFallbackCustomDeviceId yields -1 only when UUID creation fails, and that value
        // is returned without being stored.
        return persistResolvedUserSystemDeviceIdentity(generateFallbackCustomDeviceId(), "custom");
    }

    public static synchronized boolean persistUserSystemDeviceIdentity(String deviceId, String deviceType) {
        String resolvedDeviceId = safeTrim(deviceId);
        // Empty IDs and the -1 sentinel are rejected before anything is written.
        if (TextUtils.isEmpty(resolvedDeviceId) || "-1".equals(resolvedDeviceId)) {
            return false;
        }
        // Any type other than gaid, in any letter case, is stored as custom, so null or unknown
        // types become custom.
        String resolvedDeviceType = "gaid".equalsIgnoreCase(safeTrim(deviceType)) ? "gaid" : "custom";
        if ("gaid".equals(resolvedDeviceType) && !isValidGaid(resolvedDeviceId)) {
            return false;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("deviceId", resolvedDeviceId);
            object.put("deviceType", resolvedDeviceType);
            // Stores one JSON object holding deviceId and deviceType under a single key, replacing
            // any earlier value. The result reports whether the synchronous write succeeded, and a
            // JSON or storage exception returns false.
            return Util_CommPrefers.putStringSync(USER_SYSTEM_DEVICE_IDENTITY_KEY, object.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized boolean migrateLegacyUserSystemDeviceIdentity(String deviceId, String deviceType) {
        // A valid stored identity wins, and true is returned without writing, so a legacy value
        // never overwrites it; otherwise the legacy pair passes the same checks as
        // persistUserSystemDeviceIdentity.
        if (loadPersistedUserSystemDeviceIdentity() != null) {
            return true;
        }
        return persistUserSystemDeviceIdentity(deviceId, deviceType);
    }

    static synchronized UserSystemDeviceIdentity loadPersistedUserSystemDeviceIdentity() {
        try {
            // Applies the writer's rules, so a stored value that is empty, equals -1, or is typed
            // gaid without a canonical UUID reads as null, as does malformed JSON;
            // resolveUserSystemDeviceIdentity then resolves from scratch.
            String raw = Util_CommPrefers.getString(USER_SYSTEM_DEVICE_IDENTITY_KEY, "");
            if (TextUtils.isEmpty(raw)) {
                return null;
            }

            JSONObject object = new JSONObject(raw);
            String dataDeviceId = safeTrim(object.optString("deviceId", ""));
            String dataDeviceType = "gaid".equalsIgnoreCase(safeTrim(object.optString("deviceType", "")))
                    ? "gaid"
                    : "custom";
            if (TextUtils.isEmpty(dataDeviceId) || "-1".equals(dataDeviceId)) {
                return null;
            }
            if ("gaid".equals(dataDeviceType) && !isValidGaid(dataDeviceId)) {
                return null;
            }
            return new UserSystemDeviceIdentity(dataDeviceId, dataDeviceType);
        } catch (Throwable e) {
            return null;
        }
    }

    static UserSystemDeviceIdentity persistResolvedUserSystemDeviceIdentity(String deviceId, String deviceType) {
        String resolvedDeviceId = safeTrim(deviceId);
        // The -1 sentinel comes back as a custom identity without being stored, so the next
        // resolve tries every source again.
        if ("-1".equals(resolvedDeviceId)) {
            return new UserSystemDeviceIdentity("-1", "custom");
        }
        // If the write is rejected or fails, the caller gets an empty custom identity rather than
        // the unstored value; a valid advertising ID read during a storage failure still yields
        // deviceId "".
        if (!persistUserSystemDeviceIdentity(deviceId, deviceType)) {
            return new UserSystemDeviceIdentity("", "custom");
        }
        // The returned ID is trimmed the same way as the stored one.
        return new UserSystemDeviceIdentity(safeTrim(deviceId), deviceType);
    }

    static String generateFallbackCustomDeviceId() {
        try {
            // A random UUID, lowercased; -1 if anything throws.
            return normalizeGeneratedCustomDeviceId(UUID.randomUUID().toString());
        } catch (Throwable e) {
            return FALLBACK_CUSTOM_DEVICE_ID;
        }
    }

    static String normalizeGeneratedCustomDeviceId(String deviceId) {
        String normalized = safeTrim(deviceId).toLowerCase(Locale.US);
        // Trimmed and lowercased with Locale.US; an empty result becomes the -1 sentinel.
        return TextUtils.isEmpty(normalized) ? FALLBACK_CUSTOM_DEVICE_ID : normalized;
    }

    static boolean isValidGaid(String gaid) {
        String resolvedGaid = safeTrim(gaid);
        // Empty strings and the ZERO_GAID constant, in any letter case, are rejected.
        if (TextUtils.isEmpty(resolvedGaid) || ZERO_GAID.equalsIgnoreCase(resolvedGaid)) {
            return false;
        }
        try {
            // Parsing the input as a UUID and printing it back must give the same text, which
            // accepts only the canonical 8-4-4-4-12 hex form. For example, "1-2-3-4-5" parses but
            // prints back as "00000001-0002-0003-0004-000000000005", so it fails.
            return UUID.fromString(resolvedGaid).toString().equalsIgnoreCase(resolvedGaid);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Maps null to empty and strips surrounding whitespace, so the identity checks never see null.
     */
    private static String safeTrim(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Storage key for the identity JSON written and read above.
     */
    private static final String USER_SYSTEM_DEVICE_IDENTITY_KEY = "qqsdk_user_system_device_identity";
    /**
     * Sentinel ID used when no random ID can be made; the writer rejects it, so it is never
     * stored.
     */
    private static final String FALLBACK_CUSTOM_DEVICE_ID = "-1";
    /**
     * Advertising ID value that isValidGaid always rejects.
     */
    private static final String ZERO_GAID = "00000000-0000-0000-0000-000000000000";

    /**
     * Immutable ID and type pair; the constructor replaces a null ID with empty and a null type
     * with custom.
     */
    public static final class UserSystemDeviceIdentity {
        public final String deviceId;
        public final String deviceType;

        public UserSystemDeviceIdentity(String deviceId, String deviceType) {
            this.deviceId = deviceId == null ? "" : deviceId;
            this.deviceType = deviceType == null ? "custom" : deviceType;
        }
    }

    /**
     * Every getter runs synchronously on the calling thread, so on the main thread gaid holds only
     * the cached advertising ID. Any throwable while building the object yields "{}".
     */
    public static String getDeviceDetailJsonString() {
        try {
            JSONObject object = new JSONObject();
            long now = System.currentTimeMillis();
            object.put("gaid", safeString(getGoogleId()));
            object.put("androidId", safeString(getAndroidId()));
            object.put("bundleId", safeString(getPackageName()));
            object.put("appVersion", safeString(getVersionName()));
            // The build number is the integer versionCode as text, 0 if the lookup failed.
            object.put("buildNumber", String.valueOf(getVersionCode()));
            object.put("os", "android");
            object.put("osVersion", safeString(getVersionRelease()));
            object.put("manufacturer", safeString(getDeviceManufacturer()));
            object.put("model", safeString(getPhoneModel()));
            object.put("hardwareModel", safeString(getDeviceName()));
            object.put("deviceName", safeString(getPhoneBrand()));
            int screenWidth = Util_Density.getScreenWidth(ToolsUtil.getApplication());
            int screenHeight = Util_Density.getScreenHeight(ToolsUtil.getApplication());
            float screenScale = Util_Density.getScreenDensity(ToolsUtil.getApplication());
            // Width and height are written twice, under the plain keys and the Pixels keys, with
            // the same values.
            object.put("screenWidth", screenWidth);
            object.put("screenHeight", screenHeight);
            object.put("screenScale", screenScale);
            object.put("screenWidthPixels", screenWidth);
            object.put("screenHeightPixels", screenHeight);
            object.put("cpuType", safeString(getCpuType()));
            object.put("cpuCores", getNumberOfCPUCores());
            object.put("cpu64bit", is64bit() ? 1 : 0);
            // RAM values are cut to whole megabytes by the cast.
            object.put("totalMemoryMB", (long) getTotalRamMB());
            object.put("availableMemoryMB", (long) getAvailableRamMB());
            // Disk sizes use integer megabytes from bytesToMb, so fractions are dropped.
            object.put("totalDiskMB", bytesToMb(getDataTotalBytes()));
            object.put("freeDiskMB", bytesToMb(getDataFreeBytes()));
            // An empty battery reading becomes 0.
            object.put("batteryLevel", parseIntSafe(getBatteryLevel()));
            object.put("lowPowerMode", isPowerSave());
            object.put("carrierName", safeString(getNetworkOperatorName()));
            object.put("countryCode", safeString(getSystemCountry()));
            object.put("languageCode", safeString(getSystemLanguageCode()));
            object.put("localeIdentifier", safeString(Locale.getDefault().toString()));
            object.put("timezone", safeString(TimeZone.getDefault().getID()));
            // Offset in minutes at the current instant, including daylight saving; UTC+8 gives
            // 28,800,000 ms / 60,000 = 480.
            object.put("timezoneOffset", TimeZone.getDefault().getOffset(now) / 60000);
            // Boot time in epoch milliseconds, estimated as now minus the time elapsed since boot.
            object.put("bootTime", now - SystemClock.elapsedRealtime());
            object.put("timestamp", now);
            return object.toString();
        } catch (Throwable throwable) {
            return "{}";
        }
    }

    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Any parse failure, including null or empty input, gives 0.
     */
    private static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable throwable) {
            return 0;
        }
    }

    /**
     * Integer division by 2^20 truncates, so 1,572,864 bytes gives 1, where bytesToMB gives 1.5.
     */
    private static long bytesToMb(long bytes) {
        if (bytes <= 0) {
            return 0L;
        }
        return bytes / (1024L * 1024L);
    }

    private static long getDataTotalBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Total capacity of the data partition in bytes; any failure gives 0.
            return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } catch (Throwable throwable) {
            return 0L;
        }
    }

    private static long getDataFreeBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Counts only the blocks available to the app, not all free blocks.
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Throwable throwable) {
            return 0L;
        }
    }

    /**
     * 判断某个安装包是否已安装
     *
     * @param packageName 包名
     * @return true-已安装，false-未安装
     */
    public static boolean isAppInstall(String packageName) {
        // Scans the installed list with a case-insensitive name match; a null name never matches.
        // The list holds only the packages the platform makes visible to this app.
        PackageManager packageManager = ToolsUtil.getApplication().getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 获取当前 App 的版本号
     *
     * @return 当前 App 的版本号
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // Reads the int versionCode field. A missing package prints its stack trace and
            // returns 0, while other exceptions propagate.
            versionCode = ToolsUtil.getApplication().getPackageManager().getPackageInfo(
                    ToolsUtil.getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static String getChannelName(String tag) {
        PackageManager pm = ToolsUtil.getApplication().getPackageManager();
        ApplicationInfo appInfo;
        String msg = "";
        try {
            // Reads a string entry from the manifest application metadata. A missing entry or a
            // non-string value yields empty, and with no metadata bundle the null access is caught
            // and also yields empty.
            appInfo = pm.getApplicationInfo(ToolsUtil.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String appMetaChannelName = bundle.getString(tag);
            if (bundle.getString(tag) == null) {
                appMetaChannelName = msg;
            }

            return appMetaChannelName;

        } catch (Exception e) {
            Log.e("===", "getChannelName: " + e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断是否平板 phone/ pad
     *
     * @return
     */
    public static String isTablet() {
        // 根据屏幕尺寸判断，large 及以上视为平板
        int screenLayout = ToolsUtil.getApplication().getResources().getConfiguration().screenLayout;
        // Masks the size bits out of screenLayout; LARGE and XLARGE count as pad, while small,
        // normal and undefined count as phone.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /**
     * Returns 1 only when the recorded installer is the Play Store package; a null context, a
     * missing installer or an exception gives 0.
     */
    public static int ifGp(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // 获取安装包来源
            String installerPackage = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());

            // 通过Google Play商店安装返回1，其他来源返回0
            return "com.android.vending".equals(installerPackage) ? 1 : 0;

        } catch (Exception e) {
            // 异常情况视为非GP安装
            return 0;
        }
    }

    /**
     * 获取应用安装来源
     *
     * @param context 应用上下文
     * @return 安装来源包名，GP商店返回 "com.android.vending"，
     * 其他来源返回对应包名，权限不足时返回 "nopromise"，无法获取时返回 "unknown"
     */
    public static String getInstallSource(Context context) {
        // 空安全检查
        if (context == null) {
            return "unknown";
        }

        try {
            PackageManager packageManager = context.getPackageManager();

            // Android 11 (API 30) 及以上使用新API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    InstallSourceInfo installSourceInfo = packageManager
                            .getInstallSourceInfo(context.getPackageName());

                    // On API 30 and up, the installing package comes from InstallSourceInfo, and a
                    // null name becomes unknown.
                    String installerPackageName = installSourceInfo.getInstallingPackageName();

                    return installerPackageName != null ? installerPackageName : "unknown";
                } catch (SecurityException e) {
                    Util_Loggers.LogE("获取安装来源权限不足", e);
                    // A SecurityException maps to the nopromise marker; any other failure retries
                    // with the older getInstallerPackageName.
                    return "nopromise";
                } catch (Exception e) {
                    Util_Loggers.LogE("获取安装来源失败", e);
                    // 尝试使用旧API作为备用方案
                    String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
                    // On the fallback path and on older versions, a null or empty installer
                    // becomes unknown.
                    return !TextUtils.isEmpty(installerPackageName) ? installerPackageName : "unknown";
                }
            } else {
                // 低版本使用旧API
                String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
                // The installer name is written to the error log on every call below API 30.
                Util_Loggers.LogE("安装来源是: " + installerPackageName);
                return !TextUtils.isEmpty(installerPackageName) ? installerPackageName : "unknown";

            }
        } catch (SecurityException e) {
            // Exceptions thrown by the fallback call inside the inner catch arrive at these outer
            // handlers.
            Util_Loggers.LogE("权限不足，无法获取安装来源", e);
            return "nopromise";
        } catch (Exception e) {
            Util_Loggers.LogE("获取安装来源失败", e);
            return "unknown";
        }
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The group key is appended as is to the end of a link carried inside a custom-scheme URI,
        // which only an app registered for that scheme can open.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            if (ToolsUtil.getApplication() != null) {
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ToolsUtil.getApplication().startActivity(intent);
                Util_Loggers.LogE("加入qq群成功");
                // True means only that startActivity returned; with no app for the scheme, the
                // ActivityNotFoundException is caught and false is returned.
                return true;
            }
            return false;
        } catch (Exception e) {
            Util_Loggers.LogE("加入qq群异常" + e.getMessage());
            return false;
        }
    }

}
