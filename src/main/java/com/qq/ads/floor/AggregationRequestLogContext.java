/*
 * Holds the fields of one ad request so that the same line format is logged when the request is
 * sent and when its result arrives. It also picks the next polling step to record. The factories
 * fix the request mode: forFloor gives "advance" with groups, forAdmob gives "admob" with a tier
 * or "baseline" without one, and forBaseline gives "baseline". The constructor trims every text
 * field to a non-null value and clamps poll at zero, so nextAction and buildMessage compare
 * strings without null checks.
 */
package com.qq.ads.floor;

import java.util.Locale;

public final class AggregationRequestLogContext {
    public final String adType;
    public final String channel;
    public final String phase;
    public final String requestMode;
    public final String placementId;
    public final String requestedGroup;
    public final String selectedGroup;
    public final String requestedTier;
    public final int poll;

    private AggregationRequestLogContext(
            String adType,
            String channel,
            String phase,
            String requestMode,
            String placementId,
            String requestedGroup,
            String selectedGroup,
            String requestedTier,
            int poll) {
        this.adType = safe(adType);
        this.channel = safe(channel);
        this.phase = safe(phase);
        this.requestMode = safe(requestMode);
        this.placementId = safe(placementId);
        this.requestedGroup = safe(requestedGroup);
        this.selectedGroup = safe(selectedGroup);
        this.requestedTier = safe(requestedTier);
        // A negative poll becomes 0.
        this.poll = Math.max(0, poll);
    }

    public static AggregationRequestLogContext forFloor(
            String adType,
            String channel,
            String phase,
            String placementId,
            AggregationFloorMappingParser.FloorGroup requestedGroup,
            AggregationFloorMappingParser.FloorGroup selectedGroup,
            int poll) {
        return new AggregationRequestLogContext(
                adType,
                channel,
                phase,
                "advance",
                placementId,
                groupName(requestedGroup),
                groupName(selectedGroup),
                "",
                poll);
    }

    public static AggregationRequestLogContext forAdmob(
            String adType,
            String channel,
            String phase,
            String placementId,
            String requestedTier,
            int poll,
            boolean admobLoad) {
        // When admobLoad is false the tier is dropped, so nextAction takes the untiered baseline
        // branch.
        return new AggregationRequestLogContext(
                adType,
                channel,
                phase,
                admobLoad ? "admob" : "baseline",
                placementId,
                "",
                "",
                admobLoad ? requestedTier : "",
                poll);
    }

    public static AggregationRequestLogContext forBaseline(
            String adType,
            String channel,
            String phase,
            String placementId,
            int poll) {
        return new AggregationRequestLogContext(
                adType,
                channel,
                phase,
                "baseline",
                placementId,
                "",
                "",
                "",
                poll);
    }

    public String requestMessage(double ecpm) {
        // A request line always reports success=pending, nextAction=await_result, code 0 and an
        // empty message.
        return buildMessage("pending", ecpm, "await_result", 0, "");
    }

    public String resultMessage(boolean success, double ecpm, String nextAction, int code, String message) {
        return buildMessage(String.valueOf(success), ecpm, nextAction, code, message);
    }

    public String nextAction(boolean success, int maxPolling) {
        // The selected group wins when both are set. Example: forFloor with requested X3 and
        // selected X2 decides by X2.
        String groupOrTier = selectedGroup.isEmpty() ? requestedGroup : selectedGroup;
        if (!groupOrTier.isEmpty()) {
            // X0 and X1 are decided before the poll-limit check, so they never yield
            // stop_poll_limit.
            if ("X0".equals(groupOrTier)) {
                return success ? "select_by_ecpm" : "request_x3";
            }
            if ("X1".equals(groupOrTier)) {
                return "stop";
            }
            // For X2 and X3, only a failure stops at the limit. Example: phase "polling", poll 5,
            // maxPolling 5, group X3 gives stop_poll_limit on failure but advance_x2 on success.
            if (!success && pollingExhausted(maxPolling)) {
                return "stop_poll_limit";
            }
            if ("X3".equals(groupOrTier)) {
                return success ? "advance_x2" : "retry_x3";
            }
            // A group other than X0–X3 falls through to the tier logic below, and for forFloor
            // contexts that tier is empty.
            if ("X2".equals(groupOrTier)) {
                return success ? "advance_x1" : "retry_x2";
            }
        }
        String normalizedTier = requestedTier.toLowerCase(Locale.ROOT);
        if (normalizedTier.isEmpty()) {
            // Without a tier, the limit stops polling even after a success.
            if (pollingExhausted(maxPolling)) {
                return "stop_poll_limit";
            }
            return success ? "continue_polling" : "retry_baseline";
        }
        if (!success && pollingExhausted(maxPolling)) {
            return "stop_poll_limit";
        }
        if (!success) {
            // A failure retries the same tier lower-cased. Example: tier "Medium" gives
            // retry_medium.
            return "retry_" + normalizedTier;
        }
        if ("low".equals(normalizedTier)) {
            return "advance_medium";
        }
        if ("medium".equals(normalizedTier)) {
            return "advance_high";
        }
        // Any other successful tier, including high or an unrecognised name, yields keep_high.
        return "keep_high";
    }

    private boolean pollingExhausted(int maxPolling) {
        // The limit applies only in phase "polling" (case-insensitive) with a positive maxPolling,
        // so a maxPolling of 0 disables it.
        return "polling".equalsIgnoreCase(phase) && maxPolling > 0 && poll >= maxPolling;
    }

    private String buildMessage(
            String success,
            double ecpm,
            String nextAction,
            int code,
            String message) {
        // Nearly every field is trimmed text, and the message is flattened, so each entry stays on
        // one line in a fixed key order.
        return "adType=" + adType
                + ", channel=" + channel
                + ", phase=" + phase
                + ", requestMode=" + requestMode
                + ", success=" + success
                + ", placementId=" + placementId
                + ", requestedGroup=" + requestedGroup
                + ", selectedGroup=" + selectedGroup
                + ", requestedTier=" + requestedTier
                + ", ecpm=" + ecpm
                + ", poll=" + poll
                + ", nextAction=" + safe(nextAction)
                + ", code=" + code
                + ", message=" + sanitizeMessage(message);
    }

    private static String groupName(AggregationFloorMappingParser.FloorGroup group) {
        return group == null ? "" : group.name();
    }

    private static String sanitizeMessage(String message) {
        // CR and LF become spaces so a multi-line message cannot split the log entry.
        return safe(message).replace('\r', ' ').replace('\n', ' ').trim();
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
