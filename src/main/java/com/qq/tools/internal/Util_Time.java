package com.qq.tools.internal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qq.tools.Util_Loggers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Time, date and small conversion helpers behind ToolsUtil. Dates are read and written in the
 * device time zone.
 */
public class Util_Time {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private static String sessionId = "";

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Time since boot, counting deep sleep, so it keeps running when the wall clock is changed.
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Whole seconds between the two millisecond times, e.g. 0 and 61500 give 61.
     */
    public static long getTimeExpend(long startTime, long endTime) {
        return (endTime - startTime) / 1000;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match.
     */
    public static Date getDate(String date) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when trackStartTime ("yyyy-MM-dd HH:mm:ss") falls on the same calendar day as nowTime.
     */
    public static boolean isTheSameDay(Date nowTime, String trackStartTime) {
        Date start = getDate(trackStartTime);
        if (nowTime == null || start == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        Calendar other = Calendar.getInstance();
        other.setTime(start);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True once 24 hours or more have passed since endtime ("yyyy-MM-dd HH:mm:ss"). An unreadable
     * time counts as passed.
     */
    public static boolean is24Hour(String endtime) {
        Date end = getDate(endtime);
        return end == null || getCurrentTimeMillis() - end.getTime() >= 24L * 60 * 60 * 1000;
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        return getDate2String(getCurrentTimeMillis());
    }

    /**
     * Milliseconds for a UTC "yyyy-MM-dd HH:mm:ss" time, the form of AppsFlyer's install_time; a
     * fraction after the seconds, as in "2024-05-01 10:20:30.123", is ignored. 0 when the text
     * cannot be read.
     */
    public static long getStringDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(date).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getDate2String(long timeStamp) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(timeStamp));
    }

    /**
     * Milliseconds for a "yyyy-MM-dd HH:mm:ss" time, 0 when it cannot be read.
     */
    public static long getString2Date(String time) {
        return parseOrZero(time, DATE_TIME);
    }

    /**
     * Milliseconds for the start of a "yyyy-MM-dd" day, 0 when it cannot be read.
     */
    public static long getString3Date(String time) {
        return parseOrZero(time, DATE);
    }

    private static long parseOrZero(String time, String pattern) {
        try {
            return stringToLong(time, pattern);
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Milliseconds for strTime read with formatType. Text that does not match throws, so a caller
     * can tell a bad date from the epoch.
     */
    public static long stringToLong(String strTime, String formatType) throws ParseException {
        try {
            Date date = new SimpleDateFormat(formatType, Locale.US).parse(strTime);
            return date.getTime();
        } catch (Exception e) {
            throw new ParseException("cannot read '" + strTime + "' as " + formatType);
        }
    }

    /**
     * Offset of the device time zone from UTC in whole hours at this moment, e.g. 8 for
     * Asia/Shanghai.
     */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(getCurrentTimeMillis()) / (60 * 60 * 1000);
    }

    /**
     * Rounds half up to 4 decimals, e.g. 2.123456 gives 2.1235. Used for eCPM values.
     */
    public static double getDecimalFormat(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        return new BigDecimal(Double.toString(value)).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * An eCPM (per thousand impressions) turned into the value of one impression: v1 / 1000.
     */
    public static double div(double v1) {
        return new BigDecimal(Double.toString(v1)).divide(BigDecimal.valueOf(1000)).doubleValue();
    }

    /**
     * Starts a new session id; getSessionId returns it until the next call.
     */
    public static void setSessionId() {
        sessionId = generateUid();
    }

    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            setSessionId();
        }
        return sessionId;
    }

    public static String generateUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when a class of that name is on the class path, used to tell whether an optional SDK
     * is integrated.
     */
    public static boolean checkClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * String, Integer, Long, Double, Float and Boolean keep their type; any other non-null value
     * is put as its string form. null values are skipped.
     */
    public static Bundle mapToBundle(Map<String, Object> param) {
        Bundle bundle = new Bundle();
        if (param == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * null for empty or invalid JSON.
     */
    public static JSONArray stringToJsonArray(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONArray(data);
        } catch (Exception e) {
            Util_Loggers.LogE("stringToJsonArray invalid json: " + data);
            return null;
        }
    }

    /**
     * null for empty or invalid JSON.
     */
    public static JSONObject stringToJsonObject(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            Util_Loggers.LogE("stringToJsonObject invalid json: " + data);
            return null;
        }
    }

    public static void copyStringToClipboard(Context context, String str) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, String permission) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    public static void showToast(Activity activity, String showText) {
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, showText, Toast.LENGTH_SHORT).show());
        }
    }
}
