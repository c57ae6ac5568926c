/*
 * Assigns the process to experiment group A or B from an AB value read once, and caches the result
 * as an immutable Snapshot. The Snapshot picks the ad ids to use: group B prefers the second
 * reward and interstitial ids and falls back to the first ones. It also decides whether an AdMob
 * preload starts, and builds the channel request order, leaving admob out when it is preloaded
 * first or no placement id is given.
 */
package com.qq.ads;

import com.qq.control.QQSDKInit;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.AdsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AdmobPreloadExperimentPolicy {

    private static final String TAG = "admobpro";
    private static final String CHANNEL_ADMOB = "admob";

    public enum Group {
        A,
        B
    }

    private static volatile Snapshot currentSnapshot;

    private AdmobPreloadExperimentPolicy() {
    }

    public static Snapshot current() {
        // Fast path without the lock. The volatile field makes a Snapshot published under the lock
        // visible here.
        Snapshot snapshot = currentSnapshot;
        if (snapshot != null) {
            return snapshot;
        }
        synchronized (AdmobPreloadExperimentPolicy.class) {
            if (currentSnapshot == null) {
                String rawGroup = "";
                // If reading fails, rawGroup stays empty and the group resolves to A.
                try {
                    rawGroup = QQSDKInit.instance().getAB("sdk_admob_preload");
                } catch (Throwable e) {
                    Util_Loggers.LogE(TAG, "read preload AB failed: " + e.getMessage());
                }
                currentSnapshot = Snapshot.forGroup(resolveGroup(rawGroup));
                Util_Loggers.LogE(TAG, "preload experiment group=" + currentSnapshot.group());
            }
            return currentSnapshot;
        }
    }

    static Group resolveGroup(String rawGroup) {
        // Only "b", in any case and after trimming, selects B. " B " gives B; null, empty or any
        // other value gives A.
        if (rawGroup != null && "b".equals(rawGroup.trim().toLowerCase(Locale.ROOT))) {
            return Group.B;
        }
        return Group.A;
    }

    /**
     * Clears the cache so the next current() reads the AB value again.
     */
    static void resetForTests() {
        synchronized (AdmobPreloadExperimentPolicy.class) {
            currentSnapshot = null;
        }
    }

    public static final class Snapshot {
        private final Group group;

        private Snapshot(Group group) {
            this.group = group == null ? Group.A : group;
        }

        static Snapshot forGroup(Group group) {
            return new Snapshot(group);
        }

        public Group group() {
            return group;
        }

        public boolean isPreloadGroup() {
            return group == Group.B;
        }

        public String rewardId(AdsList ads) {
            if (ads == null) {
                return "";
            }
            String origin = trim(ads.getRewardId());
            if (!isPreloadGroup()) {
                return origin;
            }
            String preload = trim(ads.getRewardId1());
            // In group B, an empty second id falls back to the first id.
            return preload.isEmpty() ? origin : preload;
        }

        public String interId(AdsList ads) {
            if (ads == null) {
                return "";
            }
            String origin = trim(ads.getInterId());
            if (!isPreloadGroup()) {
                return origin;
            }
            String preload = trim(ads.getInterId1());
            return preload.isEmpty() ? origin : preload;
        }

        public boolean isRewardPreloadEnabled(AdsList ads) {
            // True only in group B with a non-blank second reward id.
            return isPreloadGroup() && ads != null && !trim(ads.getRewardId1()).isEmpty();
        }

        public boolean isInterPreloadEnabled(AdsList ads) {
            return isPreloadGroup() && ads != null && !trim(ads.getInterId1()).isEmpty();
        }

        public boolean containsAdmob(List<String> channels) {
            if (channels == null) {
                return false;
            }
            for (String channel : channels) {
                // Normalizing lets "CHANNEL_ADMOB" and " Admob " both match "admob".
                if (CHANNEL_ADMOB.equals(normalizeChannel(channel))) {
                    return true;
                }
            }
            return false;
        }

        public boolean shouldStartPreload(List<String> channels, String placementId) {
            return isPreloadGroup() && !trim(placementId).isEmpty() && containsAdmob(channels);
        }

        public List<String> requestOrder(List<String> channels, String placementId) {
            // By default admob counts as preloaded first exactly in group B.
            return requestOrder(channels, placementId, isPreloadGroup());
        }

        public List<String> requestOrder(List<String> channels, String placementId,
                                         boolean preloadedAdmobFirst) {
            if (channels == null || channels.isEmpty()) {
                return new ArrayList<>();
            }
            // Admob stays in the order only when not preloaded first and a placement id is set
            boolean excludeAdmob = preloadedAdmobFirst || trim(placementId).isEmpty();
            List<String> result = new ArrayList<>(channels.size());
            for (String channel : channels) {
                String normalized = normalizeChannel(channel);
                // Blank and null entries are dropped.
                if (normalized.isEmpty()) {
                    continue;
                }
                if (excludeAdmob && CHANNEL_ADMOB.equals(normalized)) {
                    continue;
                }
                // The result holds normalized names, not the caller's original strings.
                result.add(normalized);
            }
            return result;
        }

        private static String normalizeChannel(String channel) {
            String value = trim(channel).toLowerCase(Locale.ROOT);
            // 8 is the length of "channel_", so "channel_topon" becomes "topon".
            return value.startsWith("channel_") ? value.substring(8) : value;
        }

        private static String trim(String value) {
            return value == null ? "" : value.trim();
        }
    }
}
