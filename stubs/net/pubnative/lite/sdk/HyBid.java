// Stand-in for the PubNative HyBid SDK (net.pubnative.lite.sdk): not served; plain replacement that lets the project's code run.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HyBid {

    /** Zone ids whose loads get no fill. */
    public static final Set<String> refusedZones = ConcurrentHashMap.newKeySet();

    /** Price (USD CPM) of every ad; ads report it as bid points, price x 1000. */
    public static volatile double bidPrice = 1.0;

    private static volatile Application application;
    private static volatile boolean coppaEnabled;
    private static volatile boolean testMode;
    private static volatile boolean locationTrackingEnabled;
    private static volatile boolean locationUpdatesEnabled;

    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    private HyBid() {
    }

    public static String getSDKVersionInfo() {
        return "3.7.1";
    }

    /** Answers on the main looper; an empty app token fails. */
    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean success = !TextUtils.isEmpty(appToken) && application != null;
            if (success) {
                HyBid.application = application;
            }
            if (listener != null) {
                listener.onInitialisationFinished(success);
            }
        });
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static void setCoppaEnabled(boolean enabled) {
        coppaEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setLocationTrackingEnabled(boolean enabled) {
        locationTrackingEnabled = enabled;
    }

    public static void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public static UserDataManager getUserDataManager() {
        return new UserDataManager();
    }

    /** Stand-in ad server: true when a zone gets an ad (SDK initialised, zone not refused). */
    public static boolean fills(String zoneId) {
        return isInitialized() && !TextUtils.isEmpty(zoneId) && !refusedZones.contains(zoneId);
    }

    /** Bid points of an ad served now. */
    public static int bidPoints() {
        return (int) Math.round(bidPrice * 1000);
    }

    public static final class UserDataManager {
        /** The IAB TCF consent string the app's CMP stored, or null (also before init). */
        public String getIABGDPRConsentString() {
            Application app = application;
            return app == null ? null : PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_TCString", null);
        }
    }
}
