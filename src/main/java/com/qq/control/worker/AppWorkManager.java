/*
 * Schedules a periodic background job that runs RewardAdWorker every 15 minutes while the network
 * is connected, but only when the remote config switch is on. It also keeps the activity passed in
 * behind a weak reference, exposed through getLoadAdAct and isAtcAvailable. startRvWorkManager is
 * the entry point and schedules at most once per successful attempt. It relies on enqueue to
 * obtain WorkManager and on initializeWorkManager to recover when WorkManager has no initializer.
 * All state lives in the lazily created instance returned by instance().
 */
package com.qq.control.worker;

import android.app.Activity;
import android.text.TextUtils;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AppWorkManager {
    /**
     * Only the exact remote value "1" turns scheduling on; any other value, or one that fails
     * checkReady, leaves it off.
     */
    public final static String SDK_CFG_WORK_MANAGER_SWITCH="sdk_cfg_work_manager_switch";//0 or 1
    public final static String SDK_AD_TIMED_REFRESH = "sdk_ad_timed_refresh";
    /**
     * One-shot guard: it is cleared before the first enqueue attempt and set back to true only if
     * the retry after manual initialization also fails.
     */
    private boolean isRvStartTask = true;
    private WeakReference<Activity> mLoadRefAct;
    public AppWorkManager() {
    }

    private static AppWorkManager instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AppWorkManager instance() {
        if (instance == null)
            instance = new AppWorkManager();
        return instance;
    }

    public Activity getLoadAdAct(){
        // Call isAtcAvailable first: mLoadRefAct stays null until startRvWorkManager receives a
        // non-null activity, and the activity may since have been garbage collected.
        return  mLoadRefAct.get();
    }

    public boolean isAtcAvailable(){
        if(mLoadRefAct!=null && mLoadRefAct.get() !=null){
            return true;
        }
        return  false;
    }

    public void startRvWorkManager(Activity activity) {
        // A null activity keeps any previously stored reference, which is updated even when
        // scheduling is later skipped.
        if(activity != null){
            mLoadRefAct=new WeakReference<>(activity);
        }
        String isEnabled = QQSDKInit.instance().getRemoteValue(SDK_CFG_WORK_MANAGER_SWITCH);
        boolean isEnabledBoolean = false;
        if(QQSDKInit.instance().checkReady(isEnabled)){
            isEnabledBoolean = TextUtils.equals(isEnabled,"1");
        }
        // Returns early if scheduling already succeeded in this process or the switch is off; e.g.
        // a value of "0" never schedules.
        if (!isRvStartTask || !isEnabledBoolean) {
            return;
        }
        Util_Loggers.LogE("Reward cache detection startWorkManager ....");
        // The guard is cleared before enqueueing, so repeated calls don't enqueue again while this
        // attempt is in progress.
        isRvStartTask = false;
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(RewardAdWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())
                        .build();
        try {
            enqueue(periodicWorkRequest);
        } catch (IllegalStateException e) {
            // getInstance throws IllegalStateException when WorkManager has no initializer.
            // Scheduling is retried once after initializing; if that fails too, the guard is
            // restored so a later call can try again.
            Util_Loggers.LogE("WorkManager not initialized: " + e.getMessage());
            initializeWorkManager();
            try {
                enqueue(periodicWorkRequest);
            } catch (IllegalStateException retryError) {
                Util_Loggers.LogE("WorkManager still not initialized: " + retryError.getMessage());
                isRvStartTask = true;
            }
        }
    }

    private void enqueue(PeriodicWorkRequest periodicWorkRequest) {
        WorkManager workManager = WorkManager.getInstance(ToolsUtil.getApplication());

        // The unique name means only one such job exists; CANCEL_AND_REENQUEUE replaces a job with
        // the same name, for example one left over from an earlier launch.
        workManager.enqueueUniquePeriodicWork(SDK_AD_TIMED_REFRESH,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                periodicWorkRequest);
    }

    private void initializeWorkManager() {
        try {
            // WorkManager.initialize throws if WorkManager is already initialized; that exception
            // and any other are only logged, and the caller's retry decides the outcome.
            WorkManager.initialize(
                    ToolsUtil.getApplication(),
                    new Configuration.Builder().build()
            );
            Util_Loggers.LogE("WorkManager initialized manually");
        } catch (Exception e) {
            Util_Loggers.LogE("Failed to manually initialize WorkManager: " + e.getMessage());
        }
    }
}
