package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.control.config.ABTest;
import com.qq.tools.savedata.Util_CommPrefers;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SDK init, A/B and GrowthBook as the Unity game reaches them through QQSDKAPI: config and A/B
 * from the bundled seed and the server stand-in's cg.json, GrowthBook features from its
 * /api/features, results to Unity as SDKManager.CommCallback messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qq.control.t2.init") // a sandbox (process) of its own
public class QQSDKInitTest {
    /** The game's activity, current for QQSDKAPI (AppManager) in every test. */
    private static Activity game;

    @Before
    public void setUp() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }
        // The launch's A/B document and GrowthBook features have arrived.
        await(() -> QQSDKInit.instance().isGrowthBookReady() && !Util_CommPrefers.getAbNetworkData().isEmpty());
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; Unity got " + UnityPlayer.sentMessages, done.getAsBoolean());
    }

    static String growthBookMessage(boolean success, String source) {
        return "SDKManager.CommCallback({\"d\":\"{\\\"success\\\":" + success + ",\\\"source\\\":\\\"" + source
                + "\\\"}\",\"m\":\"GROWTHBOOK_REFRESH_CACHE\"})";
    }

    @Test
    public void sdkInitReportsGrowthBookToUnity() {
        QQSDKInit.instance().resetInit();
        Util_CommPrefers.saveAbNetworkData("");
        UnityPlayer.sentMessages.clear();

        QQSDKInit.instance().init(game.getApplication()); // as MainApplication starts it

        await(() -> UnityPlayer.sentMessages.contains(growthBookMessage(true, "initialize")));
        // The A/B document was fetched from the server again and kept for the next launch.
        await(() -> Util_CommPrefers.getAbNetworkData().contains("sdk_ab_setmuted"));
    }

    @Test
    public void abValuesComeFromGrowthBookAndRemoteConfig() {
        // No "id" attribute is set, so the experiment's GrowthBook rule is skipped: default "a".
        assertEquals("a", QQSDKAPI.getAB("sdk_ab_setmuted"));
        assertEquals("5", QQSDKAPI.getAB("splash_time_out"));
        assertEquals("noinit", QQSDKAPI.getAB("no_such_experiment"));
        assertEquals("5", QQSDKAPI.getRemoteValue("splash_time_out"));
        assertEquals("noinit", QQSDKAPI.getRemoteValue("no_such_key"));
    }

    @Test
    public void refreshGrowthBookCacheReportsToListenerAndUnity() {
        boolean[] result = new boolean[2];
        QQSDKInit.instance().setGrowthBookRefreshCacheResultListener(success -> {
            result[0] = true;
            result[1] = success;
        });
        UnityPlayer.sentMessages.clear();

        QQSDKAPI.refreshGrowthBookCache();

        await(() -> UnityPlayer.sentMessages.contains(growthBookMessage(true, "refresh_cache")));
        assertTrue(result[0] && result[1]);
        QQSDKInit.instance().setGrowthBookRefreshCacheResultListener(null);
    }

    /** Experiments GrowthBook does not know are grouped by the legacy A/B rules. */
    @Test
    public void legacyGroupingFollowsExperimentRules() {
        String seed = Util_CommPrefers.getAbNetworkData();
        String exp = "{\"exName\":\"%s\",\"open\":%d,\"arg\":\"%s\",\"countryCode\":\"%s\","
                + "\"countryCompareType\":\"EQ\",\"groupName\":\"%s\",\"groupArg\":\"%s\","
                + "\"config\":[{\"key\":\"reward_mult\",\"values\":[\"1\",\"2\"]}]}";
        ABTest.instance().loadTestDataFromJson("{\"abTest\":["
                + String.format(exp, "t2_all_b", 1, "0,100", "", "", "") + ","
                + String.format(exp, "t2_all_a", 1, "100,0", "", "", "") + ","
                + String.format(exp, "t2_closed", 0, "0,100", "", "", "") + ","
                + String.format(exp, "t2_elsewhere", 1, "0,100", "ZZ", "", "") + ","
                + String.format(exp, "t2_ranged", 1, "0,100", "", "grp", "0-100") + ","
                + String.format(exp, "t2_third", 1, "0,0,100", "US", "", "")
                + "],\"config\":[{\"key\":\"splash_time_out\",\"default_value\":\"5\"},"
                + "{\"key\":\"reward_mult\",\"default_value\":\"1\"}]}");
        try {
            assertEquals("b", QQSDKAPI.getAB("t2_all_b"));
            assertEquals("a", QQSDKAPI.getAB("t2_all_a"));
            assertEquals("noset", QQSDKAPI.getAB("t2_closed"));
            assertEquals("noset", QQSDKAPI.getAB("t2_elsewhere"));
            assertEquals("b", QQSDKAPI.getAB("t2_ranged"));
            assertEquals("c", QQSDKAPI.getAB("t2_third"));
            // A config value follows the user's group; outside the experiment the plain value.
            assertEquals("2", new QQSDKAPI().getRemoteConfigValueWithAB("reward_mult", "t2_all_b"));
            assertEquals("1", new QQSDKAPI().getRemoteConfigValueWithAB("reward_mult", "t2_elsewhere"));
            // A group the game reports only fills an experiment that has none.
            QQSDKAPI.changeAbResult("t2_closed", "c");
            QQSDKAPI.changeAbResult("t2_all_b", "a");
            assertEquals("c", QQSDKAPI.getAB("t2_closed"));
            assertEquals("b", QQSDKAPI.getAB("t2_all_b"));
        } finally {
            ABTest.instance().loadTestDataFromJson(seed);
        }
    }
}
