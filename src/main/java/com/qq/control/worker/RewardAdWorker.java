/*
 * Periodic WorkManager job scheduled by AppWorkManager: each run logs the analytics task event
 * "DOWORKCHECK", asks InitManager to check the rewarded and then the interstitial ad cache with
 * the argument "3", and reports success.
 */
package com.qq.control.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsmanager.InitManager;
import com.qq.tools.Util_Loggers;

public class RewardAdWorker extends Worker {
    public RewardAdWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Util_Loggers.LogE("Reward cache detection Worker refreshes ads every 15 minutes...");
        QQSDKAnalytics.instance().logTaskEvent("DOWORKCHECK","");
        InitManager.getInstance().onCheckRewardAd("3");
        InitManager.getInstance().onCheckInterAd("3");
        Util_Loggers.LogE("Interstitial cache detection Worker refreshes ads every 15 minutes...");
        // Returning success keeps the periodic schedule going without WorkManager retrying this
        // run.
        return ListenableWorker.Result.success();
    }
}
