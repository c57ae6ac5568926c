// Stand-in for the AppsFlyer Android SDK (com.appsflyer): not served; plain replacement that lets the project's code run.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps its settings and logged events in memory and prints each event. start() reports success
 * and then the conversion data on the main looper. The install is organic unless
 * {@link #campaign} holds campaign fields, which are then delivered as a non-organic install.
 */
public class AppsFlyerLib {
    /** Campaign fields (media_source, campaign, ...) to attribute the install to. */
    public static final Map<String, Object> campaign = new HashMap<>();

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public final List<Pair<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    public String devKey;
    public String customerUserId;
    public String oaid;
    public String uninstallToken;
    public boolean debugLog;
    public boolean collectIMEI;
    public boolean collectAndroidId;
    public int minTimeBetweenSessions;
    private AppsFlyerConversionListener conversionListener;
    private String uid;
    private int launches;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Unlike the real SDK, nothing is sent over the network: only the devKey argument is checked
     * for emptiness, and the conversion data is built locally from campaign.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (devKey == null || devKey.isEmpty()) {
                if (listener != null) listener.onError(41, "No dev key");
                if (conversionListener != null) conversionListener.onConversionDataFail("No dev key");
                return;
            }
            launches++;
            if (listener != null) listener.onSuccess();
            if (conversionListener != null) conversionListener.onConversionDataSuccess(conversionData(context));
        });
    }

    private Map<String, Object> conversionData(Context context) {
        long installTime = 0;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        if (installTime <= 0) installTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new HashMap<>(campaign);
        data.put("af_status", campaign.isEmpty() ? "Organic" : "Non-organic");
        data.put("af_message", campaign.isEmpty() ? "organic install" : "non-organic install");
        data.put("install_time", format.format(installTime));
        // is_first_launch is true only on the first successful start in this process, since
        // launches is kept only in memory.
        data.put("is_first_launch", launches == 1);
        return data;
    }

    public String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return uid;
    }

    /**
     * Events are kept in events and printed rather than sent to AppsFlyer's servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
        System.out.println("AppsFlyer logEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setOaidData(String oaid) {
        this.oaid = oaid;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        System.out.println("AppsFlyer uninstall token " + token);
    }
}
