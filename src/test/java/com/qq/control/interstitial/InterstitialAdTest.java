package com.qq.control.interstitial;

import static com.qq.control.FullScreenAdHarness.adapters;
import static com.qq.control.FullScreenAdHarness.await;
import static com.qq.control.FullScreenAdHarness.callbacks;
import static com.qq.control.FullScreenAdHarness.callbacksUpTo;
import static com.qq.control.FullScreenAdHarness.idle;
import static com.qq.control.FullScreenAdHarness.impression;
import static com.qq.control.FullScreenAdHarness.launch;
import static com.qq.control.FullScreenAdHarness.mark;
import static com.qq.control.FullScreenAdHarness.prefer;
import static com.qq.control.FullScreenAdHarness.refuseAll;
import static com.qq.control.FullScreenAdHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.ads.InitAdsImpl;
import com.qq.ads.interstitialad.InterImpl;
import com.qq.control.AdsLaunch;
import com.qq.control.FullScreenAdHarness;
import com.qq.control.QQSDKAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/**
 * Interstitials as the game drives them (QQSDKAPI), from a launch with ads initialised to what
 * Unity gets. The ad strategy (remote config {@link FullScreenAdHarness#STRATEGY}) gives the
 * aggregators requested for interstitials; of the ads they fill, the show takes the one with the
 * highest eCPM.
 */
@RunWith(AdsLaunch.FreshProcess.class)
public class InterstitialAdTest {

    @Test
    public void maxInterstitialIsShown() throws Exception {
        launch(prefer("inter", "Max"));
        JSONObject impression = showInterstitial(1);
        assertEquals("AppLovin", impression.getString("networkName"));
        assertEquals(InitAdsImpl.getMaxAdlistAdlist().getInterId(), impression.getString("instanceID"));
    }

    @Test
    public void toponInterstitialIsShown() throws Exception {
        launch(prefer("inter", "TopOn"));
        JSONObject impression = showInterstitial(1);
        assertEquals("google", impression.getString("networkName"));
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getInterId()));
    }

    @Test
    public void admobInterstitialIsShown() throws Exception {
        launch(prefer("inter", "Admob"));
        JSONObject impression = showInterstitial(1);
        assertEquals("admob", impression.getString("networkName"));
        assertEquals(InitAdsImpl.getAdmobAdlist().getInterId(), impression.getString("instanceID"));
    }

    @Test
    public void equalEcpmGoesToToponOverMax() throws Exception {
        launch(prefer("inter", "Max", "TopOn"));
        JSONObject impression = showInterstitial(2);
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getInterId()));
    }

    /**
     * With isInAutoLoaded in sdk_config, once the first load round has ended (its last polls run
     * after the first show), a closed interstitial is followed by the next load.
     */
    @Test
    public void closedInterstitialIsLoadedAgain() {
        launch();
        int loaded = mark();
        QQSDKAPI.loadInterstitial();
        await(() -> sent(loaded, "INTERSTITIAL_LOADED"));
        int shown = 0;
        for (int show = 0; show < 2; show++) {
            idle(30_000);
            int from = mark();
            assertEquals(1, QQSDKAPI.showInterstitial("shop"));
            await(() -> sent(from, "INTERSTITIAL_CLOSE"));
            shown = from;
        }
        int lastShown = shown;
        await(() -> callbacks(lastShown).lastIndexOf("INTERSTITIAL_LOADED")
                > callbacks(lastShown).indexOf("INTERSTITIAL_CLOSE"));
    }

    @Test
    public void refusedLoadReachesInterstitialFailed() {
        refuseAll("max");
        launch(prefer("inter", "Max"));
        int loading = mark();
        QQSDKAPI.loadInterstitial();
        await(() -> sent(loading, "INTERSTITIAL_FAILED"));
        // Until the round's polling requests are done.
        idle(30_000);
        int shown = mark();
        assertEquals(3250, QQSDKAPI.showInterstitial("shop"));
        idle(1000);
        assertFalse(sent(shown, "INTERSTITIAL_OPEN"));
        assertFalse(QQSDKAPI.getInterLoadStates());
    }

    /** The adapters of finished requests are let go: the adapter map does not grow round by round. */
    @Test
    public void adaptersOfFinishedRequestsAreLetGo() throws Exception {
        launch(prefer("inter", "Max"));
        showInterstitial(1);
        idle(30_000);
        int afterOneRound = adapters(InterImpl.createInAd());
        for (int round = 0; round < 3; round++) {
            showInterstitial(1);
            idle(30_000);
        }
        assertTrue(adapters(InterImpl.createInAd()) <= afterOneRound);
    }

    /**
     * Loads an interstitial as the game does, waits for the given number of fills, shows it, checks
     * what Unity is told, and returns the impression data Unity got.
     */
    private static JSONObject showInterstitial(int fills) throws Exception {
        int loaded = mark();
        QQSDKAPI.loadInterstitial();
        await(() -> callbacks(loaded).stream().filter("INTERSTITIAL_LOADED"::equals).count() >= fills);
        int shown = mark();
        assertEquals(1, QQSDKAPI.showInterstitial("shop"));
        await(() -> sent(shown, "INTERSTITIAL_CLOSE"));
        assertEquals(Arrays.asList("INTERSTITIAL_OPEN", "ImpressionCallback", "INTERSTITIAL_CLOSE"),
                callbacksUpTo(shown, "INTERSTITIAL_CLOSE"));
        JSONObject impression = impression(shown);
        assertEquals("inter", impression.getString("adtype"));
        assertEquals("shop", impression.getString("scenes"));
        return impression;
    }
}
