// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Entry point of the stand-in, which also holds its settings: every ad unit id fills, unless it is
 * in {@link #failingAdUnitIds}, and every paid event reports {@link #revenueMicros}.
 */
public class MobileAds {

    /** Loads for these ad unit ids fail with a no-fill error. */
    public static final Set<String> failingAdUnitIds = Collections.synchronizedSet(new HashSet<>());
    /** Revenue of each paid event, in micros of USD. */
    public static volatile long revenueMicros = 1_000;

    private static final int ERROR_CODE_NO_FILL = 3;
    private static volatile boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(getInitializationStatus()));
    }

    public static InitializationStatus getInitializationStatus() {
        AdapterStatus status = new AdapterStatus(initialized ? AdapterStatus.State.READY : AdapterStatus.State.NOT_READY);
        return new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), status));
    }

    /** Nothing here plays sound, so there is nothing to mute. */
    public static void setAppMuted(boolean muted) {
    }

    /** Answers a load on the main looper: onLoaded, or onFailed when the unit is set to fail. */
    static void serve(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failingAdUnitIds.contains(adUnitId)) {
                onFailed.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill for ad unit " + adUnitId));
            } else {
                onLoaded.run();
            }
        });
    }

    static AdValue paidValue() {
        return new AdValue("USD", revenueMicros);
    }
}
