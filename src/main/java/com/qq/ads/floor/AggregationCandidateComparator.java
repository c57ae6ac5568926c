/*
 * Decides whether one aggregation-SDK candidate beats another. A higher eCPM wins first; if eCPMs
 * are equal, a non-probe candidate beats a probe; then the earlier position in a channel order
 * wins. The order is read once from the "final_compare.aggregator_order" JSON array. It keeps only
 * admob, topon and max, drops duplicates and appends any missing ones in default order. Empty,
 * invalid or unusable config falls back to admob>topon>max. Candidate normalizes its channel name
 * so lookups match the parsed order.
 */
package com.qq.ads.floor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final comparison among all aggregation SDKs.
 */
public final class AggregationCandidateComparator {
    private static final List<String> DEFAULT_ORDER = Collections.unmodifiableList(Arrays.asList(
            "admob",
            "topon",
            "max"
    ));

    private final List<String> aggregatorOrder;

    /**
     * The order is copied into an unmodifiable list, so later changes to the parsed list cannot
     * alter it.
     */
    private AggregationCandidateComparator(List<String> aggregatorOrder) {
        this.aggregatorOrder = Collections.unmodifiableList(new ArrayList<>(aggregatorOrder));
    }

    public static AggregationCandidateComparator fromConfig(String configJson) {
        return new AggregationCandidateComparator(parseOrder(configJson));
    }

    /**
     * For example, with the default order, two non-probe candidates at ecpm 1.2 on "topon" and
     * "max" compare priorities 1 and 2, so topon wins. Unknown channels share Integer.MAX_VALUE,
     * so neither of two unknowns beats the other.
     */
    public boolean isBetter(Candidate candidate, Candidate current) {
        if (candidate == null) {
            return false;
        }
        if (current == null) {
            return true;
        }

        // Double.compare ranks NaN above every other value, so a NaN eCPM wins this step.
        int ecpmCompare = Double.compare(candidate.ecpm, current.ecpm);
        if (ecpmCompare != 0) {
            return ecpmCompare > 0;
        }
        if (candidate.probe != current.probe) {
            return !candidate.probe;
        }
        return priority(candidate.channel) < priority(current.channel);
    }

    /**
     * Joins the active order with '>'; for example, the default order gives "admob>topon>max".
     */
    public String getTieOrder() {
        StringBuilder builder = new StringBuilder();
        for (String channel : aggregatorOrder) {
            if (builder.length() > 0) {
                builder.append('>');
            }
            builder.append(channel);
        }
        return builder.toString();
    }

    private int priority(String channel) {
        int index = aggregatorOrder.indexOf(normalize(channel));
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /**
     * For example, ["MAX", " admob ", "foo", "max"] yields max, admob: "foo" and the duplicate are
     * dropped, then topon is appended, giving max>admob>topon.
     */
    private static List<String> parseOrder(String configJson) {
        if (configJson == null || configJson.trim().isEmpty()) {
            return DEFAULT_ORDER;
        }

        try {
            JSONObject json = new JSONObject(configJson);
            JSONObject finalCompare = json.optJSONObject("final_compare");
            JSONArray array = finalCompare == null
                    ? null
                    : finalCompare.optJSONArray("aggregator_order");
            if (array == null) {
                return DEFAULT_ORDER;
            }

            List<String> parsed = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                String channel = normalize(array.optString(index, ""));
                if (DEFAULT_ORDER.contains(channel) && !parsed.contains(channel)) {
                    parsed.add(channel);
                }
            }
            if (parsed.isEmpty()) {
                return DEFAULT_ORDER;
            }
            for (String channel : DEFAULT_ORDER) {
                if (!parsed.contains(channel)) {
                    parsed.add(channel);
                }
            }
            return parsed;
        } catch (Throwable ignored) {
            return DEFAULT_ORDER;
        }
    }

    /**
     * Null becomes "", so a missing channel never matches an entry in the order.
     */
    private static String normalize(String channel) {
        return channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
    }

    public static final class Candidate {
        public final double ecpm;
        public final boolean probe;
        public final String channel;

        public Candidate(double ecpm, boolean probe, String channel) {
            this.ecpm = ecpm;
            this.probe = probe;
            this.channel = normalize(channel);
        }
    }
}
