package com.dream.house.design.makeover.match;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.qq.control.AdsLaunch;
import com.qq.control.QQSDKAPI;
import com.qq.server.GameServerStandIn;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The README's start command: runs the app in its host, Robolectric. It launches SplashActivity as
 * the launcher does, once the process has started as on Android; the user allows the permissions it asks for, and the app goes on to
 * UnityPlayerActivity. The app's log and every message sent to Unity are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Started outside Robolectric's sandbox, which loads a class copy of its own.
        GameServerStandIn.start();
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        AdsLaunch.startProcess();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow access = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (access != null && access.isShowing()) {
            System.out.println("Permission popup shown: the user taps allow and grants them");
            access.getContentView().findViewById(R.id.btn_allow).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + next.getComponent().getClassName());
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        System.out.println("The game turns ads on, as on a first launch (SetIsInitAds, QQSDKAPI.initAds),"
                + " then loads a rewarded video (QQSDKAPI.loadRewardVideo)");
        unity.SetIsInitAds();
        QQSDKAPI.initAds();
        AdsLaunch.await("INIT_SUCCEED", () -> AdsLaunch.sent("INIT_SUCCEED"));
        QQSDKAPI.loadRewardVideo();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                // Real time for the SDK's and WorkManager's worker threads.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        System.out.println("UnityPlayerActivity running: " + !unity.isFinishing());
    }
}
