package com.qq.control;

import static com.qq.control.AdsLaunch.await;
import static com.qq.control.AdsLaunch.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.qq.control.worker.AppWorkManager;
import com.qq.control.worker.RewardAdWorker;
import com.unity3d.player.UnityPlayerActivity;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** How the ads start: from the game's call on a first launch, and the background ad refresh. */
@RunWith(AdsLaunch.FreshProcess.class)
public class AdsStartTest {

    /** A first launch leaves ad init to the game: SetIsInitAds, then QQSDKAPI.initAds. */
    @Test
    public void firstLaunchStartsAdsOnTheGamesCall() {
        UnityPlayerActivity activity = AdsLaunch.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(sent("INIT_SUCCEED"));
        activity.SetIsInitAds();
        QQSDKAPI.initAds();
        await("INIT_SUCCEED", () -> sent("INIT_SUCCEED"));
    }

    /** With the remote switch on, the launch schedules RewardAdWorker, and WorkManager runs it. */
    @Test
    public void adRefreshIsScheduledAndRuns() throws Exception {
        AdsLaunch.start(AppWorkManager.SDK_CFG_WORK_MANAGER_SWITCH, "1");
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(AppWorkManager.SDK_AD_TIMED_REFRESH).get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(RewardAdWorker.class.getName()));
        List<?> events = ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(),
                "tb_dreamhouse-thinking-app", null).events;
        await("RewardAdWorker", () -> events.toString().contains("task_doworkcheck"));
    }
}
