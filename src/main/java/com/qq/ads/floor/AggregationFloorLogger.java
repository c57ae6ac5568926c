/*
 * Formats log lines as "[scene] message" under the tag "DJTJ". The public log method sends them to
 * Util_Loggers.LogE, while the package-level overload takes any sink and does nothing when that
 * sink is null.
 */
package com.qq.ads.floor;

import com.qq.tools.Util_Loggers;

/** Unified logging entry for final aggregation floor scenes. */
public final class AggregationFloorLogger {
    static final String TAG = "DJTJ";

    private AggregationFloorLogger() {
    }

    public static void log(String scene, String message) {
        log(scene, message, Util_Loggers::LogE);
    }

    static void log(String scene, String message, LogSink sink) {
        if (sink == null) {
            return;
        }
        sink.log(TAG, buildMessage(scene, message));
    }

    static String buildMessage(String scene, String message) {
        // A null or blank scene becomes "general" and a null message becomes "". For example,
        // log(" ", null) produces "[general] ".
        String safeScene = scene == null || scene.trim().isEmpty() ? "general" : scene.trim();
        return "[" + safeScene + "] " + (message == null ? "" : message);
    }

    interface LogSink {
        void log(String tag, String message);
    }
}
