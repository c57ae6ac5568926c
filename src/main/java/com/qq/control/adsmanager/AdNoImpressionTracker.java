/*
 * Tracks each ad from "ready" to impression by trace id and reports a "ready_no_impression" task
 * event when no impression arrives in time, then a corrected event if the impression turns up
 * within a grace period. onReady opens a Session and schedules onTimeout on the main looper.
 * onShowAttempt records the activity-resume count as a baseline and schedules a 3-second UI check.
 * onImpression ends the session, and onShowFailed marks it failed. onTimeout picks a reason,
 * reports it and caches a TimeoutReport that a late onImpression consumes. All state is keyed by
 * trace id, onReady must come first, and calls for unknown ids are ignored.
 */
package com.qq.control.adsmanager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.control.QQSDKInit;
import com.qq.tools.Util_Loggers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdNoImpressionTracker extends AdParams {
    /**
     * Action names passed to baseReport: the first when a session times out, the second when a
     * late impression follows within the grace period.
     */
    public static final String ACTION_READY_NO_IMPRESSION = "ready_no_impression";
    public static final String ACTION_READY_NO_IMPRESSION_CORRECTED = "ready_no_impression_corrected";

    /**
     * Default timeouts from ready to impression, used when there is no usable remote value: 30 s
     * for any ad type other than "reward", 45 s for "reward".
     */
    private static final long INTER_TIMEOUT_MS = 30_000L;
    private static final long REWARD_TIMEOUT_MS = 45_000L;
    /**
     * Delay after a show attempt before the resume count is sampled to decide whether the UI
     * changed.
     */
    private static final long UI_WINDOW_MS = 3_000L;
    /**
     * How long a timeout report stays cached so that a late impression can still correct it.
     */
    private static final long LATE_IMPRESSION_GRACE_MS = 60_000L;

    public static final String REASON_SHOW_FAILED = "show_failed";
    public static final String REASON_SHOW_NOT_CALLED = "show_not_called";
    public static final String REASON_CALLBACK_MISSING_WITH_UI = "callback_missing_with_ui_transition";
    public static final String REASON_CALLBACK_MISSING_NO_UI = "callback_missing_no_ui_transition";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both maps are keyed by trace id and are concurrent because the public methods and the
     * main-looper tasks both read and remove entries.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, TimeoutReport> timeoutReports = new ConcurrentHashMap<>();

    /**
     * The single instance is built when get() first touches Holder, and JVM class initialization
     * builds it only once.
     */
    private static final class Holder {
        private static final AdNoImpressionTracker INSTANCE = new AdNoImpressionTracker();
    }

    public static AdNoImpressionTracker get() {
        return Holder.INSTANCE;
    }

    public static final class Payload {
        public String scenes;
        public String adType;
        public String mediationType;
        public String networkName;
        public String placementId;
        public String polymericNetwork;
        public String adUnitId;
        public String loadId;
        /**
         * ecpm is reported only when above zero.
         */
        public double ecpm;
        /**
         * -1 means no show index; the report includes ad_show_index only for values of zero or
         * more.
         */
        public int showIndex = -1;
    }

    /**
     * Per-trace-id state that lives from onReady until the timeout or the impression.
     * onShowAttempt, the UI window task and onShowFailed fill its flags, and onTimeout reads them
     * once.
     */
    private static final class Session {
        String traceId;
        Payload payload;
        long readyTs;
        boolean showAttempt;
        long showAttemptTs;
        int uiTransitionBaseline;
        boolean hasUiTransitionInWindow;
        boolean uiWindowChecked;
        boolean impression;
        boolean showFailed;
        /**
         * Integer.MIN_VALUE means no failure code was recorded, so errorcode is left out of the
         * report.
         */
        int showFailedCode = Integer.MIN_VALUE;
        String showFailedMsg;
        boolean reported;
        Runnable timeoutTask;
        Runnable transitionWindowTask;
        String showAttemptActivity;
    }

    /**
     * Snapshot of a timed-out session, kept for the grace period so a late impression can be
     * reported against its original reason.
     */
    private static final class TimeoutReport {
        String traceId;
        Payload payload;
        String reason;
        boolean hasUiTransition;
        boolean showAttempt;
        long timedOutAt;
        long expireAt;
    }

    /**
     * Any type other than "reward", including null, uses the interstitial key and default.
     */
    public static long timeoutForAdType(String adType) {
        if ("reward".equals(adType)) {
            return resolveTimeoutFromRemote("sdk_cfg_no_impression_reward_timeout", REWARD_TIMEOUT_MS);
        }
        return resolveTimeoutFromRemote("sdk_cfg_no_impression_inter_timeout", INTER_TIMEOUT_MS);
    }

    /**
     * Read timeout from remote config (sdk_cfg_*), config key remains seconds.
     * Falls back to default when remote value is missing or illegal.
     */
    private static long resolveTimeoutFromRemote(String key, long defaultMs) {
        // The remote value is in seconds: "45" gives 45000 ms. "0", "-3", or a value that fails
        // the ready check or parseLong gives the default. Any exception from the lookup or the
        // parse also falls through to the default.
        try {
            String cfg = QQSDKInit.instance().getRemoteValue(key);
            if (QQSDKInit.instance().checkReady(cfg)) {
                long seconds = Long.parseLong(cfg);
                if (seconds > 0) {
                    long timeout = seconds * 1000L;
                    Util_Loggers.LogE("NoImpressionTracker.remoteTimeout key=" + key + ", timeoutMs=" + timeout);
                    return timeout;
                }
            }
        } catch (Exception ignored) {
        }
        return defaultMs;
    }

    /**
     * Joins the parts with "|" and puts "na" for a null or empty id. For example, ("inter", "",
     * "L7", "netA", 2) gives "inter|na|L7|netA|2". Equal inputs give equal ids, which is how later
     * callbacks find the session.
     */
    public static String buildTraceId(String adType, String adUnitId, String loadId, String networkName, int mGroup) {
        return adType
                + "|" + (TextUtils.isEmpty(adUnitId) ? "na" : adUnitId)
                + "|" + (TextUtils.isEmpty(loadId) ? "na" : loadId)
                + "|" + (TextUtils.isEmpty(networkName) ? "na" : networkName)
                + "|" + mGroup;
    }

    public void onReady(String traceId, Payload payload, long timeoutMs) {
        if (TextUtils.isEmpty(traceId) || payload == null) {
            return;
        }
        // An existing session with the same id has its pending tasks cancelled. Otherwise its
        // timeout, which looks up by id only, would fire against the new session and report it
        // early.
        Session old = sessions.remove(traceId);
        if (old != null && old.timeoutTask != null) {
            mainHandler.removeCallbacks(old.timeoutTask);
        }
        if (old != null && old.transitionWindowTask != null) {
            mainHandler.removeCallbacks(old.transitionWindowTask);
        }

        Session session = new Session();
        session.traceId = traceId;
        session.payload = payload;
        session.readyTs = System.currentTimeMillis();

        // The task captures the id, not the session, so it does nothing once the session has left
        // the map.
        session.timeoutTask = () -> onTimeout(traceId);
        sessions.put(traceId, session);
        mainHandler.postDelayed(session.timeoutTask, timeoutMs);
        Util_Loggers.LogE("NoImpressionTracker.onReady: traceId=" + traceId + ", timeoutMs=" + timeoutMs);
    }

    /**
     * A repeated call moves the baseline to the current count and restarts the 3-second window.
     */
    public void onShowAttempt(String traceId) {
        Session session = sessions.get(traceId);
        if (session == null) {
            return;
        }
        session.showAttempt = true;
        session.showAttemptTs = System.currentTimeMillis();
        // Example: the count is 12 at the attempt. If an activity resumes within 3 s, the count
        // reaches 13 and the window task records a transition.
        session.uiTransitionBaseline = AppLifecycleTracker.getTransitionCount();
        session.showAttemptActivity = AppLifecycleTracker.getCurrentActivityName();
        session.uiWindowChecked = false;
        session.hasUiTransitionInWindow = false;
        if (session.transitionWindowTask != null) {
            mainHandler.removeCallbacks(session.transitionWindowTask);
        }
        session.transitionWindowTask = () -> {
            Session s = sessions.get(traceId);
            if (s == null) {
                return;
            }
            s.hasUiTransitionInWindow =
                    AppLifecycleTracker.getTransitionCount() > s.uiTransitionBaseline;
            s.uiWindowChecked = true;
            Util_Loggers.LogE("NoImpressionTracker.uiWindowCheck: traceId=" + traceId
                    + ", hasUiTransitionInWindow=" + s.hasUiTransitionInWindow);
        };
        mainHandler.postDelayed(session.transitionWindowTask, UI_WINDOW_MS);
        Util_Loggers.LogE("NoImpressionTracker.onShowAttempt: traceId=" + traceId);
    }

    public void onImpression(String traceId) {
        Session session = sessions.remove(traceId);
        if (session != null) {
            if (session.timeoutTask != null) {
                mainHandler.removeCallbacks(session.timeoutTask);
            }
            if (session.transitionWindowTask != null) {
                mainHandler.removeCallbacks(session.transitionWindowTask);
            }
            session.impression = true;
            Util_Loggers.LogE("NoImpressionTracker.onImpression: traceId=" + traceId + ", session removed");
            return;
        }
        // Late impression correction only when timeout report already emitted
        TimeoutReport report = timeoutReports.remove(traceId);
        // The report is removed even when it has expired. The expireAt check covers the gap before
        // the cleanup task runs. Timeout at T and impression at T+20 s sends a correction with a
        // delay of about 20000 ms; an impression at T+70 s sends nothing.
        if (report != null && System.currentTimeMillis() <= report.expireAt) {
            Util_Loggers.LogE("NoImpressionTracker.onImpression: late correction for traceId=" + traceId);
            reportCorrectedLateImpression(report);
        }
    }

    /**
     * Marks the session as failed and keeps it live, so its timeout reports show_failed with the
     * code and message. A failure for an unknown id is ignored.
     */
    public void onShowFailed(String traceId, int code, String msg) {
        Session session = sessions.get(traceId);
        if (session == null) {
            return;
        }
        // Cancelling the window leaves uiWindowChecked false. show_failed still outranks every
        // other reason in onTimeout.
        if (session.transitionWindowTask != null) {
            mainHandler.removeCallbacks(session.transitionWindowTask);
        }
        session.showFailed = true;
        session.showFailedCode = code;
        session.showFailedMsg = msg;
        Util_Loggers.LogE("NoImpressionTracker.onShowFailed: traceId=" + traceId + ", code=" + code);
    }

    /**
     * Removing the session first means a later impression finds no session and takes the
     * late-correction path instead.
     */
    private void onTimeout(String traceId) {
        Session session = sessions.remove(traceId);
        if (session == null || session.impression || session.reported) {
            return;
        }

        boolean hasUiTransition;
        if (session.showAttempt) {
            if (session.uiWindowChecked) {
                hasUiTransition = session.hasUiTransitionInWindow;
            } else {
                // window not ready yet, fallback to timeout-time backup check
                hasUiTransition = AppLifecycleTracker.getTransitionCount() > session.uiTransitionBaseline;
            }
        } else {
            hasUiTransition = false;
        }

        String reason;
        // Reasons are checked in priority order: a failure wins even without a show attempt, then
        // a missing attempt, then UI change versus none. Example: an attempt was made, the count
        // rose from 12 to 13 and nothing failed, so the reason is
        // callback_missing_with_ui_transition.
        if (session.showFailed) {
            reason = REASON_SHOW_FAILED;
        } else if (!session.showAttempt) {
            reason = REASON_SHOW_NOT_CALLED;
        } else if (hasUiTransition) {
            reason = REASON_CALLBACK_MISSING_WITH_UI;
        } else {
            reason = REASON_CALLBACK_MISSING_NO_UI;
        }

        Util_Loggers.LogE("NoImpressionTracker.onTimeout: traceId=" + traceId
                + ", reason=" + reason
                + ", hasUiTransition=" + hasUiTransition);

        reportReadyNoImpression(session, reason, hasUiTransition, true);
        // The cached report is what lets onImpression send a correction for this id during the
        // grace period.
        cacheTimeoutReport(session, reason, hasUiTransition);
        session.reported = true;
    }

    /**
     * Sends one JSON object wrapped in an array and adds optional fields only when they are set.
     * The current and last activity are read when the report is sent, not at the show attempt. Any
     * exception is swallowed, so a reporting failure never escapes the main-looper task.
     */
    private void reportReadyNoImpression(Session session, String reason, boolean hasUiTransition, boolean provisional) {
        try {
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("ad_type", session.payload.adType);
            json.put("trace_id", session.traceId);
            json.put("reason", reason);
            // Wall-clock milliseconds since onReady; when the timer fires this is about the
            // timeout length.
            json.put("ready_to_now_ms", System.currentTimeMillis() - session.readyTs);
            json.put("has_show_attempt", session.showAttempt);
            json.put("ui_transition", hasUiTransition);
            json.put("provisional", provisional);

            if (!TextUtils.isEmpty(session.payload.scenes)) {
                json.put("scenes", session.payload.scenes);
            }
            if (!TextUtils.isEmpty(session.payload.mediationType)) {
                json.put(AdParams.ReportParams.AD_NAME, session.payload.mediationType);
            }
            if (!TextUtils.isEmpty(session.payload.networkName)) {
                json.put("ad_network_name", session.payload.networkName);
            }
            if (!TextUtils.isEmpty(session.payload.polymericNetwork)) {
                json.put("polymeric_network", session.payload.polymericNetwork);
            }
            if (!TextUtils.isEmpty(session.payload.placementId)) {
                json.put("placement_id", session.payload.placementId);
            }
            if (!TextUtils.isEmpty(session.payload.adUnitId)) {
                json.put("instance_id", session.payload.adUnitId);
            }
            if (!TextUtils.isEmpty(session.payload.loadId)) {
                json.put("load_id", session.payload.loadId);
            }
            if (session.payload.ecpm > 0) {
                json.put(AdParams.CallBackParams.ECPM, session.payload.ecpm);
            }
            if (session.payload.showIndex >= 0) {
                json.put("ad_show_index", session.payload.showIndex);
            }
            if (!TextUtils.isEmpty(session.showAttemptActivity)) {
                json.put("show_attempt_activity", session.showAttemptActivity);
            }
            if (!TextUtils.isEmpty(AppLifecycleTracker.getCurrentActivityName())) {
                json.put("current_activity", AppLifecycleTracker.getCurrentActivityName());
            }
            if (!TextUtils.isEmpty(AppLifecycleTracker.getLastActivityName())) {
                json.put("last_activity", AppLifecycleTracker.getLastActivityName());
            }
            if (session.showFailedCode != Integer.MIN_VALUE) {
                json.put(AdParams.ReportParams.ERRORCODE, String.valueOf(session.showFailedCode));
            }
            if (!TextUtils.isEmpty(session.showFailedMsg)) {
                json.put(AdParams.ReportParams.MSG, session.showFailedMsg);
            }

            array.put(json);
            AdsManager.instance().baseReport(
                    AdParams.EventType.TASK,
                    ACTION_READY_NO_IMPRESSION,
                    false,
                    array.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * expireAt is timedOutAt plus 60000 ms, and the delayed removal drops the entry after the same
     * period, so uncorrected reports do not pile up.
     */
    private void cacheTimeoutReport(Session session, String reason, boolean hasUiTransition) {
        TimeoutReport report = new TimeoutReport();
        report.traceId = session.traceId;
        report.payload = session.payload;
        report.reason = reason;
        report.hasUiTransition = hasUiTransition;
        report.showAttempt = session.showAttempt;
        report.timedOutAt = System.currentTimeMillis();
        report.expireAt = report.timedOutAt + LATE_IMPRESSION_GRACE_MS;
        timeoutReports.put(report.traceId, report);

        mainHandler.postDelayed(() -> timeoutReports.remove(report.traceId), LATE_IMPRESSION_GRACE_MS);
    }

    /**
     * Carries the same payload fields as the timeout report, plus the original reason and the
     * delay since the timeout, but no activity names or failure details.
     */
    private void reportCorrectedLateImpression(TimeoutReport report) {
        try {
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("ad_type", report.payload.adType);
            json.put("trace_id", report.traceId);
            json.put("corrected_reason", "late_impression");
            json.put("original_reason", report.reason);
            json.put("ui_transition", report.hasUiTransition);
            json.put("has_show_attempt", report.showAttempt);
            json.put("late_impression_delay_ms", System.currentTimeMillis() - report.timedOutAt);

            if (!TextUtils.isEmpty(report.payload.scenes)) {
                json.put("scenes", report.payload.scenes);
            }
            if (!TextUtils.isEmpty(report.payload.mediationType)) {
                json.put(AdParams.ReportParams.AD_NAME, report.payload.mediationType);
            }
            if (!TextUtils.isEmpty(report.payload.networkName)) {
                json.put("ad_network_name", report.payload.networkName);
            }
            if (!TextUtils.isEmpty(report.payload.polymericNetwork)) {
                json.put("polymeric_network", report.payload.polymericNetwork);
            }
            if (!TextUtils.isEmpty(report.payload.placementId)) {
                json.put("placement_id", report.payload.placementId);
            }
            if (!TextUtils.isEmpty(report.payload.adUnitId)) {
                json.put("instance_id", report.payload.adUnitId);
            }
            if (!TextUtils.isEmpty(report.payload.loadId)) {
                json.put("load_id", report.payload.loadId);
            }
            if (report.payload.ecpm > 0) {
                json.put(AdParams.CallBackParams.ECPM, report.payload.ecpm);
            }
            if (report.payload.showIndex >= 0) {
                json.put("ad_show_index", report.payload.showIndex);
            }

            array.put(json);
            AdsManager.instance().baseReport(
                    AdParams.EventType.TASK,
                    ACTION_READY_NO_IMPRESSION_CORRECTED,
                    true,
                    array.toString());
        } catch (Exception ignored) {
        }
    }
}
