// Stand-in for the AppLovin MAX SDK (com.applovin.sdk): not served; plain replacement that lets the project's code run.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lego.eris.Eris;

/**
 * The SDK singleton. It also serves every MAX ad of the stand-in, so the static settings below
 * decide what a load gets.
 */
public class AppLovinSdk {

    /** Ad unit ids whose loads fail with NO_FILL (204). */
    public static final Set<String> refusedAdUnitIds = ConcurrentHashMap.newKeySet();
    /** Revenue in USD that every served ad carries. */
    public static volatile double revenue = 0.001;
    /** Network credited with every served ad; its adapter is offered to the Eris interceptor. */
    public static volatile String networkName = "AppLovin";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /** Context of the SDK, for ad views built without one. */
    public static synchronized Context appContext() {
        if (instance == null) {
            throw new IllegalStateException("AppLovinSdk.getInstance(Context) was never called");
        }
        return instance.context;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Loads an ad for adUnitId on the main looper: onLoaded gets it, or onFailed gets NO_FILL when
     * the id is refused or Eris intercepts the network's adapter.
     */
    public static void serve(String adUnitId, MaxAdFormat format, Consumer<MaxAd> onLoaded, Consumer<MaxError> onFailed) {
        long start = SystemClock.elapsedRealtime();
        String network = networkName;
        double adRevenue = revenue;
        new Handler(Looper.getMainLooper()).post(() -> {
            long latency = SystemClock.elapsedRealtime() - start;
            String adapter = "com.applovin.mediation.adapters." + network.replace(" ", "") + "MediationAdapter";
            if (refusedAdUnitIds.contains(adUnitId)) {
                onFailed.accept(new MaxError(204, "No Fill", 204, network + " has no fill", latency));
            } else if (Eris.intercepts(adapter)) {
                onFailed.accept(new MaxError(204, "No Fill", -1, adapter + " blocked by Eris", latency));
            } else {
                onLoaded.accept(new MaxAd(adUnitId, format, network, adRevenue, latency));
            }
        });
    }
}
