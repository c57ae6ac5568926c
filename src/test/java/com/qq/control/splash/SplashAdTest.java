package com.qq.control.splash;

import static com.qq.control.AdsLaunch.await;
import static com.qq.control.AdsLaunch.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.sdk.core.api.ATSDK;
import com.qq.control.AdsLaunch;
import com.qq.control.Interface.ISplashCreater;
import com.qq.control.QQSDKAPI;
import com.qq.control.QQSDKAds;
import com.qq.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * Splash (app-open) ads as the game loads and shows them through QQSDKAPI, from the app's start
 * with ads on. SplashImpl serves every splash through TopOn, whichever aggregator the strategy
 * picks.
 */
@RunWith(AdsLaunch.FreshProcess.class)
public class SplashAdTest {

    /**
     * The launch splash: loadAndShowSplash shows the ad over the game in open_mediation_splash. It
     * closes 5 s later and leaves the game in view; the load timeout (3 + 1 s) does not fire.
     */
    @Test
    public void loadAndShowSplashShowsOverTheGameThenCloses() {
        Activity activity = AdsLaunch.start();
        QQSDKAPI.loadAndShowSplash("launch", 3);
        await("SPLASH_IMPRESSION", () -> sent("SPLASH_IMPRESSION"));
        assertTrue(sent("SPLASH_LOADED"));
        View logo = activity.findViewById(R.id.iv_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        ViewGroup overlay = (ViewGroup) activity.findViewById(R.id.sp_container).getParent();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(sent("SPLASH_CLOSE"));
        assertFalse(sent("SPLASH_FAILED"));
        assertEquals(View.GONE, logo.getVisibility());
        assertNull("the closed splash must not cover the game", overlay.getBackground());
        assertNull("the closed splash leaves the game's content", overlay.getParent());
    }

    /**
     * After the launch splash, a splash loaded ahead (loadSplash) waits until the game shows it
     * with showSplash; after it closes the next one is loaded ahead again (isSpAutoLoaded) and
     * waits too.
     */
    @Test
    public void loadedSplashWaitsForShowSplash() {
        Activity activity = AdsLaunch.start();
        QQSDKAPI.loadAndShowSplash("launch", 3);
        await("SPLASH_IMPRESSION", () -> sent("SPLASH_IMPRESSION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int loaded = AdsLaunch.count("SPLASH_LOADED");
        QQSDKAPI.loadSplash();
        await("SPLASH_LOADED", () -> AdsLaunch.count("SPLASH_LOADED") > loaded);
        assertTrue(QQSDKAPI.getSplashLoadStates());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, AdsLaunch.count("SPLASH_IMPRESSION"));

        assertEquals(1, QQSDKAPI.showSplash("resume"));
        await("SPLASH_IMPRESSION", () -> AdsLaunch.count("SPLASH_IMPRESSION") == 2);
        assertTrue(activity.findViewById(R.id.sp_container).isShown());
        assertTrue(AdsLaunch.impressions("splash").get(1).contains("\\\"scenes\\\":\\\"resume\\\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, AdsLaunch.count("SPLASH_CLOSE"));
        await("the next splash", QQSDKAPI::getSplashLoadStates);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, AdsLaunch.count("SPLASH_IMPRESSION"));
    }

    /**
     * A splash the game creates itself (QQSDKAds.createSplash, SplashWrapper): show answers 3302
     * before a load and 1 once loaded; the ad shows over the game and closes, and without auto
     * load show then answers 3331 (closed).
     */
    @Test
    public void createdSplashLoadsShowsAndCloses() {
        Activity activity = AdsLaunch.start();
        ISplashCreater splash = QQSDKAds.instance().createSplash(activity, "b6500000000002", false);
        assertEquals(3302, splash.showSplash(activity, null, "resume"));
        splash.loadSplash(activity);
        await("SPLASH_LOADED", () -> sent("SPLASH_LOADED"));
        assertEquals(1, splash.showSplash(activity, null, "resume"));
        await("SPLASH_IMPRESSION", () -> sent("SPLASH_IMPRESSION"));
        assertTrue(activity.findViewById(R.id.sp_container).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(sent("SPLASH_CLOSE"));
        assertEquals(3331, splash.showSplash(activity, null, "resume"));
    }

    /** A refused load reaches Unity as SPLASH_FAILED, the logo goes, and show answers 3350 (no fill). */
    @Test
    public void failedSplashReachesUnity() {
        Activity activity = AdsLaunch.start();
        ATSDK.refusedPlacements.add("b6500000000002");
        QQSDKAPI.loadAndShowSplash("launch", 3);
        await("SPLASH_FAILED", () -> sent("SPLASH_FAILED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(3350, QQSDKAPI.showSplash("launch"));
    }
}
