// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK entry point. The static settings below decide what every load gives: which placements get
 * no fill, which network fills the others and what one impression earns.
 */
public final class ATSDK {
    /** Placements that get no fill: a load for them fails with an AdError. */
    public static final Set<String> refusedPlacements = ConcurrentHashMap.newKeySet();
    /** The network that fills every other load. */
    public static volatile int networkFirmId = 2;
    public static volatile String networkName = "Google";
    /** Publisher revenue of one impression, in {@link #currency}; the eCPM is 1000 times this. */
    public static volatile double revenue = 0.001;
    public static volatile String currency = "USD";
    public static volatile String country = "US";
    /** What checkIsEuTraffic answers. */
    public static volatile boolean euTraffic;

    private static volatile String appId;
    private static final Map<String, List<String>> FILTERED_FIRM_IDS = new ConcurrentHashMap<>();

    private ATSDK() {
    }

    /** Loads fail until this has been called with a non-empty app id and key. */
    public static void init(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            System.out.println("ATSDK.init refused: app id or app key is empty");
            return;
        }
        ATSDK.appId = appId;
        System.out.println("ATSDK.init appId=" + appId);
    }

    /** Loads of the placement get no fill while the filling network's firm id is in the list. */
    public static void setFilterNetworkFirmIdList(String placementId, List<String> firmIds) {
        if (placementId != null) {
            FILTERED_FIRM_IDS.put(placementId, new ArrayList<>(firmIds));
        }
    }

    /** Answers {@link #euTraffic} on the main Looper, or an error before init. */
    public static void checkIsEuTraffic(Context context, NetTrafficeCallback callback) {
        ATAdCache.post(() -> {
            if (appId == null) {
                callback.onErrorCallback("SDK not initialised");
            } else {
                callback.onResultCallback(euTraffic);
            }
        });
    }

    /** Null when a load of the placement fills, else why it does not. */
    static AdError checkRequest(String placementId) {
        if (appId == null) {
            return new AdError("2002", "SDK not initialised: call ATSDK.init first", "", "");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError("4002", "Placement id is empty", "", "");
        }
        if (refusedPlacements.contains(placementId)) {
            return new AdError("4001", "No fill for placement " + placementId, "3", "no fill");
        }
        List<String> filtered = FILTERED_FIRM_IDS.get(placementId);
        if (filtered != null && filtered.contains(String.valueOf(networkFirmId))) {
            return new AdError("4001", "No fill: network " + networkName + " is filtered", "", "");
        }
        return null;
    }
}
