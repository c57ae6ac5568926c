package com.qq.control.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.qq.ads.InitAdsImpl;
import com.qq.control.QQSDKAPI;
import com.qq.control.QQSDKAds;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.tapque.PlayerPrefsMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qq.control.interstitial.sandbox")
public class InterstitialAdTest {
    private static UnityPlayerActivity activity;

    @Before
    public void launch() {
        if (activity == null) {
            PlayerPrefsMgr.SetBool(RuntimeEnvironment.getApplication(), "pref_isInitAds", true);
            activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        }
        await(() -> QQSDKAds.instance().getInitAds() && sent("INIT_SUCCEED"));
    }

    @Test
    public void max() { explore("max"); }
    @Test
    public void topon() { explore("topon"); }
    @Test
    public void admob() { explore("admob"); }

    private void explore(String aggregator) {
        fillOnly("none");
        int mark = UnityPlayer.sentMessages.size();
        QQSDKAPI.loadInterstitial();
        await(() -> sent(mark, "INTERSTITIAL_FAILED"));
        for (int i = 0; i < 20 && QQSDKAPI.getInterLoadStates(); i++) {
            System.out.println("DRAIN " + QQSDKAPI.showInterstitial("drain"));
            idle(2000);
        }
        System.out.println("DRAINED " + QQSDKAPI.getInterLoadStates());
        fillOnly(aggregator);
        int mark2 = UnityPlayer.sentMessages.size();
        QQSDKAPI.loadInterstitial();
        await(() -> sent(mark2, "INTERSTITIAL_LOADED"));
        idle(1000);
        int mark3 = UnityPlayer.sentMessages.size();
        System.out.println("SHOW " + aggregator + " " + QQSDKAPI.showInterstitial("shop"));
        await(() -> sent(mark3, "INTERSTITIAL_CLOSE"));
        System.out.println("MSGS " + aggregator + " " + UnityPlayer.sentMessages.subList(mark3, UnityPlayer.sentMessages.size()));
    }

    private static void fillOnly(String aggregator) {
        AppLovinSdk.refusedAdUnitIds.clear();
        ATSDK.refusedPlacements.clear();
        MobileAds.failingAdUnitIds.clear();
        if (!aggregator.equals("max")) AppLovinSdk.refusedAdUnitIds.addAll(ids(InitAdsImpl.getMaxAdlistAdlist()));
        if (!aggregator.equals("topon")) ATSDK.refusedPlacements.addAll(ids(InitAdsImpl.getToponAdlist()));
        if (!aggregator.equals("admob")) MobileAds.failingAdUnitIds.addAll(ids(InitAdsImpl.getAdmobAdlist()));
    }

    private static List<String> ids(AdsList list) {
        return Arrays.asList(list.getRewardId(), list.getRewardId1(), list.getRewardId2(), list.getRewardId3(),
                list.getInterId(), list.getInterId1(), list.getInterId2());
    }

    private static boolean sent(String callback) {
        return sent(0, callback);
    }

    private static boolean sent(int from, String callback) {
        for (String line : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) {
            if (line.contains("\"" + callback + "\"")) return true;
        }
        return false;
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(100);
        assertTrue("not reached; sent: " + UnityPlayer.sentMessages, condition.getAsBoolean());
    }
}
