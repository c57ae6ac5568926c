package com.qq.control.reward;

import static com.qq.control.FullScreenAdHarness.await;
import static com.qq.control.FullScreenAdHarness.callbacks;
import static com.qq.control.FullScreenAdHarness.fillOnly;
import static com.qq.control.FullScreenAdHarness.idle;
import static com.qq.control.FullScreenAdHarness.impression;
import static com.qq.control.FullScreenAdHarness.mark;
import static com.qq.control.FullScreenAdHarness.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.core.api.ATSDK;
import com.qq.ads.AllInitAdsImpl;
import com.qq.ads.InitAdsImpl;
import com.qq.control.FullScreenAdHarness;
import com.qq.control.QQSDKAPI;
import com.qq.tools.strategy.AdStrategyConfig;
import com.qq.tools.strategy.AdStrategyConfigParser;
import com.qq.tools.strategy.AdStrategyEngine;
import com.qq.tools.strategy.StrategyConditions.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Rewarded video as the game drives it (QQSDKAPI), from a launch with ads initialised to the
 * messages Unity gets. The default strategy starts and requests max, topon and admob, and the show
 * takes the ready ad with the highest eCPM; a test picks one aggregator by letting only its
 * stand-in fill.
 */
@RunWith(RobolectricTestRunner.class)
// The ad layer starts once per process (static state), so this class gets a sandbox of its own.
@Config(instrumentedPackages = "com.qq.control.reward.own_sandbox")
public class RewardAdTest {
    @Before
    public void launch() {
        FullScreenAdHarness.launch();
    }

    @After
    public void settle() {
        FullScreenAdHarness.settle();
    }

    @Test
    public void launchInitialisesEveryAggregator() {
        assertTrue(sent(0, "INIT_SUCCEED"));
        assertEquals(Arrays.asList("max", "topon", "admob"), AllInitAdsImpl.initStrategies);
    }

    @Test
    public void maxRewardsTheUser() throws Exception {
        JSONObject impression = showOnly("max");
        assertEquals("AppLovin", impression.getString("networkName"));
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getMaxAdlistAdlist().getRewardId()));
    }

    @Test
    public void toponRewardsTheUser() throws Exception {
        JSONObject impression = showOnly("topon");
        assertEquals("google", impression.getString("networkName"));
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getRewardId()));
    }

    @Test
    public void admobRewardsTheUser() throws Exception {
        JSONObject impression = showOnly("admob");
        assertEquals("admob", impression.getString("networkName"));
        assertEquals(InitAdsImpl.getAdmobAdlist().getRewardId(), impression.getString("instanceID"));
    }

    @Test
    public void higherEcpmAggregatorIsShown() throws Exception {
        AppLovinSdk.revenue = 0.002;
        ATSDK.revenue = 0.005;
        JSONObject impression = showOnly("max", "topon");
        assertTrue(impression.getString("instanceID").startsWith(InitAdsImpl.getToponAdlist().getRewardId()));
        assertEquals("5.0", impression.getString("ecpm"));
    }

    @Test
    public void refusedLoadReachesRewardFailed() {
        drain();
        idle(30_000);
        int mark = mark();
        assertEquals(3150, QQSDKAPI.showRewardVideo("shop"));
        await(() -> sent(mark, "REWARD_FAILED"));
        assertFalse(sent(mark, "REWARD_OPEN"));
    }

    @Test
    public void strategyRequestsThePreferredAggregatorsOfTheDevice() {
        AdStrategyConfig saved = AdStrategyEngine.getConfig();
        try {
            AdStrategyEngine.setConfig(AdStrategyConfigParser.parseOrFallback("{\"ad_strategies\":["
                    + "{\"ad_type\":[\"reward\"],\"conditions\":{\"memory\":[\"[0-2)\"]},"
                    + "\"strategy\":{\"preferred_aggregator\":[\"Admob\",\"TopOn\",\"other\"]}},"
                    + "{\"ad_type\":[\"reward\"],\"strategy\":{\"preferred_aggregator\":[\"Max\"]}}]}", "{}").config);
            AdStrategyEngine engine = new AdStrategyEngine();
            assertEquals(Arrays.asList("admob", "topon"), engine.getRequestOrder("reward", device(1.5f)));
            assertEquals(Arrays.asList("max"), engine.getRequestOrder("reward", device(6f)));
            assertEquals(Arrays.asList("max", "topon", "admob"), engine.getRequestOrder("inter", device(1.5f)));
        } finally {
            AdStrategyEngine.setConfig(saved);
        }
    }

    private static DeviceInfo device(float memoryGB) {
        return DeviceInfo.create(memoryGB, "US", "GooglePlay", "1.0", "2.5.4.2.16", false);
    }

    /**
     * Lets only the aggregators given fill, loads and shows one rewarded video as the game does,
     * checks what Unity is told, and returns the impression data Unity got.
     */
    private static JSONObject showOnly(String... aggregators) throws Exception {
        drain();
        fillOnly("reward", aggregators);
        int loaded = mark();
        QQSDKAPI.loadRewardVideo();
        await(() -> sent(loaded, "REWARD_LOADED"));
        idle(1000);
        int shown = mark();
        assertEquals(1, QQSDKAPI.showRewardVideo("shop"));
        await(() -> sent(shown, "REWARD_CLOSE"));
        List<String> seen = callbacks(shown);
        assertEquals(Arrays.asList("REWARD_OPEN", "ImpressionCallback", "USER_REWARD", "REWARD_CLOSE"),
                seen.subList(0, seen.indexOf("REWARD_CLOSE") + 1));
        JSONObject impression = impression(shown);
        assertEquals("reward", impression.getString("adtype"));
        assertEquals("shop", impression.getString("scenes"));
        return impression;
    }

    /** Makes every stand-in refuse, then shows whatever earlier loads left ready. */
    private static void drain() {
        fillOnly("reward");
        int mark = mark();
        QQSDKAPI.loadRewardVideo();
        await(() -> sent(mark, "REWARD_FAILED"));
        for (int i = 0; i < 20 && QQSDKAPI.getRvLoadStates(); i++) {
            QQSDKAPI.showRewardVideo("drain");
            idle(2000);
        }
        assertFalse(QQSDKAPI.getRvLoadStates());
    }
}
