// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SmaatoSdk {

    /** Ad space ids whose loads get no ad. */
    public static final Set<String> refusedAdSpaces = ConcurrentHashMap.newKeySet();

    private static volatile String publisherId;

    public interface SmaatoSdkInitialisationListener {
        void onInitialisationSuccess();

        void onInitialisationFailure(String message);
    }

    private SmaatoSdk() {
    }

    public static String getVersion() {
        return "22.7.2";
    }

    /** Answers on the main looper; an empty publisher id fails. */
    public static void init(Application application, Config config, String publisherId, SmaatoSdkInitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(publisherId)) {
                listener.onInitialisationFailure("publisherId is empty");
            } else {
                SmaatoSdk.publisherId = publisherId;
                listener.onInitialisationSuccess();
            }
        });
    }

    /** Bidding signals for a bid request; null until init has succeeded. */
    public static String collectSignals(Context context) {
        String id = publisherId;
        return id == null ? null : id + "-" + UUID.randomUUID();
    }

    /**
     * Stand-in ad server: true when an ad space gets an ad, that is the SDK is initialised, the
     * space is not refused and the in-app bid id, if any, was saved (each bid serves one load).
     */
    public static boolean fills(String adSpaceId, String ubUniqueId) {
        return publisherId != null && !TextUtils.isEmpty(adSpaceId) && !refusedAdSpaces.contains(adSpaceId)
                && (ubUniqueId == null || SmaatoSdkInAppBidding.takeBid(ubUniqueId) != null);
    }
}
