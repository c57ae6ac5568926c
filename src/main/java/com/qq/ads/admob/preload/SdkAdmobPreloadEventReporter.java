/*
 * Builds analytics events for preload ad requests and passes them to a report sink. reportStart
 * records a start time under an "adType:placementId" key and sends a "request" event. reportResult
 * builds an LtvBean: on success from the loaded adapter response, on failure a default one. It
 * measures the time since the matching start and sends a "result" event. Both events take shared
 * fields from standardArgs, fixed preload tags from addPreloadArgs, and are wrapped by report
 * under topic "task"; duration is only non-zero when reportStart ran first for the same key.
 */
package com.qq.ads.admob.preload;

import android.os.Bundle;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.qq.ads.admob.AdmobInitAdsImpl;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sink, LTV factory and clock are injected through the constructors, so each collaborator can
 * be replaced on its own.
 */
final class SdkAdmobPreloadEventReporter implements AdmobPreloadCoordinator.EventReporter {
    private static final String PARAM_GROUP = "admobpro_group";
    private static final String GROUP_B = "b";
    private static final String PARAM_MODE = "admobpro_mode";
    private static final String MODE_PRELOAD = "preload";
    private static final String PARAM_PRELOAD_ID = "admobpro_preload_id";
    private static final String PARAM_START_RESULT = "admobpro_start_result";

    /**
     * Receives the topic, the event name, the success flag and the event serialized as a JSON
     * array string.
     */
    interface ReportSink {
        void report(String topic, String event, boolean success, String data);
    }

    /**
     * Builds the LtvBean for a successful load; reportResult falls back to a default bean if it
     * returns null.
     */
    interface LoadedAdLtvFactory {
        LtvBean create(String adType, String placementId, ResponseInfo responseInfo);
    }

    /**
     * standardArgs divides durations by 1000 before reporting, so readings are treated as
     * milliseconds.
     */
    interface ElapsedRealtimeClock {
        long now();
    }

    private final ReportSink sink;
    private final LoadedAdLtvFactory loadedAdLtvFactory;
    private final ElapsedRealtimeClock clock;
    /**
     * Concurrent map shared by both report methods. A later start for the same key overwrites the
     * earlier time, and no code here removes entries.
     */
    private final Map<String, Long> requestStartTimes = new ConcurrentHashMap<>();

    /**
     * Default wiring: events go to AdsManager.baseReport, LTV data comes from the AdMob adapter
     * response, and time comes from ToolsUtil.
     */
    SdkAdmobPreloadEventReporter() {
        this(
                (topic, event, success, data) ->
                        AdsManager.instance().baseReport(topic, event, success, data),
                new AdmobLoadedAdLtvFactory(),
                ToolsUtil::getElapsedRealtime
        );
    }

    SdkAdmobPreloadEventReporter(ReportSink sink) {
        this(sink, new AdmobLoadedAdLtvFactory(), ToolsUtil::getElapsedRealtime);
    }

    SdkAdmobPreloadEventReporter(ReportSink sink,
                                 LoadedAdLtvFactory loadedAdLtvFactory,
                                 ElapsedRealtimeClock clock) {
        this.sink = sink;
        this.loadedAdLtvFactory = loadedAdLtvFactory;
        this.clock = clock;
    }

    @Override
    public void reportStart(String adType, String placementId, boolean requestResult, String errorMessage) {
        // The time is recorded before the event is built, so the duration later reported by
        // reportResult includes this method's own work.
        requestStartTimes.put(reportKey(adType, placementId), clock.now());
        // errCode 0 and duration 0 make standardArgs leave out "errorcode" and "duration" for
        // request events.
        JSONObject item = standardArgs(adType, requestLtv(adType, placementId), 0, errorMessage, 0L);
        try {
            item.put(PARAM_START_RESULT, requestResult);
        } catch (Throwable ignored) {
        }
        addPreloadArgs(item, placementId);
        report("request", requestResult, item);
    }

    @Override
    public void reportResult(String adType,
                             String placementId,
                             boolean isSuccess,
                             double ecpm,
                             int errCode,
                             String errMessage,
                             ResponseInfo responseInfo) {
        // A failed load has no adapter response to read, so it gets the same default bean a
        // request uses.
        LtvBean ltv = isSuccess
                ? loadedAdLtvFactory.create(adType, placementId, responseInfo)
                : requestLtv(adType, placementId);
        if (ltv == null) {
            ltv = requestLtv(adType, placementId);
        }
        // Runs on factory-built beans too, so placement, tech and poll are always overwritten;
        // poll becomes 0 and is therefore always emitted.
        normalize(ltv, adType, placementId);
        // A non-positive ecpm keeps whatever value the bean already holds.
        if (ecpm > 0) {
            ltv.setEcpm(ecpm);
        }
        if (!isSuccess) {
            // An errCode of 0 becomes an empty string, so putNonEmpty leaves "network_code" out.
            ltv.setNetworkCode(errCode == 0 ? "" : String.valueOf(errCode));
            ltv.setNetworkMsg(safe(errMessage));
        }

        // elapsedSinceStart returns 0 when no start was recorded, and standardArgs then omits
        // "duration".
        JSONObject item = standardArgs(adType, ltv, errCode, errMessage, elapsedSinceStart(adType, placementId));
        addPreloadArgs(item, placementId);
        report("result", isSuccess, item);
    }

    /**
     * A single try wraps every put, so a failure partway through still returns the fields added
     * before it.
     */
    private JSONObject standardArgs(String adType,
                                    LtvBean ltv,
                                    int errCode,
                                    String message,
                                    long durationMs) {
        JSONObject item = new JSONObject();
        try {
            item.put("ad_type", safe(adType));
            putNonEmpty(item, "ad_name", ltv.getMediationType());
            putNonEmpty(item, "tech", ltv.getTech());
            if (errCode != 0) {
                item.put("errorcode", String.valueOf(errCode));
            }
            putNonEmpty(item, "msg", message);
            putNonEmpty(item, "network_code", ltv.getNetworkCode());
            putNonEmpty(item, "network_msg", ltv.getNetworkMsg());
            // Milliseconds are converted to seconds as a float; for example, 1500 ms is reported
            // as 1.5.
            if (durationMs > 0) {
                item.put("duration", durationMs / 1000f);
            }
            putNonEmpty(item, "scenes", ltv.getScene());
            putNonEmpty(item, "ad_network_name", ltv.getNetworkName());
            putNonEmpty(item, "polymeric_network", ltv.getPolymericNetwork());
            putNonEmpty(item, "instance_id", ltv.getAdUnitId());
            putNonEmpty(item, "placement_id", ltv.getPlacementId());
            putNonEmpty(item, "is_bid", ltv.getIsBid());
            putNonEmpty(item, "user_id", ltv.getUserId());
            putNonEmpty(item, "load_id", ltv.getLoadId());
            if (ltv.getEcpm() > 0) {
                item.put("ecpm", ltv.getEcpm());
            }
            if (ltv.getPoll() >= 0) {
                item.put("poll", ltv.getPoll());
            }
            // -9999 marks an unset diff, and that value is left out of the event.
            if (ltv.getDiff() != -9999D) {
                item.put("diff", ltv.getDiff());
            }
        } catch (Throwable ignored) {
        }
        return item;
    }

    /**
     * Every event from this reporter carries group "b", mode "preload" and the placement id, or ""
     * when the placement is null.
     */
    private static void addPreloadArgs(JSONObject item, String placementId) {
        try {
            item.put(PARAM_GROUP, GROUP_B);
            item.put(PARAM_MODE, MODE_PRELOAD);
            item.put(PARAM_PRELOAD_ID, safe(placementId));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The single event is wrapped in a one-element array and sent under topic "task".
     */
    private void report(String event, boolean isSuccess, JSONObject item) {
        JSONArray args = new JSONArray();
        args.put(item);
        sink.report("task", event, isSuccess, args.toString());
    }

    /**
     * Values that are null, empty or whitespace only are skipped, so the key is absent rather than
     * blank.
     */
    private static void putNonEmpty(JSONObject item, String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        try {
            item.put(key, value);
        } catch (Throwable ignored) {
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static LtvBean requestLtv(String adType, String placementId) {
        LtvBean ltv = new LtvBean("admob", safe(adType), "USD");
        normalize(ltv, adType, placementId);
        return ltv;
    }

    /**
     * Sets placement (null becomes ""), poll 0 and the tech derived from the ad type.
     */
    private static void normalize(LtvBean ltv, String adType, String placementId) {
        ltv.setPlacementId(safe(placementId));
        ltv.setPoll(0);
        ltv.setTech(defaultTech(adType));
    }

    /**
     * For example, a start at 1000 and a current time of 2500 give 1500. A clock that reads
     * earlier than the start is clamped to 0.
     */
    private long elapsedSinceStart(String adType, String placementId) {
        Long startTime = requestStartTimes.get(reportKey(adType, placementId));
        if (startTime == null) {
            return 0L;
        }
        return Math.max(0L, clock.now() - startTime);
    }

    /**
     * For example, "inter" and "p1" give "inter:p1"; a null part becomes "", so null and empty
     * values share a key.
     */
    private static String reportKey(String adType, String placementId) {
        return safe(adType) + ':' + safe(placementId);
    }

    /**
     * The ad type "inter" maps to "1024" and every other type, including null, maps to "0".
     */
    private static String defaultTech(String adType) {
        return "inter".equals(adType)
                ? String.valueOf(1024)
                : String.valueOf(0);
    }

    /**
     * Reads network details from the loaded adapter response and falls back to a bare AdMob bean
     * when no adapter response is present.
     */
    private static final class AdmobLoadedAdLtvFactory implements LoadedAdLtvFactory {

        @Override
        public LtvBean create(String adType, String placementId, ResponseInfo responseInfo) {
            LtvBean ltv = new LtvBean("admob", safe(adType), "USD");
            AdapterResponseInfo adapterInfo = responseInfo == null ? null : responseInfo.getLoadedAdapterResponseInfo();
            if (adapterInfo == null) {
                return ltv;
            }

            String networkName = networkName(adapterInfo);
            Bundle credentials = adapterInfo.getCredentials();
            if (credentials != null) {
                // When credentials exist, a non-null result from onAssembleData replaces the bare
                // bean. The network fields below are set afterwards, so they override whatever it
                // filled in.
                LtvBean assembled = AdmobInitAdsImpl.onAssembleData(
                        credentials, networkName, placementId, null, adType, "");
                if (assembled != null) {
                    ltv = assembled;
                }
            }

            ltv.setNetworkName(networkName);
            ltv.setPolymericNetwork("admob");
            ltv.setPlacementId(safe(placementId));
            // The ad unit id is only filled when still empty, trying the source instance id, then
            // the source id, then the placement id.
            if (isEmpty(ltv.getAdUnitId())) {
                ltv.setAdUnitId(firstNonEmpty(
                        adapterInfo.getAdSourceInstanceId(),
                        adapterInfo.getAdSourceId(),
                        placementId
                ));
            }
            return ltv;
        }

        /**
         * Tries the instance name, then the source name, then "admob"; the first non-blank value
         * is passed to identifyAdNetwork.
         */
        private static String networkName(AdapterResponseInfo adapterInfo) {
            return AdmobInitAdsImpl.identifyAdNetwork(firstNonEmpty(
                    adapterInfo.getAdSourceInstanceName(),
                    adapterInfo.getAdSourceName(),
                    "admob"
            ));
        }
    }

    /**
     * Returns the first non-blank value trimmed, or "" if none exists or the array itself is null.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!isEmpty(value)) {
                return value.trim();
            }
        }
        return "";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
