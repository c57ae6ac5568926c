package com.qq.control.banner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.control.AdsLaunch;
import com.qq.control.QQSDKAPI;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(AdsLaunch.FreshProcess.class)
public class BannerAdTest {
    static void dump(View v, String ind) {
        System.out.println("TREE " + ind + v.getClass().getName() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    void run(String... cfg) {
        UnityPlayerActivity act = AdsLaunch.start(cfg);
        ShadowLog.stream = System.out;
        UnityPlayer.sentMessages.clear();
        QQSDKAPI.showBanner(false);
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("MSGS " + UnityPlayer.sentMessages);
        dump(act.findViewById(android.R.id.content), "");
        QQSDKAPI.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        dump(act.findViewById(android.R.id.content), "");
        ShadowLog.stream = null;
    }
    @Test public void max() { run(); }
    @Test public void topon() { run(AdsLaunch.strategy("banner", "TopOn")); }
    @Test public void admob() { run(AdsLaunch.strategy("banner", "Admob")); }
}
