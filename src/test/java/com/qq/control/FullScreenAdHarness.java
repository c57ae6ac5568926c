package com.qq.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.brilano.sdk.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What RewardAdTest and InterstitialAdTest share: the app's start with ads initialised and the
 * aggregators chosen by the ad strategy (remote config), the ad stand-ins, and what Unity got.
 */
public final class FullScreenAdHarness {

    /** The remote config key of the ad strategies, which give the aggregators requested per ad type. */
    public static final String STRATEGY = AdsLaunch.STRATEGY;

    private FullScreenAdHarness() {
    }

    /** One ad strategy: the aggregators requested, in order, for the ad type on every device. */
    public static String prefer(String adType, String... aggregators) {
        return "{\"ad_type\":[\"" + adType + "\"],\"conditions\":{},\"strategy\":{\"preferred_aggregator\":[\""
                + String.join("\",\"", aggregators) + "\"]}}";
    }

    private static final List<String> remoteConfig = new ArrayList<>();

    /** A remote config value that the A/B document of the next launch carries. */
    public static void remote(String key, String value) {
        remoteConfig.add(key);
        remoteConfig.add(value);
    }

    /**
     * Starts UnityPlayerActivity as AdsLaunch.start does, the A/B document carrying the remote
     * values set and the strategies given (none: the SDK's built-in one).
     */
    public static UnityPlayerActivity launch(String... strategies) {
        if (strategies.length > 0) {
            remote(STRATEGY, "{\"ad_strategies\":[" + String.join(",", strategies) + "]}");
        }
        UnityPlayerActivity activity = AdsLaunch.start(remoteConfig.toArray(new String[0]));
        // A full-screen show within 1 s of the last one (0 at the start) is refused.
        idle(1000);
        return activity;
    }

    /** Makes the aggregator's stand-in refuse every placement sdk_config gives it. */
    public static void refuseAll(String aggregator) {
        for (AdsList list : ConfigurationList.getJsonRootBean().getAds().getList()) {
            if (!list.getType().equals(aggregator)) {
                continue;
            }
            List<String> ids = Arrays.asList(list.getInterId(), list.getInterId1(), list.getInterId2(),
                    list.getRewardId(), list.getRewardId1(), list.getRewardId2(), list.getRewardId3());
            switch (aggregator) {
                case "max":
                    AppLovinSdk.refusedAdUnitIds.addAll(ids);
                    break;
                case "topon":
                    ATSDK.refusedPlacements.addAll(ids);
                    break;
                default:
                    MobileAds.failingAdUnitIds.addAll(ids);
            }
        }
    }

    public static int mark() {
        return UnityPlayer.sentMessages.size();
    }

    /** True when Unity got the callback (a "Callback" value or a method name) since from. */
    public static boolean sent(int from, String callback) {
        return callbacks(from).contains(callback);
    }

    /** Callback values, and the method name of other messages, that Unity got since from. */
    public static List<String> callbacks(int from) {
        List<String> names = new ArrayList<>();
        for (String line : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) {
            JSONObject message = message(line);
            names.add(message.optString("m").equals("Callback") ? message.optString("d") : message.optString("m"));
        }
        return names;
    }

    /** The callbacks Unity got since from, up to and with the first last. */
    public static List<String> callbacksUpTo(int from, String last) {
        List<String> seen = callbacks(from);
        return seen.subList(0, seen.indexOf(last) + 1);
    }

    /** The first impression data Unity got since from. */
    public static JSONObject impression(int from) throws JSONException {
        for (String line : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) {
            JSONObject message = message(line);
            if (message.optString("m").equals("ImpressionCallback")) {
                return new JSONObject(message.getString("d"));
            }
        }
        throw new AssertionError("no impression; Unity got " + UnityPlayer.sentMessages);
    }

    private static JSONObject message(String line) {
        try {
            return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Advances the main looper's clock in steps, giving the SDK's worker threads time to run. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many adapters the aggregating ad (TRewardImpl, TInterImpl) still maps to a channel. */
    public static int adapters(Object ad) throws Exception {
        Field field = ad.getClass().getDeclaredField("adapterToChannelMap");
        field.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) field.get(ad);
        // Cleared keys leave the map once the collector has queued them.
        for (int i = 0; i < 10; i++) {
            System.gc();
            Thread.sleep(20);
        }
        return map.size();
    }

    /** Idles until condition holds, for at least 30 s of the main looper's clock and 10 s of real time. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        for (int i = 0; !condition.getAsBoolean() && (i < 300 || System.currentTimeMillis() < end); i++) {
            idle(100);
        }
        assertTrue("not reached; Unity got " + UnityPlayer.sentMessages, condition.getAsBoolean());
    }
}
