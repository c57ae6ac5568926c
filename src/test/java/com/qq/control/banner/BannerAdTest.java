package com.qq.control.banner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qq.control.QQSDKAPI;
import com.tapque.PlayerPrefsMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    @Test
    public void explore() {
        ShadowLog.stream = System.out;
        PlayerPrefsMgr.SetBool(RuntimeEnvironment.getApplication(), "pref_isInitAds", true);
        UnityPlayerActivity act = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try { Thread.sleep(300); } catch (InterruptedException e) {}
        }
        System.out.println("MSGS " + UnityPlayer.sentMessages);
        QQSDKAPI.showBanner(false);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("MSGS " + UnityPlayer.sentMessages);
        QQSDKAPI.loadNativeTemplate();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("SHOWNATIVE " + QQSDKAPI.showNativeTemplate("home", 0));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("SPLASHSTATE " + QQSDKAPI.getSplashLoadStates());
        System.out.println("SHOWSPLASH " + QQSDKAPI.showSplash("launch"));
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("MSGS " + UnityPlayer.sentMessages);
    }
}
