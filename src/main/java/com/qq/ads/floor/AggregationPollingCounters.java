/*
 * Keeps per-placement request counts and logged poll indexes. Every method is synchronized on the
 * instance, so the two plain HashMaps change together. recordRequest advances both values through
 * AggregationFloorPollingPolicy. recordSkippedAttempt and markComplete move only the request
 * count, and reset empties both maps.
 */
package com.qq.ads.floor;

import java.util.HashMap;
import java.util.Map;

public final class AggregationPollingCounters {
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, Integer> loggedPolls = new HashMap<>();

    public synchronized void reset() {
        requestCounts.clear();
        loggedPolls.clear();
    }

    public synchronized int getRequestCount(String placement) {
        // A placement never seen reads as 0, and a null placement shares the empty-string key.
        return requestCounts.getOrDefault(key(placement), 0);
    }

    public synchronized int getLoggedPoll(String placement) {
        return loggedPolls.getOrDefault(key(placement), 0);
    }

    public synchronized boolean hasRemainingRequests(String placement, int limit) {
        // A limit of 0 or less means no requests remain. Example: limit 3 with a count of 3
        // returns false.
        return limit > 0 && getRequestCount(placement) < limit;
    }

    public synchronized Request recordRequest(
            String placement,
            int limit,
            AggregationFloorMappingParser.ResolvedPlacement resolvedPlacement) {
        String key = key(placement);
        // Both new values come from AggregationFloorPollingPolicy and are stored before returning,
        // so the Request matches the saved state.
        int nextRequestCount = AggregationFloorPollingPolicy.nextPollingCount(
                requestCounts.getOrDefault(key, 0),
                limit,
                resolvedPlacement);
        int nextPoll = AggregationFloorPollingPolicy.pollIndexForRequest(loggedPolls.getOrDefault(key, 0));
        requestCounts.put(key, nextRequestCount);
        loggedPolls.put(key, nextPoll);
        return new Request(nextPoll, nextRequestCount);
    }

    public synchronized int recordSkippedAttempt(String placement, int consumedAttempts) {
        String key = key(placement);
        // Raises the count by at most one, capped by consumedAttempts (floored at 0), and can also
        // lower it. Example: count 2 with consumed 5 gives 3, and count 4 with consumed 1 gives 1.
        int nextRequestCount = Math.min(
                Math.max(0, consumedAttempts),
                requestCounts.getOrDefault(key, 0) + 1);
        requestCounts.put(key, nextRequestCount);
        return nextRequestCount;
    }

    public synchronized int markComplete(String placement, int limit) {
        String key = key(placement);
        // Lifts the count to at least the limit so hasRemainingRequests with that limit returns
        // false, and it never lowers the count. Example: count 1 with limit 3 gives 3, and count 5
        // with limit 3 stays 5.
        int nextRequestCount = Math.max(requestCounts.getOrDefault(key, 0), Math.max(0, limit));
        requestCounts.put(key, nextRequestCount);
        return nextRequestCount;
    }

    private static String key(String placement) {
        // Keys are neither trimmed nor lower-cased here, so " reward" and "reward" are counted
        // separately.
        return placement == null ? "" : placement;
    }

    public static final class Request {
        public final int poll;
        public final int requestCount;

        private Request(int poll, int requestCount) {
            this.poll = poll;
            this.requestCount = requestCount;
        }
    }
}
