/*
 * Registers one activity lifecycle listener on the Application and keeps static state that every
 * caller shares. Each resume bumps a counter, records the resume time and shifts the current
 * activity name into the last name. AdNoImpressionTracker compares the counter with a baseline
 * taken at a show attempt to judge whether the UI changed. Until init runs, the count stays 0 and
 * both names are empty.
 */
package com.qq.control.adsmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 轻量生命周期跟踪：用于 callback 缺失分流的 UI 过渡判断
 */
public final class AppLifecycleTracker implements android.app.Application.ActivityLifecycleCallbacks {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Resume counter; it only ever increases, so any rise above a saved baseline means at least
     * one resume since then.
     */
    private static final AtomicInteger TRANSITION_COUNT = new AtomicInteger(0);
    private static final AtomicLong LAST_RESUME_TS = new AtomicLong(0);
    private static volatile String currentActivityName = "";
    private static volatile String lastActivityName = "";
    /**
     * The last resumed activity, held weakly and dropped when it is destroyed.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof android.app.Application)) {
            return;
        }
        // compareAndSet lets only the first init register, even under repeated or concurrent
        // calls. A second listener would count every resume twice.
        if (REGISTERED.compareAndSet(false, true)) {
            ((android.app.Application) app).registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        }
    }

    public static int getTransitionCount() {
        return TRANSITION_COUNT.get();
    }

    /**
     * True only when the count is past the baseline and the last resume falls within windowMs.
     * Example: baseline 4, count 5, last resume 2 s ago and window 3000 gives true; if the resume
     * was 4 s ago it gives false.
     */
    public static boolean hasUiTransitionSince(int baseline, long windowMs) {
        if (TRANSITION_COUNT.get() <= baseline) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        long lastResume = LAST_RESUME_TS.get();
        return lastResume > 0 && (now - lastResume) <= windowMs;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static String getLastActivityName() {
        return lastActivityName;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        // The old name is saved before being overwritten, so resuming the same activity twice
        // makes both names equal.
        lastActivityName = currentActivityName;
        currentActivityName = activity.getClass().getName();
        currentActivity = new WeakReference<>(activity);
        // elapsedRealtime is used so changes to the wall clock do not affect the window check.
        LAST_RESUME_TS.set(SystemClock.elapsedRealtime());
        TRANSITION_COUNT.incrementAndGet();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the current one, compared by
        // identity.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
