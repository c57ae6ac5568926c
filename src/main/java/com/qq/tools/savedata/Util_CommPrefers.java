/*
 * Static key-value store that sends each typed read and write to one multi-process MMKV instance
 * once init has opened it, and otherwise to the SharedPreferences file of the same name, taken
 * from ToolsUtil's application or, in setParam, getParam and clear, from the passed Context. init
 * runs once per process under a lock: it loads MMKV's native library through ReLinker and reports
 * a failed load to QQSDKAnalytics. It then copies old SharedPreferences data into MMKV one time,
 * and copies MMKV back into SharedPreferences whenever that file is empty. Each typed put and get
 * picks MMKV only when it is available and the key is non-empty, so calls made before init, or
 * with an empty key, use SharedPreferences. The many named accessors wrap those typed methods with
 * fixed keys and defaults.
 */
package com.qq.tools.savedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用参数存储工具类，优先使用MMKV，MMKV不可用时使用SharedPreferences
 */
public class Util_CommPrefers {
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    /**
     * 用户属性保存key
     */
    private static final String THINK_DISTINCTID = "think_distinctid";
    private static final String THINK_USER_ID = "think_user_id";
    private static final String SUB_CHANNEL_NAME = "sub_channel_name";
    /**
     * One name serves as both the MMKV id and the SharedPreferences file name, so the two stores
     * and the two migrations address the same logical data set.
     */
    private static final String USER_PROPERTY_FILE = "Thinking_user_property";
    /**
     * This flag is stored inside MMKV itself, so it is one of the keys the MMKV → SP migration
     * visits and clear removes.
     */
    private static final String HAS_MIGRATED_FROM_SP = "has_migrated_from_sp";

    /**
     * Set at the end of init even when MMKV failed to load, so init does its work once per process
     * and never retries a failed load.
     */
    private static boolean isInitialized;
    /**
     * Written only inside the synchronized init and read without locking by every accessor; it
     * stays false until init succeeds, which routes earlier calls to SharedPreferences.
     */
    private static boolean isMmkvAvailable;
    private static MMKV mmkv;

    /**
     * Returns null when ToolsUtil has no application yet; callers then drop writes and return the
     * caller's default on reads.
     */
    private static SharedPreferences getSharedPreferences() {
        if (ToolsUtil.getApplication() == null) {
            return null;
        }
        return ToolsUtil.getApplication().getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The lock makes concurrent first calls run the load and the migrations only once; later calls
     * return at the isInitialized check.
     */
    public static synchronized void init(Context context) {
        if (isInitialized) {
            return;
        }
        try {
            // MMKV loads its native library through the given callback, here ReLinker with an
            // empty logger, so ReLinker's own log messages are discarded.
            MMKV.initialize(context, libName -> ReLinker.log(message -> {}).loadLibrary(context, libName));
            // MULTI_PROCESS_MODE lets several processes of the app open the same MMKV file.
            mmkv = MMKV.mmkvWithID(USER_PROPERTY_FILE, MMKV.MULTI_PROCESS_MODE);
            isMmkvAvailable = true;
        } catch (Throwable e) {
            isMmkvAvailable = false;
            mmkv = null;
            // Builds a one-element JSON array holding the error text and the process name; if
            // filling the object throws, whatever fields were already put are still sent.
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("msg", e.toString());
                object.put("processName", ToolsUtil.getCurrentProcessName());
            } catch (Exception jsonException) {
                // 上报内容组装失败时仍然上报已有内容
            }
            array.put(object);
            QQSDKAnalytics.instance()
                    .logTaskEventWithPage("mmkv_initialization", "content", "result", false, array.toString());
            Util_Loggers.LogE("[Util_CommPrefers] MMKV load failed, use SP only: " + e.getMessage());
        }
        // SP → MMKV runs first so that existing SharedPreferences data reaches MMKV before the
        // reverse step checks whether MMKV has anything to restore; both return at once when MMKV
        // is unavailable.
        migrateSPToMMKV(context);
        migrateMMKVToSP(context);
        isInitialized = true;
    }

    /**
     * Both checks are needed because the catch in init clears mmkv and the flag together, and
     * before init both are still at their defaults.
     */
    private static boolean mmkvSafeAvailable() {
        return isMmkvAvailable && mmkv != null;
    }

    private static void migrateSPToMMKV(Context context) {
        try {
            if (!mmkvSafeAvailable()) {
                return;
            }
            // A missing flag reads as false, so a fresh MMKV store counts as not yet migrated.
            boolean hasMigrated = mmkv.decodeBool(HAS_MIGRATED_FROM_SP, false);
            SharedPreferences sharedPreferences = getSharedPreferences();
            // Imports only when the flag is unset and the SharedPreferences file exists and has at
            // least one entry.
            if (!hasMigrated && sharedPreferences != null && !sharedPreferences.getAll().isEmpty()) {
                int importedCount = mmkv.importFromSharedPreferences(sharedPreferences);
                // Marking after the import means later inits skip the import, so values written to
                // SharedPreferences afterwards are not pulled into MMKV by this method.
                mmkv.encode(HAS_MIGRATED_FROM_SP, true);
                Util_Loggers.LogE("[Util_CommPrefers] SP \u2192 MMKV migration completed, imported "
                        + importedCount + " key-value pairs");
            } else if (!hasMigrated) {
                // The flag is also set when there is nothing to import, which closes the one-time
                // window even though no data was copied.
                mmkv.encode(HAS_MIGRATED_FROM_SP, true);
                Util_Loggers.LogE("[Util_CommPrefers] SP \u2192 MMKV no old data to migrate");
            } else {
                Util_Loggers.LogE("[Util_CommPrefers] Already migrated SP \u2192 MMKV, not repeating");
            }
        } catch (Throwable e) {
            Util_Loggers.LogE("[Util_CommPrefers] SP \u2192 MMKV migration exception: " + e.getMessage());
        }
    }

    /**
     * Restores SharedPreferences from MMKV, for example after the SharedPreferences file was wiped
     * while the MMKV file survived.
     */
    private static void migrateMMKVToSP(Context context) {
        try {
            if (!mmkvSafeAvailable()) {
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences();
            // Runs only when SharedPreferences is empty and MMKV holds at least one key; on a
            // fresh install with empty SharedPreferences, the previous step has just written the
            // migration flag, so count is at least 1 and this copy runs with the flag among its
            // keys.
            if (sharedPreferences.getAll().isEmpty() && mmkv != null && mmkv.count() > 0L) {
                Util_Loggers.LogE("[Util_CommPrefers] Detected SP is empty, performing MMKV \u2192 SP migration");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String[] keys = mmkv.allKeys();
                if (keys != null) {
                    for (String key : keys) {
                        // allKeys and containsKey are both checked, so a key listed but no longer
                        // present is skipped without writing anything.
                        if (mmkv.containsKey(key)) {
                            // Each key is decoded as every supported type, with MIN_VALUE
                            // sentinels as defaults, so a numeric read equal to its sentinel is
                            // treated below as not being that type.
                            boolean boolValue = mmkv.decodeBool(key, false);
                            int intValue = mmkv.decodeInt(key, Integer.MIN_VALUE);
                            long longValue = mmkv.decodeLong(key, Long.MIN_VALUE);
                            float floatValue = mmkv.decodeFloat(key, Float.MIN_VALUE);
                            double doubleValue = mmkv.decodeDouble(key, Double.MIN_VALUE);
                            String stringValue = mmkv.decodeString(key, null);
                            // A value that decodes as a non-null string is written as a string
                            // before any other type is considered.
                            if (stringValue != null) {
                                editor.putString(key, stringValue);
                            } else if (!mmkv.decodeBool(key, true) && !mmkv.decodeBool(key, false)) {
                                // Numeric types are tried in the order int, long, float, double,
                                // and the first read that differs from its sentinel wins; for
                                // example, a key whose decodeInt returns 7 is written with
                                // putInt(key, 7) and the wider types are not tried; if all four
                                // equal their sentinels, nothing is written for that key.
                                if (intValue != Integer.MIN_VALUE) {
                                    editor.putInt(key, intValue);
                                } else if (longValue != Long.MIN_VALUE) {
                                    editor.putLong(key, longValue);
                                } else if (floatValue != Float.MIN_VALUE) {
                                    editor.putFloat(key, floatValue);
                                } else if (doubleValue != Double.MIN_VALUE) {
                                    // SharedPreferences不支持double，以字符串保存
                                    editor.putString(key, String.valueOf(doubleValue));
                                }
                            } else {
                                editor.putBoolean(key, boolValue);
                            }
                        }
                    }
                    // All keys go out in one asynchronous apply, so the copy is not guaranteed to
                    // be on disk when init returns.
                    editor.apply();
                    // The logged count is keys.length, which also counts keys skipped above or
                    // written with no value.
                    Util_Loggers.LogE("[Util_CommPrefers] MMKV \u2192 SP migration completed, restored " + keys.length
                            + " key-value pairs");
                }
                // Returns after the copy whether or not allKeys returned null, so the "no need"
                // message is logged only when the entry condition failed.
                return;
            }
            Util_Loggers.LogE("[Util_CommPrefers] No need for MMKV \u2192 SP migration: SP already has data or MMKV is empty");
        } catch (Throwable e) {
            Util_Loggers.LogE("[Util_CommPrefers] MMKV \u2192 SP migration exception: " + e.getMessage());
        }
    }


    public static void setThinkUserId(String thinkUserId) {
        // No empty check here, unlike setGpsAdId and setDistinctId, so an empty or null id is
        // stored as given.
        putString(THINK_USER_ID, thinkUserId);
    }

    public static String getThinkUserId() {
        return getString(THINK_USER_ID, "");
    }

    /**
     * 保存gps advertising id
     */
    public static void setGpsAdId(String gpsAdId) {
        // An empty or null id is ignored, keeping whatever id was stored before.
        if (TextUtils.isEmpty(gpsAdId))
            return;
        putString(GPS_ADID_NETWORK, gpsAdId);
    }

    /**
     * 获取gps advertising id
     */
    public static String getGpsAdId() {
        return getString(GPS_ADID_NETWORK, "");
    }

    /**
     * 保存是否是第一次安装应用的值
     */
    private static final String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    /**
     * Stores false under a key whose getter defaults to true, so getFirstInstall reports true
     * until this has been called once.
     */
    public static void saveFirstInstall() {
        putBoolean(THINK_EVENT_INSTALL_APP, false);
    }

    /**
     * 获取是否是第一次安装应用的值
     */
    public static boolean getFirstInstall() {
        return getBoolean(THINK_EVENT_INSTALL_APP, true);
    }

    /**
     * 保存用户data
     */
    public static void saveUserProperty(String key, String value) {
        putString(key, value);
    }

    /**
     * 获取用户data
     */
    public static String getUserProperty(String key) {
        return getString(key, "");
    }

    /**
     * 存储第一次安装时间
     *
     */
    public static long getFirstInstallDate(String key){
        // Reads a caller-chosen key with 0 as the default; the no-argument overload below uses the
        // fixed AF_FIRST_INSTALLDATE key instead.
        return getLong(key,0L);
    }

    public static void setFirstInstallDate(String key, long time){
        putLong(key, time);
    }
    //conversion data 获取成功的状态
    private static final String CONVERSIONDATA_SUCCESS = "CONVERSIONDATA_SUCCESS";

    public static void saveConversiondataSuccess() {
        // The flag only ever turns true through this method; getConversiondataSuccess reports
        // false until then.
        putBoolean(CONVERSIONDATA_SUCCESS, true);
    }

    public static boolean getConversiondataSuccess() {
        return getBoolean(CONVERSIONDATA_SUCCESS, false);

    }
    private static final String AF_FIRST_INSTALLDATE = "af_first_install_date";

    //存储第一次安装时间
    public static void saveFirstInstallDate(long date){
        putLong(AF_FIRST_INSTALLDATE,date);
    }

    // 获取第一次安装时间
    public static long  getFirstInstallDate(){
        return getLong(AF_FIRST_INSTALLDATE, 0L);
    }

    //存储afDataStatus
    private static final String AF_CONVERSION_DATA_STATUS = "af_conversion_data_status";

    //存储afDataStatus的值
    public static void saveAfDataStatus(boolean afDataStatus){
        // Unlike saveConversiondataSuccess, this accepts either value, so the status can be reset
        // to false.
        putBoolean(AF_CONVERSION_DATA_STATUS, afDataStatus);
    }

    // 获取afDataStatus的值
    public static boolean getAfDataStatus(){
        return getBoolean(AF_CONVERSION_DATA_STATUS, false);
    }


    /**
     * Rule shared by every typed put: MMKV when available and the key is non-empty, otherwise
     * SharedPreferences; the matching get uses the same test, so a value always reads back from
     * the store it went to.
     */
    public static void putInt(String k, int v) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            mmkv.putInt(k, v);
        } else {
            SharedPreferences shared = getSharedPreferences();
            if (shared != null) {
                // apply writes asynchronously; with no application available the write is dropped
                // without notice.
                shared.edit().putInt(k, v).apply();
            }
        }
    }

    /**
     * Returns de when the key is absent or when no SharedPreferences can be obtained.
     */
    public static int getInt(String k, int de) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            return mmkv.getInt(k, de);
        }
        SharedPreferences shared = getSharedPreferences();
        if (shared != null) {
            return shared.getInt(k, de);
        } else {
            return de;
        }
    }

    public static void putString(String k, String v) {
        // With MMKV available, an empty or null key still falls through to SharedPreferences, and
        // getString sends the same key there, so it round-trips.
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            mmkv.putString(k, v);
        } else {
            SharedPreferences shared = getSharedPreferences();
            if (shared != null) {
                shared.edit().putString(k, v).apply();
            }
        }
    }

    /**
     * 同步写入，返回是否写入成功
     */
    public static boolean putStringSync(String k, String v) {
        // Unlike putString, an empty key is rejected outright with false instead of being routed
        // to SharedPreferences.
        if (TextUtils.isEmpty(k)) {
            return false;
        }
        try {
            if (mmkvSafeAvailable()) {
                // encode reports success, and sync is called only after a successful encode, so a
                // true result means MMKV accepted and synced the value.
                boolean success = mmkv.encode(k, v);
                if (success) {
                    mmkv.sync();
                }
                return success;
            }
            SharedPreferences shared = getSharedPreferences();
            // commit writes synchronously and returns its own success flag, unlike apply in the
            // other put methods.
            if (shared != null && shared.edit().putString(k, v).commit()) {
                return true;
            }
        } catch (Throwable e) {
            // 写入异常视为失败
        }
        // Reached when no SharedPreferences is available, commit returns false, or any step
        // throws.
        return false;
    }

    /**
     * Returns de when the key is absent, which for most callers here is an empty string.
     */
    public static String getString(String k, String de) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            return mmkv.getString(k, de);
        }
        SharedPreferences shared = getSharedPreferences();
        if (shared != null) {
            return shared.getString(k, de);
        } else {
            return de;
        }
    }

    /**
     * 移除这个值
     */
    public static void remove(String k) {
        if (TextUtils.isEmpty(k)) {
            return;
        }
        // The key is removed from both stores, so a value copied by either migration is gone from
        // MMKV and SharedPreferences alike.
        if (mmkvSafeAvailable()) {
            mmkv.removeValueForKey(k);
        }
        // The SharedPreferences removal runs even when MMKV is available, since migration may have
        // put the key in both.
        SharedPreferences shared = getSharedPreferences();
        if (shared != null) {
            shared.edit().remove(k).apply();
        }
    }

    public static void putBoolean(String k, boolean v) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            mmkv.putBoolean(k, v);
        } else {
            SharedPreferences shared = getSharedPreferences();
            if (shared != null) {
                shared.edit().putBoolean(k, v).apply();
            }
        }
    }

    public static boolean getBoolean(String k, boolean de) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            return mmkv.getBoolean(k, de);
        }
        SharedPreferences shared = getSharedPreferences();
        if (shared != null) {
            return shared.getBoolean(k, de);
        } else {
            return de;
        }
    }

    /**
     * v must not be null: it is unboxed on both paths, by longValue for MMKV and by autounboxing
     * for SharedPreferences.
     */
    public static void putLong(String k, Long v) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            mmkv.putLong(k, v.longValue());
        } else {
            SharedPreferences shared = getSharedPreferences();
            if (shared != null) {
                shared.edit().putLong(k, v).apply();
            }
        }
    }

    public static Long getLong(String k, Long de) {
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(k)) {
            // de is unboxed for the MMKV call and the result boxed again, so de must not be null
            // on this path either.
            return mmkv.getLong(k, de);
        }
        SharedPreferences shared = getSharedPreferences();
        if (shared != null) {
            return shared.getLong(k, de);
        } else {
            return de;
        }
    }


    /**
     * @param context
     * @param key     Save the corresponding key of the data
     * @param object  Saved data information
     */
    public static void setParam(Context context, String key, Object object) {

        // The branch is chosen by the runtime class's simple name, so object must not be null;
        // only String, Integer, Boolean, Long and Float are stored.
        String type = object.getClass().getSimpleName();
        if (mmkvSafeAvailable() && !TextUtils.isEmpty(key)) {
            switch (type) {
                case "String":
                    mmkv.putString(key, (String) object);
                    break;
                case "Integer":
                    mmkv.putInt(key, (Integer) object);
                    break;
                case "Boolean":
                    mmkv.putBoolean(key, (Boolean) object);
                    break;
                case "Long":
                    mmkv.putLong(key, (Long) object);
                    break;
                case "Float":
                    mmkv.putFloat(key, (Float) object);
                    break;

            }
            // Returns even when the type matched no case, so for example a Double is silently not
            // stored.
            return;
        }

        // Uses the passed Context rather than ToolsUtil's application, so this path works before
        // ToolsUtil has an application but needs a non-null context.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                USER_PROPERTY_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (type) {
            case "String":
                editor.putString(key, (String) object);
                break;
            case "Integer":
                editor.putInt(key, (Integer) object);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) object);
                break;
            case "Long":
                editor.putLong(key, (Long) object);
                break;
            case "Float":
                editor.putFloat(key, (Float) object);
                break;

        }

        // apply runs even when no case matched, committing an empty edit.
        editor.apply();
    }

    /**
     * @param context
     * @param key             Following getting the key corresponding to the data
     * @param defaultObeject Setting default data information
     * @return Return the corresponding data information
     */
    public static Object getParam(Context context, String key, Object defaultObeject) {
        // The type of the default decides how the key is read; for example getParam(ctx, "k",
        // 1.5d) has type "Double", matches no case and returns Float 0.0 instead of 1.5.
        String type = defaultObeject.getClass().getSimpleName();

        if (mmkvSafeAvailable() && !TextUtils.isEmpty(key)) {
            try {
                switch (type) {
                    case "String":
                        return mmkv.getString(key, (String) defaultObeject);
                    case "Integer":
                        return mmkv.getInt(key, (Integer) defaultObeject);
                    case "Boolean":
                        return mmkv.getBoolean(key, (Boolean) defaultObeject);
                    case "Float":
                        return mmkv.getFloat(key, (Float) defaultObeject);
                    case "Long":
                        return mmkv.getLong(key, (Long) defaultObeject);
                    default:
                        break;

                }
            } catch (Exception e) {
                // 读取失败时返回默认值 0
            }
            // Reached only for an unmatched type or a failed read, and returns Float 0 rather than
            // the caller's default.
            return new Float(0);
        }

        // Read failures, including a stored value of another type, are caught and end in the same
        // Float 0 result below.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    USER_PROPERTY_FILE, Context.MODE_PRIVATE);
            switch (type) {
                case "String":
                    return sharedPreferences.getString(key, (String) defaultObeject);
                case "Integer":
                    return sharedPreferences.getInt(key, (Integer) defaultObeject);
                case "Boolean":
                    return sharedPreferences.getBoolean(key, (Boolean) defaultObeject);
                case "Float":
                    return sharedPreferences.getFloat(key, (Float) defaultObeject);
                case "Long":
                    return sharedPreferences.getLong(key, (Long) defaultObeject);
                default:
                    break;

            }
        } catch (Exception e) {
            // 读取失败时返回默认值 0
        }

        return new Float(0);
    }

    /**
     * This is to clear all the saved data
     *
     * @param context
     */
    public static void clear(Context context) {
        // Clears both stores, including the MMKV migration flag, so on the next process start SP →
        // MMKV finds nothing to import and simply sets the flag again.
        if (mmkvSafeAvailable()) {
            mmkv.clearAll();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * banner id
     */
    public static void setAdBannerId(String adBannerId) {
        // The ad id accessors below are plain string wrappers over fixed keys, each returning an
        // empty string when nothing is stored.
        Util_CommPrefers.putString(AD_BANNER_ID, adBannerId);
    }

    public static String getAdBannerId() {
        return Util_CommPrefers.getString(AD_BANNER_ID, "");
    }

    /**
     * 插补id
     */
    public static void setAdInterstitialId(String adInterstitialId) {
        Util_CommPrefers.putString(AD_INTERSTITIAL_ID, adInterstitialId);
    }

    public static String getAdInterstitialId() {
        return Util_CommPrefers.getString(AD_INTERSTITIAL_ID, "");
    }

    /**
     * 插补id1
     */
    public static void setAdInterstitialId1(String adInterstitialId1) {
        Util_CommPrefers.putString(AD_INTERSTITIAL_ID1, adInterstitialId1);
    }

    public static String getAdInterstitialId1() {
        return Util_CommPrefers.getString(AD_INTERSTITIAL_ID1, "");
    }

    /**
     * 插补id2
     */
    public static void setAdInterstitialId2(String adInterstitialId2) {
        Util_CommPrefers.putString(AD_INTERSTITIAL_ID2, adInterstitialId2);
    }

    public static String getAdInterstitialId2() {
        return Util_CommPrefers.getString(AD_INTERSTITIAL_ID2, "");
    }

    /**
     * 激励广告位id
     */
    public static void setAdRewardId(String adRewardId) {
        Util_CommPrefers.putString(AD_REWARD_ID, adRewardId);
    }

    public static String getAdRewardId() {
        return Util_CommPrefers.getString(AD_REWARD_ID, "");
    }


    /**
     * 激励广告位id1
     */
    public static void setAdRewardId1(String adRewardId) {
        Util_CommPrefers.putString(AD_REWARD_ID1, adRewardId);
    }

    public static String getAdRewardId1() {
        return Util_CommPrefers.getString(AD_REWARD_ID1, "");
    }


    /**
     * 激励广告位id2
     */
    public static void setAdRewardId2(String adRewardId) {
        Util_CommPrefers.putString(AD_REWARD_ID2, adRewardId);
    }

    public static String getAdRewardId2() {
        return Util_CommPrefers.getString(AD_REWARD_ID2, "");
    }


    /**
     * 激励广告位id3
     */
    public static void setAdRewardId3(String adRewardId) {
        Util_CommPrefers.putString(AD_REWARD_ID3, adRewardId);
    }

    public static String getAdRewardId3() {
        return Util_CommPrefers.getString(AD_REWARD_ID3, "");
    }

    /**
     * 开屏id
     */
    public static void setAdSplashId(String adSplashId) {
        Util_CommPrefers.putString(AD_SPLASH_ID, adSplashId);
    }

    public static String getAdSplashId() {
        return Util_CommPrefers.getString(AD_SPLASH_ID, "");
    }


    /**
     * 原生id
     */
    public static void setAdNativeId(String adNativeId) {
        Util_CommPrefers.putString(AD_NATIVE_ID, adNativeId);
    }

    public static String getAdNativeId() {
        return Util_CommPrefers.getString(AD_NATIVE_ID, "");
    }

    /**
     * Key names for the ad id accessors above; static final string constants, so declaring them
     * after their use is valid.
     */
    private static final String AD_BANNER_ID = "AD_BANNER_ID";
    private static final String AD_INTERSTITIAL_ID = "AD_INTERSTITIAL_ID";
    private static final String AD_INTERSTITIAL_ID1 = "AD_INTERSTITIAL_ID1";
    private static final String AD_INTERSTITIAL_ID2 = "AD_INTERSTITIAL_ID2";
    private static final String AD_REWARD_ID = "AD_REWARD_ID";
    private static final String AD_REWARD_ID1 = "AD_REWARD_ID1";
    private static final String AD_REWARD_ID2 = "AD_REWARD_ID2";
    private static final String AD_REWARD_ID3 = "AD_REWARD_ID3";
    private static final String AD_SPLASH_ID = "AD_SPLASH_ID";
    private static final String AD_NATIVE_ID = "AD_NATIVE_ID";

    //根据key获取保存的值
    public static String getStringByKey(String adId) {
        // Reads an arbitrary caller-supplied key with an empty-string default, sharing the same
        // store as all the fixed keys here.
        return Util_CommPrefers.getString(adId, "");

    }

    //根据key保存的值
    public static void setStringByKey(String adKey, String adId) {
        Util_CommPrefers.putString(adKey, adId);

    }

    public static void setDistinctId(String distinctId){
        // An empty or null id is ignored, so a stored distinct id is never overwritten with an
        // empty one.
        if (TextUtils.isEmpty(distinctId)){
            return;
        }
        Util_CommPrefers.putString(THINK_DISTINCTID,distinctId);
    }
    public static String getDistinctid(){
        return Util_CommPrefers.getString(THINK_DISTINCTID,"");
    }


    //获取/存储oaid安装时间
    public static void setOaIdFirstInstallTime(long time){
        // These identifier accessors use inline literal keys rather than named constants.
        Util_CommPrefers.putLong("dk_oaid_first_install_time",time);
    }
    public static long getOaIdFirstInstallTime(){
        // Default 0 means no time has been stored.
        return Util_CommPrefers.getLong("dk_oaid_first_install_time",0l);
    }


    //获取oaid是否被限制的状态
    public static void setOaIdLimited(boolean isLimited){
        Util_CommPrefers.putBoolean("dk_oaid_isLimited",isLimited);
    }
    public static boolean getOaIdLimited(){
        return Util_CommPrefers.getBoolean("dk_oaid_isLimited",false);
    }


    //获取oaid
    public static void setUserOaId(String oaId){
        Util_CommPrefers.putString("dk_user_oaid",oaId);
    }
    public static String getUserOaId(){
        return Util_CommPrefers.getString("dk_user_oaid","");
    }

    //保存获取oaId的错误日至
    public static void setUserOaIdError(String error){
        Util_CommPrefers.putString("dk_user_oaid_error",error);
    }
    public static String getUserOaIdError(){
        return Util_CommPrefers.getString("dk_user_oaid_error","");
    }



    public static String getSubChannelName(){
        return  Util_CommPrefers.getString(SUB_CHANNEL_NAME,"");
    }
    public static void setSubChannelName(String subChannelName){
        Util_CommPrefers.putString(SUB_CHANNEL_NAME,subChannelName);
    }


    //广告展示次数
    public static int getBannerCount() {
        // Counts are plain ints with default 0; callers read, change and write back, with no
        // locking across the two calls.
        return Util_CommPrefers.getInt("ad_count_banner", 0);
    }

    public static void setBannerCount(int num) {
        Util_CommPrefers.putInt("ad_count_banner", num);
    }

    public static int getRewardCount() {
        return Util_CommPrefers.getInt("ad_count_reward", 0);
    }

    public static void setRewardCount(int num) {
        Util_CommPrefers.putInt("ad_count_reward", num);
    }

    public static int getInterCount() {
        return Util_CommPrefers.getInt("ad_count_inter", 0);
    }

    public static void setInterCount(int num) {
        Util_CommPrefers.putInt("ad_count_inter", num);
    }

    public static int getSplashCount() {
        return Util_CommPrefers.getInt("ad_count_splash", 0);
    }

    public static void setSplashCount(int num) {
        Util_CommPrefers.putInt("ad_count_splash", num);
    }

    public static void saveBannerRevenue(String num) {
        Util_CommPrefers.putString("banner_revenue_total", num);
    }

    public static String getBannerRevenue() {
        // Revenue is kept as a string, and the default "0" lets callers parse it without handling
        // an empty value.
        return Util_CommPrefers.getString("banner_revenue_total", "0");
    }


    //存储原配置文件图片数据
    public static void saveAbPicData(String data) {
        Util_CommPrefers.putString("ab_cache_pic_data", data);
    }

    public static String getAbPicData() {
        return Util_CommPrefers.getString("ab_cache_pic_data", "");
    }


    //存储网络配置文件数据
    public static void saveAbNetworkData(String data) {
        Util_CommPrefers.putString("ab_cache_network_data", data);
    }

    public static String getAbNetworkData() {
        return Util_CommPrefers.getString("ab_cache_network_data", "");
    }


    //获取 //存储 用户所在城市
    private static final String USER_CITY = "user_local_city";

    /**
     * Stored as given, with an empty-string default when no city has been saved.
     */
    public static void saveUserCity(String city) {
        Util_CommPrefers.putString(USER_CITY, city);
    }

    public static String getUserCity() {
        return Util_CommPrefers.getString(USER_CITY, "");
    }

    private static final String SPLASH_REVENUE_TOTAL = "splash_revenue_total";

    //存储 splash 收益总和
    public static void saveSplashRevenue(String revenue) {
        Util_CommPrefers.putString(SPLASH_REVENUE_TOTAL, revenue);
    }

    public static String getSplashRevenue() {
        // Same string-with-"0"-default convention as the banner revenue.
        return Util_CommPrefers.getString(SPLASH_REVENUE_TOTAL, "0");
    }

    private static final String INTER_REVENUE_TOTAL = "inter_revenue_total";

    //存储 inter 收益总和
    public static void saveInterRevenue(String revenue) {
        Util_CommPrefers.putString(INTER_REVENUE_TOTAL, revenue);
    }

    public static String getInterRevenue() {
        return Util_CommPrefers.getString(INTER_REVENUE_TOTAL, "0");
    }


    private static final String REWARD_REVENUE_TOTAL = "reward_revenue_total";

    //存储 reward 收益总和
    public static void saveRewardRevenue(String revenue) {
        Util_CommPrefers.putString(REWARD_REVENUE_TOTAL, revenue);
    }

    public static String getRewardRevenue() {
        // Returns "0" until saveRewardRevenue has stored a value.
        return Util_CommPrefers.getString(REWARD_REVENUE_TOTAL, "0");
    }
}
