/*
 * Provides debug-only wrappers around android.util.Log. Every method returns without logging until
 * enableDebug(true) sets the shared static flag. The tagged variants prefix the default tag, so
 * tag "Net" logs under "anyads:Net".
 */
package com.qq.tools;

import android.util.Log;

public class Util_Loggers {
    // 전역 디버그 불값
    private static boolean debug = false;
    // default TAG
    private static final String TAG = "anyads";

    public static void enableDebug(boolean bool) {
        debug = bool;
    }
    public static void LogD(String msg) {
        if(!debug) return;
        Log.d(TAG, msg);
    }

    public static void LogD(String tag, String msg)
    {
        if(!debug) return;

        Log.d(TAG + ":" + tag, msg);
    }

    public static void LogD(String msg, Throwable tr) {
        if(!debug) return;
        Log.d(TAG, msg, tr);
    }

    public static void LogE(String msg) {
        if(!debug) return;
        Log.e(TAG, msg);
    }

    public static void LogE(String tag, String msg)
    {
        if(!debug) return;
        Log.e(TAG + ":" + tag, msg);
    }

    public static void LogE(String msg, Throwable tr) {
        if(!debug) return;
        Log.e(TAG, msg, tr);
    }
}
