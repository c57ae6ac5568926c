// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in internals shared by every format: the ads loaded for each placement. Loads finish on
 * the main Looper like a real SDK.
 */
public final class ATAdCache {
    /** Outcome of a load: null on fill, else the reason. */
    public interface LoadCallback {
        void onResult(AdError error);
    }

    private static final Map<String, List<ATAdInfo>> CACHES = new HashMap<>();

    private ATAdCache() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Fills one ad for the placement unless ATSDK refuses it, and reports on the main Looper. */
    public static void load(String placementId, String format, Map<String, Object> localExtra, LoadCallback callback) {
        post(() -> {
            AdError error = ATSDK.checkRequest(placementId);
            if (error == null) {
                synchronized (CACHES) {
                    CACHES.computeIfAbsent(placementId, k -> new ArrayList<>())
                            .add(new ATAdInfo(placementId, format, localExtra));
                }
            }
            System.out.println("ATSDK load " + format + " " + placementId + ": " + (error == null ? "filled" : error));
            callback.onResult(error);
        });
    }

    public static List<ATAdInfo> validCaches(String placementId) {
        synchronized (CACHES) {
            List<ATAdInfo> ads = CACHES.get(placementId);
            return ads == null ? new ArrayList<>() : new ArrayList<>(ads);
        }
    }

    public static ATAdStatusInfo status(String placementId) {
        return new ATAdStatusInfo(top(validCaches(placementId)));
    }

    /** Takes the best ready ad out of the cache to show it; null when none is ready. */
    public static ATAdInfo take(String placementId) {
        synchronized (CACHES) {
            ATAdInfo top = top(validCaches(placementId));
            if (top != null) {
                CACHES.get(placementId).remove(top);
            }
            return top;
        }
    }

    static void remove(String placementId, Collection<ATAdInfo> ads) {
        synchronized (CACHES) {
            List<ATAdInfo> cached = CACHES.get(placementId);
            if (cached != null) {
                cached.removeAll(ads);
            }
        }
    }

    /** Highest eCPM first, the oldest on ties. */
    private static ATAdInfo top(List<ATAdInfo> ads) {
        ATAdInfo top = null;
        for (ATAdInfo ad : ads) {
            if (top == null || ad.getEcpm() > top.getEcpm()) {
                top = ad;
            }
        }
        return top;
    }
}
