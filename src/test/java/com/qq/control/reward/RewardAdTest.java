/*
 * Drives rewarded video through QQSDKAPI after a harness launch, reading the log of messages sent
 * to Unity from a mark() position onward. Most tests pick the preferred aggregator, then
 * showRewardedVideo loads, waits for the wanted number of REWARD_LOADED fills, shows, and checks
 * the callback order, one new AppsFlyer ad_revenue event and the impression's adtype and scene.
 * Some tests set the fake SDKs' revenue to decide which filled ad wins, or refuse every load.
 * Others call the strategy engine and MAX adapter blocking directly, without a launch.
 */
package com.qq.control.reward;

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
import static com.qq.control.FullScreenAdHarness.remote;
import static com.qq.control.FullScreenAdHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.brilano.sdk.core.api.ATSDK;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.ads.max.MaxInitAdsImpl;
import com.qq.ads.rewardad.RewardImpl;
import com.qq.control.AdsLaunch;
import com.qq.control.FullScreenAdHarness;
import com.qq.control.QQSDKAPI;
import com.qq.tools.strategy.AdStrategyConfigParser;
import com.qq.tools.strategy.AdStrategyEngine;
import com.qq.tools.strategy.StrategyConditions.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Rewarded video as the game drives it (QQSDKAPI), from a launch with ads initialised to what Unity
 * gets. The ad strategy (remote config {@link FullScreenAdHarness#STRATEGY}) gives the aggregators
 * requested for rewarded video; of the ads they fill, the show takes the one with the highest eCPM.
 */
@RunWith(AdsLaunch.FreshProcess.class)
public class RewardAdTest {

    @Test
    public void launchWithTheBuiltInStrategyStartsEveryAggregator() {
        launch();
        // With no preference set, the built-in strategy starts all three aggregators, and
        // initStrategies records them in this order.
        assertEquals(Arrays.asList("max", "topon", "admob"), AllInitAdsImpl.initStrategies);
    }

    @Test
    public void maxRewardsTheUser() throws Exception {
        launch(prefer("reward", "Max"));
        JSONObject impression = showRewardedVideo(1);
        assertEquals("AppLovin", impression.getString("networkName"));
        assertEquals(InitAdsImpl.getMaxAdlistAdlist().getRewardId(), impression.getString("instanceID"));
    }

    @Test
    public void toponRewardsTheUser() throws Exception {
        launch(prefer("reward", "TopOn"));
        JSONObject impression = showRewardedVideo(1);
        assertEquals("google", impression.getString("networkName"));
        // TopOn's instanceID is matched only by prefix, the configured reward id.
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getRewardId()));
    }

    @Test
    public void admobRewardsTheUser() throws Exception {
        launch(prefer("reward", "Admob"));
        JSONObject impression = showRewardedVideo(1);
        assertEquals("admob", impression.getString("networkName"));
        assertEquals(InitAdsImpl.getAdmobAdlist().getRewardId(), impression.getString("instanceID"));
    }

    @Test
    public void higherEcpmAggregatorIsShown() throws Exception {
        launch(prefer("reward", "Max", "TopOn"));
        // At equal eCPM topon would win over max.
        AppLovinSdk.revenue = 0.005;
        ATSDK.revenue = 0.002;
        // Two fills: one each from Max and TopOn. The show takes Max's 0.005, reported as eCPM
        // "5.0" (0.005 × 1000 per thousand impressions).
        JSONObject impression = showRewardedVideo(2);
        assertEquals(InitAdsImpl.getMaxAdlistAdlist().getRewardId(), impression.getString("instanceID"));
        assertEquals("5.0", impression.getString("ecpm"));
    }

    @Test
    public void betterPayingInterstitialIsShownAsTheReward() throws Exception {
        launch(prefer("reward", "Max"), prefer("inter", "TopOn"));
        // TopOn fills the interstitial and pays 0.005, so the show passes over the Max reward.
        ATSDK.revenue = 0.005;
        int loaded = mark();
        QQSDKAPI.loadRewardVideo();
        QQSDKAPI.loadInterstitial();
        // Both fills must be logged after the mark, so both ads are loaded when the show picks.
        await(() -> sent(loaded, "REWARD_LOADED") && sent(loaded, "INTERSTITIAL_LOADED"));
        int shown = mark();
        assertEquals(1, QQSDKAPI.showRewardVideo("shop"));
        await(() -> sent(shown, "REWARD_CLOSE"));
        assertEquals(Arrays.asList("REWARD_OPEN", "ImpressionCallback", "USER_REWARD", "REWARD_CLOSE"),
                callbacksUpTo(shown, "REWARD_CLOSE"));
        // Unity still gets the reward sequence with USER_REWARD, but the impression shows the
        // interstitial served in the reward's place.
        assertEquals("inter", impression(shown).getString("adtype"));
    }

    @Test
    public void biddingPollingLoadTypeServesToponThroughItsOwnWrapper() throws Exception {
        // Load type 511 with the bidding-polling group b: BiddingPollingManager's RvPollingWrapper
        // reaches ToponRewardImpl directly, on the second and third reward ids.
        remote("sdk_cfg_ad_load_type", "511");
        QQSDKAPI.changeAbResult("sdk_bidding_polliing", "b");
        // The load type and A/B group are set before launch() so that the launch starts with them
        // in place.
        launch();
        JSONObject impression = showRewardedVideo(1);
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getRewardId1()));
    }

    @Test
    public void refusedLoadReachesRewardFailed() {
        refuseAll("topon");
        launch(prefer("reward", "TopOn"));
        int loading = mark();
        QQSDKAPI.loadRewardVideo();
        await(() -> sent(loading, "REWARD_FAILED"));
        // Until the round's polling requests are done.
        idle(30_000);
        int shown = mark();
        // With every TopOn request refused, show answers 3150 instead of 1, no REWARD_OPEN follows
        // within a second, and the load state reports nothing ready.
        assertEquals(3150, QQSDKAPI.showRewardVideo("shop"));
        idle(1000);
        assertFalse(sent(shown, "REWARD_OPEN"));
        assertFalse(QQSDKAPI.getRvLoadStates());
    }

    @Test
    public void strategyRequestsThePreferredAggregatorsOfTheDevice() {
        AdStrategyEngine.setConfig(AdStrategyConfigParser.parseOrFallback("{\"ad_strategies\":["
                + "{\"ad_type\":[\"reward\"],\"conditions\":{\"memory\":[\"[0-2)\"]},"
                + "\"strategy\":{\"preferred_aggregator\":[\"Admob\",\"TopOn\",\"other\"]}},"
                + prefer("reward", "Max") + "]}", "{}").config);
        AdStrategyEngine engine = new AdStrategyEngine();
        // 1.5 GB falls in [0-2), so the first rule applies, and "other" is not in the result. At 6
        // GB only the Max rule matches, and for inter no rule does, giving the default order.
        assertEquals(Arrays.asList("admob", "topon"), engine.getRequestOrder("reward", device(1.5f)));
        assertEquals(Collections.singletonList("max"), engine.getRequestOrder("reward", device(6f)));
        assertEquals(Arrays.asList("max", "topon", "admob"), engine.getRequestOrder("inter", device(1.5f)));
    }

    @Test
    public void erisBlocksMaxAdaptersOutsideTheAllowedTiers() {
        String adapters = "com.applovin.mediation.adapters.";
        // Allowing only tier 1 blocks the Vungle adapter but not AppLovin's own; allowing tiers 1
        // to 3 blocks none.
        Set<String> blocked = MaxInitAdsImpl.getBlockedAdapters("reward", Collections.singletonList(1));
        assertTrue(blocked.contains(adapters + "VungleMediationAdapter"));
        assertFalse(blocked.contains(adapters + "AppLovinMediationAdapter"));
        assertTrue(MaxInitAdsImpl.getBlockedAdapters("reward", Arrays.asList(1, 2, 3)).isEmpty());
    }

    /** The adapters of finished requests are let go: the adapter map does not grow round by round. */
    @Test
    public void adaptersOfFinishedRequestsAreLetGo() throws Exception {
        launch(prefer("reward", "Max"));
        showRewardedVideo(1);
        idle(30_000);
        // Measured after one show and 30 s of idling, so that round's requests are finished; three
        // more rounds must not raise the count.
        int afterOneRound = adapters(RewardImpl.createRvAd());
        for (int round = 0; round < 3; round++) {
            showRewardedVideo(1);
            idle(30_000);
        }
        assertTrue(adapters(RewardImpl.createRvAd()) <= afterOneRound);
    }

    private static DeviceInfo device(float memoryGB) {
        // Only memory varies between calls; country, channel, the version strings and the flag
        // stay fixed.
        return DeviceInfo.create(memoryGB, "US", "GooglePlay", "1.0", "2.5.4.2.16", false);
    }

    /**
     * Loads a rewarded video as the game does, waits for the given number of fills, shows it, checks
     * what Unity is told and that the impression's revenue reaches attribution, and returns the
     * impression data Unity got.
     */
    private static JSONObject showRewardedVideo(int fills) throws Exception {
        int loaded = mark();
        QQSDKAPI.loadRewardVideo();
        await(() -> callbacks(loaded).stream().filter("REWARD_LOADED"::equals).count() >= fills);
        // Counted after the load and before the show, so exactly the show's ad_revenue event is
        // expected on top.
        int revenueEvents = adRevenueEvents();
        int shown = mark();
        assertEquals(1, QQSDKAPI.showRewardVideo("shop"));
        await(() -> sent(shown, "REWARD_CLOSE"));
        assertEquals(Arrays.asList("REWARD_OPEN", "ImpressionCallback", "USER_REWARD", "REWARD_CLOSE"),
                callbacksUpTo(shown, "REWARD_CLOSE"));
        assertEquals(revenueEvents + 1, adRevenueEvents());
        JSONObject impression = impression(shown);
        assertEquals("reward", impression.getString("adtype"));
        assertEquals("shop", impression.getString("scenes"));
        return impression;
    }

    private static int adRevenueEvents() {
        // Counts AppsFlyer events whose name (the pair's first element) is ad_revenue.
        return (int) AppsFlyerLib.getInstance().events.stream().filter(e -> e.first.equals("ad_revenue")).count();
    }
}
